/*
 * Checks sharing and inviting through VK, Facebook and Google Plus by calling the platform with a
 * handle and reading back the answer for that handle. Static hooks on the SDK classes steer the
 * next outcome: VKApi.failPosts, VKApi.failingAttempts, VKSdk.denyNext and FacebookSdk.nextAnswer.
 * Posts, shared links and game requests recorded by those classes are inspected afterwards. The
 * last test checks that answers produced off the main thread reach the script only once the main
 * looper runs.
 */
package com.syvovio.tyrion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.syvimex.HostTestCase;
import com.syvimex.engine.SyvimexPlatform;
import com.syvimex.engine.SyvimexRunConfig;
import com.syvimex.engine.controller.GameController;
import com.syvimex.event.InviteEvent;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;

public class ShareTest extends HostTestCase {

    private void shareVK(int handle) {
        // Fixed text, picture and link so the post assertions can match them exactly.
        Platform.shareVK("desc", "http://pic", "http://link", handle);
    }

    @Test
    public void vkAuthorisesOnceAndPosts() {
        shareVK(1);
        assertEquals("success", answer(1));
        VKParameters post = VKApi.posts.get(0);
        // Description and link each follow a newline at the end of the message, and the picture
        // goes into attachments as a one-element list.
        assertTrue(post.get("message").toString().endsWith("\ndesc\nhttp://link"));
        assertEquals(Arrays.asList("http://pic"), post.get("attachments"));
        // The device user changes to 2002, yet the second post is still owned by 1001: the first
        // authorisation is kept and not repeated.
        VKSdk.deviceUserId = "2002";
        shareVK(2);
        assertEquals("success", answer(2));
        assertEquals("1001", VKApi.posts.get(1).get("owner_id"));
    }

    @Test
    public void failedVkPostAnswersFailed() {
        VKApi.failPosts = true;
        shareVK(1);
        assertEquals("failed", answer(1));
    }

    @Test
    public void vkShareFailsWhenDeniedAndAnswersOnceForRetriedAttempts() {
        // A denied authorisation (error -102) answers failed.
        VKSdk.denyNext = new VKError(-102, "Canceled", "access denied");
        shareVK(1);
        assertEquals("failed", answer(1));
        // Two failing attempts before success: the share still answers success, and handle 2 must
        // receive exactly one answer rather than one per attempt.
        VKApi.failingAttempts = 2;
        shareVK(2);
        assertEquals("success", answer(2));
        assertEquals(1, Cocos2dxLuaJavaBridge.received(2).size());
    }

    @Test
    public void facebookSharesTheLink() {
        Platform.shareFaceBook("cap", "desc", "http://pic", "http://link", 1);
        assertEquals("success", answer(1));
        ShareLinkContent link = ShareDialog.shared.get(0);
        assertEquals("cap", link.getContentTitle());
        assertEquals("desc", link.getContentDescription());
        assertEquals("http://pic", link.getImageUrl().toString());
        assertEquals("http://link", link.getContentUrl().toString());
        // FacebookSdk.answer reads and clears nextAnswer, so only this next share ends in onError,
        // answered as failed.
        FacebookSdk.nextAnswer = FacebookSdk.ERROR;
        Platform.shareFaceBook("cap", "desc", "http://pic", "http://link", 2);
        assertEquals("failed", answer(2));
    }

    @Test
    public void facebookInviteSendsAGameRequest() {
        Platform.invite("Facebook", "cap", "desc", "http://link", 1);
        assertEquals("success", answer(1));
        // The invite is sent as a Facebook game request whose title and message are the caption
        // and description.
        GameRequestContent request = GameRequestDialog.sent.get(0);
        assertEquals("cap", request.getTitle());
        assertEquals("desc", request.getMessage());
    }

    @Test
    public void platformWithoutClassOrNotEnabled() {
        // Google Plus answers platform_not_support, while a platform removed from the config
        // answers platform_not_disabled.
        Platform.shareGooglePlus("msg", "http://link", 2);
        assertEquals("platform_not_support", answer(2));
        SyvimexRunConfig config = SyvimexRunConfig.initFromXML(game);
        config.thirdPlatforms.remove("VK");
        // The controller is released before init so the VK share below runs under the edited
        // config without VK.
        GameController.release();
        SyvimexPlatform.init(config, new SyvimexPlatform.PlatformInitCompleteCallback() {
            public void onPlatformInitComplete(int code) {
            }
        });
        shareVK(3);
        assertEquals("platform_not_disabled", answer(3));
    }

    @Test
    public void inviteAnswersFailedOrNothingForVK() {
        Platform.invite("GooglePlus", "cap", "desc", "http://link", 1);
        assertEquals("failed", answer(1));
        Platform.invite("VK", "cap", "desc", "http://link", 2);
        // A VK invite delivers no answer by itself; after a full second the script has received
        // nothing for handle 2.
        settle(1000);
        assertTrue(Cocos2dxLuaJavaBridge.received(2).isEmpty());
    }

    @Test
    public void answersFromSdkThreadsReachLuaOnTheGLThread() throws Exception {
        shareVK(1);
        // Consuming the first answer leaves one recorded post, so the loop below waits for the
        // second share's post.
        answer(1);
        shareVK(2);
        Platform.invite("VK", "cap", "desc", "http://link", 3);
        Thread sdk = new Thread(new Runnable() {
            public void run() {
                // Dispatched from another thread, as an SDK callback would be; this InviteEvent
                // with code 0 is what completes the VK invite on handle 3.
                GameController.getInstance().eventManager.dispatchEvent(new InviteEvent(0, "req1"));
            }
        });
        sdk.start();
        sdk.join();
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the second post, then 300 ms more so any answer wrongly delivered
        // off the main looper would already show.
        while (VKApi.posts.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        // the main looper, which plays the GL thread, has not run since
        assertTrue(Cocos2dxLuaJavaBridge.received(2).isEmpty());
        assertTrue(Cocos2dxLuaJavaBridge.received(3).isEmpty());
        // answer() lets the main looper run, and only then do both answers arrive.
        assertEquals("success", answer(2));
        assertEquals("success", answer(3));
    }
}
