/*
 * Shows a form where a username, password and email are entered, checked and sent to bind the
 * email to that account. Each EditText is wrapped in a ClearableInputField, and the confirm
 * listener validates the three in order. If all pass, it sends an EmailBindRequest. On success the
 * email is stored in GameController and the username, password and email go to the activity's
 * onEmailBound; on failure the error text is shown. The password starts masked, a toggle flips the
 * masking, and onStart fills the username and password from the stage arguments.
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

public class BindEmailStage extends Stage {

    ClearableInputField usernameField;
    ClearableInputField passwordField;
    ClearableInputField emailField;

    private PasswordVisibilityToggle passwordToggle;
    /**
     * Boxed flag that mirrors the toggle; true means the password is masked.
     */
    private Boolean passwordHidden = true;

    @Override
    public final Stage getPreviousStage() {
        // This stage keeps no previous stage, and goBack passes null to switchStage.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.syvimex_fragment_bind_email, null);

        // The fields are built right after inflation, so each constructor can read its EditText
        // tag and attach its listeners before anything is shown.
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
            // Masking is applied before the toggle is built, so the field and the toggle's
            // starting state both come from passwordHidden and agree.
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        //勾选或者取消勾选密码显示或者隐藏
        View rememberPasswordLayout = view.findViewById(R.id.bindemail_show_password_layout);
        ImageView showPasswordLabel = (ImageView)view.findViewById(R.id.bindemail_show_password_checkbox);
        passwordToggle = new PasswordVisibilityToggle(rememberPasswordLayout, showPasswordLabel, passwordHidden);
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is inverted on every callback and isChecked is not consulted, so each
                // callback must mean exactly one change of state.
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

    @Override
    public void onStart() {
        super.onStart();
        // With no arguments, both stay empty strings, pass the null check and clear the two
        // fields. If either key is absent, getString returns null and neither field is set.
        String username = "";
        String password = "";
        Bundle data = getArguments();
        if (data != null) {
            username = data.getString("username");
            password = data.getString("password");
        }

        if (username != null && password != null) {
            usernameField.setText(username);
            passwordField.setText(password);
            // setText has already fired each TextWatcher; refresh only queues a redraw of each
            // field.
            usernameField.refresh();
            passwordField.refresh();
        }

    }

    @Override
    protected final void goBack() {
        ((OriginalLoginActivity)getActivity()).switchStage(null, false);
    }

    /**
     * Confirm handler for BindEmailStage.
     */
    static final class ConfirmClickListener implements View.OnClickListener {
        final BindEmailStage stage;

        ConfirmClickListener(BindEmailStage bindEmailStage) {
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
                // Username and password are passed twice: the first pair builds the request, and
                // the second is kept by EmailBindRequest for the success bundle.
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
            // The email given to this callback is the one stored and forwarded; the typed email is
            // not kept here.
            GameController.getInstance().setEmail(email);

            Bundle data = new Bundle();
            data.putString("username", username);
            data.putString("password", password);
            data.putString("email", email);
            ((OriginalLoginActivity) owner.stage.getActivity()).onEmailBound(data);
        }

        @Override
        protected final void onBindFailed(String error) {
            // A failure only shows the error, and the form keeps its contents for another try.
            owner.stage.showMessage(error);
        }
    }
}
