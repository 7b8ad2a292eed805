package com.syvimex.ui.origin;

import android.os.Bundle;

import com.syvimex.engine.controller.GameController;
import com.syvimex.network.BindEmailRequest;

/**
 * Bind request for BindEmailStage. The first username and password go to the request; the second
 * pair is kept to hand on after a successful bind.
 */
final class BindEmailStage$1$1  extends BindEmailRequest{
                            private String username;
                            private String password;
                            private BindEmailStage$1 owner;
                        BindEmailStage$1$1(BindEmailStage$1 owner, String username, String password,
                                        String email, String username1, String password1) {
                            super(username, password, email);
                            this.owner = owner;
                            this.username = username1;
                            this.password = password1;
                        }

                        @Override
                        protected final void onBindSuccess(String email) {
                            GameController.getInstance().setEmail(email);

                            Bundle data = new Bundle();
                            data.putString("username", username);
                            data.putString("password", password);
                            data.putString("email", email);
                            ((OriginalLoginActivity) owner.stage.getActivity()).onEmailBound(data);
                        }

                        @Override
                        protected final void onBindFailed(String error) {
                            // The server's error text is shown through the stage.
                            owner.stage.showMessage(error);
                        }


}
