/*
 * Runs the version request off the caller's thread by creating a VersionCheckListener and
 * connecting it.
 */
package com.syvimex.engine;

final class VersionCheckThread extends Thread {

	final SyvimexPlatform platform;

	VersionCheckThread(SyvimexPlatform platform) {
		this.platform = platform;
	}

	@Override
	public final void run() {
		new VersionCheckListener(this).connect();
	}

}
