/*
 * Shows a three-image intro pager with an indicator and reveals a next button only on the last
 * image. The button sends users with no saved token to the login screen and others to the main
 * screen with the "first_in" flag, then closes this page. Back needs a second press, as judged by
 * WelleviaUtil, before the app quits. ImagePagerAdapter serves the prebuilt image views by
 * position.
 */
package com.wellevia.morethan.ui.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.ui.activities.account.IndexLoginActivity;
import com.wellevia.morethan.ui.widgets.IndicatorView;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.StatusBarUtil;
import com.wellevia.morethan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class IndicatorPageActivity extends BaseActivity implements View.OnClickListener{

    private ViewPager viewPager;
    private IndicatorView indicatorView;
    private Button nextButton;

    /**
     * Both the page count and the last-page check in onPageSelected come from this array's length.
     */
    private int[] imageResIds = new int[]{R.drawable.img_indicator_0,R.drawable.img_indicator_1,R.drawable.img_indicator_2};

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_indicator_page;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusTransParentBarMode(this);
    }

    @Override
    protected void initUI() {
        nextButton = (Button)findViewById(R.id.btn_next);
        // Starts hidden; only selecting the last page shows it.
        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(this);

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        IndicatorPageActivity.ImagePagerAdapter viewPagerAdapter = new IndicatorPageActivity.ImagePagerAdapter();
        // Builds one full-size image view per resource in array order, so each page index matches
        // its array index; FIT_XY stretches each image to fill the page.
        for (int imageResId : imageResIds) {
            ImageView img = new ImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(params);
            img.setImageResource(imageResId);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            viewPagerAdapter.addView2(img);
        }
        viewPager.setAdapter(viewPagerAdapter);

        indicatorView = (IndicatorView)findViewById(R.id.id_indicator);
        indicatorView.setViewPager(viewPager);
        indicatorView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three images, position 2 shows the button, and positions 0 and 1 hide it
                // again when the user swipes back.
                if (position == imageResIds.length - 1){
                    nextButton.setVisibility(View.VISIBLE);
                }else {
                    nextButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:{
                Intent intent;
                // An empty or null token picks the login screen; otherwise the main screen is
                // chosen.
                Class c = TextUtils.isEmpty(BandDataManager.getManager().getmCacheHandler().getUserCache().token) ?
                        IndexLoginActivity.class : HealthMainActivity.class;
                intent = new Intent(IndicatorPageActivity.this,c);
                // The same token test chose the class, so the extra is added only on the
                // main-screen path.
                if(!TextUtils.isEmpty(BandDataManager.getManager().getmCacheHandler().getUserCache().token)){
                    intent.putExtra("first_in",true);
                }
                startActivity(intent);
                // Finishing means back from the next screen does not return here.
                finish();

                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast; the exit runs when WelleviaUtil reports a second
        // press, passing false to quitApp.
        if (WelleviaUtil.isTwiceBackExit()){
            MoreThanApplication.getApp().quitApp(false);
        }else{
            ToastUtil.showShort(this, R.string.再次点击返回键退出);
        }
    }

    class ImagePagerAdapter extends PagerAdapter {

        /**
         * Holds every page view for the adapter's lifetime; views are added to and removed from
         * the pager by position but never dropped from this list.
         */
        private List<View> views = new ArrayList<>();

        public void addView2(View view)
        {
            views.add(view);
        }

        @Override
        public int getCount()
        {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ((ViewPager) container).addView(views.get(position));
            // The view itself is the page key, which isViewFromObject checks by identity.
            return views.get(position);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Delegates to PagerAdapter, whose default treats every page as unchanged, so
            // notifyDataSetChanged would not rebuild the pages.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return null;
        }
    }
}
