/*
 * Scans for bands over Bluetooth, lists each distinct non-empty advertised name once, and hands
 * the tapped device to BindActivity through the static mConnectDevice. initUI starts the first
 * scan. startScan clears the list, then either routes to BindActivity through the handler's
 * message 1 when Bluetooth is off, or starts a band scan whose callback appends devices and
 * refreshes the adapter through the handler. MTStatusEvent from EventBus restarts the scan when
 * Bluetooth comes back on. onActivityResult turns child result codes into finishing or rescanning,
 * and onDestroy stops the scan, unregisters and clears mConnectDevice.
 */
package com.wellevia.morethan.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.adapters.base.BaseRecycleAdapter;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.services.BandMainService;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.ActivityCollector;
import com.wellevia.morethan.utils.PermissionUtil;
import com.wellevia.morethan.utils.StatusBarUtil;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class ScanDeviceActivity extends BaseActivity implements View.OnClickListener
{
    private RecyclerView recyclerView;
    private Button backButton;
    private DeviceListAdapter deviceAdapter;
    private BraceletManager braceletManager;
    private BandDataManager bandDataManager;
    private LinearLayout emptyLayout;

    /**
     * Used only to skip duplicate names; every value is the same scannedDevices instance, so only
     * the keys carry information.
     */
    private SimpleArrayMap<String, List<BSBluetoothDevice>> devicesByName = new SimpleArrayMap<>();

    /**
     * Set when a row is tapped, just before BindActivity is started, and nulled in onDestroy;
     * being static it outlives this instance's fields until then.
     */
    public static BSBluetoothDevice mConnectDevice;

    /**
     * Set only by the back button; while true, a disconnect event leaves CUR_BAND_STATUS
     * unchanged.
     */
    private boolean finishingByUser = false;
    /**
     * Limits the permission request to once per visible period; onStop resets it, so returning to
     * this screen asks again.
     */
    private boolean permissionRequested = false;

    private final String[] requiredPermissions = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        LogTool.LogE(TAG, "onResume--->");
        // onResume runs again after every dialog or child activity returns, so without the flag
        // the request would repeat each time.
        if (!permissionRequested)
        {
            PermissionUtil.requestPermissions(this, PermissionUtil.makePermission(this, requiredPermissions), 24);
            permissionRequested = true;
        }
    }

    @Override
    protected void onStop()
    {
        permissionRequested = false;
        super.onStop();
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_scan_device;
    }


    @Override
    protected void initWindow()
    {
        StatusBarUtil.statusBarLightMode(this);
    }

    @Override
    protected void initData()
    {
        braceletManager = BraceletManager.getManager();
        bandDataManager = BandDataManager.getManager();
        // Registration is what lets onEventMainThread receive MTStatusEvent; it must be undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initUI()
    {
        backButton = (Button) findViewById(R.id.btn_Bind_Back);
        backButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created with a null list; bindData guards against null, and startScan below swaps in
        // scannedDevices through resetList.
        deviceAdapter = new DeviceListAdapter(null);
        recyclerView.setAdapter(deviceAdapter);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // Must follow the view and adapter setup, because startScan touches emptyLayout,
        // recyclerView and deviceAdapter.
        startScan();
    }

    @Override
    protected void onDestroy() {
        // Stops the scan first so the callback cannot post updates to views of a destroyed
        // activity.
        braceletManager.stopScanBand();
        EventBus.getDefault().unregister(this);
        mConnectDevice = null;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(MTStatusEvent event) {
        switch (event.getmEventStatusType())
        {
            case EVENT_STATUS_BLE_ON:
                startScan();
                break;
            case EVENT_STATUS_BLE_OFF:
            case EVENT_STATUS_BLE_UNAVAILABLE:
            {
                // 蓝牙未打开
                braceletManager.CUR_BAND_STATUS = 0;
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            break;
            case EVENT_STATUS_DISCONNECT:
            {
                LogTool.LogE(TAG, "onDisconnect--->");
                dismissProgressDialog();
                // A disconnect caused by the back button is already handled in onClick, so the
                // status is reset here only for other disconnects.
                if(!finishingByUser)
                    braceletManager.CUR_BAND_STATUS = 0;
            }
            break;
            default:
                break;
        }
    }


    /**
     * The adapter holds this same instance after setDataList, so clearing or adding here changes
     * what it shows once notified.
     */
    private List<BSBluetoothDevice> scannedDevices = new ArrayList<>();

    private BandMainService.BandScanCallback scanCallback = new BandMainService.BandScanCallback()
    {
        @Override
        public void onScanBand(final BSBluetoothDevice deviceData) {
            LogTool.LogD(TAG, "onScanBand--->" + deviceData.getmAddress() + " " + deviceData.getmName() + " " + deviceData.getmRssi());
            // Adds a device only if its name is non-empty and unseen; two adverts named "Band" in
            // one scan give one row, and an unnamed device is never listed.
            if(!devicesByName.containsKey(deviceData.getmName()) && !TextUtils.isEmpty(deviceData.getmName())) {
                scannedDevices.add(deviceData);
                devicesByName.put(deviceData.getmName(), scannedDevices);
            }

            // Views are touched through the handler, which was built with no Looper argument
            // during activity construction and so runs on the main thread, whatever thread
            // delivers the scan result.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deviceAdapter.setDataList(scannedDevices);
                    deviceAdapter.notifyDataSetChanged();
                    // Runs on every result, including skipped duplicates; the empty layout is
                    // hidden as soon as one device is listed.
                    if(scannedDevices!=null && !scannedDevices.isEmpty())
                    {
                        emptyLayout.setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
            if(finishingByUser)
            {

            }
        }

        @Override
        public void onScanTimeout() {
            // Only logs; the list keeps whatever was found and no new scan starts.
            LogTool.LogE(TAG, "onScanTimeout--->");
        }
    };

    /**
     * What 1 opens BindActivity unless BindActivity or DfuActivity is already on the stack per
     * ActivityCollector; 2, 3 and 4 are handled but do nothing.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 1:
                    // 蓝牙未打开
                    if(!ActivityCollector.isExist("BindActivity") && !ActivityCollector.isExist("DfuActivity"))
                    {
                        Intent intent = new Intent(ScanDeviceActivity.this, BindActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("request", 1001);	//绑定
                        // The request code 1001 is read back from the extra just put;
                        // onActivityResult switches on resultCode, so this value is not checked
                        // there.
                        startActivityForResult(intent, intent.getIntExtra("request", -1));
                    }
                    break;
                case 2:
                    break;
                case 3:
                    //定位权限（精确或大致位置）未授权
                    break;
                case 4:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };


    /**
     * Resets the list and shows the empty layout, then checks Bluetooth, disconnects any band and
     * checks location permission before scanning.
     */
    private void startScan(){
        resetList();
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        // Stays false when location permission is missing, so that path also ends with message 4.
        boolean ret = false;
        // 判断蓝牙
        if(!braceletManager.isBluetoothEnable())
        {
            // 蓝牙未打开
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        else {
            // Drops any current band connection before a new scan.
            braceletManager.disconnectBand();
            // 判断定位权限（精确或大致位置）
            if(!(PermissionUtil.checkPermission(ScanDeviceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    || PermissionUtil.checkPermission(ScanDeviceActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)))
            {
                handler.sendEmptyMessage(3);
            }
            else {
                // Passes 12000 and scanCallback; the return value picks message 2 or 4 below.
                ret = braceletManager.startScanBand(12000, scanCallback);
            }

            if(ret)
                handler.sendEmptyMessage(2);
            else
                handler.sendEmptyMessage(4);
        }
    }

    /**
     * Clearing devicesByName as well lets names seen in an earlier scan be listed again.
     */
    private void resetList(){
        scannedDevices.clear();
        devicesByName.clear();
        deviceAdapter.setDataList(scannedDevices);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btn_Bind_Back:
                // Set before disconnecting so a disconnect event arriving during finish is treated
                // as user-initiated.
                finishingByUser = true;
                braceletManager.disconnectBand();
                BraceletManager.getManager().CUR_BAND_STATUS = 0;
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogTool.LogE_DEBUG(TAG, "requestCode--->" + requestCode + "\t resultCode--->" + resultCode);
        // Branches on resultCode, not requestCode. A bound band passes RESULT_OK upward. A rescan
        // and a finished firmware update scan again, and the update also shows a toast. Any other
        // code, including RESULT_OK, is ignored.
        switch (resultCode)
        {
            // A cancelled child also ends this screen, so cancelling binding returns
            // RESULT_CANCELED to this activity's caller.
            case RESULT_CANCELED:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case BindActivity.BAND_BOUND_SUCCESS:
                setResult(RESULT_OK);
                finish();
                break;
            case BindActivity.BAND_SCAN_AGAIN:
                startScan();
                break;
            case DfuActivity.DFU_UPDATE_SUCCESS:
                startScan();
                Toast.makeText(getApplicationContext(), getString(R.string.固件升级成功_请重新绑定), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Rows show the device name; a tap stores the device, stops scanning and starts BindActivity
     * with request code 1001.
     */
    class DeviceListAdapter extends BaseRecycleAdapter<BSBluetoothDevice>
    {

        public DeviceListAdapter(List<BSBluetoothDevice> dataList) {
            super(dataList);
        }

        public void setDataList(List<BSBluetoothDevice> dataList) {
            // Stores the reference without copying; callers must call notifyDataSetChanged
            // afterwards.
            this.dataList = dataList;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_rv_scan_device;
        }

        @Override
        public void bindData(BaseViewHolder holder, int position) {
            if(dataList!=null && !dataList.isEmpty())
            {
                final BSBluetoothDevice device = dataList.get(position);
                TextView tv_device_name = (TextView) holder.getView(R.id.tv_device_name);
                tv_device_name.setText(device.getmName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stored before the scan stops and BindActivity starts, so it is already
                        // set when the child is created.
                        mConnectDevice = device;
                        braceletManager.stopScanBand();
                        // 打开一个Activity
                        Intent intent = new Intent(ScanDeviceActivity.this, BindActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        intent.putExtra("request", 1001);	//绑定
                        startActivityForResult(intent, intent.getIntExtra("request", -1));
                    }
                });
            }
        }
    }



}
