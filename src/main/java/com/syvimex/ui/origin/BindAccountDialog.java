/*
 * Shows a dialog that either binds the account to a platform or unbinds it, depending on whether
 * the given platform name is already in the list of bound names. onCreate compares the names
 * ignoring case and picks one of two layouts. In the unbound layout the OK button starts a
 * third-platform bind, or hands the "Syvimex" case to the listener. In the bound layout the cancel
 * button sends a DeleteUserRequest. That request's result is reported as a UserUpgradeEvent and
 * through the listener.
 */
package com.syvimex.ui.origin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.thirdplatform.ThirdPlatform;
import com.syvimex.event.UserUpgradeEvent;
import com.syvimex.network.DeleteUserRequest;

import java.util.ArrayList;

public final class BindAccountDialog extends Dialog {
	
	private Button 				okButton;
	private Button 				cancelButton;
	private TextView 			bindText;
	private TextView			unbindText;
	private String 				platformName;
	private ArrayList<String> 	boundNames;
	/**
	 * Starts true and is cleared in onCreate only when a bound name matches platformName, so the
	 * dialog defaults to the bind layout.
	 */
	private boolean 			unbound = true;
	/**
	 * May be null; in that case the "Syvimex" choice does nothing, and the delete callbacks skip
	 * notifying it.
	 */
	BindDialogListener listener;

	public BindAccountDialog(Context context, String name, ArrayList<String> list, int theme, BindDialogListener listener) {
		super(context, theme);
		this.platformName = name;
		this.boundNames = list;
		this.listener = listener;
	}

	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
        setContentView(R.layout.syvimex_bind_dialog);
        okButton = (Button) findViewById(R.id.dialog_button_ok);
        cancelButton = (Button) findViewById(R.id.dialog_button_cancel);
        cancelButton.setVisibility(View.GONE);
        bindText = (TextView) findViewById(R.id.syvimex_bind_text);
        unbindText = (TextView) findViewById(R.id.syvimex_unbind_text);
        
        // Matching ignores case and replaces platformName with the list's spelling, so later calls
        // use that form. For example, name "google" with list ["Google"] becomes "Google" and
        // unbound becomes false. If several entries match, the last one wins.
        for(String boundName : this.boundNames){
        	if(boundName.equalsIgnoreCase(this.platformName)){
        		this.unbound = false;
        		this.platformName = boundName;
        	}
        }
        
        // Bind layout: the unbind text is hidden and OK is the only button that acts.
        if(this.unbound){
        	unbindText.setVisibility(View.GONE);
        	cancelButton.setVisibility(View.GONE);
        	okButton.setBackgroundResource(R.drawable.syvimex_btn);
        	okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// "Syvimex" is matched ignoring case and handed to the listener instead of a
					// third platform.
					if(!platformName.equalsIgnoreCase("Syvimex")){
						// The platform is looked up by the possibly re-spelled name, and the bind
						// is requested with the action "bind". The dialog is dismissed right after
						// the request is issued, so these callbacks arrive after it has closed.
						// Each callback also hides the loading indicator.
						GameController.getInstance().thirdPlatformManager.getThirdPlatformByName(platformName)
						.requestBind(new ThirdPlatform.BindCallback() {
							
							@Override
							public void onUserCancel() {
								listener.onCancelled();
								GameController.getInstance().hideLoading();
							}
							
							@Override
							public void onBindSuccess() {
								listener.onCompleted();
								GameController.getInstance().hideLoading();
							}
							
							@Override
							public void onBindFailed() {
								// A failed bind is reported through onCompleted, the same as a
								// successful one.
								listener.onCompleted();
								GameController.getInstance().hideLoading();
							}
						}, "bind");
						dismiss();
					}else{
						if(listener != null){
							listener.onSyvimexSelected();
							dismiss();
						}
					}
				}
			});
        }else{
        	// Unbind layout: the bind text and OK button are hidden, and the cancel button drives
        	// the delete request.
        	cancelButton.setBackgroundResource(R.drawable.syvimex_btn);
        	bindText.setVisibility(View.GONE);
        	okButton.setVisibility(View.GONE);
        	cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					dismiss();
					// The request carries the list's spelling of the platform name and a null
					// second argument; connect() sends it.
					new DeleteUserRequest(platformName, null) {
						@Override
						protected void onDeleteUserSuccess(
								String userId, String miscInfo) {
					    	// On success, dispatches event code 3 with a user built from the
					    	// returned userId and miscInfo and the platform name, then tells the
					    	// listener onCancelled.
					    	GameController.getInstance().eventManager.dispatchEvent(new UserUpgradeEvent(3, GameController.getInstance().userSession.new UserImpl(userId, null, null, null, platformName, miscInfo, null, null)));
					    	BindAccountDialog.this.dismiss();
							if(listener != null){
								listener.onCancelled();
							}
						}
						
						@Override
						protected void onDeleteUserFailed(String reason) {
							// On failure, shows the server reason, dispatches event code 4 with no
							// user, then tells the listener onCompleted.
							GameController.getInstance().showMessage(reason);
                      	    GameController.getInstance().eventManager.dispatchEvent(new UserUpgradeEvent(4, null));
                      	    BindAccountDialog.this.dismiss();
							if(listener != null){
								listener.onCompleted();
							}
						}
					}.connect();
				}
			});
        }
	}
	
	/**
	 * Callbacks for the dialog outcome. onSyvimexSelected is called only for the "Syvimex" name.
	 */
	public static interface BindDialogListener{
		
		/**
		 * Called when the user cancels a bind, or after an unbind succeeds.
		 */
		public void onCancelled();
		
		/**
		 * Called after a bind succeeds or fails, or after an unbind fails.
		 */
		public void onCompleted();

		public void onSyvimexSelected();
	}

}
