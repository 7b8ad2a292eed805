/*
 * Receives the result of the version request that VersionCheckThread starts and turns it into one
 * of three outcomes: an update dialog, a SUCCESS callback to the platform, or an error dialog
 * whose only button exits the game.
 */
package com.syvimex.engine;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syvimex.engine.controller.GameController;
import com.syvimex.network.CheckVersionRequest;
import com.syvimex.utils.DebugLog;

import org.json.JSONObject;

final class VersionCheckListener extends CheckVersionRequest {

	private VersionCheckThread versionThread;

	VersionCheckListener(VersionCheckThread versionThread) {
		this.versionThread = versionThread;
	}

	@Override
	protected final void onUpdateAvailable(final JSONObject info) {
		DebugLog.debug("onNewVersion : " + info);
		// Posted through runOnUiThread because Android dialogs must be shown from the UI thread.
		GameController.getInstance().runOnUiThread(new NewVersionDialogRunnable(this, info));
	}

	@Override
	protected final void onUpToDate() {
		DebugLog.log("onLastestVersion");

		// Reaches the platform's callback through the owning thread. When checking is enabled,
		// this is the only path that reports SUCCESS.
		versionThread.platform.callback
				.onPlatformInitComplete(SyvimexPlatform.PlatformInitCompleteCallback.SUCCESS);
	}

	@Override
	protected final void onCheckFailed(int code) {
		DebugLog.log("onCheckVersionFailed : " + code);

		// A failed check never calls the init callback; the user's only choice is to exit.
		GameController.getInstance().runOnUiThread(new Runnable() {

			@Override
			public final void run() {
				new AlertDialog.Builder(GameController.getInstance().getContext())
						.setTitle("检查更新")
						.setMessage("检查更新失败.")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public final void onClick(
											DialogInterface dialog, int which) {
										GameController.getInstance().exit();
									}
								}).create()
						.show();
			}
		});
	}

}
