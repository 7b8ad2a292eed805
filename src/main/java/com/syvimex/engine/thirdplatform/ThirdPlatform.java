/*
 * Contract for a third-party sign-in platform: login, logout, bind, friend, share and invite
 * requests, plus its name, parameters, icon and Google Play support. Results return through the
 * nested LoginCallback and BindCallback.
 */
package com.syvimex.engine.thirdplatform;

import com.syvimex.manager.InviteManager;
import com.syvimex.manager.ShareManager;
import com.syvimex.utils.NotProguard;

public interface ThirdPlatform extends NotProguard {

    public String getName();

    public void requestLogin(LoginCallback loginCallback);

    public void requestLogout();

    public void requestGetFriendList();

    public void requestShare(ShareManager.ShareRequest saveInfo);

    public void requestInvite(InviteManager.InviteRequest inviteInfo);

    public String getParam(String name);

    public int getIconResource();
    
    /**
     * In GoogleGame, only a bindType of "bind" sends the token as a bind.
     */
    public void requestBind(BindCallback bindCallBack,String bindType);

    public boolean isSupportGoogle();

    public interface LoginCallback {

        public void onLoginSuccess();

        public void onLoginFailed();

        /**
         * GoogleGame calls this when its 20-second timer fires without a token.
         */
        public void onUserCancel();
    }

    public interface BindCallback {

        public void onBindSuccess();

        public void onBindFailed();

        public void onUserCancel();
    }

}
