/*
 * Hands the game activity's lifecycle to the platform: each callback runs the activity's own
 * handling first and then the platform's, except on destroy.
 */
package com.syvovio.tyrion.example;

import android.content.Intent;
import android.os.Bundle;

import com.syvovio.tyrion.Platform;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity, as a cocos2d-x game writes it: it starts the platform and forwards its
 * lifecycle.
 */
public class GameActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform starts only after the activity's own setup, and is given that activity.
        Platform.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Platform.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Platform.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Reverse order on teardown: the platform goes before the activity it was started with.
        Platform.onDestroy();
        super.onDestroy();
    }
}
