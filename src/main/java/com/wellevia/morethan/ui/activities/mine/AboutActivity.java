/*
 * Shows the About screen: BaseActivity takes the layout from getContentLayoutID, and initUI sets
 * the title and fills three text views. They hold the app name, the band SDK's version string and
 * the app's version name; initData has nothing to prepare.
 */
package com.wellevia.morethan.ui.activities.mine;

import android.view.View;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.utils.AppVerUtil;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

public class AboutActivity extends BaseActivity {

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.关于));

        TextView tvAppName = (TextView) findViewById(R.id.txt_About_AppName);
        // The app type is always the first declared constant of EnumAppType, so which name appears
        // depends only on that enum's declaration order. The default branch covers every constant
        // other than ENUM_APP_FOR_GD.
        AppVerUtil.EnumAppType enumAppType = AppVerUtil.EnumAppType.values()[0];
        switch (enumAppType){
            default:
                tvAppName.setText(R.string.app_name_Morethan);
                break;
            case ENUM_APP_FOR_GD:
                tvAppName.setText(R.string.app_name_GD_Pay);
                break;
        }

        TextView tvAlgoVersion = (TextView) findViewById(R.id.tv_algo_version);
        // Made visible here whatever the layout's own visibility setting is.
        tvAlgoVersion.setVisibility(View.VISIBLE);
        String algo = getString(R.string.算法版本) + ": " + BSBandSDKManager.SDK_VERSION;
        tvAlgoVersion .setText(algo);
        
        TextView tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        String appVer = getString(R.string.应用版本) + ": " + WelleviaUtil.getVersion().getVerName();
        tvAppVersion.setText(appVer);
    }

}
