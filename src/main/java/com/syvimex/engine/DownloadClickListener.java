/*
 * Handles the confirm button of the new-version dialog. It copies the download fields from the
 * dialog's version JSON into an Intent, starts DownloadService with it, and then exits the game.
 */
package com.syvimex.engine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.syvimex.engine.controller.GameController;
import com.syvimex.service.DownloadService;

final class DownloadClickListener implements DialogInterface.OnClickListener {

	private NewVersionDialogRunnable host;

	DownloadClickListener(NewVersionDialogRunnable runnable) {
		host = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Context context = GameController.getInstance().getContext();
		Intent intent = new Intent(context, DownloadService.class);
		// optString returns an empty string for a missing key, so every extra is put even when the
		// server leaves a field out.
		intent.putExtra("download_url",
				host.info.optString("download_url"));
		intent.putExtra("size",
				host.info.optString("size"));
		intent.putExtra(
				"version_name",
				host.info
						.optString("version_name"));
		intent.putExtra(
				"version_code",
				host.info
						.optString("version_code"));
		intent.putExtra(
				"description",
				host.info
						.optString("description"));
		context.startService(intent);

		// Exit is called only after startService has been issued.
		GameController.getInstance().exit();
	}

}
