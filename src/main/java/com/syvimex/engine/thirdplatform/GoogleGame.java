/*
 * Signs a player in, or binds their account, through Google Play Games. A GoogleApiClient
 * connection is made first. The first "com.google" account's OAuth token is then fetched on a
 * background task and sent to the game server through ThirdPartyLoginRequest. requestLogin and
 * requestBind set userAction and start a 20-second timer, then either fetch the token at once when
 * already connected, or connect and let onConnected fetch it. Later connection failures and
 * sign-in activity results feed back into the same token fetch. Outcomes reach the stored
 * LoginCallback or BindCallback, or go out as UserLoginEvent and UserUpgradeEvent.
 */
package com.syvimex.engine.thirdplatform;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.event.Handle;
import com.syvimex.event.UserLoginEvent;
import com.syvimex.event.UserUpgradeEvent;
import com.syvimex.event.exevent.ActivityResultEvent;
import com.syvimex.event.exevent.ActivityStartEvent;
import com.syvimex.event.exevent.ActivityStopEvent;
import com.syvimex.event.handler.EventHandler;
import com.syvimex.manager.InviteManager;
import com.syvimex.manager.ShareManager;
import com.syvimex.network.NetworkCode;
import com.syvimex.network.ThirdPartyLoginRequest;
import com.syvimex.utils.DebugLog;
import com.syvimex.utils.SyvimexString;

import java.io.IOException;
import java.util.Map;

public class GoogleGame extends BaseThirdPlatform {
    private static final String TAG = GoogleGame.class.getSimpleName();

    /**
     * Only activity results with this request code reach the sign-in handling below, the consent
     * screen's among them; the Play services dialog in GetAuthToken uses request code 1 instead.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1001;
    /**
     * Reread before each token fetch as element [0] of the "com.google" accounts, so a device with
     * no Google account gets an ArrayIndexOutOfBoundsException there.
     */
    private Account mAccount;

    /**
     * Set by requestBind; each new call replaces the previous callback.
     */
    private BindCallback bindCallBack;
    /**
     * Stays null until requestLogin runs, and until then notifyLoginFailed dispatches
     * UserLoginEvent instead.
     */
    private LoginCallback loginCallBack;
    /**
     * Null until the first request; "login" from requestLogin, or the bindType from requestBind.
     * GetAuthToken binds only when it equals "bind" and logs in for any other value.
     */
    private String userAction;
    /**
     * Counts login retries on error -28001 and is reset to 0 by any successful login or bind, and
     * once the retries are used up.
     */
    private int failedCount = 0;
    private String token = null;
    /**
     * Starts true; the first connection failure only reports a login failure and clears it, as
     * does a connection made for a login or bind; later failures go through
     * processConnectionResultCode.
     */
    private Boolean firstLogin = true;
    /**
     * The 20-second timer of the last requestLogin or requestBind; GetAuthToken removes it once the
     * token is in hand or a network error ends the request.
     */
    private Runnable timeout;

    private GoogleApiClient.ConnectionCallbacks connectionCallback = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle connectionHint) {
            Log.i("", "onConnected");
            // A login or bind that set userAction waits for this connection; the constructor's own
            // connection fetches no token.
            if(userAction != null) {
                firstLogin = false;
                mAccount = AccountManager.get(GameController.getInstance().getActivity()).getAccountsByType("com.google")[0];
                new GetAuthToken().execute(mAccount.name);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Only logged; no reconnect is attempted here.
            Log.i("", "onConnectionSuspended");
        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // The first failure only reports, with no resolution tried, so an update or sign-in
            // dialog can appear only from the second failure on.
            if(firstLogin) {
                firstLogin = false;
                GameController.getInstance().hideLoading();
                DebugLog.debug(TAG, "onConnectionFailed : " + connectionResult);
                DebugLog.debug("connectionResult.getErrorCode() : " + connectionResult.getErrorCode());
                notifyLoginFailed();
                return;
            } else {
                processConnectionResultCode(connectionResult);
            }
        }
    };

    /**
     * Built after the superclass constructor returns and before the constructor body registers its
     * handler, so GameController must already hold a context when a GoogleGame is created.
     */
    private GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(GameController.getInstance().getContext())
        .addConnectionCallbacks(connectionCallback)
        .addOnConnectionFailedListener(connectionFailedListener)
        .addApi(Games.API).addApi(Plus.API)
        .addScope(Games.SCOPE_GAMES)
        .addApiIfAvailable(Games.API, Games.SCOPE_GAMES)
        .build();

    public GoogleGame(Map<String, String> params){
        super(params);

        // Start and stop events are only logged; the result handler is what routes consent and
        // resolution results back into a token fetch.
        GameController.getInstance().eventManager.registerHandler(new EventHandler() {
            @SuppressWarnings("unused")
            @Handle(ActivityStartEvent.class)
            private void onActivityStart(ActivityStartEvent event) {
                DebugLog.debug(TAG, "onActivityStart");
            }
            @SuppressWarnings("unused")
            @Handle(ActivityStopEvent.class)
            private void onActivityStop(ActivityStopEvent event) {
                DebugLog.debug(TAG, "onActivityStop");
            }
            @SuppressWarnings("unused")
            @Handle(ActivityResultEvent.class)
            private void onActivityResult(ActivityResultEvent event) {
                DebugLog.debug(TAG, "onActivityResult");
                DebugLog.debug(TAG, "event.getRequestCode() = " + event.getRequestCode());
                DebugLog.debug(TAG, "event.getResultCode() = " + event.getResultCode());
                DebugLog.debug(TAG, "event.getData() = " + event.getData());
                if (event.getRequestCode() == REQUEST_CODE_SIGN_IN) {
                    // The user granted access or resolved the problem, so the token is fetched
                    // again for the first Google account.
                    if (event.getResultCode() == Activity.RESULT_OK) {
                        mAccount = AccountManager.get(GameController.getInstance().getActivity()).getAccountsByType("com.google")[0];
                        new GetAuthToken().execute(mAccount.name);
                    } else if (event.getResultCode() == Activity.RESULT_CANCELED) {
                        GameController.getInstance().eventManager.dispatchEvent(new UserUpgradeEvent(1,null));
                        GameController.getInstance().eventManager.dispatchEvent(new UserLoginEvent(1,null));
                    } else {
                        // Any other result code fails both the login and the bind notifications.
                        notifyLoginFailed();
                        notifyBindFailed();
                    }
                } else {
                    Log.e("", "getRequestCode != 1001");
                }
            }
        });
        // userAction is still null here, so a successful connection fetches no token, and a
        // failure is the one firstLogin reports.
        mGoogleApiClient.connect();

    }

    @Override
    public String getName() {
        // Returns the runtime class's simple name, "GoogleGame" for this class itself.
        return getClass().getSimpleName();
    }

    /**
     * Fetches the Google OAuth token for an account name and passes it on to bind or login.
     */
    class GetAuthToken extends AsyncTask<String, Void, String> {

        /**
         * An AsyncTask instance runs only once, so every fetch creates a new GetAuthToken.
         */
        private GetAuthToken(){}

        @Override
        protected String doInBackground(String... names) {

            GameController.getInstance().showLoading(SyvimexString.network_loading_loading);
            String accountName = names[0];
            // The "oauth2:" prefix followed by a scope URL is the form GoogleAuthUtil.getToken
            // takes for an OAuth2 access token.
            String scope = "oauth2:https://www.googleapis.com/auth/plus.login";
            try {
                // getToken blocks on the network, which is why it runs in doInBackground; this
                // local token shadows the field.
                String token = GoogleAuthUtil.getToken(GameController.getInstance().getActivity(), accountName, scope);
                // Removing the timer before the server request keeps the 20-second cancel from
                // firing while the server answers.
                GameController.getInstance().removeCallbacks(timeout);
                // bind when userAction is "bind", otherwise log in
                if("bind".equals(userAction)){
                    requestGoogleGameBind(token);
                }else {
                    requestGoogleGameLogin(token);
                }
                return token;

            } catch (GooglePlayServicesAvailabilityException playEx) {
                final int connectionStatusCode = playEx.getConnectionStatusCode();
                // Play Services must be installed or updated before a token can be issued; the
                // dialog, shown on the UI thread, lets the user do that.
                GameController.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, GameController.getInstance().getActivity(), 1).show();
                    }
                });
                return ("error - Play Services needed " + playEx);

            } catch (UserRecoverableAuthException userAuthEx) {
                // The user must grant consent first; the consent screen's result returns with
                // REQUEST_CODE_SIGN_IN, and the constructor's handler then fetches the token.
                GameController.getInstance().getActivity().startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_SIGN_IN);
                return ("error - Autorization needed " + userAuthEx);

            } catch (IOException transientEx) {
                // A network error ends the login or bind as failed.
                GameController.getInstance().removeCallbacks(timeout);
                GameController.getInstance().hideLoading();
                if ("bind".equals(userAction)) {
                    notifyBindFailed();
                    // A bind failure both dispatches the event and calls the callback, while a
                    // login failure goes to only one of the two.
                    bindCallBack.onBindFailed();
                } else {
                    notifyLoginFailed();
                }
                return ("error - Network error " + transientEx);

            } catch (GoogleAuthException authEx) {
                // Other auth errors notify no callback; only the 20-second timer from
                // requestLogin or requestBind hides the loading view.
                return ("error - Other auth error " + authEx);
            }
        }
    }

    /**
     *请求GooleGame账号登录
     *@param token Google auth token
     */
    private void requestGoogleGameLogin(String token){
        // The platform name "googlegame" and action "login" go to the server; connect() sends the
        // request and the overrides below receive its answer.
        new ThirdPartyLoginRequest("googlegame", token, null, "login") {
            @Override
            protected void onLoginSuccess(String userId, String displayName, String loginToken, String thirdPlatformName, String thirdPlatformUserId) {
                // connect() does nothing when the client is already connected or connecting;
                // otherwise onConnected runs again and, with userAction set, fetches another
                // token.
                mGoogleApiClient.connect();
                failedCount = 0;
                GameController.getInstance().onThirdPlatformLogin(userId, displayName, loginToken, thirdPlatformName, thirdPlatformUserId, "googlegame", null);
                if(loginCallBack != null) loginCallBack.onLoginSuccess();
                GameController.getInstance().hideLoading();
            }

            @Override
            protected void onLoginFailed(int errorCode, String errorMsg) {
                GameController.getInstance().hideLoading();
                // The activity is needed only by dismissAuthPage; the controller's context stands
                // in when no activity is current.
                Activity activity = GameController.getInstance().activityManager.getCurrentActivity();
                if(activity == null){
                    activity = (Activity) GameController.getInstance().getContext();
                }

                // error code = -28001 && failedCount < 3 , request login again; the retry answers.
                if (failedCount < 3 && errorCode == NetworkCode.TP_TOKEN_INVALID) {
                    requestGoogleGameLogin(token);
                    failedCount++;
                    return;
                }
                if (failedCount == 3 && errorCode == NetworkCode.TP_TOKEN_INVALID) {
                    failedCount = 0;
                    GameController.getInstance().activityManager.dismissAuthPage(activity);
                }
                // Reached after the retries end or on any other error code; the server's message
                // is shown to the user.
                notifyLoginFailed();
                GameController.getInstance().showMessage(errorMsg);
            }
        }.connect();
    }


    @Override
    public void requestLogin(final LoginCallback loginCallBack) {

        // The timer below captures the final parameter, not this field, so a later requestLogin
        // does not change which callback an earlier timer cancels.
        this.loginCallBack = loginCallBack;
        userAction = "login";
        GameController.getInstance().showLoading(SyvimexString.network_loading_loading);
        DebugLog.debug(TAG, "requestLogin : " + token);
        // after 20 seconds without a token, hide the loading view and report a cancel
        GameController.getInstance().postDelayed(timeout = new Runnable() {
            @Override
            public void run() {
                GameController.getInstance().hideLoading();
                if (loginCallBack != null)
                    loginCallBack.onUserCancel();
            }
        }, 20000);
        // When not connected, the fetch waits for onConnected, and a failure goes to
        // connectionFailedListener instead.
        if (!mGoogleApiClient.isConnected()) {
            Log.i("", "not onConnect");
            mGoogleApiClient.connect();
        } else {
            Log.i("", "onConnected");
            mAccount = AccountManager.get(GameController.getInstance().getActivity()).getAccountsByType("com.google")[0];
            new GetAuthToken().execute(mAccount.name);
        }
    }

    @Override
    public void requestLogout() {
        // Sign-out and disconnect happen only while connected; callbacks, userAction and
        // failedCount are left as they are.
        if (mGoogleApiClient.isConnected()) {
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }


    /**
     * Does nothing for this platform.
     */
    @Override
    public void requestGetFriendList() {

    }

    /**
     * Does nothing for this platform.
     */
    @Override
    public void requestShare(ShareManager.ShareRequest shareInfo) {

    }

    /**
     * Does nothing for this platform.
     */
    @Override
    public void requestInvite(InviteManager.InviteRequest inviteInfo) {

    }


    @Override
    public int getIconResource() {
        return R.drawable.syvimex_gg_icon;
    }

    @Override
    public void requestBind(final BindCallback bindCallBack, String bindType) {
        this.bindCallBack = bindCallBack;
        // Only a bindType of "bind" makes GetAuthToken bind; any other value sends the token to
        // requestGoogleGameLogin.
        this.userAction = bindType;
        DebugLog.debug(TAG,"requestBind");
        GameController.getInstance().showLoading(SyvimexString.network_loading_loading);
        // A status other than SUCCESS ends the bind here with a toast, UserUpgradeEvent code 2
        // and the loading view hidden, and no timer is started.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(GameController.getInstance().getContext()) != ConnectionResult.SUCCESS) {
            GameController.getInstance().hideLoading();
            GameController.getInstance().showMessage(SyvimexString.not_suport_googleplay);
            GameController.getInstance().eventManager.dispatchEvent(new UserUpgradeEvent(2,null));
            return;
        }

        // after 20 seconds without a token, hide the loading view and report a cancel
        GameController.getInstance().postDelayed(timeout = new Runnable() {
            @Override
            public void run() {
                GameController.getInstance().hideLoading();
                if (bindCallBack != null)
                    bindCallBack.onUserCancel();
            }
        }, 20000);
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            Log.i("", "onConnected");
            mAccount = AccountManager.get(GameController.getInstance().getActivity()).getAccountsByType("com.google")[0];
            new GetAuthToken().execute(mAccount.name);
        }
    }

    /**
     * Binds the current account to the Google account of the given token.
     * @param token Google auth token
     */
    private void requestGoogleGameBind(String token){

        // userAction is sent as the request's action, so the server receives the caller's
        // bindType.
        new ThirdPartyLoginRequest("googlegame", token, null, userAction) {
            @Override
            protected void onLoginSuccess(String userId, String displayName, String loginToken, String thirdPlatformName, String thirdPlatformUserId) {
                failedCount = 0;
                // As after login, connect() leaves a connected client alone; otherwise onConnected
                // fetches another token.
                mGoogleApiClient.connect();
                GameController.getInstance().onThirdPlatformBind(userId, displayName, loginToken, thirdPlatformName, thirdPlatformUserId, "googlegame", null);
                bindCallBack.onBindSuccess();
                GameController.getInstance().hideLoading();
            }

            @Override
            protected void onLoginFailed(int errorCode, String errorMsg) {
                DebugLog.error("GoogleGame TPLogin Failed.");
                // Unlike login, a failed bind has no retry count; it dispatches UserUpgradeEvent
                // code 2, then calls the callback and shows the server's message.
                GameController.getInstance().eventManager.dispatchEvent(new UserUpgradeEvent(2,null));
                GameController.getInstance().hideLoading();
                bindCallBack.onBindFailed();
                GameController.getInstance().showMessage(errorMsg);
            }
        }.connect();

    }

    @Override
    public boolean isSupportGoogle() {
        // True only for SUCCESS; any other status, such as service missing or an update required,
        // returns false.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GameController.getInstance().getContext());
        if (status == ConnectionResult.SUCCESS) {
            DebugLog.debug(TAG,
            "GooglePlayServices is Available : "
                            + status);
            return true;
        } else {
            DebugLog.debug("Devices not support Google Plus , Guest Login : "
                            + status);
            return false;
        }
    }

    private void processConnectionResultCode(final ConnectionResult connectionResult) {
        // The switch runs on a new thread, and dialogs are posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connectionResult != null) {
                    switch (connectionResult.getErrorCode()) {
                        // Reports a login failure yet still fetches the token again, so a success
                        // may follow the failure report.
                        case ConnectionResult.TIMEOUT:
                            notifyLoginFailed();
                            mAccount = AccountManager.get(GameController.getInstance().getActivity()).getAccountsByType("com.google")[0];
                            new GetAuthToken().execute(mAccount.name);
                            break;
                        // The dialog uses REQUEST_CODE_SIGN_IN, so its RESULT_OK reaches the
                        // constructor's handler, which fetches a token.
                        case ConnectionResult.SERVICE_DISABLED:
                        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                        case ConnectionResult.SERVICE_MISSING:
                            // a dialog is shown on the UI thread
                            GameController.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GoogleApiAvailability.getInstance().getErrorDialog(GameController.getInstance().getActivity(), connectionResult.getErrorCode(),REQUEST_CODE_SIGN_IN).show();
                                }
                            });
                            break;
                        // startResolutionForResult opens the resolution screen, and its result
                        // returns with REQUEST_CODE_SIGN_IN; if the intent cannot be sent, login
                        // fails.
                        case ConnectionResult.RESOLUTION_REQUIRED:
                        case ConnectionResult.SERVICE_MISSING_PERMISSION:
                        case ConnectionResult.SIGN_IN_REQUIRED:
                            DebugLog.debug("", "connectionResult code : " + String.valueOf(connectionResult));
                            try {
                                connectionResult.startResolutionForResult(GameController.getInstance().getActivity(), REQUEST_CODE_SIGN_IN);
                            } catch (IntentSender.SendIntentException e) {
                                notifyLoginFailed();
                            }
                            break;
                        case ConnectionResult.SUCCESS:
                            mAccount = AccountManager.get(GameController.getInstance().getActivity()).getAccountsByType("com.google")[0];
                            new GetAuthToken().execute(mAccount.name);
                            break;
                        // Other codes are ignored, leaving the loading view and timer as they are.
                        default:
                            break;
                    }

                }
            }
        }).start();
    }

    /**
     * loginCallBack is never cleared, so after the first requestLogin every failure goes to the
     * callback and UserLoginEvent code 2 is no longer sent.
     */
    private void notifyLoginFailed(){
        if (loginCallBack != null)
        { loginCallBack.onLoginFailed(); }
        else
        { GameController.getInstance().eventManager.dispatchEvent(new UserLoginEvent(2,null)); }
    }
    
    /**
     * Dispatches only the event and never calls bindCallBack, so callers that need the callback
     * call onBindFailed themselves.
     */
    private void notifyBindFailed(){
        GameController.getInstance().eventManager.dispatchEvent(new UserUpgradeEvent(2,null));
    }

}
