/*
 * Drives the tourist login screen that Platform.login shows and checks its username field, its
 * dropdown of saved accounts and its login button. dropdown can open the list with the clear
 * button. It then finds the TouristLoginStage in the stage container and lays out the popup's list
 * at 400 by 400 so its rows exist as children. Saved accounts go into the GameController account
 * store. The server records login requests by path, so the tests can count what was sent.
 */
package com.syvimex.ui.origin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.EditText;
import android.widget.ListView;

import com.syvimex.HostTestCase;
import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.utils.AccountStore;
import com.syvimex.utils.SyvimexString;
import com.syvovio.tyrion.Platform;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TouristLoginStageTest extends HostTestCase {

    private static final String LOGIN = "/api/usercenter/login";

    private EditText field() {
        return (EditText) front.findViewById(R.id.touris_login_username_edittext);
    }

    private ListView dropdown(boolean tap) {
        if (tap) {
            click(R.id.tourist_login_username_clear);
        }
        TouristLoginStage stage = (TouristLoginStage) front.getFragmentManager().findFragmentById(R.id.syvimex_stage_container);
        ListView list = (ListView) stage.dropdownPopup.getContentView();
        // Measuring and laying out the popup list by hand makes it create its row views, so
        // getChildAt can reach them.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        return list;
    }

    @Test
    public void savedGuestLogsInWithItsStoredPassword() {
        Platform.login(1);
        settle(500);
        click(R.id.syvimex_fast_login);
        // The answer for handle 1 is split on #, and its fourth part is passed to revokeLogin
        // before the second Platform.login.
        String google = answer(1).split("#")[3];
        AccountStore store = GameController.getInstance().accountStore;
        String guest = store.getLastUsername();
        store.saveUser("bob1", "secret1", "", "", "", "syvimex", 1, 1);
        store.saveUser("carl1", "secret1", "", "", "", "syvimex", 0, 1);
        server.revokeLogin(google);
        Platform.login(2);
        settle(500);
        // The field opens with the guest name last saved in the store.
        assertEquals(guest, field().getText().toString());
        ListView list = dropdown(true);
        assertEquals(2, list.getChildCount());
        // With the guest, bob1 and carl1 saved, the list shows two rows. Deleting the second row
        // leaves the guest and bob1 in the store.
        list.getChildAt(1).findViewById(R.id.dropdown_delete).performClick();
        assertArrayEquals(new String[] {guest, "bob1"}, store.getUsernames());
        // Picking the first row after the deletion fills in bob1.
        dropdown(false).getChildAt(0).performClick();
        assertEquals("bob1", field().getText().toString());
        field().setText(guest);
        // Logging in with the guest name ends with user type syvimex_guest and a name in the
        // answer that starts with Guest.
        click(R.id.syvimex_fragment_tourist_login);
        String[] user = answer(2).split("#");
        assertEquals("syvimex_guest", GameController.getInstance().accountManager.getUserType());
        assertTrue(user[2].startsWith("Guest"));
    }

    @Test
    public void loginButtonSendsOnlyAStoredPassword() {
        server.registerAccount("bob1", "right1", null);
        GameController.getInstance().accountStore.saveUser("bob1", "wrong1", "", "", "", "syvimex", 1, 1);
        Platform.login(1);
        settle(500);
        // An empty name and a name with no saved password are both stopped before any request, so
        // the server count stays at 0.
        field().setText("");
        click(R.id.syvimex_fragment_tourist_login);
        field().setText("nobody");
        click(R.id.syvimex_fragment_tourist_login);
        settle(500);
        assertEquals(0, server.received(LOGIN).size());
        // bob1 is saved with wrong1 while the server holds right1, so exactly one request goes out
        // and is refused.
        field().setText("bob1");
        click(R.id.syvimex_fragment_tourist_login);
        settle(1000);
        // Advances the main looper by 500 ms before reading the toast and the current stage.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, server.received(LOGIN).size());
        assertEquals(SyvimexString.network_login_password_incorrect, ShadowToast.getTextOfLatestToast());
        // After the refusal, the stage container holds SyvimexLoginStage.
        assertTrue(front.getFragmentManager().findFragmentById(R.id.syvimex_stage_container) instanceof SyvimexLoginStage);
    }
}
