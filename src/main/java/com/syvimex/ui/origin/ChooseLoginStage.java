/*
 * Offers the ways to sign in: a guest login, an account login opened through the activity, and one
 * icon for each enabled third platform. The guest path sends a GuestLoginRequest subclass. On
 * success it saves the returned account, user id and token in the account store, then starts the
 * GoogleGame platform's login. Each platform icon calls requestLogin on its platform. Going back
 * closes the stage.
 */
package com.syvimex.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.thirdplatform.ThirdPlatform;
import com.syvimex.network.GuestLoginRequest;

import java.util.List;

public class ChooseLoginStage extends Stage {

    /**
     * Sends the guest login request at once; the results are handled in FastLoginRequest.
     */
    static void startGuestLogin(ChooseLoginStage stage) {
        // Each click creates and connects a new request, so repeated taps send repeated requests.
        new FastLoginRequest(stage).connect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.syvimex_fragment_choose_login, null);

        view.findViewById(R.id.syvimex_fast_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseLoginStage.startGuestLogin(ChooseLoginStage.this);
            }
        });

        view.findViewById(R.id.syvimex_number_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity)getActivity()).showAccountLogin();
            }
        });

        view.findViewById(R.id.register_return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The icons are added in the order the platform manager returns these names.
        List<String> thirdPlatforms = GameController.getInstance().thirdPlatformManager.getEnabledThirdPlatformNames();

        LinearLayout tpLoginLayout = (LinearLayout)view.findViewById(R.id.chooselogin_tplogin_layout);
        // With no enabled platforms, the row and its divider are set to GONE so they take no space
        // in the layout.
        if( thirdPlatforms.size() == 0) {
            tpLoginLayout.setVisibility(View.GONE);
            view.findViewById(R.id.chooselogin_tplogin_divider).setVisibility(View.GONE);
        }else {
            for(int index = 0; index < thirdPlatforms.size(); index ++) {
                String thirdPlatformName = thirdPlatforms.get(index);
                // Each listed name is expected to resolve to a platform, because its icon resource
                // is read right away.
                final ThirdPlatform thirdPlatform = GameController.getInstance().thirdPlatformManager.getThirdPlatformByName(thirdPlatformName);

                ImageView imageView = new ImageView(view.getContext());
                imageView.setImageResource(thirdPlatform.getIconResource());

                // getDimension returns pixels for the current screen, and the cast to int
                // truncates them.
                final int iconSize = (int)view.getContext()
                        .getResources().getDimension(R.dimen.syvimex_layout_value_40);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                // Only icons after the first get a left margin, so the gaps fall between icons;
                // for example, three icons give two gaps.
                if (index > 0) {
                    layoutParams.leftMargin = (int)view.getContext()
                            .getResources().getDimension(R.dimen.syvimex_layout_value_12);
                }
                imageView.setLayoutParams(layoutParams);


                imageView.setOnClickListener(new ThirdPlatformClickListener(this, thirdPlatform));

                tpLoginLayout.addView(imageView);
            }
        }

        return view;
    }



    @Override
    protected final void goBack() {
        super.goBack();
        // The stage is closed with true after the base class has handled going back.
        closeStage(true);
    }

    static final class ThirdPlatformClickListener implements View.OnClickListener {
        private ThirdPlatform platform;

        ThirdPlatformClickListener(ChooseLoginStage chooseLoginStage, ThirdPlatform thirdPlatform) {
            platform = thirdPlatform;
        }

        @Override
        public final void onClick(View v) {
            // The login is started with a null argument; this listener keeps no reference to the
            // stage it was built with.
            platform.requestLogin(null);
        }
    }

    static final class FastLoginRequest extends GuestLoginRequest {
        FastLoginRequest(ChooseLoginStage chooseLoginStage) {
            super();
        }

        @Override
        protected final void onLoginSuccess(String username, String password, String userId, String displayName, String token, String userType) {
            //快速登录进入游戏有返回值，保存本地，进入对应渠道
            GameController.getInstance().accountStore.saveAccount(username, password, userType);
            // These are saved after the account itself: the user id, the token, and then a null
            // email for this username.
            GameController.getInstance().accountStore.setUserId(userId);
            GameController.getInstance().accountStore.setToken(token);
            GameController.getInstance().accountStore.saveAccountEmail(username, null);
            // Login continues through the GoogleGame platform, which must be registered under
            // exactly that name for this call to work.
            ThirdPlatform googleGame = GameController.getInstance().thirdPlatformManager.getThirdPlatformByName("GoogleGame");
            googleGame.requestLogin(null);
            // The login state is set to false only after the GoogleGame login has been requested.
            GameController.getInstance().setLoginState(false);
        }

        @Override
        protected final void onLoginFailed(String error) {
            // On failure, the message goes through GameController, and nothing is saved.
            GameController.getInstance().showMessage(error);
        }
    }
}
