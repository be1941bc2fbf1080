/*
 * A full-screen viewer that pages through photo paths passed in the launching Intent. The paths
 * arrive in a Bundle under "DATA", keyed "PHOTO_LIST". Before the adapter is attached,
 * PhotoPagerAdapter inflates one PhotoView page per path and starts a Glide load into it, keeping
 * those views in a list that backs the pager. The pager opens on the last photo, and a
 * "current/total" indicator follows page changes. Tapping any photo closes the screen.
 */
package com.wellevia.morethan.ui.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.StatusBarUtil;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RemotePhotoPreviewActivity extends BaseActivity {

    /**
     * The full-screen window flag is set right after the base class has created the activity.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_remote_photo_preview;
    }

    private ViewPager viewPager;
    private PhotoPagerAdapter photoAdapter;
    private TextView indicatorView;
    /**
     * Starts as an empty list, so initUI can size the indicator and pager even when no Intent data
     * is read.
     */
    private ArrayList<String> photoPaths = new ArrayList<String>();

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent != null){
            // Expects the Bundle layout that RemoteTakePhotoActivity builds: a Bundle extra "DATA"
            // holding a string list under "PHOTO_LIST".
            Bundle mBundle = intent.getBundleExtra("DATA");
            photoPaths = mBundle.getStringArrayList("PHOTO_LIST");
        }
    }

    @Override
    protected void initWindow() {
        //设置透明状态栏
        StatusBarUtil.statusTransParentBarMode(this);
    }

    @Override
    protected void initUI() {
        indicatorView = (TextView) findViewById(R.id.tv_indicator);
        // The pager opens on the last photo, so the indicator starts at total/total. For example,
        // 3 photos show "3/3".
        indicatorView.setText(photoPaths.size() + "/" + photoPaths.size());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        photoAdapter = new PhotoPagerAdapter();
        // Pages are built before setAdapter, so getCount already reports every photo when the
        // pager first asks.
        photoAdapter.loadPhotos();
        viewPager.setAdapter(photoAdapter);
        // Jumps to the newest photo, which is the last index in photoPaths.
        viewPager.setCurrentItem(photoPaths.size() - 1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the second of three pages shows "2/3".
                indicatorView.setText((position + 1) + "/" + photoPaths.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Logs the pager's bounds for every event, and again on down and up, then leaves all handling
     * to the default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogTool.LogE(TAG, "top: " + viewPager.getTop() + " bottom: " + viewPager.getBottom());
        switch (event.getAction()){
            // ACTION_DOWN falls through into the ACTION_UP branch, so a down event logs the bounds
            // twice at debug level.
            case MotionEvent.ACTION_DOWN:
                LogTool.LogE_DEBUG(TAG, "top: " + viewPager.getTop() + " bottom: " + viewPager.getBottom());
                // 贯穿到 ACTION_UP
            case MotionEvent.ACTION_UP:
                LogTool.LogE_DEBUG(TAG, "top: " + viewPager.getTop() + " bottom: " + viewPager.getBottom());
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Serves a fixed list of prebuilt views instead of inflating pages on demand. Every page stays
     * in memory for the life of the screen.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        /**
         * The index in views matches the index in photoPaths, because loadPhotos adds them in the
         * same order.
         */
        List<View> views = new ArrayList<>();

        public void loadPhotos(){
            if(photoPaths != null && !photoPaths.isEmpty()){
                for (int i = 0; i < photoPaths.size(); i++) {
                    View view = LayoutInflater.from(RemotePhotoPreviewActivity.this).inflate(R.layout.item_viewpager_remote_preview, null);
                    PhotoView imageView = (PhotoView) view.findViewById(R.id.img_preview_photo);
                    // A tap on the photo closes the whole preview rather than just moving between
                    // pages.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    imageView.enable();
                    // Glide loads the path asynchronously, so a page can appear before its image
                    // has loaded.
                    Glide.with(RemotePhotoPreviewActivity.this).load(photoPaths.get(i)).into(imageView);
                    views.add(view);
                }
            }
        }

        @Override
        public int getCount() {
            // Counts the built views, not photoPaths, so the pager shows nothing until loadPhotos
            // has run.
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container,final int position){
            ((ViewPager) container).addView(views.get(position));
            View view = views.get(position);
            return  view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Works because instantiateItem returns the page view itself as the key.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps PagerAdapter's default answer (POSITION_UNCHANGED), so a data-set change does
            // not rebuild the existing pages.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No page titles are used.
            return null;
        }
    }
}
