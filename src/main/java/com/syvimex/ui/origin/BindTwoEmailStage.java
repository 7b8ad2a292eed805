/*
 * Shows the same username, password and email bind form as BindEmailStage, with the same
 * validation, request and success hand-off to the activity's onEmailBound. It differs in
 * navigation: it holds a previousStage, reports it from getPreviousStage and switches back to it
 * from goBack. It has no onStart, so the fields start empty and are not filled from arguments.
 */
package com.syvimex.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.network.BindEmailRequest;
import com.syvimex.ui.input.ClearableInputField;
import com.syvimex.ui.input.PasswordVisibilityToggle;

public class BindTwoEmailStage extends Stage {

    ClearableInputField usernameField;
    ClearableInputField passwordField;
    ClearableInputField emailField;
    /**
     * Read by getPreviousStage and goBack; nothing in this class assigns it, so it stays null
     * unless it is set from within the package.
     */
    Stage previousStage;
    private PasswordVisibilityToggle passwordToggle;
    /**
     * True means masked; both the initial input type and the toggle's starting state come from
     * this flag.
     */
    private Boolean passwordHidden = true;

    @Override
    public final Stage getPreviousStage() {
        return previousStage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.syvimex_fragment_bind_email, null);

        // Built right after inflation; each wrapper reads its EditText tag to pick icons, so the
        // layout's tags decide which icons appear.
        usernameField = new ClearableInputField(
                (EditText)view.findViewById(R.id.bindemail_username_edittext),
                (ImageView)view.findViewById(R.id.bindemail_username_clear),
                (ImageView)view.findViewById(R.id.bindemail_username_alert) );

        passwordField = new ClearableInputField(
                (EditText)view.findViewById(R.id.bindemail_password_edittext),
                (ImageView)view.findViewById(R.id.bindemail_password_clear),
                (ImageView)view.findViewById(R.id.bindemail_password_alert) );

        emailField = new ClearableInputField(
                (EditText)view.findViewById(R.id.bindemail_email_edittext),
                (ImageView)view.findViewById(R.id.bindemail_email_clear),
                (ImageView)view.findViewById(R.id.bindemail_email_alert) );

        View sureButton = view.findViewById(R.id.bindemail_sure_btn);
        sureButton.setOnClickListener(new ConfirmClickListener(this));

        View returnButton = view.findViewById(R.id.bindemail_return_btn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        //默认隐藏密码
        if(passwordHidden){
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        //勾选或者取消勾选密码显示或者隐藏
        View rememberPasswordLayout = view.findViewById(R.id.bindemail_show_password_layout);
        ImageView showPasswordLabel = (ImageView)view.findViewById(R.id.bindemail_show_password_checkbox);
        // The toggle receives the current value of passwordHidden; after that, the stage keeps its
        // own flag and inverts it on each callback.
        passwordToggle = new PasswordVisibilityToggle(rememberPasswordLayout, showPasswordLabel, passwordHidden);
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each callback counts as one change of state: the flag is inverted, isChecked
                    // is ignored, and then the matching input type is applied.
                    passwordHidden = !passwordHidden ;
                if(passwordHidden){
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else{
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        return view;
    }

    /**
     * Switches back to previousStage; if it is null the activity receives null, as BindEmailStage
     * always sends.
     */
    @Override
    protected final void goBack() {
        ((OriginalLoginActivity)getActivity()).switchStage(previousStage, false);
    }

    static final class ConfirmClickListener implements View.OnClickListener {
        final BindTwoEmailStage stage;

        ConfirmClickListener(BindTwoEmailStage bindTwoEmailStage) {
            stage = bindTwoEmailStage;
        }
        @Override
        public final void onClick(View v) {
            final String username = stage.usernameField.getText().toString();
            final String password = stage.passwordField.getText().toString();
            final String email = stage.emailField.getText().toString();

            // Checked in username, password, email order; only the first failing field shows its
            // alert, and nothing is sent.
            if (!stage.isValidUsername(username)) {
                stage.usernameField.showAlertTemporarily();
            }else if (!stage.isValidPassword(password)) {
                stage.passwordField.showAlertTemporarily();
            }else if (!stage.isValidEmail(email)) {
                stage.emailField.showAlertTemporarily();
            }else {
                // Username and password are passed twice: once to build the request and once to be
                // kept for the success bundle.
                new EmailBindRequest(this, username, password, email, username, password).connect();
            }
        }
    }

    static final class EmailBindRequest extends BindEmailRequest {
        private String username;
        private String password;
        private ConfirmClickListener owner;
        EmailBindRequest(ConfirmClickListener owner, String username, String password,
                String email, String boundUsername, String boundPassword) {
            super(username, password, email);
            this.owner = owner;
            this.username = boundUsername;
            this.password = boundPassword;
        }

        @Override
        protected final void onBindSuccess(String email) {
            // The email handed to this callback is stored and forwarded under the keys username,
            // password and email.
            GameController.getInstance().setEmail(email);

            Bundle data = new Bundle();
            data.putString("username", username);
            data.putString("password", password);
            data.putString("email", email);
            ((OriginalLoginActivity) owner.stage.getActivity()).onEmailBound(data);
        }

        @Override
        protected final void onBindFailed(String error) {
            // Only the error text is shown, and the form keeps its values for another attempt.
            owner.stage.showMessage(error);
        }
    }
}
