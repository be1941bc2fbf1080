/*
 * Shows a map that follows the device location, draws red-packet points for a marketing activity
 * and lets the user open an AR view to claim one. On creation the map is set up and the activity
 * id is fetched through the shared helper. Depending on that id, the helper's stored location list
 * is drawn directly, or a fresh list is downloaded, stored in the helper and drawn, and the
 * background task service is started if it is not running. Location fixes move the camera while
 * following is on, and the first fix is reported to the helper. The AR button chains a range
 * check, a user-status query and a red-packet check before it launches the AR screen.
 */
package com.wellevia.morethan.ui.activities.pay.tft.marketing_activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.wellevia.morethan.R;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.pay.marketing.MTActivityLocationList;
import com.wellevia.morethan.networks.model.pay.marketing.MTCheckActivityRedPacket;
import com.wellevia.morethan.networks.model.pay.marketing.MTUserActivityStatus;
import com.wellevia.morethan.pay.helper.TFTMarketingActivityHelper;
import com.wellevia.morethan.pay.listeners.GetMarketingActivityListener;
import com.wellevia.morethan.services.WelleviaTaskService;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.activities.WebviewDiscoveryActivity;
import com.wellevia.morethan.utils.AppVerUtil;
import com.wellevia.morethan.utils.WelleviaUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Acts as its own click, map-touch and location-change listener; the map and location listeners
 * are registered in initMapSettings.
 */
public class TFTMarketingRedPacketsMapActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapTouchListener, AMap.OnMyLocationChangeListener {

    private final static int strokeColor = Color.argb(180, 3, 145, 255);// 阴影部分的线颜色
    private final static int fillColor = Color.argb(10, 0, 0, 180);// 圆形扫描区域

    private MapView mapView;
    private AMap aMap;
    private ImageView locationImage;
    private Button arButton;

    /**
     * Latest accepted fix; it stays null until the first location with a nonzero latitude arrives,
     * so the locate button does nothing before then.
     */
    private LatLng currentLatLng;
    private TFTMarketingActivityHelper marketingHelper;
    /**
     * Becomes true on the first accepted fix, so the helper can be notified at most once per
     * activity instance.
     */
    private boolean locationReported;
    /**
     * True while the camera should track each new fix; any map touch clears it and the locate
     * button sets it again.
     */
    private boolean followLocation = true;

    @Override
    @TargetApi(21)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = (MapView) findViewById(R.id.map);
        // Forwards the saved state to the map view; onResume, onPause, onDestroy and
        // onSaveInstanceState forward their calls the same way.
        mapView.onCreate(savedInstanceState);
        // The null check keeps map setup to a single run for this instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            initMapSettings();
        }
        marketingHelper = TFTMarketingActivityHelper.get(this);
        // Starts the chain that decides which red-packet points get drawn.
        loadActivityId();
    }

    private void initMapSettings() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Turns on the location layer that produces the onMyLocationChange callbacks registered
        // below.
        aMap.setMyLocationEnabled(true);
        aMap.setOnMapTouchListener(this);
        aMap.setOnMyLocationChangeListener(this);
        initLocationStyle();
    }

    private void initLocationStyle() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.interval(5000);//表定位间隔，单位为毫秒
        myLocationStyle.strokeColor(strokeColor);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(fillColor);// 设置圆形的填充颜色
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));// 设置小蓝点的图标
        myLocationStyle.myLocationType(5);
        aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);// 启动显示定位蓝点
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_tftmarketing_red_packets_map;
    }

    @Override
    protected void initData() {

    }

    /**
     * Branches on the id that the helper delivers. Only a positive id triggers a download of that
     * activity's locations; the zero case redraws whatever list the helper already holds.
     */
    private void loadActivityId() {
        TFTMarketingActivityHelper.get(this).getActivityId(new GetMarketingActivityListener() {
            @Override
            public void onGetMarketingActivity(int activity_id) {
                if (activity_id == -1) {//请求活动id失败
                    Toast.makeText(getApplicationContext(), getString(R.string.请检查手机网络等原因之后重试), Toast.LENGTH_SHORT).show();
                } else if (activity_id == 0) {//没有参加新的营销活动
                    drawRedPacketMarkers();
                } else {//有新的活动参加
                    // On a network error the list the helper already holds is drawn instead, so
                    // points loaded earlier still appear.
                    NetworkManager.getInstance().doQueryActivityLocationList(marketingHelper.getActivityId(), new CommonCallback<MTActivityLocationList>() {
                        @Override
                        public void onResponse(MTActivityLocationList r) {
                            handleLocationList(r);
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            drawRedPacketMarkers();
                        }

                        public void handleLocationList(MTActivityLocationList response) {
                            // Only a zero result with a non-empty list changes anything; otherwise
                            // no points are drawn and no service is started.
                            if (response.getResult() == 0) {
                                List<MTActivityLocationList.Data.LocationData> dataList = response.getData().getLocation_list();
                                if (dataList != null && !dataList.isEmpty()) {
                                    // The list is stored in the helper first because
                                    // drawRedPacketMarkers reads it from there, not from the
                                    // response.
                                    marketingHelper.setLocationList(dataList);
                                    // Checking first avoids starting and binding the task service
                                    // again while an instance is already running.
                                    boolean isServiceRunning = WelleviaUtil.isServiceRunning(WelleviaTaskService.class);
                                    if (!isServiceRunning) {
                                        marketingHelper.startWelleviaTaskService(TFTMarketingRedPacketsMapActivity.this);
                                        marketingHelper.bindService();
                                    }
                                    drawRedPacketMarkers();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.活动));

        TextView include_toolbar_right = (TextView) findViewById(R.id.include_toolbar_right);
        include_toolbar_right.setOnClickListener(this);

        locationImage = (ImageView) findViewById(R.id.img_location);
        locationImage.setOnClickListener(this);

        arButton = (Button) findViewById(R.id.btn_ar);
        arButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.img_location) {
            // Turns following back on so later fixes keep the camera centred; the move itself is
            // skipped while no fix has arrived yet.
            followLocation = true;
            moveCamera(currentLatLng);
        } else if (viewId == R.id.include_toolbar_right) {
            Intent activeIntent = new Intent(TFTMarketingRedPacketsMapActivity.this, WebviewDiscoveryActivity.class);
            // The detail page address is the base webview URL plus a fixed relative path with a
            // fixed v query value.
            String url = AppVerUtil.getBaseWebviewURL() + String.format("find/activeDetails.html?v=%1$s", "435487658734");
            activeIntent.putExtra("url", url);
            startActivity(activeIntent);
        } else if (viewId == R.id.btn_ar) {
            // The AR flow needs the user inside either a beacon range or a GPS red-packet range,
            // as the helper reports it; otherwise it stops with a toast before any request is
            // made.
            if (!(marketingHelper.isOnBeaconPacketRange() || marketingHelper.isOnGpsRedPacketRange())) {
                Toast.makeText(getApplicationContext(), getString(R.string.对不起_您的红包不在服务区), Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog stays up across both requests when the status is 1200, and every other
            // outcome of this callback dismisses it.
            showProgressDialog(getString(R.string.请稍候), false, false);
            NetworkManager.getInstance().doQueryUserActivityStatus(marketingHelper.getActivityId(), new CommonCallback<MTUserActivityStatus>() {
                @Override
                public void onResponse(MTUserActivityStatus r) {
                    handleUserActivityStatus(r);
                }

                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.请检查手机网络等原因之后重试), Toast.LENGTH_SHORT).show();
                }

                public void handleUserActivityStatus(MTUserActivityStatus response) {
                    if (response.getResult() == 0) {
                        int status = response.getData().getStatus();
                        // Status 1200 goes on to the red-packet check; 1201 and 1202 show the same
                        // chances-used-up message; 1203 shows the come-back-tomorrow message; any
                        // other status shows the network retry message.
                        switch (status) {
                            case 1200:
                                checkRedPacket();
                                break;
                            case 1201:
                                dismissProgressDialog();
                                Toast.makeText(getApplicationContext(), getString(R.string.中奖机会已用完_给别人留点机会吧), Toast.LENGTH_SHORT).show();
                                break;
                            case 1202:
                                dismissProgressDialog();
                                Toast.makeText(getApplicationContext(), getString(R.string.中奖机会已用完_给别人留点机会吧), Toast.LENGTH_SHORT).show();
                                break;
                            case 1203:
                                dismissProgressDialog();
                                Toast.makeText(getApplicationContext(), getString(R.string.不要太贪心哦_明天再来), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                dismissProgressDialog();
                                Toast.makeText(getApplicationContext(), getString(R.string.请检查手机网络等原因之后重试), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), getString(R.string.请检查手机网络等原因之后重试), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Asks the server whether a red packet exists at the location id held by the helper, and opens
     * the AR screen only when one does.
     */
    private void checkRedPacket() {
        NetworkManager.getInstance().doCheckActivityRedPacket(marketingHelper.getLocationId(), new CommonCallback<MTCheckActivityRedPacket>() {
            @Override
            public void onResponse(MTCheckActivityRedPacket r) {
                handleRedPacketCheck(r);
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), getString(R.string.请检查手机网络等原因之后重试), Toast.LENGTH_SHORT).show();
            }

            public void handleRedPacketCheck(MTCheckActivityRedPacket response) {
                // Dismissed first so that every response closes the dialog; a nonzero result then
                // ends with no toast.
                dismissProgressDialog();
                if (response.getResult() == 0) {
                    int exist_red_packet = response.getData().getExist_red_packet();
                    // Only a value of exactly 1 launches the AR screen, which gets the flag and
                    // the same location id that was checked.
                    if (exist_red_packet == 1) {
                        Intent arIntent = new Intent(TFTMarketingRedPacketsMapActivity.this, TFTMarketingARActivity.class);
                        arIntent.putExtra("exist_red_packet", exist_red_packet);
                        arIntent.putExtra("location_id", marketingHelper.getLocationId());
                        startActivity(arIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.红包常有换个地方继续), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogTool.LogE_DEBUG(TAG, "onResume");
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogTool.LogE_DEBUG(TAG, "onPause");
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogTool.LogE_DEBUG(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogTool.LogE_DEBUG(TAG, "onDestroy");
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Animates to the given point at zoom level 17; a null point, as before the first fix, is
     * ignored.
     */
    private void moveCamera(LatLng latlng) {
        if (latlng != null) {
            CameraPosition pos = CameraPosition.builder().target(latlng).zoom(17).build();
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
        }
    }

    /**
     * Builds one multi-point overlay from the helper's stored list and does nothing when that list
     * is null or empty. Each call adds another overlay and leaves earlier ones on the map.
     */
    private void drawRedPacketMarkers() {
        List<MTActivityLocationList.Data.LocationData> dataList = marketingHelper.getLocationList();
        if (dataList != null && !dataList.isEmpty()) {
            List<LatLng> list = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                MTActivityLocationList.Data.LocationData data = dataList.get(i);
                // Only entries of location type 0 get a map point; for entries of types 0, 1, 0,
                // two points are collected and two items are placed.
                if (data.getLocation_type() == 0) {
                    list.add(new LatLng(data.getLatitude(), data.getLongitude()));
                }
            }
            MultiPointOverlayOptions overlayOptions = new MultiPointOverlayOptions();
            // Every point uses the same red-packet bitmap, which is decoded from resources on each
            // call.
            overlayOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_map_red_packet)));
            //锚点设在图标中心
            overlayOptions.anchor(0.5f, 0.5f);
            MultiPointOverlay multiPointOverlay = aMap.addMultiPointOverlay(overlayOptions);
            List<MultiPointItem> listItem = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                MultiPointItem multiPointItem = new MultiPointItem(list.get(i));
                listItem.add(multiPointItem);
            }
            multiPointOverlay.setItems(listItem);
        }
    }

    /**
     * Any touch event clears the flag, not only drags; the locate button turns following back on.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        //拖动地图的时候停止自动跟随地图
        followLocation = false;
    }

    @Override
    public void onMyLocationChange(Location location) {
        // A null location or a latitude of exactly 0 is treated as no fix and changes nothing.
        if ((location != null) && (location.getLatitude() != 0)) {
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (followLocation) {
                moveCamera(currentLatLng);
            }
            // The helper gets position and speed only on the first accepted fix, and only if it
            // does not already report the user inside a GPS red-packet range.
            if (!marketingHelper.isOnGpsRedPacketRange() && !locationReported) {
                LogTool.LogD(TAG, "onLocationChanged--->" + location);
                marketingHelper.setCurLatlongAndNotifyUser(this, currentLatLng, location.getSpeed());
            }
            // Set outside the if, so when the first fix is skipped because the user is already in
            // range, no later fix sends a notification either.
            locationReported = true;
        }
    }
}
