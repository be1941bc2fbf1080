/*
 * A map marker view that stacks a single-line name label above a bitmap icon in a vertical
 * LinearLayout. The constructors only create the two child views, and initView must be called next
 * to configure and attach them, assign fresh view ids and install the click handler. On a click,
 * the handler passes the current name and this view's id to the listener. getPosAnchorMarginBottom
 * tells package code how far to shift the marker when the map point should sit at the icon's
 * vertical middle. The time value is only stored and returned for callers.
 */
package com.wellevia.beacoolwidgetlib.locate.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.beacoolwidgetlib.install.utils.MapPositionData;

public class UserView extends LinearLayout {

    private Context mContext;
    private TextView nameText;
    private ImageView imageView;
    private OnUserViewClickListener listener;
    private MapPositionData position;
    private String posName = "";
    private long time = 0;
    /**
     * Set by initView; decides whether getPosAnchorMarginBottom returns half the icon height or
     * zero.
     */
    private boolean anchorCenter = false;

    public UserView(Context context) {
        super(context);
        init(context);
    }

    public UserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The children are created here but not attached, so an instance shows nothing until initView
     * succeeds.
     */
    private void init(Context context) {

        mContext = context;
        nameText = new TextView(mContext);
        imageView = new ImageView(mContext);
    }

    /**
     * @param bmpPos      标志图片
     * @param anchorCenter 是否坐标点在标志点中心处
     * @param posName     标志点名称
     * @param position    标志点坐标数据
     * @param listener    标志点点击监听
     */
    public int initView(Bitmap bmpPos, boolean anchorCenter, String posName,
                         MapPositionData position, OnUserViewClickListener listener) {

        // A null bitmap returns -1 before any state changes. Generated view ids are positive, so
        // -1 reliably signals failure.
        if (bmpPos == null) return -1;

        this.anchorCenter = anchorCenter;

        this.setOrientation(LinearLayout.VERTICAL);
        this.posName = posName;

        this.listener = listener;
        this.position = position;

        nameText.setGravity(Gravity.CENTER);
        nameText.setTextColor(Color.BLACK);
        nameText.setSingleLine(true);
        nameText.setText(posName);
        nameText.setTextSize(8);
        nameText.setId(View.generateViewId());

        imageView.setImageBitmap(bmpPos);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The handler reads the fields at click time, so a later setmPosName changes the reported
        // name.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserView.this.listener != null) {
                    UserView.this.listener.onClick(UserView.this.posName, UserView.this.getId());
                }
            }
        });

        imageView.setId(View.generateViewId());

        // The returned id belongs to this container and is the same id the click listener
        // receives.
        int id = View.generateViewId();
        this.setId(id);

        LinearLayout.LayoutParams paramsTxt = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTxt.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        LinearLayout.LayoutParams paramsImg = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsImg.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        // initView must run at most once per instance, because addView throws when a child already
        // has a parent.
        this.addView(nameText, paramsTxt);
        this.addView(imageView, paramsImg);
        return id;
    }

    float getPosAnchorMarginBottom() {
        // Uses integer division before widening to float: a measured height of 25 gives 12. The
        // value is 0 until the view has been measured.
        return anchorCenter ? imageView.getMeasuredHeight() / 2 : 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public MapPositionData getmPosition() {
        return this.position;
    }


    public String getmPosName() {
        return posName;
    }

    /**
     * Changes only the name reported on click; the label text set in initView stays as it was.
     */
    public void setmPosName(String mPosName) {
        this.posName = mPosName;
    }

    public long getmTime() {
        return time;
    }

    public void setmTime(long mTime) {
        this.time = mTime;
    }

    public interface OnUserViewClickListener {
        void onClick(String posName, int id);
    }
}
