package com.syvimex.ui.origin;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.thirdplatform.ThirdPlatform;
import com.syvimex.network.GuestLoginRequest;

/**
 * Guest login request started from ChooseLoginStage.
 */
final class ChooseLoginStage$5  extends GuestLoginRequest{
                        ChooseLoginStage$5(ChooseLoginStage chooseLoginStage) {
                            super();
                        }
                    @Override
                    protected final void onLoginSuccess(String username, String password, String userid, String displayName, String token, String userType) {
                        //快速登录进入游戏有返回值，保存本地，进入对应渠道
                        GameController.getInstance().accountStore.saveAccount(username, password, userType);
                        // The account, user id, token and email mapping are all stored before
                        // login is handed on to the GoogleGame platform.
                        GameController.getInstance().accountStore.setUserId(userid);
                        GameController.getInstance().accountStore.setToken(token);
                        GameController.getInstance().accountStore.saveAccountEmail(username, null);
                        // A platform named "GoogleGame" must be registered, because its login is
                        // started unconditionally.
                        ThirdPlatform google_platform = GameController.getInstance().thirdPlatformManager.getThirdPlatformByName("GoogleGame");
                        google_platform.requestLogin(null);
                        GameController.getInstance().setLoginState(false);
                    }


                    @Override
                    protected final void onLoginFailed(String error) {
                        // On failure only a message is shown, and the stage stays open.
                        GameController.getInstance().showMessage(error);
                    }


}
