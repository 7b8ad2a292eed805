/*
 * Covers account upgrading along two routes. Platform.update opens a screen of bind icons, and
 * Platform.bindThirdPlatform binds with no screen. Between clicks and answers sit a confirmation
 * dialog, the email-binding form and an unbind dialog. Tests log in with login(vk, guest), click
 * through views of front and of ShadowDialog's latest dialog, then check the handle's answer, the
 * latest toast, the test server's recorded requests and GameController.accountBindings. Update and
 * bind share one in-progress guard: while either is open, another call answers is_updating, and
 * closing the screen answers update_cancle. Bind answers look like update_success#<name> or
 * update_failed; unbind() yields "3#<name>#<id>" or "4".
 */
package com.syvovio.tyrion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syvimex.HostTestCase;
import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.thirdplatform.ThirdPlatform;
import com.syvimex.entity.User;
import com.syvimex.event.handler.UserUpgradeHandler;
import com.syvimex.ui.origin.BindAccountDialog;
import com.syvimex.utils.SyvimexString;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpgradeTest extends HostTestCase {

    /** An upgrade a test left open must not hold the next test's (the flag is static). */
    /**
     * The choose-login screen's guest button saves a guest and logs in the device's Google
     * account; with guest, the saved-account screen then logs the guest in (with vk, VK is first
     * bound to the Google user).
     */
    private void login(boolean vk, boolean guest) {
        // Handles 89 to 91 keep these login answers apart from handles 1 to 4, which the tests
        // read.
        Platform.login(90);
        settle(300);
        click(R.id.syvimex_fast_login);
        answer(90);
        if (vk) {
            // VK is bound to the Google user before switching, so with guest the VK account
            // already belongs to another user, which vkBoundElsewhereFails relies on.
            Platform.bindThirdPlatform("VK", 89);
            assertEquals("update_success#VK", answer(89));
        }
        if (guest) {
            // Opens the saved-account screen and logs the guest in, so the current user ends up
            // being the guest.
            Platform.switchHistoryUser(91);
            settle(300);
            click(R.id.syvimex_fragment_tourist_login);
            answer(91);
        }
    }

    private void dialogButton(int id) {
        // Clicks a button of the most recently shown dialog, then waits 300 ms so what the click
        // starts can run.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle(300);
    }

    private int shown(int id) {
        // Gives the View visibility constant of a view in the activity in front; a view not on the
        // current screen makes findViewById return null and this throw.
        return front.findViewById(id).getVisibility();
    }

    private EditText field(int id) {
        return (EditText) front.findViewById(id);
    }

    @Test
    public void updateBindsVk() {
        login(false, true);
        // The guest's id, taken before binding, is compared below with the id sent when VK is
        // bound.
        String guestId = GameController.getInstance().userSession.currentUser.getUserId();
        Platform.update(1);
        settle(300);
        // A guest with no bindings sees the VK, Google Game and email icons.
        for (int id : new int[] {R.id.syvimex_bind_vk, R.id.syvimex_bind_googlegame, R.id.syvimex_bind_syvimex}) {
            assertEquals(View.VISIBLE, shown(id));
        }
        click(R.id.syvimex_bind_vk);
        // Binding asks for confirmation in a dialog before anything is sent.
        dialogButton(R.id.dialog_button_ok);
        assertEquals("update_success#VK", answer(1));
        // Success closes the upgrade screen and returns the game activity to front.
        assertEquals(game, front);
        // The second recorded logintp request carries the guest's id, so VK is bound to the
        // current guest.
        assertEquals(guestId, server.received("/api/usercenter/logintp").get(1).get("user_id"));
        // The binding list then holds VK with the lower-case name "vk".
        assertEquals("vk", GameController.getInstance().accountBindings.optJSONObject(0).optString("tp_name"));
    }

    @Test
    public void updateAndBindThirdPlatformBindFacebook() {
        login(false, true);
        Platform.update(1);
        settle(300);
        click(R.id.syvimex_bind_facebook);
        dialogButton(R.id.dialog_button_ok);
        // The answer uses the lower-case "facebook", while bindThirdPlatform takes "Facebook";
        // binding an already bound platform again still answers success.
        assertEquals("update_success#facebook", answer(1));
        Platform.bindThirdPlatform("Facebook", 2);
        assertEquals("update_success#facebook", answer(2));
        Platform.update(3);
        settle(300);
        // Once bound, the Facebook icon is hidden while VK's stays.
        assertEquals(View.GONE, shown(R.id.syvimex_bind_facebook));
        assertEquals(View.VISIBLE, shown(R.id.syvimex_bind_vk));
    }

    @Test
    public void vkBoundElsewhereFails() {
        // The VK account already belongs to the Google user, so binding it to the guest fails with
        // the already-bound toast.
        login(true, true);
        Platform.update(1);
        settle(300);
        click(R.id.syvimex_bind_vk);
        dialogButton(R.id.dialog_button_ok);
        assertEquals("update_failed", answer(1));
        assertEquals(SyvimexString.bound_account_already, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateBindsEmail() {
        login(false, true);
        Platform.update(1);
        settle(300);
        click(R.id.syvimex_bind_syvimex);
        dialogButton(R.id.dialog_button_ok);
        // The form comes filled with the account manager's username and password.
        assertEquals(GameController.getInstance().accountManager.getUsername(),
                field(R.id.bindemail_username_edittext).getText().toString());
        assertEquals(GameController.getInstance().accountManager.getPassword(),
                field(R.id.bindemail_password_edittext).getText().toString());
        // An email without "@" shows the email alert, and no bind_email request is sent.
        field(R.id.bindemail_email_edittext).setText("player.example.com");
        click(R.id.bindemail_sure_btn);
        assertEquals(View.VISIBLE, shown(R.id.bindemail_email_alert));
        assertTrue(server.received("/api/usercenter/bind_email").isEmpty());
        field(R.id.bindemail_email_edittext).setText("player@example.com");
        click(R.id.bindemail_sure_btn);
        assertEquals("update_success#syvimex", answer(1));
    }

    @Test
    public void emailOfAnotherAccountShowsMessage() {
        // Another account already owns this email, so the server rejects the bind; the longer wait
        // lets that reply and its toast arrive.
        server.registerAccount("other", "secret1", "taken@example.com");
        login(false, true);
        Platform.update(1);
        settle(300);
        click(R.id.syvimex_bind_syvimex);
        dialogButton(R.id.dialog_button_ok);
        field(R.id.bindemail_email_edittext).setText("taken@example.com");
        click(R.id.bindemail_sure_btn);
        settle(1000);
        assertEquals(SyvimexString.network_email_has_been_bound, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeCancelsAndSecondUpdateWaits() {
        login(false, true);
        Platform.update(1);
        settle(300);
        // A second update while the first screen is open answers is_updating at once and leaves
        // the first open; closing then answers update_cancle for handle 1.
        Platform.update(2);
        assertEquals("is_updating", answer(2));
        click(R.id.choose_upgrade_stage_close_btn);
        assertEquals("update_cancle", answer(1));
    }

    @Test
    public void bindThirdPlatformBindsWithoutScreen() {
        login(false, true);
        Platform.bindThirdPlatform("VK", 1);
        assertEquals("update_success#VK", answer(1));
        // An unknown platform name answers update_failed.
        Platform.bindThirdPlatform("Nowhere", 2);
        assertEquals("update_failed", answer(2));
    }

    @Test
    public void updateWithoutUserFails() {
        // With nobody logged in, update fails without opening a screen.
        Platform.update(1);
        assertEquals("update_failed", answer(1));
    }

    @Test
    public void remindingStageBackLeavesIt() {
        login(false, true);
        Platform.update(1);
        settle(300);
        ((com.syvimex.ui.origin.OriginalLoginActivity) front).switchStage(new com.syvimex.ui.origin.UpgradeRemindingStage(), true);
        assertNotNull(front.findViewById(R.id.upgrade_sure_btn));
        click(R.id.upgrade_reminding_return);
        assertNull(front.findViewById(R.id.upgrade_sure_btn));
        assertNotNull(front.findViewById(R.id.choose_upgrade_stage_close_btn));
    }

    /** Unbinds that platform through the dialog; answers what the upgrade event carried. */
    private String unbind(String name) {
        GameController controller = GameController.getInstance();
        // A one-element array lets the anonymous handler hand its result back; only the unbind
        // callbacks record anything.
        final String[] heard = new String[1];
        controller.eventManager.registerHandler(new UserUpgradeHandler() {
            protected void onUpgradeSuccess(User user) {}
            protected void onUserCancel() {}
            protected void onUpgradeFailed() {}
            protected void onUnbindSuccess(User user) {
                heard[0] = "3#" + user.getThirdPlatformName() + "#" + user.getThirdPlatfromUserId();
            }
            protected void onUnbindFaild() {
                heard[0] = "4";
            }
        });
        // The dialog is given the tp_name of each current binding, and this list decides that it
        // offers unbinding.
        ArrayList<String> bound = new ArrayList<String>();
        for (int i = 0; i < controller.accountBindings.length(); i++) {
            bound.add(controller.accountBindings.optJSONObject(i).optString("tp_name"));
        }
        new BindAccountDialog(game, name, bound, R.style.mydialog, null).show();
        settle(300);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.syvimex_unbind_text).getVisibility());
        // With the unbind text shown, the cancel-id button starts the unbind.
        dialogButton(R.id.dialog_button_cancel);
        // The unbind answer arrives asynchronously; this polls for about 10 s and returns null if
        // no answer came.
        for (int i = 0; i < 100 && heard[0] == null; i++) {
            settle(100);
        }
        return heard[0];
    }

    @Test
    public void unbindRemovesBinding() {
        login(false, true);
        Platform.bindThirdPlatform("VK", 1);
        answer(1);
        // The answer carries the lower-case name and the VK user id with a "vk." prefix, and the
        // binding list ends up empty.
        assertEquals("3#vk#vk.1001", unbind("VK"));
        assertEquals(0, GameController.getInstance().accountBindings.length());
    }

    @Test
    public void mainPlatformCannotBeUnbound() {
        // Without the guest switch the user is the Google Game account itself, its main account,
        // so unbinding answers "4" with the main-account toast.
        login(false, false);
        assertEquals("4", unbind("GoogleGame"));
        assertEquals(SyvimexString.main_account_no_unbind, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iconsHideBoundAndUnsupportedPlatforms() {
        login(false, true);
        Platform.bindThirdPlatform("VK", 2);
        answer(2);
        // Without Play Services the Google Game icon is hidden, VK's is hidden because it is
        // bound, and only email stays.
        GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
        Platform.update(1);
        settle(300);
        assertEquals(View.GONE, shown(R.id.syvimex_bind_vk));
        assertEquals(View.GONE, shown(R.id.syvimex_bind_googlegame));
        assertEquals(View.VISIBLE, shown(R.id.syvimex_bind_syvimex));
    }

    @Test
    public void googleGameBindAnswersOnceAndHidesLoadingWithoutPlayServices() {
        login(false, false);
        ThirdPlatform gg = GameController.getInstance().thirdPlatformManager.getThirdPlatformByName("GoogleGame");
        LoginTest.Heard heard = new LoginTest.Heard();
        // Binds Google Game directly, not through the platform call, and collects each answer in
        // heard.
        gg.requestBind(heard, "bind");
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            settle(100);
        }
        // Advancing the main looper 21 s lets any later or timed-out answer arrive; heard must
        // still hold exactly one "success".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(Arrays.asList("success"), heard);
        // Without Play Services the bind fails, and the latest dialog must not be left showing.
        GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
        Platform.bindThirdPlatform("GoogleGame", 1);
        assertEquals("update_failed", answer(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bindEmailChecksFieldsInOrderAndTogglesPassword() {
        login(false, true);
        Platform.update(1);
        settle(300);
        click(R.id.syvimex_bind_syvimex);
        dialogButton(R.id.dialog_button_ok);
        field(R.id.bindemail_email_edittext).setText("player@example.com");
        // With a valid email, the five-character password 12345 is rejected with the password
        // alert.
        field(R.id.bindemail_password_edittext).setText("12345");
        click(R.id.bindemail_sure_btn);
        assertEquals(View.VISIBLE, shown(R.id.bindemail_password_alert));
        // A username with a space then shows the username alert, the valid email's alert stays
        // hidden, and still nothing is sent.
        field(R.id.bindemail_username_edittext).setText("a b");
        click(R.id.bindemail_sure_btn);
        assertEquals(View.VISIBLE, shown(R.id.bindemail_username_alert));
        assertEquals(View.GONE, shown(R.id.bindemail_email_alert));
        assertTrue(server.received("/api/usercenter/bind_email").isEmpty());
        // The show-password toggle switches to a visible-password input type, and a second click
        // restores the masked type.
        int masked = field(R.id.bindemail_password_edittext).getInputType();
        click(R.id.bindemail_show_password_layout);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                field(R.id.bindemail_password_edittext).getInputType());
        click(R.id.bindemail_show_password_layout);
        assertEquals(masked, field(R.id.bindemail_password_edittext).getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, masked);
    }

    @Test
    public void updateAndBindShareOneGuard() {
        login(false, true);
        // The bind is still running when update is called, so update answers is_updating; the
        // reverse holds once the update screen is open.
        Platform.bindThirdPlatform("VK", 1);
        Platform.update(2);
        assertEquals("is_updating", answer(2));
        assertEquals("update_success#VK", answer(1));
        Platform.update(3);
        settle(300);
        Platform.bindThirdPlatform("VK", 4);
        assertEquals("is_updating", answer(4));
        click(R.id.choose_upgrade_stage_close_btn);
        assertEquals("update_cancle", answer(3));
    }
}
