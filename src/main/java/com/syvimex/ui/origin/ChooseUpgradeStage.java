/*
 * Shows which third-party accounts can still be bound to the current account, and opens a
 * BindAccountDialog for the one tapped. onCreateView reads GameController.accountBindings into a
 * list of bound platform names and takes the entry whose binding id is "0" as the main platform.
 * It then derives the available platforms from a fixed list minus the bound ones. initViews shows
 * one icon per platform and hides the main and bound ones. When nothing is left to bind, it swaps
 * the upgrade button for a notice. All dialogs share one listener, which either closes the stage
 * or opens the Syvimex bind stage.
 */
package com.syvimex.ui.origin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.utils.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseUpgradeStage extends Stage {

    private ArrayList<String> boundPlatforms; //保存实际已经绑定的平台，用于后续绑定做判断
    private ArrayList<String> availablePlatforms; //保存支持的可进行绑定的平台
    private LinearLayout tpLoginLayout;
    private ImageView vkIcon,facebookIcon,googleGameIcon,googlePlusIcon,syvimexIcon,closeButton;
    private TextView upgradeText,upgradeButton;
    private String mainPlatform;
    private BindAccountDialog.BindDialogListener listener;
    /**
     * Read once from the GoogleGame platform, this decides whether googlegame is bindable, whether
     * its icon shows, and which bound-count threshold applies in initViews.
     */
    private boolean supportGoogle;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.syvimex_fragment_choose_upgrade, null);
        //判断谷歌是否支持，如果不支持则不显示googlegame的图标
         supportGoogle = GameController.getInstance().thirdPlatformManager.getThirdPlatformByName("GoogleGame").isSupportGoogle();

        //boundPlatforms来保存所有已经绑定的第三方平台（名字）
        boundPlatforms = new ArrayList<>();
        //获取已绑定平台的名字
        JSONArray accountBindings = GameController.getInstance().accountBindings;
        // A null binding array leaves the bound list empty and mainPlatform null, which later
        // falls through to the unsupported-platform log.
        if( accountBindings != null){
            for(int i = 0; i < accountBindings.length(); i++) {
                JSONObject accountBinding = accountBindings.optJSONObject(i);
                String thirdPlatformName = accountBinding.optString("tp_name");

                boundPlatforms.add(thirdPlatformName);

                String accountBindingId = accountBinding.optString("binding_id");

                //保存主账号所绑定的第三方平台
                if ( "0".equals(accountBindingId)) {
                    // If several bindings have id "0", the last one read becomes the main
                    // platform.
                    mainPlatform = thirdPlatformName;
                }
            }
        }

        //availablePlatforms来保存所有支持绑定的平台
        availablePlatforms = new ArrayList<>();
        // These names are lower case, but matching against bound names ignores case, so a bound
        // "VK" removes "vk".
        availablePlatforms.add("syvimex");
        availablePlatforms.add("vk");
        availablePlatforms.add("facebook");
        if (supportGoogle) {
            availablePlatforms.add("googlegame");
        }
        //遍历boundPlatform，将已绑定的平台从availablePlatforms去掉，所剩下就是可绑定的平台
        for (String thirdPlatform : boundPlatforms) {
            for (int i = 0; i < availablePlatforms.size(); i++) {
                String platform = availablePlatforms.get(i);
                // Example: with Google supported and bound [Syvimex, VK], the list [syvimex, vk,
                // facebook, googlegame] becomes [facebook, googlegame].
                if (thirdPlatform.equalsIgnoreCase(platform))
                    availablePlatforms.remove(platform);
            }
        }

        closeButton = (ImageView)view.findViewById(R.id.choose_upgrade_stage_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // initViews runs before listener is assigned; this works because the click handlers read
        // the listener field when tapped, not when they are created.
        initViews(view);

       //弹窗绑定接口
        listener = new BindAccountDialog.BindDialogListener() {
            @Override
            public void onCancelled() {
                // Cancelling and completing both close the stage with false, while the close
                // button's goBack closes it with true.
                closeStage(false);
            }

            @Override
            public void onSyvimexSelected() {
                ((OriginalLoginActivity)getActivity()).showSyvimexBindStage();
            }

            @Override
            public void onCompleted() {
                closeStage(false);
            }
        };

        return view;
    }
    /**
     * 描述: 隐藏已绑定的平台，只保留可绑定的平台
     */
    private void initViews(View view) {
        facebookIcon = (ImageView) view.findViewById(R.id.syvimex_bind_facebook);
        googleGameIcon = (ImageView) view.findViewById(R.id.syvimex_bind_googlegame);
        googlePlusIcon = (ImageView) view.findViewById(R.id.syvimex_bind_googleplus);
        syvimexIcon = (ImageView) view.findViewById(R.id.syvimex_bind_syvimex);
        vkIcon = (ImageView) view.findViewById(R.id.syvimex_bind_vk);
        // Google Game starts visible and is hidden later if Google is unsupported, if it is the
        // main platform, or if it is already bound.
        googleGameIcon.setVisibility(View.VISIBLE);

        upgradeText = (TextView) view.findViewById(R.id.syvimex_choose_upgrade_text);
        upgradeText.setVisibility(View.GONE);
        upgradeButton = (TextView) view.findViewById(R.id.syvimex_choose_upgrade);
        upgradeButton.setVisibility(View.VISIBLE);

        tpLoginLayout = (LinearLayout)view.findViewById(R.id.login_tplogin_layout);

        googleGameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each icon passes its platform name, the stage's own boundPlatforms list object
                // and the shared listener to the dialog.
                BindAccountDialog bindAccountDialog = new BindAccountDialog(getActivity(), "GoogleGame", boundPlatforms,
                        R.style.mydialog, listener);
                bindAccountDialog.show();
            }
        });

        facebookIcon.setVisibility(View.VISIBLE);
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BindAccountDialog bindAccountDialog = new BindAccountDialog(getActivity(), "Facebook",
                        boundPlatforms, R.style.mydialog, listener);
                bindAccountDialog.show();
            }
        });


        // Google Plus is never offered on this screen; its icon is always hidden.
        googlePlusIcon.setVisibility(View.GONE);
        vkIcon.setVisibility(View.VISIBLE);
        vkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BindAccountDialog bindAccountDialog = new BindAccountDialog(getActivity(), "VK",
                        boundPlatforms, R.style.mydialog, listener);
                bindAccountDialog.show();
            }
        });

        syvimexIcon.setVisibility(View.VISIBLE);
        syvimexIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BindAccountDialog bindAccountDialog = new BindAccountDialog(getActivity(), "Syvimex", boundPlatforms,
                        R.style.mydialog, listener);
                bindAccountDialog.show();
            }
        });

        //如果该应用谷歌不支持，则googlegame图标消失

        DebugLog.debug("", "isSupportGoogle : " + supportGoogle);
        if (!supportGoogle)
            googleGameIcon.setVisibility(View.GONE);

        // The main account's platform icon is hidden; a main platform outside these four, or none
        // at all, only logs an error.
        if ("Syvimex".equalsIgnoreCase(mainPlatform)) {
            syvimexIcon.setVisibility(View.GONE);
        } else if ("VK".equalsIgnoreCase(mainPlatform)) {
            vkIcon.setVisibility(View.GONE);
        } else if ("Facebook".equalsIgnoreCase(mainPlatform)) {
            facebookIcon.setVisibility(View.GONE);
        }
        else if ("GoogleGame".equalsIgnoreCase(mainPlatform)){
            googleGameIcon.setVisibility(View.GONE);
        }else{
            Log.e("ChooseUpgradeStage", "该主帐号为不支持平台帐号");
        }


        //如果availablePlatforms为空，则说明平台已经全部绑定了，此时显示提示文字
        if ( availablePlatforms.size() == 0) {
            // With nothing left to bind, the icon row, the button and the divider are all hidden,
            // and only the notice text remains.
            tpLoginLayout.setVisibility( View.GONE);
            upgradeButton.setVisibility(View.GONE);
            upgradeText.setVisibility(View.VISIBLE);
            view.findViewById(R.id.login_tplogin_divider).setVisibility(View.GONE);

        } else {
            // The threshold checks below run once for each bound entry, and only the Syvimex entry
            // can switch the screen to the notice.
            if (boundPlatforms.size() > 0) {
                // Each bound platform's icon is hidden; names outside the four known ones hide
                // nothing.
                for(String platform : boundPlatforms){
                    if (platform.equalsIgnoreCase("VK")) {
                        vkIcon.setVisibility(View.GONE);
                    } else if (platform.equalsIgnoreCase("Facebook")) {
                        facebookIcon.setVisibility(View.GONE);
                    } else if (platform.equalsIgnoreCase("GoogleGame")) {
                        googleGameIcon.setVisibility(View.GONE);
                    } else if (platform.equalsIgnoreCase("Syvimex")) {
                        syvimexIcon.setVisibility(View.GONE);
                    }

                    //availablePlatforms.size（）是剩下未绑定的平台数，如果不大于0，说明已没有可以绑定的平台
                    if (availablePlatforms.size() <= 0) {
                        upgradeText.setVisibility(View.VISIBLE);
                        upgradeButton.setVisibility(View.GONE);
                    }

                    //如果boundPlatforms(已绑定平台数)>4个并且sevenga已经绑定了的话，则显示提示
                    if (boundPlatforms.size() > 4) {
                        if(platform.equalsIgnoreCase("Syvimex")){
                            upgradeText.setVisibility(View.VISIBLE);
                            upgradeButton.setVisibility(View.GONE);
                        }
                    }

                    //在谷歌支持的情况下，如果已绑定平台大于或者等于4个，并且平台有sevenga，则显示提示
                    if (supportGoogle) {
                        if(boundPlatforms.size() >= 4) {
                            // Example: with Google supported and bound [Syvimex, VK, Facebook,
                            // GooglePlus], [googlegame] stays available. But with four bound and
                            // Syvimex among them, the notice replaces the upgrade button.
                            if(platform.equalsIgnoreCase("Syvimex")){
                                upgradeText.setVisibility(View.VISIBLE);
                                upgradeButton.setVisibility(View.GONE);
                            }
                        }
                    }

                    //在谷歌不支持的情况下，如果已绑定平台大于或者等于3个，并且平台有sevenga，则显示提示
                    if (!supportGoogle) {
                        if(boundPlatforms.size() >= 3){
                            if(platform.equalsIgnoreCase("Syvimex")){
                                upgradeText.setVisibility(View.VISIBLE);
                                upgradeButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    protected final void goBack() {
        // Closes with true, unlike the dialog listener's closeStage(false) calls.
        this.closeStage(true);
    }
}
