package com.syvimex.ui.origin;

import android.view.View;

/**
 * Confirm handler for BindTwoEmailStage.
 */
final class BindTwoEmailStage$1 implements View.OnClickListener {
                final BindTwoEmailStage stage;

        BindTwoEmailStage$1(BindTwoEmailStage bindTwoEmailStage) {
            stage = bindTwoEmailStage;
        }
        @Override
        public final void onClick(View v) {
            final String username = stage.usernameField.getText().toString();
            final String password = stage.passwordField.getText().toString();
            final String email = stage.emailField.getText().toString();

            // Fields are checked in the order username, password, email. Only the first invalid
            // field flashes its alert, and the request is sent only when all three pass.
            if (!stage.isValidUsername(username)) {
                stage.usernameField.showAlertTemporarily();
            }else if (!stage.isValidPassword(password)) {
                stage.passwordField.showAlertTemporarily();
            }else if (!stage.isValidEmail(email)) {
                stage.emailField.showAlertTemporarily();
            }else {
                new BindTwoEmailStage$1$1(this, username, password, email, username, password).connect();
            }
        }
}
