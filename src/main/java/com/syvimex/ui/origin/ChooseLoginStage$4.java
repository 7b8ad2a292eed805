package com.syvimex.ui.origin;

import android.view.View;

import com.syvimex.engine.thirdplatform.ThirdPlatform;

/**
 * Click handler for one third-platform icon; the stage argument is not kept.
 */
final class ChooseLoginStage$4 implements View.OnClickListener {
                        private ThirdPlatform platform;

                        ChooseLoginStage$4(ChooseLoginStage chooseLoginStage, ThirdPlatform thirdPlatform) {
                            platform = thirdPlatform;
                        }

                        @Override
                        public final void onClick(View v) {
                            // Starts that platform's login with a null argument.
                            platform.requestLogin(null);
                        }


}
