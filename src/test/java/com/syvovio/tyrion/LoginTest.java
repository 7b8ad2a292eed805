/*
 * Walks through the login flows started from the Platform facade: guest, typed account, VK,
 * GoogleGame and Facebook sign-in, saved sessions, account switching, the abnormal-account warning
 * and retried platform tokens. open starts a login under a handle number and settles. user splits
 * that handle's answer on #; index 3 holds the user id and index 2 a name such as vk_vk.1001. The
 * host test case's server is stopped, restarted, told to revoke, refuse or mark accounts, and
 * counted by path. Fields on the library classes, such as FacebookSdk.nextAnswer, VKSdk.denyNext
 * and GoogleAuthUtil.nextFailure, choose the next outcome. GoogleGame tests call the platform
 * directly and use a Heard list as the callback.
 */
package com.syvovio.tyrion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syvimex.HostTestCase;
import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.thirdplatform.ThirdPlatform;
import com.syvimex.ui.origin.ChooseLoginStage;
import com.syvimex.ui.origin.OriginalLoginActivity;
import com.syvimex.utils.SyvimexString;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends HostTestCase {

    /**
     * Path under which the server records third-party logins.
     */
    private static final String TP_LOGIN = "/api/usercenter/logintp";

    private void open(int handle) {
        Platform.login(handle);
        settle(500);
    }

    /**
     * There are three icons. Index 0 logs in through VK, 1 through GoogleGame and 2 through
     * Facebook, as the names asserted after each tap show.
     */
    private void tapPlatform(int index) {
        ((ViewGroup) front.findViewById(R.id.chooselogin_tplogin_layout)).getChildAt(index).performClick();
    }

    private void type(int id, String text) {
        ((EditText) front.findViewById(id)).setText(text);
    }

    private String[] user(int handle) {
        return answer(handle).split("#");
    }

    /** What a GoogleGame login or bind callback heard, in order. */
    static class Heard extends ArrayList<String> implements ThirdPlatform.LoginCallback, ThirdPlatform.BindCallback {
        public void onLoginSuccess() { add("success"); }
        public void onLoginFailed() { add("failed"); }
        public void onBindSuccess() { add("success"); }
        public void onBindFailed() { add("failed"); }
        public void onUserCancel() { add("cancel"); }
    }

    /**
     * Waits up to about 10 seconds, in 100 settles of 100 ms, until a first callback is heard. It
     * returns without failing if none comes.
     */
    private void hear(Heard heard) {
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            settle(100);
        }
    }

    /** The message of the latest alert dialog, if it is showing. */
    private String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : "";
    }

    @Test
    public void guestLoginSavesTheGuestAndHandsOnToGoogleGame() {
        open(1);
        assertTrue(front.getFragmentManager().findFragmentById(R.id.syvimex_stage_container) instanceof ChooseLoginStage);
        // Three third-party sign-in icons are offered.
        assertEquals(3, ((ViewGroup) front.findViewById(R.id.chooselogin_tplogin_layout)).getChildCount());
        // With the server stopped, the guest login shows the server-error toast and the login
        // activity stays in front. After a restart, the same button succeeds.
        server.stop();
        click(R.id.syvimex_fast_login);
        settle(1000);
        assertEquals(SyvimexString.network_server_error, ShadowToast.getTextOfLatestToast());
        assertTrue(front instanceof OriginalLoginActivity);
        server.start();
        click(R.id.syvimex_fast_login);
        // The answer names the GoogleGame account, while the store's last username is the saved
        // guest.
        assertEquals("googlegame_gg.player@example.com", user(1)[2]);
        assertTrue(GameController.getInstance().accountStore.getLastUsername().startsWith("guest"));
    }

    @Test
    public void typedLoginAnswersTheAccount() {
        String id = server.registerAccount("alice1", "secret1", null);
        open(1);
        click(R.id.syvimex_number_login);
        // Two clicks lead to the username and password form.
        click(R.id.touristlogin_syvimex_login);
        type(R.id.syvimex_login_username_edittext, "alice1");
        type(R.id.syvimex_login_password_edittext, "wrong1");
        click(R.id.syvimex_login_btn);
        settle(1000);
        // The wrong password shows the incorrect-password toast, and the form stays open for a
        // second try.
        assertEquals(SyvimexString.network_login_password_incorrect, ShadowToast.getTextOfLatestToast());
        type(R.id.syvimex_login_password_edittext, "secret1");
        click(R.id.syvimex_login_btn);
        assertEquals(id, user(1)[3]);
    }

    @Test
    public void platformIconsLogInThroughTheirSignIn() {
        open(1);
        tapPlatform(0);
        // The VK icon answers vk_vk.1001 and sends exactly one third-party login.
        String[] vk = user(1);
        assertEquals("vk_vk.1001", vk[2]);
        assertEquals(1, server.received(TP_LOGIN).size());
        // After the VK session is revoked, the next login shows the screen again, and the
        // GoogleGame icon is used.
        server.revokeLogin(vk[3]);
        open(2);
        tapPlatform(1);
        assertEquals("googlegame_gg.player@example.com", user(2)[2]);
    }

    @Test
    public void facebookIconLogsInAndKeepsTheSession() {
        open(1);
        tapPlatform(2);
        String[] fb = user(1);
        assertEquals("facebook_fb.3001", fb[2]);
        // The server sees tp_name facebook, the account manager keeps Facebook user id 3001, and
        // the game activity is in front again.
        assertEquals("facebook", server.received(TP_LOGIN).get(0).get("tp_name"));
        assertEquals("3001", GameController.getInstance().accountManager.getFacebookUserId());
        assertEquals(game, front);
        // Pressing back on the switch screen answers cancel for handle 2.
        Platform.switchHistoryUser(2);
        settle(500);
        front.onBackPressed();
        assertEquals("cancel", answer(2));
    }

    @Test
    public void facebookSignInCancelledOrFailed() {
        open(1);
        // nextAnswer sets how the next Facebook sign-in ends. CANCEL answers cancel and ERROR
        // answers failed, and neither reaches the server.
        FacebookSdk.nextAnswer = FacebookSdk.CANCEL;
        tapPlatform(2);
        assertEquals("cancel", answer(1));
        assertEquals(game, front);
        open(2);
        FacebookSdk.nextAnswer = FacebookSdk.ERROR;
        tapPlatform(2);
        assertEquals("failed", answer(2));
        assertTrue(server.received(TP_LOGIN).isEmpty());
    }

    @Test
    public void savedSessionLogsInWithoutAScreen() {
        open(1);
        tapPlatform(0);
        String[] vk = user(1);
        settle(300);
        // With the VK session saved, a second login answers the same user id without leaving the
        // game. Once that session is revoked, a third login shows the login activity.
        Platform.login(2);
        assertEquals(vk[3], user(2)[3]);
        assertEquals(game, front);
        server.revokeLogin(vk[3]);
        open(3);
        assertTrue(front instanceof OriginalLoginActivity);
    }

    @Test
    public void backOnTheFirstScreenCancels() {
        open(1);
        // The return button on the first screen answers cancel for handle 1.
        click(R.id.register_return_btn);
        assertEquals("cancel", answer(1));
    }

    @Test
    public void abnormalAccountWarningLogsOut() {
        server.registerAccount("carol1", "secret1", null);
        server.markAbnormal("carol1");
        GameController.getInstance().accountStore.saveUser("carol1", "secret1", "", "", "", "syvimex", 1, 1);
        open(1);
        // The saved password logs the marked account in and then shows an alert. Pressing its
        // positive button answers failed and returns to the game.
        click(R.id.syvimex_fragment_tourist_login);
        settle(1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("failed", answer(1));
        assertEquals(game, front);
    }

    @Test
    public void switchLogsInAnotherSavedAccount() {
        String id = server.registerAccount("alice1", "secret1", null);
        server.registerAccount("bob1", "secret2", null);
        GameController.getInstance().accountStore.saveUser("alice1", "secret1", "", "", "", "syvimex", 1, 1);
        GameController.getInstance().accountStore.saveUser("bob1", "secret2", "", "", "", "syvimex", 2, 1);
        Platform.switchHistoryUser(1);
        settle(500);
        // The switch screen opens with bob1 in the field, although alice1 was saved first.
        assertEquals("bob1", ((EditText) front.findViewById(R.id.touris_login_username_edittext)).getText().toString());
        type(R.id.touris_login_username_edittext, "alice1");
        click(R.id.syvimex_fragment_tourist_login);
        assertEquals(id, user(1)[3]);
        Platform.switchHistoryUser(2);
        settle(500);
        front.onBackPressed();
        assertEquals("cancel", answer(2));
    }

    @Test
    public void refusedPlatformTokenIsRetriedThreeTimes() {
        // Both tokens are refused every time. Each tap answers failed, and the third-party login
        // count grows by 4 per tap, to 4, 8 and 12. So each refused token is sent once and then
        // retried three times.
        server.refuseToken("vk.1001");
        server.refuseToken("gg.player@example.com");
        open(1);
        tapPlatform(0);
        assertEquals("failed", answer(1));
        settle(1500);
        assertEquals(4, server.received(TP_LOGIN).size());
        // Despite the retries, the Lua bridge receives only one message for handle 1.
        assertEquals(1, Cocos2dxLuaJavaBridge.received(1).size());
        assertEquals(game, front);
        open(2);
        tapPlatform(1);
        assertEquals("failed", answer(2));
        settle(1500);
        assertEquals(8, server.received(TP_LOGIN).size());
        assertEquals(game, front);
        open(3);
        tapPlatform(0);
        assertEquals("failed", answer(3));
        settle(1500);
        assertEquals(12, server.received(TP_LOGIN).size());
    }

    @Test
    public void vkRetryAnswersForTheRefusedLogin() {
        // A token refused only once succeeds on a retry, so handle 1 gets the VK account instead
        // of a failure.
        server.refuseTokenOnce("vk.1001");
        open(1);
        tapPlatform(0);
        assertEquals("vk_vk.1001", user(1)[2]);
    }

    @Test
    public void vkCancelsOnlyItsOwnFlowAndFailsWhenDenied() {
        open(1);
        // A cancelled result with request code 5 arrives while the login screen is open. The
        // screen must stay, and nothing may be sent to handle 1.
        Platform.onActivityResult(5, Activity.RESULT_CANCELED, null);
        settle(300);
        assertTrue(front instanceof OriginalLoginActivity);
        assertTrue(Cocos2dxLuaJavaBridge.received(1).isEmpty());
        // With the VK sign-in denied by error -102, tapping VK answers failed.
        VKSdk.denyNext = new VKError(-102, "Canceled", "access denied");
        tapPlatform(0);
        assertEquals("failed", answer(1));
    }

    @Test
    public void googleGameLoginConnectsAgainAndAnswersOnce() {
        ThirdPlatform gg = GameController.getInstance().thirdPlatformManager.getThirdPlatformByName("GoogleGame");
        Heard heard = new Heard();
        // Logging out first makes requestLogin connect again. After the first callback is heard,
        // the main looper is advanced 21 seconds so that any delayed second callback would also
        // land. The list must still hold one success.
        gg.requestLogout();
        gg.requestLogin(heard);
        hear(heard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(Arrays.asList("success"), heard);
    }

    @Test
    public void googleGameConsentLogsInAndPlayServicesErrorsShowDialogs() {
        ThirdPlatform gg = GameController.getInstance().thirdPlatformManager.getThirdPlatformByName("GoogleGame");
        Heard heard = new Heard();
        // A UserRecoverableAuthException makes the login start a consent activity for result.
        // Returning RESULT_OK from it completes the login with success.
        GoogleAuthUtil.nextFailure = new UserRecoverableAuthException("consent", new Intent("consent"));
        gg.requestLogin(heard);
        settle(500);
        ShadowActivity.IntentForResult consent = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(consent.intent, Activity.RESULT_OK, null);
        hear(heard);
        assertEquals(Arrays.asList("success"), heard);
        // SERVICE_VERSION_UPDATE_REQUIRED, value 2, must show a dialog whose message contains
        // error 2.
        GoogleAuthUtil.nextFailure = new GooglePlayServicesAvailabilityException(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, "old");
        gg.requestLogin(heard);
        settle(500);
        assertTrue(shownMessage().contains("error 2"));
        gg.requestLogout();
        // With Play services reported as SERVICE_MISSING, value 1, two logins in a row leave
        // failed as the second heard entry and show a dialog with error 1.
        GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
        gg.requestLogin(heard);
        gg.requestLogin(heard);
        settle(500);
        assertEquals("failed", heard.get(1));
        assertTrue(shownMessage().contains("error 1"));
    }

    @Test
    public void tokenLoginOpensScreensOnErrorAndWarnsOnAbnormal() {
        // The first login uses the saved password. Logging in while the server is stopped opens
        // the login activity instead of answering, and after a restart the button logs in. Once
        // the account is marked abnormal, the next login stays in the game and shows a warning
        // dialog.
        server.registerAccount("carol1", "secret1", null);
        GameController.getInstance().accountStore.saveUser("carol1", "secret1", "", "", "", "syvimex", 1, 1);
        open(1);
        click(R.id.syvimex_fragment_tourist_login);
        answer(1);
        server.stop();
        open(2);
        server.start();
        assertTrue(front instanceof OriginalLoginActivity);
        click(R.id.syvimex_fragment_tourist_login);
        answer(2);
        server.markAbnormal("carol1");
        open(3);
        settle(500);
        assertEquals(game, front);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
