/* Stand-in for the cocos2d-x engine activity that Platform calls: only runOnGLThread. The stand-in
 * has no GL thread; the main looper plays that part. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
