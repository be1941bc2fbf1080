/*
 * Builds a launch screen as a FrameLayout that, on construction, decodes the logo_launcher
 * drawable and adds it as a centered image. addLogoBand can add a second, fully transparent image
 * placed a little above center. animAppLogoMove then slides the first logo toward the top or
 * bottom edge, and animBandLogoAlpha fades the second one in. onLayout tells the two logos apart
 * from any other child by comparing generated view ids. Both animations read sizes set by layout,
 * so they should run only after the view has been laid out.
 */
package com.wellevia.morethan.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.wellevia.morethan.R;

public class MoreThanLauncherLayout extends FrameLayout{
    private Context context;
    private ImageView appLogo;
    private ImageView bandLogo;
    private int pendingState = 0;

    /**
     * Midpoint of the layout, recomputed on every onLayout; -1 means no layout has run yet.
     */
    private float centerX = -1;
    private float centerY = -1;

    /**
     * Values for the animTpye argument of animAppLogoMove; any other value starts no animation.
     */
    public static final int ANIM_APP_LOGO_UP = 1;
    public static final int ANIM_APP_LOGO_DOWN = 2;

    public MoreThanLauncherLayout(Context context) {
        super(context);
        init(context);
    }

    public MoreThanLauncherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MoreThanLauncherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        initAppLogo();
    }

    /**
     * The ImageView is created only once, but it is added as a child only when decoding gives a
     * bitmap, so a failed decode leaves a detached view that onLayout never places.
     */
    private void initAppLogo() {
        if(appLogo == null) {
            appLogo = new ImageView(context);
            appLogo.setId(View.generateViewId());
        }

        // 首先加载logo_launcher ,无论执行结果
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel, which halves the
        // bitmap's memory.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_launcher, opt);
        if(logo != null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            appLogo.setImageBitmap(logo);
            appLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(appLogo, lp);
        }
    }

    /**
     * Returns false for a negative id or when decoding gives null; otherwise returns true.
     * Repeated calls reuse the same ImageView and add it only once, replace its bitmap and hide it
     * again.
     */
    public boolean addLogoBand(int resId){
        boolean result = false;
        if(resId >= 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap logo = BitmapFactory.decodeResource(getResources(), resId, opt);
            if (logo != null) {
                if (bandLogo == null) {
                    bandLogo = new ImageView(context);
                    bandLogo.setId(View.generateViewId());
                }

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bandLogo.setImageBitmap(logo);
                bandLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The band starts invisible; animBandLogoAlpha later fades it from 0 to 255.
                bandLogo.setImageAlpha(0);
                if (bandLogo.getParent() == null) {
                    addView(bandLogo, lp);
                }
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Ignores l/t/r/b and uses this view's own size; the result is reused for both logos.
        centerX = getWidth()/2.0f;
        centerY = getHeight()/2.0f;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if(child != null) {
                // Children are matched by their generated ids. The app logo is centered on both
                // axes, for example a 200x100 logo in a 1080x1920 layout lands at (440, 910).
                if (appLogo != null && appLogo.getId() == child.getId()) {
                    int x = (int)(centerX - child.getMeasuredWidth()/2.0f);
                    int y = (int)(centerY - child.getMeasuredHeight()/2.0f);
                    child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                }else if(bandLogo != null && bandLogo.getId() == child.getId()){
                    int x = (int)(centerX - child.getMeasuredWidth()/2.0f);
                    // The band's top sits two thirds of its height above center, so its middle is
                    // a sixth of its height above center. For height 90 and centerY 960, y = 960 -
                    // 60 = 900.
                    int y = (int)(centerY - child.getMeasuredHeight()*0.666666667f);
                    child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                }else {
                    // Any other child fills the whole layout, in local coordinates.
                    child.layout(0, 0, r - l, b - t);
                }
            }
        }
    }

    /**
     * Animates the view's y from where it is now. paddingPercent is a share of this layout's
     * height, and values outside 0..100 are treated as 0, which means the very edge. With height
     * 1000, logo height 200 and 10 percent, UP ends at y=100 and DOWN at 1000*0.9-200=700.
     * getHeight is 0 before layout, so calling this earlier would send the logo toward 0 or above
     * it.
     */
    public void animAppLogoMove(int animTpye, int paddingPercent, int duration){
        if(appLogo != null){
            if(paddingPercent > 100 || paddingPercent < 0)
                paddingPercent = 0;
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animator = null;
            if(ANIM_APP_LOGO_UP ==  animTpye){
                animator = ObjectAnimator.ofFloat(appLogo, "y", appLogo.getY(), getHeight() * (paddingPercent/100.0f));
            }else if(ANIM_APP_LOGO_DOWN == animTpye){
                animator = ObjectAnimator.ofFloat(appLogo, "y", appLogo.getY(), getHeight() * (1 - paddingPercent/100.0f) - appLogo.getHeight());
            }

            if(animator != null) {
                set.addListener(appLogoAnimListener);
                set.play(animator);
                set.setDuration(duration);
                set.start();
            }
        }
    }

    public void animBandLogoAlpha(int duration){
        if(bandLogo != null){
            AnimatorSet set = new AnimatorSet();
            // Does nothing until addLogoBand has created the band. The int range 0..255 matches
            // the image-alpha scale that addLogoBand set to 0.
            ObjectAnimator animator = ObjectAnimator.ofInt(bandLogo, "alpha", 0, 255);
            set.addListener(bandLogoAnimListener);
            set.play(animator);
            set.setDuration(duration);
            set.start();
        }
    }

    private Animator.AnimatorListener appLogoAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private Animator.AnimatorListener bandLogoAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
}
