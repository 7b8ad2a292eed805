/*
 * Runs the platform's initialisation against the local test server and checks each outcome. An
 * up-to-date version gives SUCCESS. A newer version shows a dialog whose accept starts
 * DownloadService and finishes the game. Cancelling, or an unreachable server, also finishes the
 * game with no callback. With the version check off, init succeeds on another thread and sends no
 * check request. An unknown extra SDK gives INIT_FAILED, and an unknown billing module throws. The
 * callback puts its codes into a queue that initCode waits on.
 */
package com.syvimex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.syvimex.HostTestCase;
import com.syvimex.service.DownloadService;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class InitTest extends HostTestCase {

    /**
     * add throws IllegalStateException once four codes are waiting unread.
     */
    private final BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(4);
    /**
     * This is written by whichever thread runs the callback and read later by the test thread.
     */
    private volatile Thread callbackThread;

    private final SyvimexPlatform.PlatformInitCompleteCallback callback = new SyvimexPlatform.PlatformInitCompleteCallback() {
        @Override
        public void onPlatformInitComplete(int statusCode) {
            callbackThread = Thread.currentThread();
            codes.add(statusCode);
        }
    };

    private int initCode(SyvimexRunConfig config) throws InterruptedException {
        SyvimexPlatform.init(config, callback);
        Integer code = codes.poll(15, TimeUnit.SECONDS);
        // A timeout returns Integer.MIN_VALUE, which matches no status, so the assertEquals fails
        // instead of waiting forever.
        return code == null ? Integer.MIN_VALUE : code;
    }

    private AlertDialog waitForDialog() {
        // Polls up to 300 times with at least 50 ms of main-looper work each time, roughly 15
        // seconds. Progress dialogs are skipped because they are AlertDialog subclasses too.
        for (int i = 0; i < 300; i++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && !(dialog instanceof ProgressDialog)) {
                return dialog;
            }
            settle(50);
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void upToDateVersionCompletesInit() throws Exception {
        assertEquals(SyvimexPlatform.PlatformInitCompleteCallback.SUCCESS, initCode(SyvimexRunConfig.initFromXML(game)));
    }

    @Test
    public void newVersionDialogDownloadsTheUpdateAndExits() throws Exception {
        // The package body is 9 bytes, which is why the size extra must be "9" and the installed
        // file must be 9 bytes long.
        server.setLatestVersion(2, "1.1", "Faster", "APK-BYTES".getBytes("UTF-8"));
        SyvimexPlatform.init(game, callback);
        AlertDialog dialog = waitForDialog();
        assertEquals("检查更新", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        // Accepting the update finishes the game, and no init code has arrived by this point.
        assertTrue(game.isFinishing());
        assertTrue(codes.isEmpty());

        // Robolectric only records the service start, so the test builds the service and runs
        // onStartCommand itself.
        Intent download = shadowOf(application).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("1.1", download.getStringExtra("version_name"));
        assertEquals("2", download.getStringExtra("version_code"));
        assertEquals("9", download.getStringExtra("size"));
        assertEquals("Faster", download.getStringExtra("description"));

        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
        service.onStartCommand(download, 0, 1);
        // Waits up to 200 rounds for the download thread to start the installer intent. step()
        // collects that intent in otherStarts because it names no component.
        for (int i = 0; i < 200 && otherStarts.isEmpty(); i++) {
            settle(50);
        }
        Intent install = otherStarts.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The path comes from the installer intent's file URI, and its length shows that every
        // byte was written.
        assertEquals(9, new File(install.getData().getPath()).length());
    }

    @Test
    public void cancellingTheUpdateExits() throws Exception {
        server.setLatestVersion(2, "1.1", "Faster", new byte[1]);
        SyvimexPlatform.init(game, callback);
        waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(100);
        assertTrue(game.isFinishing());
        assertTrue(shadowOf(application).getNextStartedService() == null);
    }

    @Test
    public void unreachableServerShowsTheFailureDialog() throws Exception {
        SyvimexRunConfig config = SyvimexRunConfig.initFromXML(game);
        // Port 1 refuses connections, so the version check cannot reach the server.
        config.servers.put("server", "http://localhost:1");
        SyvimexPlatform.init(config, callback);
        AlertDialog dialog = waitForDialog();
        assertEquals("检查更新失败.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(game.isFinishing());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void versionCheckOffSucceedsOnANewThread() throws Exception {
        SyvimexRunConfig config = SyvimexRunConfig.initFromXML(game);
        config.attributes.put("checkVersion", "false");
        // The test builds the game activity during setup, which may already have sent checks.
        // Counting them first shows that this init sent none.
        int checks = server.received("/api/server/check_update").size();
        assertEquals(SyvimexPlatform.PlatformInitCompleteCallback.SUCCESS, initCode(config));
        // assertNotSame compares references, so the callback must not have run on the main
        // looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), callbackThread);
        assertEquals(checks, server.received("/api/server/check_update").size());
    }

    @Test
    public void extraSdkWithoutProxyFailsInit() throws Exception {
        SyvimexRunConfig config = SyvimexRunConfig.initFromXML(game);
        config.attributes.put("extraSDK", "Nowhere");
        // An extra SDK that cannot be loaded is reported through the callback as INIT_FAILED and
        // is not thrown.
        assertEquals(SyvimexPlatform.PlatformInitCompleteCallback.INIT_FAILED, initCode(config));
    }

    @Test
    public void unknownBillingModuleThrows() {
        SyvimexRunConfig config = SyvimexRunConfig.initFromXML(game);
        config.attributes.put("billingModule", "Nowhere");
        try {
            SyvimexPlatform.init(config, callback);
            fail("init went on without a billing module");
        } catch (RuntimeException e) {
            // The message names the configured module, so the exact text confirms which module
            // could not be built.
            assertEquals("Cannot init BillingModule : Nowhere", e.getMessage());
        }
    }
}
