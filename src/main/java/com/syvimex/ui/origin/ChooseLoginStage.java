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

import java.util.List;

/**
 * Entry stage offering guest login, account login and one icon for each enabled third platform.
 */
public class ChooseLoginStage extends Stage {

    /**
     * Sends the guest login request at once; the results are handled in ChooseLoginStage$5.
     */
    static void startGuestLogin(ChooseLoginStage stage) {
        new ChooseLoginStage$5(stage).connect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ChooseLoginStage stage = this;
        View view = inflater.inflate(R.layout.syvimex_fragment_choose_login, null);

        view.findViewById(R.id.syvimex_fast_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseLoginStage.startGuestLogin(stage);
            }
        });

        view.findViewById(R.id.syvimex_number_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity)stage.getActivity()).showAccountLogin();
            }
        });

        view.findViewById(R.id.register_return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        List<String> thirdPlatforms = GameController.getInstance().thirdPlatformManager.getEnabledThirdPlatformNames();

        LinearLayout tpLoginLayout = (LinearLayout)view.findViewById(R.id.chooselogin_tplogin_layout);
        // With no enabled platforms, both the icon row and its divider are hidden.
        if( thirdPlatforms.size() == 0) {
            tpLoginLayout.setVisibility(View.GONE);
            view.findViewById(R.id.chooselogin_tplogin_divider).setVisibility(View.GONE);
        }else {
            for(int index = 0; index < thirdPlatforms.size(); index ++) {
                String thirdPlatformName = thirdPlatforms.get(index);
                // Every enabled name must resolve to a platform, because its icon is read
                // immediately.
                final ThirdPlatform thirdPlatform = GameController.getInstance().thirdPlatformManager.getThirdPlatformByName(thirdPlatformName);

                ImageView imageView = new ImageView(view.getContext());
                imageView.setImageResource(thirdPlatform.getIconResource());

                final int iconSize = (int)view.getContext()
                        .getResources().getDimension(R.dimen.syvimex_layout_value_40);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                // Only icons after the first get a left margin, so gaps fall between icons only.
                if (index > 0) {
                    layoutParams.leftMargin = (int)view.getContext()
                            .getResources().getDimension(R.dimen.syvimex_layout_value_12);
                }
                imageView.setLayoutParams(layoutParams);


                // Each listener captures its own platform, so an icon always starts its own login.
                imageView.setOnClickListener(new ChooseLoginStage$4(this, thirdPlatform));

                tpLoginLayout.addView(imageView);
            }
        }

        return view;
    }



    @Override
    protected final void goBack() {
        // Runs the base goBack first, then closes the stage with true.
        super.goBack();
        closeStage(true);
    }
}
