package com.syvimex.ui.origin;

import android.app.Activity;
import android.app.Fragment;
import android.util.Patterns;

import com.syvimex.engine.controller.GameController;
import com.syvimex.event.Event;
import com.syvimex.event.UserLoginEvent;
import com.syvimex.event.UserUpgradeEvent;

/**
 * One screen of OriginalLoginActivity.
 */
public abstract class Stage extends Fragment {

    public Stage getPreviousStage() {
        return null;
    }

    /**
     * The screen's back action; each stage says where it leads.
     */
    protected void goBack() {
    }

    /**
     * Closes the login page; a cancelled close answers the pending login or upgrade with a cancel.
     */
    public void closeStage(boolean cancelled) {
        Activity activity = getActivity();
        if (cancelled) {
            Event event = OriginalLoginActivity.MODE_UPGRADE.equals(activity.getIntent().getStringExtra("mode"))
                    ? new UserUpgradeEvent(1, null) : new UserLoginEvent(1, null);
            GameController.getInstance().eventManager.dispatchEvent(event);
        }
        activity.finish();
    }

    public void showMessage(String message) {
        GameController.getInstance().showMessage(message);
    }

    public boolean isValidUsername(String username) {
        return username.matches("[A-Za-z0-9_]{4,20}");
    }

    public boolean isValidPassword(String password) {
        return password.length() >= 6 && password.length() <= 20;
    }

    public boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
