package com.syvimex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syvimex.engine.controller.GameController;
import com.syvovio.tyrion.Platform;
import com.syvovio.tyrion.example.GameActivity;
import com.vk.sdk.VKSdk;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PlatformServer;

/**
 * The host as the example runs it: the server stand-in on localhost:18090, a device with a Google
 * account, and the game's activity, which starts the platform. Screens the SDK starts are opened
 * as Android would open them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestCase {

    protected static PlatformServer server;
    protected Application application;
    protected GameActivity game;
    /** The activity in front: the game, or the login page once the SDK opened it. */
    protected Activity front;
    /** Started intents that name no activity of this app, such as the package installer. */
    protected final List<Intent> otherStarts = new ArrayList<Intent>();

    @Before
    public void startHost() {
        if (server == null) {
            server = new PlatformServer(18090).start();
        }
        server.clear();
        Cocos2dxLuaJavaBridge.reset();
        VKSdk.reset();
        FacebookSdk.reset();
        Chartboost.calls.clear();
        // the bridge's static guard outlives a test that leaves an upgrade open
        Platform.isUpdating = false;
        GooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(application)).addAccount(new Account("player@example.com", "com.google"));
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        front = game;
        settle(500);
    }

    @After
    public void stopHost() {
        if (GameController.getInstance() != null) {
            GameController.release();
        }
    }

    /** Runs the main looper for a while, opening the activities the SDK starts. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Waits until the Lua handle has received a string and returns the last one. */
    protected String answer(int handle) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            step();
            List<String> received = Cocos2dxLuaJavaBridge.received(handle);
            if (!received.isEmpty()) {
                settle(200);
                return received.get(received.size() - 1);
            }
        }
        fail("Lua handle " + handle + " received nothing");
        return null;
    }

    /** Taps the view of that id on the screen in front. */
    protected void click(int id) {
        View view = front.findViewById(id);
        if (view == null) {
            fail("No view " + application.getResources().getResourceEntryName(id) + " on " + front);
        }
        view.performClick();
        settle(300);
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(application).getNextStartedActivity();
        if (started != null && started.getComponent() != null
                && !started.getComponent().getClassName().equals(GameActivity.class.getName())) {
            try {
                front = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        if (started != null && started.getComponent() == null) {
            otherStarts.add(started);
        }
        if (front.isFinishing()) {
            front = game;
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
