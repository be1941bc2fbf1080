/*
 * Drives the screen that pairs a wristband with the user's account and reports each step of that
 * pairing. If it is launched with the "action" extra equal to ACTION_REGISTER_SUCCESS, it shows a
 * prepare state; otherwise, when Bluetooth is on, it connects to the device picked in
 * ScanDeviceActivity and spins a progress image. Screen states are switched by posting messages to
 * statusHandler. Band status arrives through EventBus in onEventMainThread, and connectListener
 * supplies a random six-digit code for the user to confirm. After the band connects, checkFirmware
 * either opens DfuActivity or calls bindBraceletToAccount, which clears band data, registers the
 * binding with the server and, on success, returns BAND_BOUND_SUCCESS to the caller. The flags
 * isCancelled and isAwaitingConfirm are shared by the click handler, the listener and the event
 * handler, and they decide whether late events still change the screen.
 */
package com.wellevia.morethan.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.data.models.MTDeviceCache;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.listeners.ClearBandDataListener;
import com.wellevia.morethan.listeners.MTBandConnectListener;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.ResultCallback;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.StatusBarUtil;
import com.wellevia.morethan.utils.notification.NotificationBindUtil;
import com.caltevan.bsbandlib.listeners.BSClearActualSportDataListener;
import com.caltevan.bsbandlib.listeners.BSClearDataListener;
import com.caltevan.bsbandlib.listeners.BSDfuCheckListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BSDfuCheckResult;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.security.SecureRandom;

import okhttp3.Request;

/**
 *  绑定手环页面
 */

public class BindActivity extends BaseActivity {

    /**
     * The first code is compared with the "action" intent extra. The other two are handed back to
     * the calling screen through setResult.
     */
    public static final int ACTION_REGISTER_SUCCESS = 1003;
    public static final int BAND_BOUND_SUCCESS = 1001;
    public static final int BAND_SCAN_AGAIN = 1002;

    /**
     * Filled in initData from the cache handler. Its macAddress, deviceType and authenticateCode
     * are sent to the server, and isHealthDataSupport decides whether clearBandData runs its third
     * step.
     */
    private MTDeviceCache deviceCache;
    private BandDataManager bandDataManager;

    private TextView statusText, infoText;
    private FrameLayout scanningLayout;
    private ImageView progressImage, failedImage;
    private Button rescanButton, confirmButton, startBindButton;
    private Button backButton;

    /**
     * Built in initUI with one full turn every 4000 ms, repeating forever around the image centre.
     * It is started only when it has not started yet or has ended, so a running spin is never
     * restarted.
     */
    private RotateAnimation rotateAnimation;

    private BraceletManager braceletManager;

    /**
     * True only when the launching intent carries "action" = 1003. It chooses the prepare branch
     * in initUI.
     */
    private boolean needPrepare = false;
    private MTDataCacheHandler cacheHandler;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_bind;
    }

    @Override
    protected void initData() {
        // initUI reads the fields set here, so they must be in place before it runs.
        braceletManager=BraceletManager.getManager();
        bandDataManager = BandDataManager.getManager();
        cacheHandler = bandDataManager.getmCacheHandler();
        deviceCache = cacheHandler.getDeviceCache();
        Intent intent = getIntent();
        if (intent != null) {
            // getIntExtra falls back to -1 when the extra is absent. That can never equal 1003, so
            // a plain launch leaves needPrepare false.
            needPrepare = intent.getIntExtra("action", -1) == ACTION_REGISTER_SUCCESS;
        }
        // Without this registration onEventMainThread receives no MTStatusEvent. It is paired with
        // the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarLightMode(this);
    }

    @Override
    protected void initUI() {
        statusText = (TextView) findViewById(R.id.txt_Bind_Status);
        infoText = (TextView) findViewById(R.id.txt_Bind_Info);
        scanningLayout = (FrameLayout) findViewById(R.id.layout_Bind_Scanning);
        progressImage = (ImageView) findViewById(R.id.img_Bind_Progress);
        failedImage = (ImageView) findViewById(R.id.img_Bind_Failed);
        rescanButton = (Button) findViewById(R.id.btn_Bind_Rescan);
        confirmButton = (Button) findViewById(R.id.btn_Bind_Confirm);
        backButton = (Button) findViewById(R.id.btn_Bind_Back);
        startBindButton = (Button) findViewById(R.id.btn_Bind_Start_Bind);

        rescanButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        startBindButton.setOnClickListener(clickListener);

        // RELATIVE_TO_SELF with 0.5f on both axes puts the pivot at the centre of the image.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(4000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        LogTool.LogE_DEBUG(TAG, "isNeedPrepare--->" + needPrepare);
        // There are three start paths: the prepare screen, the Bluetooth-off screen, or a
        // connection attempt with the spinner running.
        if (needPrepare) {
            statusHandler.sendEmptyMessage(MSG_SHOW_BIND_PREPARE);
        } else {
            if (!braceletManager.isBluetoothEnable()) {
                Message msg = new Message();
                msg.what = MSG_BLUETOOTH_OFF;
                statusHandler.sendMessage(msg);
            } else {
                // A static device chosen on the scan screen. When it is null no connection is
                // started, but the spinner below still runs.
                if (ScanDeviceActivity.mConnectDevice != null) {
                    // connectListener goes with the connection so the band can ask for the
                    // verification code shown on this screen.
                    braceletManager.connectBand(ScanDeviceActivity.mConnectDevice, true, connectListener);
                }

                if (rotateAnimation.hasEnded() || !rotateAnimation.hasStarted()) {
                    progressImage.startAnimation(rotateAnimation);
                }
            }
        }
    }

    /**
     * Message codes used only with statusHandler. Each one selects one screen state or action in
     * handleMessage.
     */
    private static final int MSG_SHOW_BIND_PREPARE = 0;
    private static final int MSG_BLUETOOTH_OFF = 1;
    private static final int MSG_SCAN_FINISHED = 2;
    private static final int MSG_REQUEST_VERIFICATION_CODE = 3;
    private static final int MSG_CHECK_FIRMWARE = 4;
    private static final int MSG_BLUETOOTH_SEARCHING = 5;
    private static final int MSG_LOCATION_OFF = 6;
    private static final int MSG_SHOW_SCAN_FAILED_HINT = 7;
    private static final int MSG_SHOW_BIND_FAILED_HINT = 8;
    private static final int MSG_SHOW_BIND_OTHER_HINT = 9;
    private static final int MSG_SHOW_CONNECT_FAILED_HINT = 10;
    private static final int MSG_START_UPDATE_PROCESS = 11;

    /**
     * A Handler built without an explicit Looper binds to the thread that creates it, which is the
     * activity's main thread here. Messages posted from band or network callbacks therefore touch
     * the views on the UI thread.
     */
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_BIND_PREPARE:
                    statusText.setText(R.string.绑定手环);
                    statusText.setVisibility(View.VISIBLE);
                    infoText.setText(getString(R.string.绑定准备说明));
                    failedImage.setVisibility(View.INVISIBLE);
                    startBindButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    rescanButton.setVisibility(View.INVISIBLE);
                    break;
                // Switches the texts and the Back button to colorPrimary, shows the failed icon
                // and a primary-stroke rescan button. Later states do not all restore these
                // colours.
                case MSG_BLUETOOTH_OFF:
                    statusText.setText(R.string.蓝牙未开启);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    infoText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    infoText.setText(getString(R.string.请进入系统设置_打开蓝牙_尝试重新搜索));
                    scanningLayout.setVisibility(View.INVISIBLE);
                    failedImage.setVisibility(View.VISIBLE);
                    failedImage.setImageResource(R.drawable.sport_search_icon_failed);
                    startBindButton.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    rescanButton.setVisibility(View.VISIBLE);
                    rescanButton.setBackground(getResources().getDrawable(R.drawable.selector_btn_primary_stroke_pressed));
                    rescanButton.setTextColor(getResources().getColor(R.color.color_selector_primary_text));
                    backButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    break;
                case MSG_SCAN_FINISHED:
                    statusText.setText(R.string.搜索失败);
                    statusText.setVisibility(View.VISIBLE);
                    infoText.setText(getString(R.string.请尝试重新搜索));
                    scanningLayout.setVisibility(View.INVISIBLE);
                    failedImage.setVisibility(View.VISIBLE);
                    startBindButton.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    rescanButton.setVisibility(View.VISIBLE);
                    break;
                case MSG_REQUEST_VERIFICATION_CODE:
                    // Reads the same bundle key that onReuqestVerificationCode writes, so the six
                    // digits shown here match the string returned to the band.
                    String code = msg.getData().getString("authentication_code");
                    statusText.setText(code);
                    infoText.setText(getString(R.string.请确认与手环上显示的六位数字是否一致_敲击手环确认));
                    scanningLayout.setVisibility(View.VISIBLE);
                    // A failed state may have hidden the spinner, so it is restarted only if it is
                    // not already running.
                    if (rotateAnimation.hasEnded() || !rotateAnimation.hasStarted()) {
                        progressImage.startAnimation(rotateAnimation);
                    }
                    statusText.setVisibility(View.VISIBLE);
                    failedImage.setVisibility(View.INVISIBLE);
                    startBindButton.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    rescanButton.setVisibility(View.INVISIBLE);
                    break;
                case MSG_CHECK_FIRMWARE:
                    // checkFirmware runs here on the main thread because it shows a progress
                    // dialog.
                    checkFirmware();
                    break;
                case MSG_BLUETOOTH_SEARCHING:
                    statusText.setText(R.string.正在搜索手环);
                    statusText.setVisibility(View.VISIBLE);
                    infoText.setText(getString(R.string.如果长时间未发现您期望的设备_));
                    failedImage.setVisibility(View.INVISIBLE);
                    startBindButton.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    rescanButton.setVisibility(View.INVISIBLE);
                    break;
                case MSG_LOCATION_OFF:
                    statusText.setText(R.string.定位权限未开启);
                    statusText.setVisibility(View.VISIBLE);
                    infoText.setText(getString(R.string.请进入应用设置_打开定位权限_尝试重新搜索));
                    scanningLayout.setVisibility(View.INVISIBLE);
                    failedImage.setVisibility(View.VISIBLE);
                    startBindButton.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    rescanButton.setVisibility(View.VISIBLE);
                    break;
                case MSG_SHOW_SCAN_FAILED_HINT:
                    statusText.setText(R.string.搜索失败);
                    statusText.setVisibility(View.VISIBLE);
                    infoText.setText(getString(R.string.请重启蓝牙后点击重新搜索重试));
                    scanningLayout.setVisibility(View.INVISIBLE);
                    failedImage.setVisibility(View.VISIBLE);
                    startBindButton.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    rescanButton.setVisibility(View.VISIBLE);
                    break;
                // The three red failure states differ only in their texts. Each one hides the
                // scanning layout and offers the rescan button.
                case MSG_SHOW_BIND_FAILED_HINT:
                    statusText.setText(getString(R.string.绑定失败));
                    infoText.setText(getString(R.string.请尝试重新绑定));
                    statusText.setTextColor(getResources().getColor(R.color.color_device_connect_failed_red));
                    infoText.setTextColor(getResources().getColor(R.color.color_device_connect_failed_red));
                    scanningLayout.setVisibility(View.INVISIBLE);
                    failedImage.setVisibility(View.VISIBLE);
                    failedImage.setImageResource(R.drawable.img_connect_failed);
                    startBindButton.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    rescanButton.setVisibility(View.VISIBLE);
                    rescanButton.setTextColor(getResources().getColor(R.color.color_device_connect_failed_red));
                    rescanButton.setBackground(getResources().getDrawable(R.drawable.shape_bg_connect_failed_red));
                    backButton.setTextColor(getResources().getColor(R.color.color_device_connect_failed_red));
                    break;
                case MSG_SHOW_BIND_OTHER_HINT:
                    statusText.setText(getString(R.string.设备连接失败));
                    infoText.setText(getString(R.string.该手环已被其他用户绑定));
                    statusText.setTextColor(getResources().getColor(R.color.color_device_connect_failed_red));
                    infoText.setTextColor(getResources().getColor(R.color.color_device_connect_failed_red));
                    scanningLayout.setVisibility(View.INVISIBLE);
                    failedImage.setVisibility(View.VISIBLE);
                    failedImage.setImageResource(R.drawable.img_connect_failed);
                    startBindButton.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    rescanButton.setVisibility(View.VISIBLE);
                    rescanButton.setTextColor(getResources().getColor(R.color.color_device_connect_failed_red));
                    rescanButton.setBackground(getResources().getDrawable(R.drawable.shape_bg_connect_failed_red));
                    backButton.setTextColor(getResources().getColor(R.color.color_device_connect_failed_red));
                    break;
                case MSG_SHOW_CONNECT_FAILED_HINT:
                    statusText.setText(getString(R.string.设备连接失败));
                    statusText.setTextColor(getResources().getColor(R.color.color_device_connect_failed_red));
                    infoText.setText(getString(R.string.连接失败_请重启蓝牙试试));
                    infoText.setTextColor(getResources().getColor(R.color.color_device_connect_failed_red));
                    scanningLayout.setVisibility(View.INVISIBLE);
                    failedImage.setVisibility(View.VISIBLE);
                    failedImage.setImageResource(R.drawable.img_connect_failed);
                    startBindButton.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    rescanButton.setVisibility(View.VISIBLE);
                    rescanButton.setTextColor(getResources().getColor(R.color.color_device_connect_failed_red));
                    rescanButton.setBackground(getResources().getDrawable(R.drawable.shape_bg_connect_failed_red));
                    backButton.setTextColor(getResources().getColor(R.color.color_device_connect_failed_red));
                    break;
                case MSG_START_UPDATE_PROCESS:
                    Intent intent;
                    // This opens DfuActivity without requesting a result, so onActivityResult is
                    // not triggered from this path.
                    intent = new Intent(BindActivity.this, DfuActivity.class);
                    startActivity(intent);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * Set only by the Back button. Once it is true, a later connect success disconnects the band,
     * failure events leave the screen alone, and no verification code is produced.
     */
    private boolean isCancelled = false;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_Bind_Start_Bind:
                    // Starting a bind needs Bluetooth. With Bluetooth on, this screen is replaced
                    // by ScanDeviceActivity instead of staying on the back stack.
                    if (!braceletManager.isBluetoothEnable()) {
                        Message msg = new Message();
                        msg.what = MSG_BLUETOOTH_OFF;
                        statusHandler.sendMessage(msg);
                    } else {
                        startActivity(new Intent(BindActivity.this, ScanDeviceActivity.class));
                        finish();
                    }
                    break;
                case R.id.btn_Bind_Back:
                    // The flag is raised before disconnectBand so that any disconnect or connect
                    // event that follows is ignored instead of showing a failure state.
                    isCancelled = true;
                    clearBandInfo();
                    braceletManager.disconnectBand();
                    // Resets the status to 0, the same value onEventMainThread writes after
                    // Bluetooth loss, disconnect or a failed connection.
                    BraceletManager.getManager().CUR_BAND_STATUS = 0;
                    setResult( RESULT_CANCELED );
                    finish();
                    break;
                case R.id.btn_Bind_Rescan:
                    if (!braceletManager.isBluetoothEnable()) {
                        Message msg = new Message();
                        msg.what = MSG_BLUETOOTH_OFF;
                        statusHandler.sendMessage(msg);
                    } else {
                        // Tells the caller to scan again. This screen closes rather than
                        // rescanning itself.
                        setResult( BAND_SCAN_AGAIN );
                        finish();
                    }
                    break;
            }
        }
    };
    /**
     * True from the moment a code is generated until the band connects or disconnects. A
     * disconnect shows the connect-failed hint only while it is true.
     */
    private boolean isAwaitingConfirm = false;
    private MTBandConnectListener connectListener = new MTBandConnectListener() {
        @Override
        public String onReuqestVerificationCode() {
            // Whatever progress dialog is showing is dismissed before the code appears, including
            // when the request arrives after cancelling.
            dismissProgressDialog();
            if( isCancelled ){
                // After Back has been pressed no code is generated and null is returned to the
                // caller.
                return null;
            }
            SecureRandom random = new SecureRandom();
            StringBuffer sb = new StringBuffer();
            // Each pass appends one digit from 0 to 9. For example, draws 0,4,7,2,1,3 give
            // "047213"; the leading zero is kept because the code is built as a string.
            for (int i = 0; i < 6; i++) {
                sb.append("" + random.nextInt(10));
            }
            LogTool.LogE( TAG, "onReuqestVerificationCode--->" + sb.toString() );
            isAwaitingConfirm = true;
            Bundle bd = new Bundle();
            bd.putString("authentication_code", sb.toString());
            Message msg = new Message();
            msg.what = MSG_REQUEST_VERIFICATION_CODE;
            msg.setData(bd);
            // The screen update goes through the handler, and the same string is returned so the
            // band and the screen hold identical digits.
            statusHandler.sendMessage(msg);
            return sb.toString();
        }
    };

    private void checkFirmware() {
        // The dialog stays up until one of the branches below or the bind result dismisses it.
        showProgressDialog(getString(R.string.请稍候), false, false);
        BraceletManager.getManager().checkDeviceFirmwareUpdate(new BSDfuCheckListener() {
            @Override
            public void onCheckFirmwareError(EnumDfuCheckErr enumDfuCheckErr, String s) {
                LogTool.LogSaveNoLog(TAG, "onCheckFirmwareError--->[err]:" + enumDfuCheckErr.name() + " [msg]:" + s);
                // A failed firmware check does not block pairing; it goes straight on to binding
                // the account.
                bindBraceletToAccount();
            }

            @Override
            public void onCheckFirmwareVersion(BSDfuCheckResult bsDfuCheckResult) {
                LogTool.LogSaveNoLog(TAG, "bsDfuCheckResult--->:" + bsDfuCheckResult);
                // A null result counts as no update needed, so only a non-null result that asks
                // for an update leads to DfuActivity.
                if (bsDfuCheckResult != null && bsDfuCheckResult.isNeedUpdate()) {
                    dismissProgressDialog();
                    // The stored band identity is cleared before the update screen opens, so the
                    // band is not left recorded as bound.
                    clearBandInfo();
                    //跳转到手环升级界面
                    startActivityForResult(new Intent(BindActivity.this,DfuActivity.class),1000);
                    //先判断蓝牙是否开启，如果没有开启就置蓝牙关闭的页面
                    if (!braceletManager.isBluetoothEnable()) {
                        Message msg = new Message();
                        msg.what = MSG_BLUETOOTH_OFF;
                        statusHandler.sendMessage(msg);
                    }
                } else {
                    bindBraceletToAccount();
                }
            }
        });
    }

    /**
     * Resets the stored auth code and MAC to empty strings and the device type to -1. Every failed
     * bind path calls this, as do Back and the firmware-update branch.
     */
    private void clearBandInfo() {
        bandDataManager.setBandAuthenticateCode("");
        bandDataManager.setBandMacAddress("");
        bandDataManager.setBandDeviceType(-1);
    }

    private void bindBraceletToAccount() {
        // The server is asked to bind only after every clear step on the band has succeeded. Any
        // failed step reports the bind-failed state and wipes the stored band info.
        clearBandData(new ClearBandDataListener() {
            @Override
            public void onSuccess() {
                // Sends the cached MAC, the device type as a decimal string (for example 3 becomes
                // "3") and the auth code.
                NetworkManager.getInstance().bound_braceletBundling(deviceCache.macAddress,
                        String.valueOf(deviceCache.deviceType), deviceCache.authenticateCode
                        , new ResultCallback() {
                            @Override
                            public void onResponse(Object o) {
                                // The response object is cast to Integer, so the callback is
                                // expected to deliver a numeric status.
                                handleResult((Integer) o);
                            }

                            @Override
                            public void onError(Request request, Exception e) {
                                super.onError(request, e);
                                // A network error is handled like a rejected bind: dialog closed,
                                // red failure state shown, stored band info cleared.
                                dismissProgressDialog();
                                statusHandler.sendEmptyMessage(MSG_SHOW_BIND_FAILED_HINT);
                                clearBandInfo();
                            }

                            public void handleResult(Integer result) {
                                dismissProgressDialog();
                                // Only 0 counts as success; every other status takes the failure
                                // path.
                                if (result==0) {
                                    completeBind();
                                } else {
                                    statusHandler.sendEmptyMessage(MSG_SHOW_BIND_FAILED_HINT);
                                    clearBandInfo();
                                }
                            }
                        });

            }

            @Override
            public void onFailed() {
                dismissProgressDialog();
                statusHandler.sendEmptyMessage(MSG_SHOW_BIND_FAILED_HINT);
                clearBandInfo();
            }
        });

    }

    private void completeBind() {
        // Both local flags are set before the server call below, and the activity finishes without
        // waiting for that reply.
        BandDataManager.getManager().setBandIsBound(true);
        BandDataManager.getManager().setJustFirstSuccessBind(true);
        // Sends the BLE address the band SDK reports for the connected device, not the one held in
        // deviceCache.
        NetworkManager.getInstance().doBindBand(BSBandSDKManager.getSDKManager().getDeviceInfo().getBleAddress(), new ResultCallback() {
            @Override
            public void onResponse(Object o) {
                handleResponse((Integer)o);
            }

            @Override
            public void onError(Request request, Exception e) {

            }

            public void handleResponse(Integer response) {

            }
        });

        NotificationBindUtil.getInstance(BindActivity.this).notifyUpdateBindState(1);

        // The caller receives BAND_BOUND_SUCCESS, and this screen closes right after.
        setResult( BAND_BOUND_SUCCESS );
        finish();
    }

    //蓝牙相关的状态
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(MTStatusEvent event) {
        // Runs on the main thread because of ThreadMode.MainThread. Each branch either posts a
        // screen state or starts the firmware check.
        switch (event.getmEventStatusType()){
            // Loss of Bluetooth shows the Bluetooth-off state even after cancelling, because
            // isCancelled is not checked here.
            case EVENT_STATUS_BLE_OFF:
            case EVENT_STATUS_BLE_UNAVAILABLE:
                dismissProgressDialog();
                braceletManager.CUR_BAND_STATUS = 0;
                Message msg = new Message();
                msg.what = MSG_BLUETOOTH_OFF;
                statusHandler.sendMessage(msg);
                break;
            // A disconnect resets state. It changes the screen only while a code awaits confirmation.
            case EVENT_STATUS_DISCONNECT:
                LogTool.LogE(TAG, "onDisconnect--->");
                dismissProgressDialog();
                // When the user has cancelled, the only effect is the dismissed dialog above.
                if( !isCancelled ){
                    if (isAwaitingConfirm) {
                        statusHandler.sendEmptyMessage(MSG_SHOW_CONNECT_FAILED_HINT);
                    }
                    isAwaitingConfirm = false;
                    braceletManager.CUR_BAND_STATUS = 0;
                }
                break;
            // Shows the red connect-failed state unless the user cancelled. Unlike a disconnect,
            // it does not depend on isAwaitingConfirm.
            case EVENT_STATUS_FAILED_TO_CONNECT:
                LogTool.LogE(TAG, "onFailedToConnect--->");
                dismissProgressDialog();
                if (!isCancelled) {
                    braceletManager.CUR_BAND_STATUS = 0;
                    // msg was declared in the first case. All cases of a switch share one scope,
                    // so here it is only given a new Message.
                    msg = new Message();
                    msg.what = MSG_SHOW_CONNECT_FAILED_HINT;
                    statusHandler.sendMessage(msg);
                }
                break;
            // A connection after cancelling is dropped right away. Otherwise the confirmation wait
            // ends, so a later disconnect no longer shows the failure hint, and the firmware check
            // begins.
            case EVENT_STATUS_CONNECTED:
                LogTool.LogE(TAG, "onConnectSucceed--->");
                if (isCancelled) {
                    braceletManager.disconnectBand();
                } else {
                    isAwaitingConfirm = false;
                    msg = new Message();
                    msg.what = MSG_CHECK_FIRMWARE;
                    statusHandler.sendMessage(msg);
                }
                break;
            case EVENT_STATUS_BIND_OTHER:
                LogTool.LogE(TAG, "onBindOther--->");
                dismissProgressDialog();
                // A band already bound elsewhere is disconnected in every case; the hint appears
                // only if the user has not cancelled.
                braceletManager.disconnectBand();
                if (!isCancelled) {
                    msg = new Message();
                    msg.what = MSG_SHOW_BIND_OTHER_HINT;
                    statusHandler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        LogTool.LogD(TAG, "BindActivity--->onDestroy");
        // Unregistering before super.onDestroy stops events from reaching views that are being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 清空手环数据
     */
    private void clearBandData(ClearBandDataListener clearBandDataListener) {
        // Three commands run one after another: sport and sleep data, showing sport data, then
        // health data when the device supports it. Each step starts only after the previous one
        // reports CMD_STATUS_CMD_EXECUTE_SUCCEED, and any other status ends the chain with exactly
        // one onFailed call.
        braceletManager.clearBandSportAndSleepData(new BSClearDataListener() {
            @Override
            public void onClearData(EnumCmdStatus enumCmdStatus) {
                LogTool.LogSaveNoLog(TAG, "clearBandSportAndSleepData = " + enumCmdStatus.name());
                if (enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {

                    braceletManager.clearShowingSportData(new BSClearActualSportDataListener() {
                        @Override
                        public void onClearActualSportData(EnumCmdStatus enumCmdStatus) {
                            LogTool.LogSaveNoLog(TAG, "onClearActualSportData ---> " + enumCmdStatus.name());
                            if (enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                                if (deviceCache.isHealthDataSupport) {
                                    braceletManager.clearHealthData(new BSClearDataListener() {
                                        @Override
                                        public void onClearData(EnumCmdStatus enumCmdStatus) {
                                            LogTool.LogSaveNoLog(TAG, "clearHealthData = " + enumCmdStatus.name());
                                            if (enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                                                clearBandDataListener.onSuccess();
                                            } else {
                                                clearBandDataListener.onFailed();
                                            }
                                        }
                                    });
                                } else {
                                    // Devices without health data skip the third command, so
                                    // success after the second step is final.
                                    clearBandDataListener.onSuccess();
                                }

                            } else {
                                clearBandDataListener.onFailed();
                            }
                        }
                    });
                } else {
                    clearBandDataListener.onFailed();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.LogE_DEBUG(TAG,"BindActivity requestCode--->"+requestCode+"\t resultCode--->"+resultCode);
        // requestCode is not checked. Only RESULT_CANCELED and DFU_UPDATE_SUCCESS close this
        // screen, passing the same code upward; any other result leaves it open.
        switch (resultCode){
            case RESULT_CANCELED:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case DfuActivity.DFU_UPDATE_SUCCESS:
                setResult(DfuActivity.DFU_UPDATE_SUCCESS);
                finish();
                break;
        }
    }
}
