/*
 * Reads the cached band record from the shared data manager in initData, then shows its name,
 * model code, MAC address and firmware version in initUI. initUI relies on deviceCache already
 * being set.
 */
package com.wellevia.morethan.ui.activities;

import android.text.TextUtils;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.data.models.MTDeviceCache;

public class DeviceInfoActivity extends BaseActivity {

    private TextView deviceNameView;
    private TextView deviceTypeView;
    private TextView macAddressView;
    private TextView firmwareVersionView;
    private MTDataCacheHandler cacheHandler;
    private MTDeviceCache deviceCache;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_device_info;
    }

    @Override
    protected void initData() {
        cacheHandler = BandDataManager.getManager().getmCacheHandler();
        deviceCache = cacheHandler.getDeviceCache();
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.手环));

        deviceNameView = (TextView) findViewById(R.id.tv_device_name);
        deviceTypeView = (TextView) findViewById(R.id.tv_device_type);
        macAddressView = (TextView) findViewById(R.id.tv_device_ble);
        firmwareVersionView = (TextView) findViewById(R.id.tv_dfu_version);

        deviceNameView.setText(deviceCache.deviceName);
        // Pads the numeric type to three digits, so type 7 shows as "MZ007".
        deviceTypeView.setText("MZ" + String.format("%03d", deviceCache.deviceType));

        // An empty or null address leaves the view untouched.
        if(!TextUtils.isEmpty(deviceCache.macAddress)){
            StringBuilder sb = new StringBuilder(deviceCache.macAddress);
            if(sb.length() > 2) {
                // Each insert lengthens the builder by one, so stepping by 3 always lands after
                // the next pair: "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF", and the loop ends
                // when j reaches the new length of 17.
                for (int j = 2; j < sb.length(); j += 3) {
                    sb.insert(j, ":");
                }
            }
            macAddressView.setText(sb.toString());
        }

        firmwareVersionView.setText(deviceCache.firmwareVersionMajor + "." + deviceCache.firmwareVersionMinor);
    }
}
