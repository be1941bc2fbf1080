/*
 * Decides whether the user is at one of the current marketing activity's red-packet locations and
 * alerts them, as a process-wide singleton. queryCurrentActivityList chains three network calls:
 * the current activity, the user's status in it, and its location list, which it stores in
 * locationList. GPS updates reach calCurrentPositionisRedPacketPoint through
 * setCurLatlongAndNotifyUser and are checked against type-0 locations. Beacon region entries,
 * reported to the nested BeaconServiceConnection after startScanDevice registers type-1 regions,
 * are checked against type-1 locations. Both paths end in notifyUserRedPacket(context, type,
 * data), which pushes to a connected band or posts a system notification, throttled by shared
 * last-push state. Messages to the bound beacon service, including the adaptive scan interval, are
 * sent only once onBindServiceSuccess has stored serviceBinder.
 */
package com.wellevia.morethan.pay.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.pay.marketing.MTActivityLocationList;
import com.wellevia.morethan.networks.model.pay.marketing.MTCurrentActivityList;
import com.wellevia.morethan.networks.model.pay.marketing.MTUserActivityStatus;
import com.wellevia.morethan.pay.listeners.GetMarketingActivityListener;
import com.wellevia.morethan.pay.listeners.QueryCurrentActivityStatusListener;
import com.wellevia.morethan.receivers.NotificationClickReceiver;
import com.wellevia.morethan.services.WelleviaTaskService;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.pay.tft.marketing_activity.TFTMarketingARActivity;
import com.wellevia.morethan.ui.activities.pay.tft.marketing_activity.TFTMarketingRedPacketsMapActivity;
import com.wellevia.morethan.utils.ActivityCollector;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.caltevan.bsbandlib.listeners.BSPushActivityNotificationListener;
import com.caltevan.bsbandlib.sdk.BSActivityNotification;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.radiusnetworks.ibeacon.IBeacon;
import com.radiusnetworks.ibeacon.IBeaconConsumer;
import com.radiusnetworks.ibeacon.IBeaconManager;
import com.radiusnetworks.ibeacon.MonitorNotifier;
import com.radiusnetworks.ibeacon.RangeNotifier;
import com.radiusnetworks.ibeacon.Region;
import com.radiusnetworks.ibeacon.service.StartRMData;
import com.radiusnetworks.models.BeaconInfo;

import java.util.Collection;
import java.util.List;

import okhttp3.Request;

public class TFTMarketingActivityHelper {

    /**
     * Keeps only the application context, so the singleton never holds an Activity; the beacon
     * consumer and manager are created once here and reused by every bind, unbind and scan call.
     */
    private TFTMarketingActivityHelper(Context context){
        appContext = context.getApplicationContext();
        beaconConsumer = new BeaconServiceConnection();
        beaconManager = IBeaconManager.getInstanceForApplication(appContext);
    }

    /**
     * Volatile so the instance published inside the synchronized block is seen fully built by
     * threads that read it without locking.
     */
    public static volatile TFTMarketingActivityHelper helper;

    /**
     * Double-checked locking: only the context passed on the very first call is used, and later
     * callers' contexts are ignored.
     */
    public static TFTMarketingActivityHelper get(Context mContext) {
        if (helper == null) {
            synchronized (TFTMarketingActivityHelper.class) {
                if (helper == null) {
                    helper = new TFTMarketingActivityHelper(mContext);
                }
            }
        }
        return helper;
    }

    private final String logTag = "TFTMarketingActivityHelper";
    /**
     * Cleared by startWelleviaTaskService only when it actually starts the service; nothing in
     * this class sets it back to true.
     */
    public static boolean isFirstStartService = true;
    /** 用于保存市场活动Id和位置信息*/
    private int activityId;
    private int locationId;
    private String activityUrl;
    /**
     * Written by BeaconServiceConnection's bindService and unbindService, so bindService and
     * unBindService here skip a second bind or an unbind without a bind.
     */
    public boolean mIsBound = false;
    private int gpsMinDistance ;
    private int beaconMinDistance;
    /**
     * Recomputed on every position calculation: reset to false, then set if any nearest-so-far GPS
     * location is within its range.
     */
    private boolean onGpsRedPacketRange = false;
    /**
     * Set on beacon region entry and cleared on exit by the monitor notifier, independently of the
     * GPS flag.
     */
    private boolean onBeaconRedPacketRange = false;
    private int gpsRedPacketDistance;
    public boolean isOnGpsRedPacketRange(){
        return onGpsRedPacketRange;
    }
    public boolean isOnBeaconPacketRange(){
        return onBeaconRedPacketRange;
    }

    /**
     * Counts consecutive position updates slower than 0.5, and drives the switch to the longest
     * scan interval.
     */
    private int lowSpeedCount = 0;
    /**
     * Last interval sent to the beacon service; it stays unchanged between slow updates until the
     * low-speed count passes 5.
     */
    private int scanIntervalSeconds = 30;

    /**
     * Starts the task service only when it is not already running, so repeated calls do not
     * restart it.
     */
    public void startWelleviaTaskService(Context context) {
        boolean isServiceRunning = WelleviaUtil.isServiceRunning(WelleviaTaskService.class);
        LogTool.LogSaveNoLog(logTag, "isServiceRunning--->"+isServiceRunning);
        if (!isServiceRunning){
            isFirstStartService = false;
            Intent activityServiceIntent = new Intent(context, WelleviaTaskService.class);
            context.startService(activityServiceIntent);
        }
    }

    /**
     * Binding completes asynchronously: mIsBound turns true only when the consumer's bindService
     * succeeds, so a second call before then can still bind again.
     */
    public void bindService(){
        if (beaconManager != null && beaconConsumer != null && !mIsBound){
            beaconManager.bind(beaconConsumer);
        }
    }

    public void unBindService(){
        if (beaconManager != null && beaconConsumer != null && mIsBound){
            beaconManager.unBind(beaconConsumer);
        }
    }

    /**
     * Sends message code 13 to the beacon service only while it is running and a binder has been
     * received; otherwise nothing is sent. A RemoteException is only printed.
     */
    public void stopService() {
        boolean isServiceRunning = WelleviaUtil.isServiceRunning(WelleviaTaskService.class);
        LogTool.LogSaveNoLog(logTag, "isServiceRunning--->"+isServiceRunning);
        if(isServiceRunning && serviceBinder != null){
            Messenger serviceMessenger = new Messenger(serviceBinder);
            Message msg = new Message();
            msg.what = 13;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set in onBindServiceSuccess; while null, both the scan-interval message and the code-13
     * message are skipped.
     */
    private IBinder serviceBinder;
    private LatLng currentLatLng;
    /**
     * Guards calCurrentPositionisRedPacketPoint against a second run while one is in progress, and
     * is cleared on every exit path.
     */
    private boolean isCalculatingPosition;
    /**
     * Milliseconds of the last band or system push; 0 means never pushed, which bypasses the
     * 30-minute throttle.
     */
    private long lastPushTime;
    /**
     * Last GPS location notified, so the same location id is not notified twice in a row; another
     * GPS location must be notified before it can repeat.
     */
    private MTActivityLocationList.Data.LocationData lastGpsRedPacketData;
    /**
     * Beacon counterpart of lastGpsRedPacketData, updated only when a type-1 notification is
     * actually pushed.
     */
    private MTActivityLocationList.Data.LocationData lastBeaconRedPacketData;
    /**
     * Starts at -1 so the first push of either kind passes the channel-change test in the
     * throttle.
     */
    private int tempPushType = -1; // 1-手环，0-手机
    private Context appContext;
    private List<MTActivityLocationList.Data.LocationData> locationList;

    /**
     * Replaces the whole list. The GPS distance loop, beacon region matching and both scan threads
     * all read this field.
     */
    public void setLocationList(List<MTActivityLocationList.Data.LocationData> locationDataList){
        this.locationList = locationDataList;
    }

    public List<MTActivityLocationList.Data.LocationData> getLocationList(){
        return this.locationList;
    }

    /**
     * Resolves only the activity id and does not query user status or locations. The listener gets
     * -1 on a network error, 0 when there is no activity, it has expired or its id is not 1001,
     * and otherwise 1001. A response whose result is not 0 produces no listener call.
     */
    public void getActivityId(final GetMarketingActivityListener listener) {

        //查询市场活动列表，取到当前的市场活动id
        NetworkManager.getInstance().doQueryCurrentActivityList(new CommonCallback<MTCurrentActivityList>() {
            @Override
            public void onResponse(MTCurrentActivityList o) {
                handleCurrentActivityList(o);
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                listener.onGetMarketingActivity(-1);
            }

            public void handleCurrentActivityList(MTCurrentActivityList response) {
                if (response.getResult() == 0) {
                    List<MTCurrentActivityList.Data.ActivityData> dataList =
                            response.getData().getActivity_list();
                    if (dataList != null && !dataList.isEmpty()) {
                        // Only the first listed activity is considered; any others are ignored.
                        MTCurrentActivityList.Data.ActivityData data = dataList.get(0);

                        //判断活动时效，如果过期则当前没有市场活动，否则继续下一步
                        if (data.getEnd_time() <= System.currentTimeMillis() / 1000) {
                            activityId = 0;
                        } else {
                            //只保留id为1001的活动，其余活动id置0
                            activityId = data.getActivity_id();
                            if (activityId != 1001) {
                                activityId = 0;
                            }

                        }
                        listener.onGetMarketingActivity(activityId);
                    } else {

                        //当前没有市场活动
                        activityId = 0;
                        listener.onGetMarketingActivity(activityId);
                    }
                }
            }
        });
    }

    public int getActivityId(){
        return activityId;
    }

    public void setmActivityId(int mActivityId) {
        this.activityId = mActivityId;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getActivityUrl(){
        return activityUrl;
    }

    /**
     * Drives the full setup chain, so one call can reach the listener twice: first 0 when the user
     * status is 1200, then 1 once a non-empty location list is stored. Every failure reports -1,
     * except a non-zero result code at any stage or a failed location load, which report nothing.
     */
    public void queryCurrentActivityList(final QueryCurrentActivityStatusListener listener) {

        //查询市场活动列表，取到当前的市场活动id
        NetworkManager.getInstance().doQueryCurrentActivityList(new CommonCallback<MTCurrentActivityList>() {
            @Override
            public void onResponse(MTCurrentActivityList o) {
                handleCurrentActivityList(o);
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                listener.onQueryCurrentActivtyStatus(-1);
            }

            public void handleCurrentActivityList(MTCurrentActivityList response) {
                if (response.getResult() == 0) {
                    List<MTCurrentActivityList.Data.ActivityData> dataList =
                            response.getData().getActivity_list();
                    if (dataList != null && !dataList.isEmpty()) {
                        MTCurrentActivityList.Data.ActivityData data = dataList.get(0);

                        //只处理id为1001的活动，其余活动id置0
                        activityId = data.getActivity_id();
                        if (activityId != 1001) {
                            activityId = 0;
                            listener.onQueryCurrentActivtyStatus(-1);
                        }else{
                            activityUrl = data.getActivity_url();
                            //判断活动时效，如果过期则当前没有市场活动，否则继续下一步
                            if (data.getEnd_time() <= System.currentTimeMillis() / 1000) {
                                listener.onQueryCurrentActivtyStatus(-1);
                            } else {
                                NetworkManager.getInstance().doQueryUserActivityStatus(
                                        activityId, new CommonCallback<MTUserActivityStatus>() {
                                            @Override
                                            public void onResponse(MTUserActivityStatus o) {
                                                handleUserActivityStatus(o);
                                            }

                                            @Override
                                            public void onError(Request request, Exception e) {
                                                super.onError(request, e);
                                                listener.onQueryCurrentActivtyStatus(-1);
                                            }

                                            public void handleUserActivityStatus(MTUserActivityStatus response) {
                                                if (response.getResult() == 0) {
                                                    // Only status 1200 continues the chain; any other
                                                    // status reports -1.
                                                    if (response.getData().getStatus() == 1200) {
                                                        listener.onQueryCurrentActivtyStatus(0);
                                                        // Runs after 0 has been reported, so the listener
                                                        // sees 0 before the possible 1 from
                                                        // loadLocationList.
                                                        loadLocationList(activityId, listener);
                                                    } else {
                                                        listener.onQueryCurrentActivtyStatus(-1);
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    } else {

                        //当前没有市场活动
                        activityId = 0;
                        listener.onQueryCurrentActivtyStatus(-1);
                    }
                }
            }
        });
    }

    /**
     * On success with a non-empty list, stores it and reports 1. An empty list, a non-zero result
     * or a network error keeps the previous list and reports nothing.
     */
    private void loadLocationList(int activity_id, QueryCurrentActivityStatusListener listener) {
        NetworkManager.getInstance().doQueryActivityLocationList(activity_id, new CommonCallback<MTActivityLocationList>() {
            @Override
            public void onResponse(MTActivityLocationList o) {
                handleActivityLocationList(o);
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
            }

            public void handleActivityLocationList(MTActivityLocationList response) {

                if (response.getResult() == 0)
                {
                    List<MTActivityLocationList.Data.LocationData> dataList =
                            response.getData().getLocation_list();
                    if (dataList != null && !dataList.isEmpty()) {
                        setLocationList(dataList);
                        listener.onQueryCurrentActivtyStatus(1);
                    }
                }
            }
        });
    }

    /**
     * Stores the position, then runs the red-packet check synchronously on the caller's thread.
     */
    public void setCurLatlongAndNotifyUser(Context context, LatLng curLatlong, float speed){
        currentLatLng = curLatlong;
        calCurrentPositionisRedPacketPoint(context, currentLatLng, speed);
    }


    private int gpsRange;
    private int beaconRange;
    /**
     * For one position update, finds the nearest beacon and the nearest GPS location, notifies for
     * GPS locations found in range, and adapts the beacon scan interval to how soon the nearest
     * GPS range could be reached.
     */
    public void calCurrentPositionisRedPacketPoint(Context context, LatLng mCurrentPoint, float speed) {
        if (!isCalculatingPosition) {
            isCalculatingPosition = true;

            //未登录时停止服务，不执行以下操作
            if (TextUtils.isEmpty(BandDataManager.getManager().getmCacheHandler().getUserCache().token)){

                isCalculatingPosition = false;
                stopService();
                return;
            }

            // Iterates over the list as it stood at entry, even if setLocationList swaps the field
            // meanwhile.
            final List<MTActivityLocationList.Data.LocationData> dataList = locationList;
            if (locationList == null || locationList.isEmpty()) {
                isCalculatingPosition = false;
                return;
            }

            // 0 serves as "none found yet" for both minimums and for gpsRedPacketDistance, so the
            // first location of each type always becomes the minimum.
            beaconMinDistance = 0;
            gpsMinDistance = 0;
            beaconRange = 0;
            gpsRange = 0;

            onGpsRedPacketRange = false;
            gpsRedPacketDistance = 0;

            for (int i = 0; i < dataList.size(); i++) {
                MTActivityLocationList.Data.LocationData data = dataList.get(i);
                LatLng pointLatLng = new LatLng(data.getLatitude(), data.getLongitude());
                int range = data.getRange();
                // Straight-line distance in metres from the AMap utility, truncated to an int
                // before comparing with the location's range.
                int distance = (int) AMapUtils.calculateLineDistance(mCurrentPoint, pointLatLng);
                // Beacon-type locations only update the beacon minimum here; their notifications
                // come from region entry instead.
                if (data.getLocation_type() == 1){
                    if(distance < beaconMinDistance || beaconMinDistance == 0){
                        beaconMinDistance = distance;
                        beaconRange = range;
                    }
                }else if (data.getLocation_type() == 0){
                    // Only a GPS location that is nearer than every earlier one is tested against
                    // its range. With in-range points at 50 m then 30 m, both are notified in list
                    // order. In the reverse order only the 30 m point is notified, because 50 is
                    // not below 30.
                    if(distance < gpsMinDistance || gpsMinDistance == 0){
                        gpsMinDistance = distance;
                        gpsRange = range;
                        if (distance <= range){
                            onGpsRedPacketRange = true;
                            // Keeps locationId on the nearest in-range GPS point seen so far, the
                            // one later pages read through getLocationId.
                            if (distance < gpsRedPacketDistance || gpsRedPacketDistance == 0){
                                locationId = data.getLocation_id();
                                LogTool.LogSaveNoLog(logTag, "GPS---> mLocationId = "+locationId+",distance ="+distance);
                            }
                            // notifyUserRedPacket applies its own duplicate and throttle checks,
                            // so calling it for every new in-range minimum does not mean every
                            // call pushes.
                            notifyUserRedPacket(context ,0, data);
                            gpsRedPacketDistance = distance;
                        }
                    }
                }
            }
            // Only the GPS minimum and its range drive the interval; the beacon values are only
            // logged. With no GPS locations both stay 0, which leads to the 30-second interval.
            int minDistance = gpsMinDistance;
            int mRange = gpsRange;
            LogTool.LogSaveNoLog(logTag, "minBeaconDistance = "+beaconMinDistance+",minGPSDistance = "+gpsMinDistance+",minDistance ="+minDistance+",mGPSRange ="+gpsRange
            +",mBeaconRange ="+beaconRange+",mRange ="+mRange+",speed ="+speed+",mLowSpeedCount ="+lowSpeedCount);

            if (serviceBinder != null){
                // Below 0.5, the interval stays as it was until the sixth consecutive slow update,
                // which switches it to 180 and restarts the count.
                if (speed < 0.5f){
                    lowSpeedCount ++;
                    if (lowSpeedCount > 5){
                        scanIntervalSeconds = 180;
                        lowSpeedCount = 0;
                    }
                }else {
                    lowSpeedCount = 0;
                    if (minDistance > mRange)
                    {
                        // Estimated seconds to reach the edge of the nearest range. Nearest 500 m
                        // with range 100 at speed 2 gives 200, so 180. A 150 m gap at speed 2
                        // gives 75, so 60. Inside the range, the interval is 30.
                        int time = (int) ((minDistance-mRange)/speed);
                        if (time >= 180){
                            scanIntervalSeconds = 180;
                        }else if (time >= 120 && time < 180){
                            scanIntervalSeconds = 120;
                        }else if (time >= 90 && time < 120){
                            scanIntervalSeconds = 90;
                        }else if (time >= 60 && time < 90){
                            scanIntervalSeconds = 60;
                        }else {
                            scanIntervalSeconds = 30;
                        }
                    }else {
                        scanIntervalSeconds = 30;
                    }

                }
                // Sends message code 12 carrying the chosen interval, even when it has not changed
                // since the last update.
                Messenger serviceMessenger = new Messenger(serviceBinder);
                Message msg = new Message();
                msg.what = 12;
                msg.obj = new StartRMData(scanIntervalSeconds);
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when the binder branch above returns normally, which clears the guard
            // for the next position update.
            isCalculatingPosition = false;
        }
    }

    /**
     * Shared alert path for GPS (type 0) and beacon (type 1) locations. It returns early while the
     * red-packet map or AR screen is on top, or when this location was the last one notified for
     * its type. Otherwise it re-queries the user status and continues only for result 0 and status
     * 1200.
     */
    public void notifyUserRedPacket(final Context context, final int type, final MTActivityLocationList.Data.LocationData currentData) {
        LogTool.LogE_DEBUG(logTag, "top_activity--->"+ActivityCollector.getTopActivity());
       if (ActivityCollector.getTopActivity() instanceof TFTMarketingRedPacketsMapActivity
               || ActivityCollector.getTopActivity() instanceof TFTMarketingARActivity) return;

      if (type == 0){
          if ((lastGpsRedPacketData != null && lastGpsRedPacketData.getLocation_id() == currentData.getLocation_id())){
              return;
          }
      }else if (type == 1){
          if ((lastBeaconRedPacketData != null && lastBeaconRedPacketData.getLocation_id() == currentData.getLocation_id())){
              return;
          }
      }
        NetworkManager.getInstance().doQueryUserActivityStatus(
                activityId, new CommonCallback<MTUserActivityStatus>() {
                    @Override
                    public void onResponse(MTUserActivityStatus o) {
                        handleUserActivityStatus(o);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        super.onError(request, e);
                    }

                    public void handleUserActivityStatus(MTUserActivityStatus response) {
                        if (response.getResult() == 0) {
                            if (response.getData().getStatus() == 1200) {
                                // A connected band gets the push. Without one, a system
                                // notification is posted, but only while the app is in the
                                // background.
                                if (BandDataManager.getManager().getmCacheHandler().getDeviceCache().
                                        isConnected(0)){
                                    // A push passes if none was made yet, if 30 minutes (1,800,000
                                    // ms) have passed, or if the last push went to the phone. A
                                    // phone notification at T therefore still allows a band push
                                    // at T plus one minute.
                                    if ((lastPushTime == 0 || (System.currentTimeMillis() - lastPushTime) >= (1000*60*30) || tempPushType != 1)){
                                        BSBandSDKManager.getSDKManager().pushActivityNotification(new BSActivityNotification((byte)1), new BSPushActivityNotificationListener() {
                                            @Override
                                            public void onPushActivityNotification(EnumCmdStatus enumCmdStatus) {
                                                LogTool.LogSaveNoLog(logTag, "手环红包通知--->"+enumCmdStatus.name()+",type = "+type+",locationid = "+currentData.getLocation_id()+",mTempPushType = "+tempPushType);
                                                // Throttle and duplicate state are updated in the
                                                // SDK callback whatever enumCmdStatus reports, so a
                                                // failed band push also counts as sent.
                                                tempPushType = 1;
                                                lastPushTime = System.currentTimeMillis();
                                                if (type == 0){
                                                    lastGpsRedPacketData = currentData;
                                                }else if (type == 1){
                                                    lastBeaconRedPacketData = currentData;
                                                }
                                            }
                                        });
                                    }
                                }else {
                                    // In the foreground with no band, nothing is shown and the
                                    // last-notified location is not updated, so the same location
                                    // can trigger again on a later update.
                                    if (WelleviaUtil.isBackground()){  //判断程序是否在后台运行
                                        // Same throttle as the band branch, but a channel change
                                        // here means the last push went to the band.
                                        if ((lastPushTime == 0 || (System.currentTimeMillis() - lastPushTime) >= (1000*60*30) || tempPushType != 0)){
                                            notifyUserRedPacket(context);
                                            LogTool.LogSaveNoLog(logTag, "通知栏红包通知--->"+",type = "+type+",locationid = "+currentData.getLocation_id()+",mTempPushType = "+tempPushType);
                                            tempPushType = 0;
                                            lastPushTime = System.currentTimeMillis();
                                            if (type == 0){
                                                lastGpsRedPacketData = currentData;
                                            }else if (type == 1){
                                                lastBeaconRedPacketData = currentData;
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                });

    }

    /**
     * Posts a high-priority notification with sound under fixed id 1, so each new alert replaces
     * the previous one instead of stacking up.
     */
    public void notifyUserRedPacket(Context mContext) {
        PendingIntent pi = createClickPendingIntent(mContext);

        Notification.Builder myBuilder = new Notification.Builder(mContext);
        myBuilder.setContentTitle(mContext.getString(R.string.app_name_Morethan))
                .setContentText(mContext.getString(R.string.走进红包区域_百万红包就在眼前_即刻参与))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pi);
        // Lock-screen visibility exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21){
            myBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
        }
        redPacketNotification = myBuilder.build();
        notificationManager = (NotificationManager) mContext.getSystemService(Context
                .NOTIFICATION_SERVICE);
        notificationManager.notify(1, redPacketNotification);
    }
    private NotificationManager notificationManager;
    private Notification redPacketNotification;

    /**
     * Wraps a view intent inside a broadcast to NotificationClickReceiver under the extra
     * "realIntent". Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one
     * PendingIntent and refresh its extras.
     */
    private PendingIntent createClickPendingIntent(Context mContext) {

        Intent realIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://wap.promo.example"));
        realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent ClickIntent = new Intent(mContext, NotificationClickReceiver.class);
        ClickIntent.putExtra("realIntent", realIntent);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, ClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    private IBeaconManager beaconManager;
    private BeaconServiceConnection beaconConsumer;
    /**
     * Consumer handed to IBeaconManager. It routes binding through the application context and
     * records success in mIsBound, installs the range and monitor notifiers once connected, and
     * keeps the service binder for later messages.
     */
    class BeaconServiceConnection implements IBeaconConsumer {

        @Override
        public void onIBeaconServiceConnect() {
            // Ranging results are only logged, with major and minor in hex; red-packet alerts come
            // from the monitor notifier below.
            beaconManager.setRangeNotifier(new RangeNotifier() {
                @Override
                public void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region
                        region) {
                    Log.e("----->", "onRanged--->start--->UUID=" +

                            region.getProximityUuid() + "  Len=" + iBeacons.size());
                    for (IBeacon iBeacon : iBeacons) {
                        Log.e("----->", "onRanged--->Uuid=" + iBeacon.getProximityUuid()
                                + " major=" + Integer.toHexString(iBeacon.getMajor())
                                + " minor=" + Integer.toHexString(iBeacon.getMinor()));
                        BeaconInfo bi = new BeaconInfo(iBeacon.getMajor(), iBeacon.getMinor(), iBeacon.getRssi()
                                , iBeacon.getAccuracy());
                    }
                }

            });
            beaconManager.setMonitorNotifier(new MonitorNotifier() {

                @Override
                public void didEnterRegion(Region region) {
                    LogTool.LogSave(logTag, "didEnterRegion---> region="+region);
                    // The region is matched to a beacon location by major and minor only, not by
                    // UUID. The first match sets locationId and notifies, and the loop then stops.
                    if (locationList == null || locationList.isEmpty()){
                        return;
                    }
                    for (int i = 0; i < locationList.size(); i++) {
                        MTActivityLocationList.Data.LocationData data = locationList.get(i);
                        if (data.getLocation_type() == 1 &&
                                (region.getMajor().intValue() == data.getData().getMajor()
                                        && region.getMinor().intValue() == data.getData().getMinor())){
                            locationId = data.getLocation_id();
                            LogTool.LogSaveNoLog(logTag, "Beacon---> mLocationId = "+locationId);
                            notifyUserRedPacket(appContext, 1, data);
                            break;
                        }
                    }
                    // Set on every region entry, even when no location matched.
                    onBeaconRedPacketRange = true;
                }

                @Override
                public void didExitRegion(Region region) {
                    LogTool.LogSave(logTag, "didExitRegion---> region="+region);
                    onBeaconRedPacketRange = false;
                    // Leaving any one region stops monitoring of all regions; startScanDevice must
                    // run again to resume.
                    stopScanDevice();
                }

                @Override
                public void didDetermineStateForRegion(int state, Region region) {

                    LogTool.LogSave(logTag, "didDetermineStateForRegion---> state" + state + ",region--->" + region);
                }
            });
        }

        @Override
        public Context getApplicationContext() {
            return appContext.getApplicationContext();
        }

        @Override
        public void unbindService(ServiceConnection connection) {
            LogTool.LogE_DEBUG(logTag, "unbindService--->mIsBound="+mIsBound);
            appContext.unbindService(connection);
            mIsBound = false;
        }

        @Override
        public boolean bindService(Intent intent, ServiceConnection connection, int mode) {
            // mIsBound mirrors the platform bindService result, so a failed bind leaves
            // bindService here free to retry.
            mIsBound = appContext.bindService(intent, connection,  mode);
            return mIsBound;
        }

        @Override
        public void onReceiveBeaconMsg(Message msg) {

        }

        @Override
        public void onBindServiceSuccess(IBinder service) {
            LogTool.LogSave(logTag, "onBindServiceSuccess--->");
            serviceBinder = service;
            Messenger serviceMessenger = new Messenger(service);
            Message msg = new Message();
            msg.what = 11;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                LogTool.LogSave(logTag, "RemoteException--->"+e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Each field holds the last thread started; an alive thread makes a repeat call of the same
     * method return at once.
     */
    private Thread startScanThread;
    private Thread stopScanThread;
    private boolean isScanningBeacon = false;
    /**
     * isScanningBeacon is set before the thread runs, so a second call is refused even before
     * regions are registered. If the list is null or empty, the thread ends without registering
     * any region while the flag stays true.
     */
    public void startScanDevice() {
        if (startScanThread != null && startScanThread.isAlive()){
            return;
        }
        LogTool.LogSaveNoLog(logTag, "startScanDevice--->isScanBeacon="+isScanningBeacon);
        if (!isScanningBeacon){
            isScanningBeacon = true;
            startScanThread = new Thread(){
                @Override
                public void run() {
                    beaconManager.stopRangedRegion();
                    if (locationList == null || locationList.isEmpty()){
                        return;
                    }
                    for (int i = 0; i < locationList.size(); i++) {
                        MTActivityLocationList.Data.LocationData data = locationList.get(i);
                        if (data.getLocation_type() == 1) {
                            MTActivityLocationList.Data.LocationData.BeaconData beaconData =  data.getData();
                            // Regions are named by list index. stopScanDevice rebuilds the same
                            // name and identifiers from the same index, so it matches these
                            // regions only while the list is unchanged.
                            Region regionChengDu = new Region("ChengDu" + i,
                                    beaconData.getUuid(), beaconData.getMajor(),
                                    beaconData.getMinor());

                            try {
                                beaconManager.startMonitoringBeaconsInRegion(regionChengDu);

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            startScanThread.start();
        }
    }


    /**
     * Runs only after a start has set isScanningBeacon. It clears the flag at once and unregisters
     * each beacon-type region on a background thread, mirroring startScanDevice.
     */
    public void stopScanDevice() {
        if (stopScanThread != null && stopScanThread.isAlive()){
            return;
        }
        LogTool.LogSaveNoLog(logTag, "stopScanDevice--->isScanBeacon="+isScanningBeacon);
        if (isScanningBeacon){
            isScanningBeacon = false;
            stopScanThread = new Thread(){
                @Override
                public void run() {
                    beaconManager.stopRangedRegion();
                    if (locationList == null || locationList.isEmpty()){
                        return;
                    }
                    for (int i = 0; i < locationList.size(); i++) {
                        MTActivityLocationList.Data.LocationData data = locationList.get(i);
                        if (data.getLocation_type() == 1) {
                            MTActivityLocationList.Data.LocationData.BeaconData beaconData =  data.getData();
                            Region regionChengDu = new Region("ChengDu" + i,
                                    beaconData.getUuid(), beaconData.getMajor(),
                                    beaconData.getMinor());

                            try {
                                beaconManager.stopMonitoringBeaconsInRegion(regionChengDu);

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            stopScanThread.start();
        }
    }
}
