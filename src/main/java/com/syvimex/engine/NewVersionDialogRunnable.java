/*
 * When run, builds and shows a two-button update dialog. Confirming hands off to
 * DownloadClickListener; cancelling exits the game.
 */
package com.syvimex.engine;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syvimex.engine.controller.GameController;

import org.json.JSONObject;

final class NewVersionDialogRunnable implements Runnable {

	/**
	 * Read directly by DownloadClickListener, which copies its download fields into the service
	 * Intent.
	 */
	final JSONObject info;

	NewVersionDialogRunnable(VersionCheckListener listener, JSONObject jsonObject) {
		this.info = jsonObject;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(GameController.getInstance().getContext())
				.setTitle("检查更新").setMessage("检查到新版本,现在进行更新吗?")
				.setPositiveButton("更新", new DownloadClickListener(this))
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog,
							int which) {
						// Declining the update does not call the platform's init callback.
						GameController.getInstance().exit();
					}
				}).create().show();
	}

}
