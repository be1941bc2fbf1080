/*
 * Walks the user through three instruction images in a ViewPager and then launches an external
 * chat app at its launcher screen. initData inflates one page per image into pages, and initUI
 * binds them through pagerAdapter and tracks the selected page. The single button either advances
 * one page or, on the last page, starts the other app and closes this screen.
 */
package com.wellevia.morethan.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.wellevia.morethan.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *  教用户设置微信运动并打开微信的页面
 */
public class WeiXinSportHelperActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One image per page, in page order. The index 2 used for the last page assumes exactly three
     * entries.
     */
    private int helperImages[] = new int[]{R.drawable.weixin_sport_helper0,R.drawable.weixin_sport_helper1,R.drawable.weixin_sport_helper2};

    private List<View> pages = new ArrayList<>();
    private int currentPage;
    private Button nextButton;
    private ViewPager viewPager;

    /**
     * Serves the prebuilt views directly. Each view is its own key, so isViewFromObject compares
     * by identity, and destroyItem only detaches the view so it can be reused.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };


    /**
     * Besides returning the layout, on Lollipop and later this lays content out under a
     * transparent status bar as a side effect.
     */
    @Override
    protected int getContentLayoutID() {
        //设置透明状态栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; //保持状态栏不变色
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        return R.layout.activity_wei_xin_sport_helper;
    }

    @Override
    protected void initData() {
        LayoutInflater layoutInflater = getLayoutInflater();
        // The three pages share one item layout and differ only in the image set below.
        View v1 = layoutInflater.inflate(R.layout.item_viewpager_weixin_sport_helper, null);
        View v2 = layoutInflater.inflate(R.layout.item_viewpager_weixin_sport_helper, null);
        View v3 = layoutInflater.inflate(R.layout.item_viewpager_weixin_sport_helper, null);

        ImageView img1 = (ImageView)v1.findViewById(R.id.img);
        img1.setImageResource(helperImages[0]);
        ImageView img2 = (ImageView)v2.findViewById(R.id.img);
        img2.setImageResource(helperImages[1]);
        ImageView img3 = (ImageView)v3.findViewById(R.id.img);
        img3.setImageResource(helperImages[2]);

        // pages is replaced here, so this must run before initUI hands the adapter to the
        // ViewPager.
        pages = new ArrayList<>();
        pages.add(v1);
        pages.add(v2);
        pages.add(v3);
    }

    @Override
    protected void initUI() {
        nextButton = (Button)findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // currentPage follows swipes as well as button taps, so the button always acts on
                // the visible page.
                currentPage = i;
                if (i == 2) {
                    nextButton.setText(getString(R.string.启动微信));
                }else {
                    nextButton.setText(getString(R.string.下一步));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.btn_next){
            switch (currentPage) {
                case 0:
                case 1:
                    // Moving the pager fires onPageSelected, which updates currentPage and the
                    // button text.
                    viewPager.setCurrentItem(currentPage + 1);
                    break;
                case 2: {
                    //跳转至微信APP
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK starts the external app in its own task, and finish then removes
                    // this guide from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
