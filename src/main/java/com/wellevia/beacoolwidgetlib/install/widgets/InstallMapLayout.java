/*
 * Holds one map image and any number of beacon views in a frame layout, and converts between map
 * coordinates in metres (origin at the map's bottom-left) and pixels. setMap must come first: it
 * clears all children, records the map's pixel size and pixels-per-metre, and derives the beacon
 * size; the add methods throw until the map view is attached. calculateScale takes an outer zoom
 * factor and offsets and fills the shared fit ratio, scaled size and top-left fields that
 * getAnimData, calculatePosition and onLayout then read. Beacons are also kept in a SparseArray
 * keyed by view id, which the remove and bitmap methods search.
 */
package com.wellevia.beacoolwidgetlib.install.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.wellevia.beacoolwidgetlib.exception.InstallViewException;
import com.wellevia.beacoolwidgetlib.install.utils.MapAnimData;
import com.wellevia.beacoolwidgetlib.install.utils.MapPositionData;
import com.wellevia.beacoolwidgetlib.utils.DisplayUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A Layout to show in InstallMapView<br>
 * 这个是InstallMapView的下一级视图，用于存放和设置地图以及BEACON点<br>
 * Child views: <br>
 * - Map View: 地图，必须，且只能有一个地图存在<br>
 * - Beacon Views: 点，必须要在存在地图的情况下添加
 */

public class InstallMapLayout extends FrameLayout {

    /**
     * Locale.US keeps the decimal separator a dot, so Float.parseFloat can read the text back;
     * three places on a metre value is millimetre precision.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));

    private Context context;

    //控制地图显示的视图
    private MyImageView mapView;

    private int mapWidth = 0;
    private int mapHeight = 0;
    //每米对应的像素数量
    private float mapScale = 0;

    //控制BEACON的显示
    private SparseArray<BeaconView> beaconViews;
    /**
     * Placeholder until setMap derives the real size from the map scale.
     */
    private int beaconSize = 24;

    //绝对坐标系下的缩放比例
    private float absScale = 1;
    //绝对坐标系下的X坐标
    private float absLayoutX = 0;
    //绝对坐标系下的Y坐标
    private float absLayoutY = 0;
    //自适应比例
    private float fitScale = 1f;
    //是否宽度适配
    private boolean widthFitted = false;
    //绝对坐标系下图的左上角，距离InstallMapLayout的X坐标
    private float absMapX = 0;
    //绝对坐标系下图左上角的Y坐标
    private float absMapY = 0;
    //此字段只记录没有平移和缩放时的坐标
    private float beaconBaseX = 0;
    private float beaconBaseY = 0;

    /**
     * Size in pixels after fit and zoom, truncated to whole pixels by calculateScale.
     */
    private float scaledMapWidth = 0;
    private float scaledMapHeight = 0;

    //地图缩放中心点X
    private float centX = 0;
    //地图缩放中心点Y
    private float centY = 0;

    private OnLayoutCallback layoutCallback;

    InstallMapLayout(Context context) {
        super(context);
        init(context);
    }

    InstallMapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    InstallMapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        beaconViews = new SparseArray<>();
        setBackgroundColor(0xFFFFFFFF);
    }


    /**
     * A beacon's rectangle is computed once and then cached in its position data, so it reflects
     * fitScale and beaconBaseX as they stood at its first layout. The callback fires each time the
     * map child is laid out, when its width and height, read by calculateScale, are set.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){

        int len = getChildCount();
        for(int i=0;i<len;i++) {
            View child = getChildAt(i);
            if(child != null){
                if(child instanceof BeaconView){
                    BeaconView beacon = (BeaconView) child;
                    // Fills the cached rectangle on first layout; the reads below would be zero
                    // without it.
                    calculateBeaconPosition(beacon);
                    int l = (int) beacon.getmPosition().getmLeft();
                    int t = (int) beacon.getmPosition().getmTop();
                    int r = (int) beacon.getmPosition().getmRight();
                    int b = (int) beacon.getmPosition().getmBottom();
                    beacon.layout(l,t,r,b);
                }
                else if(mapView != null && child.getId() == mapView.getId()){
                    child.layout(left, top, right, bottom);
                    if(layoutCallback != null){
                        layoutCallback.onLayoutFinished();
                    }
                }

            }

        }


    }

    public void setmOnLayoutCallback(OnLayoutCallback mOnLayoutCallback) {
        this.layoutCallback = mOnLayoutCallback;
    }

    /**
     * 设置地图
     * 应在 绘制前 调用此方法
     *
     * @param bmpMap    地图图片的Bitmap
     * @param width     图片在原项目中的宽度，db单位，指代的是像素数量
     * @param height    图片在原项目中的高度，db单位，指代的是像素数量
     * @param mapScale  指地图中每米的像素数量
     * @return 是否设置成功
     */
    boolean setMap(Bitmap bmpMap, int width, int height, float mapScale) {
        // Returns false and leaves everything as it was for a null bitmap, a non-positive width or
        // height, or a non-positive scale.
        boolean result = false;

        if (bmpMap != null && width > 0 && height > 0 && !(mapScale <= 0)) {
            // Detaches the previous map and every beacon, so beacons must be added again after a
            // new map.
            removeAllViews();

            this.mapWidth = width;
            this.mapHeight = height;
            this.mapScale = mapScale;

            // The size is the whole pixels-per-metre clamped to 10..24, then scaled by screen
            // width over 1080; the compound assignment truncates back to int. Example: scale 30 on
            // a 720-wide screen gives 24 * 0.667 = 16; scale 5.5 on a 1440-wide screen gives 10 *
            // 1.333 = 13.
            this.beaconSize = (int) this.mapScale;
            this.beaconSize = Math.min(24, Math.max(10, this.beaconSize));
            this.beaconSize *= (DisplayUtil.getScreenWidth(getContext()) / 1080f);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);

            // The map view is made once and reused, keeping its id, so hasMap and onLayout still
            // recognise it after later setMap calls.
            if(mapView == null){
                mapView = new MyImageView(context);
                mapView.setId(generateViewId());
            }

            mapView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

            mapView.setImageBitmap(bmpMap);
            mapView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(mapView, params);
            result = true;
        }
        return result;
    }

    /**
     * 是否已经设置了地图
     *
     * @return 地图视图是否已添加
     */
    boolean hasMap() {
        // True only when the map view exists and a child with its id is attached; after
        // removeAllViews it is false until setMap adds it again.
        boolean result = false;
        if (mapView != null) {
            int len = getChildCount();
            for (int i = 0; i < len; i++) {
                View child = getChildAt(i);
                if (child.getId() == mapView.getId()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Like addBeacons but uses the given pixel size instead of beaconSize; a null list or a size
     * of 0 or less adds nothing after the map check passes.
     */
    void addBeaconsSized(ArrayList<BeaconView> views, int size) throws InstallViewException {
        if (!hasMap()) {
            throw new InstallViewException("You must setMap(Bitmap) before add BeaconView");
        }
        if (views != null && size > 0) {
            for (BeaconView bv : views) {
                if (bv != null) {
                    addView(bv, new ViewGroup.LayoutParams(size, size));
                }
            }
        }
    }

    /**
     * Add a beaconView
     */
    void addBeacon(BeaconView view) throws InstallViewException {
        if (!hasMap()) {
            throw new InstallViewException("You must setMap(Bitmap) before add BeaconView");
        }
        if(view != null){
            addView(view, new ViewGroup.LayoutParams(beaconSize, beaconSize));
        }
    }

    /**
     * Add List of beacons in InstallMapView
     */
    void addBeacons(ArrayList<BeaconView> views) throws InstallViewException {
        if (!hasMap()) {
            throw new InstallViewException("You must setMap(Bitmap) before add BeaconView");
        }
        if (views != null) {
            for (BeaconView bv : views) {
                if (bv != null) {
                    addView(bv, new ViewGroup.LayoutParams(beaconSize, beaconSize));
                }
            }
        }
    }


    /**
     * Registration uses the id at the moment of adding; a second beacon with the same id replaces
     * the first entry, and uninitialised beacons all share View.NO_ID.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if(child instanceof BeaconView){
            beaconViews.put(child.getId(), (BeaconView) child);
        }
    }

    /**
     * Matches on the view's current id; an unknown id does nothing.
     */
    void removeBeacon(int viewID) {
        int len = beaconViews.size();
        BeaconView preBeacon;
        for (int i = 0; i < len; i++) {
            preBeacon = beaconViews.valueAt(i);
            if (preBeacon != null) {
                if (preBeacon.getId() == viewID) {
                    removeView(preBeacon);
                    beaconViews.remove(viewID);
                    break;
                }
            }
        }
    }

    /**
     * Ids are gathered first and removed after the loop, because SparseArray.remove inside a
     * valueAt loop can shift indices and skip entries.
     */
    void removeAllBeacons() {
        int len = beaconViews.size();
        BeaconView b;
        ArrayList<Integer> arr = new ArrayList<Integer>();
        int count = 0;
        for (int i = 0; i < len; i++) {
            b = beaconViews.valueAt(i);
            if (b != null) {
                removeView(b);
                arr.add(b.getId());
                count++;
            }
        }
        for(int i : arr){
            beaconViews.remove(i);
        }
    }

    /**
     * Only installed beacons are detached and unregistered; pre-install ones stay.
     */
    void removeInstalledBeacons() {
        int len = beaconViews.size();
        BeaconView b;
        ArrayList<Integer> arr = new ArrayList<Integer>();
        int count = 0;
        for (int i = 0; i < len; i++) {
            b = beaconViews.valueAt(i);
            if (b != null) {
                //只移除INSTALLED的
                if (b.getmType() == BeaconView.BEACON_TYPE_INSTALLED) {
                    removeView(b);
                    arr.add(b.getId());
                    count++;
                }
            }
        }
        for(int i : arr){
            beaconViews.remove(i);
        }
    }

    /**
     * Mirror of removeInstalledBeacons for the pre-install type.
     */
    void removePreinstallBeacons(){
        int len = beaconViews.size();
        BeaconView b;
        ArrayList<Integer> arr = new ArrayList<Integer>();
        int count = 0;
        for (int i = 0; i < len; i++) {
            b = beaconViews.valueAt(i);
            if (b != null) {
                //只移除PREINSTALL的
                if (b.getmType() == BeaconView.BEACON_TYPE_PREINSTALL) {
                    removeView(b);
                    arr.add(b.getId());
                    count++;
                }
            }
        }
        for(int i : arr){
            beaconViews.remove(i);
        }
    }

    /**
     * 计算并获取比例大小
     * @param absScale InstallMapView 的缩放比例
     * @param absLayoutX InstallMapView 的平移比例
     * @param absLayoutY InstallMapView 的平移比例
     * @return 地图尺寸的自适应比例
     */
    float calculateScale(float absScale, float absLayoutX, float absLayoutY) {
        // Needs a map view (setMap first); with absScale of 0 or less, nothing is recomputed and
        // the previous fitScale is returned. Each branch ends with fitScale as the smaller of the
        // two ratios, so the whole map fits in the view. Example: map 1000x500 in a 1080x1920 view
        // gives fixX 1.08, fixY 3.84, fitScale 1.08; with absScale 2 the scaled map is 2160x1080
        // and absMapX = 540 - 1080 + getX() = -540 + getX().
        this.absScale = absScale;
        this.absLayoutX = absLayoutX;
        this.absLayoutY = absLayoutY;

        if (this.absScale > 0) {
            float mapViewWidth = mapView.getWidth();
            float mapViewHeight = mapView.getHeight();

            float mapCentX = mapViewWidth / 2;
            float mapCentY = mapViewHeight / 2;

            fitScale = 1f;
            float fixX = mapViewWidth / mapWidth;
            float fixY = mapViewHeight / mapHeight;

            if (fixX > 1f && fixY > 1f) {
                widthFitted = (fixX >= fixY);
                fitScale = Math.min(fixX, fixY);
            } else if (fixX > 1f && fixY <= 1f) {
                //宽度自适应
                widthFitted = true;
                fitScale = fixY;
            } else if (fixX <= 1f && fixY > 1f) {
                //高度自适应
                widthFitted = false;
                fitScale = fixX;
            } else if (fixX <= 1 && fixY <= 1f) {
                widthFitted = fixX >= fixY;
                fitScale = Math.min(fixX, fixY);
            }

            float finalScale = fitScale * this.absScale;
            this.scaledMapWidth = (int) (mapWidth * finalScale);
            this.scaledMapHeight = (int) (mapHeight * finalScale);

            //计算缩放后，新的地图的左上角坐标（源于InstallMapView）
            //以缩放后的中心为两侧进行扩展
            absMapX = mapCentX - this.scaledMapWidth / 2 + getX();
            absMapY = mapCentY - this.scaledMapHeight / 2 + getY();

            // The beacon base is the unzoomed map's top-left in this layout's own coordinates (no
            // getX/getY), and is refreshed only by a call with a scale of exactly 1.
            if (absScale == 1f) {
                beaconBaseX = mapCentX - this.scaledMapWidth / 2;
                beaconBaseY = mapCentY - this.scaledMapHeight / 2;
            }
        }


        return fitScale;
    }

    /**
     * 获取平移动画的数据
     * @param absScale InstallMapView 的缩放比例
     * @param absLayoutX InstallMapView 的平移数据
     * @param absLayoutY InstallMapView 的平移数据
     * @return 计算好的数据
     */
    MapAnimData getAnimData(float absScale, float absLayoutX, float absLayoutY) {
        // Recalculates first so the snapshot matches the given zoom and offsets; the returned
        // object holds copies of the float values.
        calculateScale(absScale, absLayoutX, absLayoutY);

        MapAnimData data = new MapAnimData();
        data.absMapX = absMapX;
        data.absMapY = absMapY;
        data.absMapWidth = scaledMapWidth;
        data.absMapHeight = scaledMapHeight;
        return data;
    }

    /**
     * 根据触摸坐标（Touch的Event.getX()/Event.getY()），计算地图上的坐标
     * （原点在地图左下角）
     * @param centX touch点的X
     * @param centY touch点的Y
     * @param absScale 缩放的比例
     * @param absLayoutX 平移的数据
     * @param absLayoutY 平移的数据
     * @return 根据缩放比例算出的原坐标
     */
    MapPositionData calculatePosition(float centX,
                                      float centY,
                                      float absScale,
                                      float absLayoutX,
                                      float absLayoutY) {
        // centX and centY must be in the same frame as absMapX, which includes this layout's
        // getX/getY. Touches left of or above the map clamp to 0; touches right of or below it are
        // not clamped. Example: scaled map 1080x540 at (0, 690), fitScale 1.08, 20 px per metre,
        // touch (540, 960) gives X 540 / 1.08 / 20 = 25 and Y (540 - 270) / 1.08 / 20 = 12.5.
        this.centX = centX;
        this.centY = centY;

        calculateScale(absScale, absLayoutX, absLayoutY);

        float absX = Math.max(0, this.centX - absMapX);
        float absY = Math.max(0, this.centY - absMapY);
        float coordX = absX / (fitScale * absScale) / mapScale;
        float coordY = ((scaledMapHeight - absY) / (fitScale * absScale)) / mapScale;

        MapPositionData data = new MapPositionData();
        //保留小数点后三位，精确到毫米
        data.setmCoordinateX(Float.parseFloat(DECIMAL_FORMAT.format(coordX)));
        data.setmCoordinateY(Float.parseFloat(DECIMAL_FORMAT.format(coordY)));

        return data;
    }

    /**
     * 通过点在地图上的坐标，计算在画面上的坐标
     * 此时点不要使用平移动画<br>
     * 在{@link #onLayout(boolean, int, int, int, int)}中使用
     * @param beacon 点的View （BeaconView）
     */
    private void calculateBeaconPosition(BeaconView beacon) {

        // Requires position data from initView; once hasCalculateView is true the rectangle is not
        // recomputed, even if the coordinates change. Example, reversing calculatePosition: (25,
        // 12.5) at 20 px per metre, map height 500, fitScale 1.08, base (0, 690) gives X 500 *
        // 1.08 = 540 and Y (500 - 250) * 1.08 + 690 = 960; a 16x16 beacon then spans 532..548 by
        // 952..968.
        MapPositionData data = beacon.getmPosition();

        if (!data.hasCalculateView()) {
            float coordX = data.getmCoordinateX();
            float coordY = data.getmCoordinateY();
            coordX = coordX * mapScale;
            //需要将原点转换成View坐标系中的坐标点
            coordY = mapHeight - (coordY * mapScale);
            coordX *= fitScale;
            coordY *= fitScale;
            float absX = beaconBaseX + coordX ;
            float absY = beaconBaseY + coordY ;

            data.setmPosX(absX);
            data.setmPosY(absY);

            // The measured size comes from the measure pass using the beacon's LayoutParams, so
            // the rectangle is centred on the point.
            float absBeaconW = beacon.getMeasuredWidth();
            float absBeaconH = beacon.getMeasuredHeight();
            data.setmCurWidth(absBeaconW);
            data.setmCurHeight(absBeaconH);

            data.setmLeft(absX - absBeaconW/2);
            data.setmTop(absY - absBeaconH/2);

            data.setmRight(absBeaconW/2 + absX);
            data.setmBottom(absBeaconH/2 + absY);

            data.setHasCalculateView(true);
        }

    }

    /**
     * 替换地图上的某一个点的样式
     * @param viewId 点的View ID
     * @param bitmap 新的图片
     */
    public void replaceBeaconImageBitmap(int viewId, Bitmap bitmap) {
        // Linear scan that updates only the first beacon with that id; an unknown id changes
        // nothing.
        int size = beaconViews.size();
        for(int i = 0; i < size; ++i){
            BeaconView beaconView = beaconViews.valueAt(i);
            if(viewId == beaconView.getId()){
                beaconView.setImageBitmap(bitmap);
                break;
            }
        }
    }

    /**
     * 重置所有点样式
     * @param bitmap 新的图片
     */
    public void resetBeaconImageBitmap(Bitmap bitmap) {
        // Applies to every beacon registered in the SparseArray.
        int size = beaconViews.size();
        for(int i = 0; i < size; ++i){
            BeaconView beaconView = beaconViews.valueAt(i);
            beaconView.setImageBitmap(bitmap);
        }
    }

    interface OnLayoutCallback {
        void onLayoutFinished();
    }

}
