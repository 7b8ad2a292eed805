package com.syvimex.ui.origin;

import android.view.View;

/**
 * Confirm handler for BindEmailStage.
 */
final class BindEmailStage$1 implements View.OnClickListener {
        final BindEmailStage stage;

        BindEmailStage$1(BindEmailStage bindEmailStage) {
            stage = bindEmailStage;
        }
        @Override
        public final void onClick(View v) {
            final String username = stage.usernameField.getText().toString();
            final String password = stage.passwordField.getText().toString();
            final String email = stage.emailField.getText().toString();

            // Only the first invalid field flashes its alert; the request is sent when all pass.
            if (!stage.isValidUsername(username)) {
                stage.usernameField.showAlertTemporarily();
            }else if (!stage.isValidPassword(password)) {
                stage.passwordField.showAlertTemporarily();
            }else if (!stage.isValidEmail(email)) {
                stage.emailField.showAlertTemporarily();
            }else {
                new BindEmailStage$1$1(this, username, password, email, username, password).connect();
            }
        }
}
