/*
 * Shows the user's avatar full screen, loading the cached head icon URL with Glide or a default
 * image when no URL is cached, and closes on any touch with an explode exit transition.
 */
package com.wellevia.morethan.ui.activities.mine;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.transition.Explode;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.bumptech.glide.Glide;

public class UserHeadActivity extends BaseActivity {
    

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Content transitions must be requested before the window gets its content, so this comes
        // before super.onCreate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_user_head;
    }

    @Override
    protected void initData() {
        
    }

    @Override
    protected void initUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	// Explode exists only from Lollipop on, so older devices use the default exit
        	// animation.
        	getWindow().setExitTransition(new Explode());
        }
        MTDataCacheHandler mCacheHandler= BandDataManager.getManager().getmCacheHandler();
        ImageView iv = (ImageView) findViewById(R.id.iv_user_head);
        String url = mCacheHandler.getUserCache().headIconUrl;
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).into(iv);
        }else {
            iv.setImageResource(R.drawable.icon_head_default);
        }
    }

    @Override
    protected int getStatusBarTintColor() {
        return ContextCompat.getColor(this,android.R.color.transparent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, including a press, closes the screen.
        onBackPressed();
        return true;
    }
}
