/*
 * Starts a share on a named third platform and routes the outcome to the caller's ShareHandler as
 * a ShareEvent. The handler is registered first. Then either the enabled platform is asked to
 * share, or a ShareEvent is dispatched right away to say why no platform was found. ShareRequest
 * carries the texts and links, and each platform picks the ones it uses; Facebook, for one, does
 * not read the message.
 */
package com.syvimex.manager;

import android.app.Activity;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.thirdplatform.ThirdPlatform;
import com.syvimex.engine.thirdplatform.ThirdPlatformManager;
import com.syvimex.event.ShareEvent;
import com.syvimex.event.handler.ShareHandler;
import com.syvimex.utils.NotProguard;

/**
 * Shares through a third platform, which answers with a ShareEvent.
 */
public class ShareManager implements NotProguard {

    /**
     * A name with no platform class answers 3 (not supported), a class the settings do not
     * enable 4 (disabled).
     */
    public void requestShare(Activity activity, String platformName, ShareRequest request, ShareHandler handler) {
        GameController controller = GameController.getInstance();
        // Registered before any dispatch below, so the immediate failure answer is there for it to
        // receive.
        controller.eventManager.registerHandler(handler);
        ThirdPlatform platform = controller.thirdPlatformManager.getThirdPlatformByName(platformName);
        if (platform != null) {
            platform.requestShare(request);
        } else {
            // Example: "Facebook" left out of the settings, or one whose constructor threw in
            // init, answers 4; a name with no class in the package answers 3.
            controller.eventManager.dispatchEvent(
                    new ShareEvent(ThirdPlatformManager.hasPlatformClass(platformName) ? 4 : 3, null));
        }
    }

    public static class ShareRequest implements NotProguard {
        private String message;
        private String caption;
        private String description;
        private String pictureLink;
        private String targetLink;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPictureLink() {
            return pictureLink;
        }

        public void setPictureLink(String pictureLink) {
            this.pictureLink = pictureLink;
        }

        public String getTargetLink() {
            return targetLink;
        }

        public void setTargetLink(String targetLink) {
            this.targetLink = targetLink;
        }
    }
}
