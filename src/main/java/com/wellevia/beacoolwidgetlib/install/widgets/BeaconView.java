/*
 * An image view that stands for one point on the map. initView stores its bitmap, its type
 * (installed or pre-install), its position data and its click listener, and gives it a newly
 * generated view id. Clicks go to the listener with the type and that id, and InstallMapLayout
 * later fills in and reads the position data to place the view.
 */
package com.wellevia.beacoolwidgetlib.install.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.wellevia.beacoolwidgetlib.install.utils.MapPositionData;

/**
 * BeaconView for show in a InstallMapView<br>
 * BeaconView是可以添加到一个InstallMapView上的视图
 */

public class BeaconView extends ImageView {

    private Context context;

    public static final int BEACON_TYPE_PREINSTALL = 0;
    public static final int BEACON_TYPE_INSTALLED = 1;

    //beacon的类型只有两个:已经安装的BEACON，以及预安装的BEACON
    private int type = BEACON_TYPE_INSTALLED;

    private MapPositionData position;

    private OnBeaconViewClickListener clickListener;

    public BeaconView(Context context) {
        super(context);
        setContext(context);
    }

    public BeaconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public BeaconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }


    /**
     * Returns -1 and changes nothing when bmpBeacon is null, otherwise returns the new id;
     * InstallMapLayout registers beacons by id as they are added, so this must run before the view
     * is added there.
     */
    public int initView(Bitmap bmpBeacon, int type, MapPositionData position, OnBeaconViewClickListener listener) {
        int id = -1;
        if (bmpBeacon != null) {
            this.clickListener = listener;
            this.position = position;
            this.type = type;
            setImageBitmap(bmpBeacon);
            setScaleType(ScaleType.FIT_CENTER);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Type and id are read at click time, so a later initView call changes
                        // what is reported.
                        clickListener.onClick(BeaconView.this.type, getId());
                    }
                }
            });

            id = generateViewId();
            setId(id);
        }
        return id;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);

    }

    /**
     * 设置点击事件
     */
    public interface OnBeaconViewClickListener {
        void onClick(int beaconType, int id);
    }

    /**
     * Stays BEACON_TYPE_INSTALLED if initView never ran or got a null bitmap.
     */
    public int getmType() {
        return type;
    }

    public MapPositionData getmPosition() {
        return position;
    }
}
