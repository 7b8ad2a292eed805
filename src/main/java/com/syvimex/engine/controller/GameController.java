/*
 * Holds the process-wide SDK state in one static instance: the settings, the engine modules, the
 * network and helper objects, the logged-in session and a main-thread handler. init must run
 * before getInstance returns anything. It builds the instance, publishes it, then starts the
 * modules in array order. release posts a release event, stops the modules in reverse order,
 * closes the database and clears the instance. The login callbacks write the session store and
 * userSession, then post a UserLoginEvent or UserUpgradeEvent on eventManager, and the UI helpers
 * post to the main looper, so any thread may call them.
 */
package com.syvimex.engine.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.syvimex.ck.gp.BuildConfig;
import com.syvimex.engine.SyvimexRunConfig;
import com.syvimex.engine.manager.ActivityManager;
import com.syvimex.engine.manager.EngineModule;
import com.syvimex.engine.manager.EventManager;
import com.syvimex.engine.manager.UserSessionStore;
import com.syvimex.engine.request.TrackRequestBuilder;
import com.syvimex.engine.thirdplatform.ThirdPlatformManager;
import com.syvimex.entity.User;
import com.syvimex.event.PlatformReleaseEvent;
import com.syvimex.event.UserLoginEvent;
import com.syvimex.event.UserUpgradeEvent;
import com.syvimex.manager.ExceptionManager;
import com.syvimex.manager.InviteManager;
import com.syvimex.manager.ShareManager;
import com.syvimex.manager.TrackManager;
import com.syvimex.manager.UserManager;
import com.syvimex.network.HttpNetworkClient;
import com.syvimex.network.NetworkClient;
import com.syvimex.utils.AccountStore;

import org.json.JSONArray;

/**
 * The one object every part of the SDK reaches: the settings, the engine modules, the logged-in
 * session and the UI helpers. init builds it, release tears it down.
 */
public class GameController {

    /**
     * Starts from the build type, but as a public non-final static, other code can change it at
     * run time.
     */
    public static boolean debugMode = BuildConfig.DEBUG;

    /**
     * Null before init and after release; getInstance hands it out as is.
     */
    private static GameController instance;

    public final SyvimexRunConfig config;
    public final String appId;
    public final String channelId;
    public final String language;
    /**
     * Only the udid is filled, from ANDROID_ID in the constructor.
     */
    public final DeviceInfo deviceInfo = new DeviceInfo();
    public final float density;

    public final EventManager eventManager = new EventManager();
    public final UserSessionStore accountManager = new UserSessionStore();
    public final ActivityManager activityManager = new ActivityManager();
    public final ThirdPlatformManager thirdPlatformManager = new ThirdPlatformManager();
    public final TrackManager trackManager = new TrackManager();
    /**
     * Order matters: init starts these left to right and release stops them right to left, so
     * eventManager is first up and last down.
     */
    private final EngineModule[] modules = {eventManager, accountManager, activityManager,
            thirdPlatformManager, trackManager};

    public final ExceptionManager exceptionManager = new ExceptionManager();
    public final UserSession userSession = new UserSession();
    public final NetworkClient networkClient = new HttpNetworkClient();
    public final TrackRequestBuilder trackRequestBuilder = new TrackRequestBuilder();
    public final ShareManager shareManager = new ShareManager();
    public final InviteManager inviteManager = new InviteManager();
    public final AccountStore accountStore = new AccountStore();
    /**
     * Set by UserManagerImpl's constructor when one is built, not here.
     */
    public UserManager loginManager;
    /**
     * The account's bindings as the last login or bind answered them.
     */
    public JSONArray accountBindings;

    /**
     * Bound to the main looper, so every post below runs on the UI thread, whatever thread calls
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SQLiteOpenHelper databaseHelper;
    /**
     * Read and written only inside runnables on the main thread, so showLoading and hideLoading
     * never race on it.
     */
    private ProgressDialog loadingDialog;

    private GameController(SyvimexRunConfig config) {
        this.config = config;
        appId = config.getExtraAttribute("appId");
        channelId = config.getExtraAttribute("channelId");
        language = config.getExtraAttribute("language");
        Context context = config.getContext();
        density = context.getResources().getDisplayMetrics().density;
        deviceInfo.udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The database file is opened lazily on the first getDatabase call; on first creation
        // onCreate makes the account store's table.
        databaseHelper = new SQLiteOpenHelper(context, "syvimex.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(AccountStore.CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static GameController getInstance() {
        return instance;
    }

    /**
     * The modules start after the instance is set, since the platforms and trackers reach it.
     */
    public static void init(SyvimexRunConfig config) {
        instance = new GameController(config);
        for (EngineModule module : instance.modules) {
            module.init(config);
        }
    }

    public static void release() {
        // Precondition: init has run. The instance is read once, so every step below works on the
        // same object.
        GameController controller = instance;
        // The release event goes out before any module stops, so handlers still registered on
        // eventManager see it.
        controller.eventManager.dispatchEvent(new PlatformReleaseEvent());
        for (int i = controller.modules.length - 1; i >= 0; i--) {
            controller.modules[i].release();
        }
        controller.databaseHelper.close();
        // From here, getInstance returns null until the next init.
        instance = null;
    }

    public Context getContext() {
        return config.getContext();
    }

    /**
     * The activity in front, else the game's.
     */
    public Activity getActivity() {
        Activity activity = activityManager.getCurrentActivity();
        // The fallback cast needs the settings' context to be an activity; any other context
        // throws ClassCastException here.
        return activity != null ? activity : (Activity) getContext();
    }

    public SQLiteDatabase getDatabase() {
        // The first call opens the database; later calls get the same open database back from the
        // helper.
        return databaseHelper.getWritableDatabase();
    }

    /**
     * Finishes the activity the settings were built with, not the one in front.
     */
    public void exit() {
        ((Activity) getContext()).finish();
    }

    /**
     * Always posts, even when already on the UI thread, so the runnable runs later and never
     * inline; post behaves the same.
     */
    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void showLoading(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog already showing just takes the new message, so repeated calls never
                // stack dialogs; the first call shows it over the activity in front.
                if (loadingDialog == null) {
                    loadingDialog = ProgressDialog.show(getActivity(), null, message);
                } else {
                    loadingDialog.setMessage(message);
                }
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    // Cleared so that the next showLoading builds a new dialog.
                    loadingDialog = null;
                }
            }
        });
    }

    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onLoginFinished(String message) {
        // Both steps are posted in this order, and the handler runs them first in, first out, so
        // the dialog closes before the toast shows.
        hideLoading();
        showMessage(message);
    }

    public void enterStage(String stage) {
        accountManager.setLastStage(stage);
    }

    public void setEmail(String email) {
        accountManager.setEmail(email);
    }

    public void setLoginState(boolean loggedIn) {
        // The loggedIn flag is stored as the store's first-login flag.
        accountManager.setFirstLogin(loggedIn);
    }

    public void setLoginType(String loginType) {
        // Only the exact type GUEST_LOGIN counts as a guest choice; any other value, or null,
        // clears it.
        accountManager.setClickNoneLogin("GUEST_LOGIN".equals(loginType));
    }

    public void setAutoLogin(Boolean autoLogin) {
        accountManager.setAutoLogin(autoLogin);
    }

    /**
     * Keeps the guest's user id and token, which a bind falls back to.
     */
    public void saveCredentials(String userId, String loginToken) {
        accountManager.saveTouristSession(userId, loginToken);
    }

    /**
     * A finished login with a Syvimex or guest account, in LoginRequest's order.
     */
    public void saveLoginInfo(String username, String password, String userId, String displayName,
            String loginToken, String userType) {
        // Username and password are stored before onLogin, so they are in place when its login
        // event goes out.
        accountManager.setUsername(username);
        accountManager.setPassword(password);
        onLogin(userId, displayName, loginToken, userType, null, null);
    }

    /**
     * A finished third-platform login, in ThirdPartyLoginRequest's order.
     */
    public void onThirdPlatformLogin(String userId, String displayName, String loginToken,
            String thirdPlatformName, String thirdPlatformUserId, String platformName, String extra) {
        // Blanks the stored Syvimex credentials; a later fast login then resaves these empty
        // values.
        accountManager.setUsername("");
        accountManager.setPassword("");
        onLogin(userId, displayName, loginToken, platformName, thirdPlatformName, thirdPlatformUserId);
    }

    /**
     * A finished third-platform bind: the user's type names the platform.
     */
    public void onThirdPlatformBind(String userId, String displayName, String loginToken,
            String thirdPlatformName, String thirdPlatformUserId, String platformName, String extra) {
        // Unlike onLogin, nothing is saved and currentUser is left as it was; the bound user
        // travels only in the event.
        User user = userSession.new UserImpl(userId, loginToken, displayName, platformName,
                thirdPlatformName, thirdPlatformUserId, null, accountBindings);
        eventManager.dispatchEvent(new UserUpgradeEvent(0, user));
    }

    private void onLogin(String userId, String displayName, String loginToken, String userType,
            String thirdPlatformName, String thirdPlatformUserId) {
        // The store is written before the user object and the event are built, so login-event
        // handlers already read the new session.
        accountManager.setUserType(userType);
        accountManager.saveUserSession(userId, displayName, loginToken);
        // Login time in epoch milliseconds, kept as a string.
        accountManager.setLastLoginTime(String.valueOf(System.currentTimeMillis()));
        User user = userSession.new UserImpl(userId, loginToken, displayName, userType,
                thirdPlatformName, thirdPlatformUserId, null, accountBindings);
        userSession.currentUser = user;
        userSession.loginToken = loginToken;
        // Closes the login screen only when it is the activity in front; otherwise nothing closes.
        activityManager.dismissAuthPage(activityManager.getCurrentActivity());
        // Code 0 marks success; logout posts the same event type with code 3.
        eventManager.dispatchEvent(new UserLoginEvent(0, user));
    }

    public static class DeviceInfo {
        public String udid;
    }
}
