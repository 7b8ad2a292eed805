/*
 * Starts an invite on a named third platform and routes the outcome to the caller's handler
 * through the event manager. The handler is registered before the platform is asked, so a result
 * dispatched right away, as for an unknown name, is there for it to receive. InviteRequest carries
 * the caption, message and target link from the caller to the platform.
 */
package com.syvimex.manager;

import android.app.Activity;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.thirdplatform.ThirdPlatform;
import com.syvimex.event.InviteEvent;
import com.syvimex.event.handler.InviteHandler;
import com.syvimex.utils.NotProguard;

/**
 * Invites friends through a third platform, which answers with an InviteEvent.
 */
public class InviteManager implements NotProguard {

    public void requestInvite(Activity activity, String platformName, InviteRequest request, InviteHandler handler) {
        GameController controller = GameController.getInstance();
        controller.eventManager.registerHandler(handler);
        ThirdPlatform platform = controller.thirdPlatformManager.getThirdPlatformByName(platformName);
        if (platform != null) {
            platform.requestInvite(request);
        } else {
            // An unknown name and a known but unloaded one both answer code 1, a plain failure;
            // unlike ShareManager, the two cases are not told apart.
            controller.eventManager.dispatchEvent(new InviteEvent(1, null));
        }
    }

    public static class InviteRequest implements NotProguard {
        private String caption;
        private String message;
        private String targetLink;

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getTargetLink() {
            return targetLink;
        }

        public void setTargetLink(String targetLink) {
            this.targetLink = targetLink;
        }
    }
}
