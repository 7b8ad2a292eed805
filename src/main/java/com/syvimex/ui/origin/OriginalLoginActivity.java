package com.syvimex.ui.origin;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.engine.manager.UserSessionStore;
import com.syvimex.entity.User;
import com.syvimex.event.UserUpgradeEvent;

/**
 * The login page: hosts one stage at a time. The intent's "mode" extra "upgrade" opens the
 * upgrade; otherwise the saved accounts, or the login choice when none is saved.
 */
public class OriginalLoginActivity extends Activity {

    public static final String MODE_UPGRADE = "upgrade";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syvimex_activity_login);
        if (MODE_UPGRADE.equals(getIntent().getStringExtra("mode"))) {
            switchStage(new ChooseUpgradeStage(), false);
        } else if (GameController.getInstance().accountStore.getUsernames().length > 0) {
            switchStage(new TouristLoginStage(), false);
        } else {
            switchStage(new ChooseLoginStage(), false);
        }
    }

    @Override
    public void onBackPressed() {
        currentStage().goBack();
    }

    /**
     * Shows the stage; with addToBack, a later null stage comes back to the one shown now. A null
     * stage goes back one step, or closes the page as cancelled when there is none.
     */
    public void switchStage(Stage stage, boolean addToBack) {
        FragmentManager fragments = getFragmentManager();
        if (stage == null) {
            if (!fragments.popBackStackImmediate()) {
                currentStage().closeStage(true);
            }
            return;
        }
        FragmentTransaction transaction = fragments.beginTransaction().replace(R.id.syvimex_stage_container, stage);
        if (addToBack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        fragments.executePendingTransactions();
    }

    public void showAccountLogin() {
        switchStage(new TouristLoginStage(), true);
    }

    public void showSyvimexLogin() {
        switchStage(new SyvimexLoginStage(), true);
    }

    /**
     * Binds an email to the current account: filled with its username and password, or typed in
     * when the account has none.
     */
    public void showSyvimexBindStage() {
        UserSessionStore store = GameController.getInstance().accountManager;
        if (UserSession.isNotEmpty(store.getUsername())) {
            Bundle arguments = new Bundle();
            arguments.putString("username", store.getUsername());
            arguments.putString("password", store.getPassword());
            BindEmailStage stage = new BindEmailStage();
            stage.setArguments(arguments);
            switchStage(stage, true);
        } else {
            BindTwoEmailStage stage = new BindTwoEmailStage();
            stage.previousStage = currentStage();
            switchStage(stage, true);
        }
    }

    /**
     * The email is bound: the account is now a Syvimex account, and the upgrade is done.
     */
    public void onEmailBound(Bundle data) {
        GameController controller = GameController.getInstance();
        controller.accountManager.setUsername(data.getString("username"));
        controller.accountManager.setPassword(data.getString("password"));
        controller.accountManager.setUserType(User.USERTYPE_SYVIMEX);
        User current = controller.userSession.currentUser;
        User user = controller.userSession.new UserImpl(current.getUserId(), current.getToken(),
                current.getDisplayName(), User.USERTYPE_SYVIMEX, null, null, null, controller.accountBindings);
        controller.userSession.currentUser = user;
        controller.eventManager.dispatchEvent(new UserUpgradeEvent(0, user));
        finish();
    }

    public void startThirdPlatformLogin(Bundle data) {
        GameController.getInstance().thirdPlatformManager.getThirdPlatformByName(data.getString("tpName")).requestLogin(null);
    }

    private Stage currentStage() {
        return (Stage) getFragmentManager().findFragmentById(R.id.syvimex_stage_container);
    }
}
