/*
 * A guide screen offering three choices: hide the guide for good, close it once, or open more
 * detail in a web view. Button clicks all land in onClick, which tells them apart by view id; only
 * the hide choice writes state, through the BandDataManager fetched in initData.
 */
package com.wellevia.morethan.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.utils.StatusBarUtil;

public class WhiteListGuideActivity extends BaseActivity implements View.OnClickListener {

    private BandDataManager dataManager;
    private TextView tvNoShow;
    private TextView tvKnow;
    private TextView tvShowMore;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_white_list_guide;
    }

    @Override
    protected void initData() {
        dataManager = BandDataManager.getManager();
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarLightMode(this);
    }

    @Override
    protected void initUI() {
        tvNoShow = (TextView) findViewById(R.id.tv_no_show);
        tvKnow = (TextView) findViewById(R.id.tv_know);
        tvShowMore = (TextView) findViewById(R.id.tv_show_more);
        tvNoShow.setOnClickListener(this);
        tvKnow.setOnClickListener(this);
        tvShowMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_no_show:
                // Stores the opt-out before finishing, so the flag is saved even though the screen
                // closes on the same click.
                dataManager.setShowWhiteListGuide(false);
                finish();
                break;
            case R.id.tv_know:
                finish();
                break;
            case R.id.tv_show_more:
                // This screen is not finished, so returning from the web view lands back on the
                // guide.
                Intent intent = new Intent(this, CommonWebviewActivity.class);
                intent.putExtra("TYPE", "WHITE_LIST_GUIDE");
                startActivity(new Intent(intent));
                break;
        }
    }

}
