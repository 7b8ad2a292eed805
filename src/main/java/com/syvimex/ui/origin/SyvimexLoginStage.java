/*
 * A login screen fragment with username and password fields, each with its clear button and alert
 * icon. A tap on the login button sends the fields' text through a LoginRequest. On success the
 * login is saved on the controller, the account is posted to the saved-accounts store, and the
 * page closes without a cancel. On failure the message is shown. The return button and the
 * activity's back key both lead to goBack.
 */
package com.syvimex.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.network.LoginRequest;
import com.syvimex.ui.input.ClearableInputField;

/**
 * Logs in with a typed username and password.
 */
public class SyvimexLoginStage extends Stage {

    ClearableInputField usernameField;
    ClearableInputField passwordField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the container's layout parameters are not
        // applied; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.syvimex_fragment_syvimex_login, null);

        usernameField = new ClearableInputField(
                (EditText)view.findViewById(R.id.syvimex_login_username_edittext),
                (ImageView)view.findViewById(R.id.syvimex_login_username_clear),
                (ImageView)view.findViewById(R.id.syvimex_login_username_alert) );

        passwordField = new ClearableInputField(
                (EditText)view.findViewById(R.id.syvimex_login_password_edittext),
                (ImageView)view.findViewById(R.id.syvimex_login_password_clear),
                (ImageView)view.findViewById(R.id.syvimex_login_password_alert) );

        view.findViewById(R.id.syvimex_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at tap time, not when they are built, so each tap sends
                // whatever they hold at that moment.
                new LoginRequest(usernameField.getText(), passwordField.getText()) {
                    @Override
                    protected void onLoginSuccess(final String username, final String password, final String userId,
                            final String displayName, final String token, final String userType) {
                        GameController.getInstance().saveLoginInfo(username, password, userId, displayName, token, userType);
                        GameController.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The current time is stored with the account and puts it first in
                                // AccountStore.getUsernames; the last argument fills the flag
                                // column with 1.
                                GameController.getInstance().accountStore.saveUser(username, password, userId,
                                        displayName, token, userType, System.currentTimeMillis(), 1);
                            }
                        });
                        // Passing false finishes the page without dispatching the cancel event
                        // that closeStage sends for a cancelled close.
                        closeStage(false);
                    }

                    @Override
                    protected void onLoginFailed(int status, String msg) {
                        showMessage(msg);
                    }
                }.connect();
            }
        });

        view.findViewById(R.id.syvimex_login_return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return view;
    }

    /**
     * Passing a null stage pops the back stack. When there is nothing to pop, the page closes as
     * cancelled.
     */
    @Override
    protected final void goBack() {
        ((OriginalLoginActivity)getActivity()).switchStage(null, false);
    }
}
