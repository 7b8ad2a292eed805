package com.syvovio.tyrion.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvimex.engine.controller.GameController;
import com.syvovio.tyrion.Platform;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.PlatformServer;

/**
 * The host of the example: Android (Robolectric) runs the game's activity, the server stand-in
 * runs on localhost:18090, and the Lua side calls the Platform methods given in the system
 * property "calls", separated by ';', e.g. "login 1; pay gem_10 10gems USD hero 42 s1 4.99 10 2".
 * Every string a Lua function handle receives is printed as "lua[handle] <- string". Between calls
 * the host also takes "click id_name [child]" (a tap on that view of the screen or dialog in front, or
 * on its child at that index), "type id_name text", "back" (the system back key) and "wait seconds".
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHost {

    private Activity front;

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer(18090).start();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(application)).addAccount(new Account("player@example.com", "com.google"));
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        front = game;
        settle(2);
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + call.trim());
            if ("click".equals(words[0]) || "type".equals(words[0])) {
                int id = application.getResources().getIdentifier(words[1], "id", "com.syvimex.ck.gp");
                View view = front.findViewById(id);
                if (view == null && ShadowDialog.getLatestDialog() != null) {
                    view = ShadowDialog.getLatestDialog().findViewById(id);
                }
                if ("type".equals(words[0])) {
                    ((TextView) view).setText(words.length > 2 ? words[2] : "");
                } else if (words.length > 2) {
                    ((ViewGroup) view).getChildAt(Integer.parseInt(words[2])).performClick();
                } else {
                    view.performClick();
                }
            } else if ("back".equals(words[0])) {
                front.onBackPressed();
            } else if ("wait".equals(words[0])) {
                settle(Integer.parseInt(words[1]));
                continue;
            } else {
                callPlatform(words);
            }
            settle(3);
        }
        server.stop();
    }

    /**
     * Runs the main looper in step with the clock for a while, opening the screens the SDK starts as Android would.
     */
    private void settle(int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                front = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get();
                System.out.println("  screen: " + front.getClass().getSimpleName());
            } else if (started != null) {
                System.out.println("  started: " + started);
            }
            if (front.isFinishing() && GameController.getInstance() != null) {
                front = GameController.getInstance().getActivity();
            }
            Thread.sleep(50);
        }
    }

    private static void callPlatform(String[] words) throws Exception {
        for (Method method : Platform.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = words[i + 1];
                args[i] = types[i] == int.class ? Integer.valueOf(word)
                        : types[i] == float.class ? Float.valueOf(word) : word;
            }
            method.invoke(null, args);
            return;
        }
        System.out.println("  no Platform method " + words[0] + " with " + (words.length - 1) + " arguments");
    }
}
