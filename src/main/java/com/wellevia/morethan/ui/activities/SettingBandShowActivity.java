/*
 * Reads the band's screen display selection through BraceletManager, turns it into toggleable rows
 * in a ListView, and on the toolbar's right title writes the toggled states back to the band. The
 * displayItems list is the shared state: the read callback fills it, the adapter draws from it,
 * row toggles change its entries, and the save handler turns it into the command sent to the band.
 * The list stays empty until the read succeeds, so a save made before that sends zero screens.
 */
package com.wellevia.morethan.ui.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.models.MTSettingBandShow;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.widgets.SettingChosedItemView;
import com.caltevan.bsbandlib.listeners.BSGetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSSetDisplaySelectionListener;
import com.caltevan.bsbandlib.sdk.BSDeviceDisplay;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

import java.util.ArrayList;
import java.util.List;

public class SettingBandShowActivity extends BaseActivity {

    private ListView listView;
    private BandShowAdapter adapter;
    private MTDataCacheHandler cacheHandler = null;
    private BraceletManager braceletManager;
    /**
     * One entry per screen the band reported, in the band's order. Appended only by the read
     * callback.
     */
    private List<MTSettingBandShow> displayItems = new ArrayList<>();

    /**
     * Matched to the band's screens by array position, not by screen id, in parallel with
     * itemNames. Both arrays hold eight entries.
     */
    private int iconIds[] = {
            R.drawable.device_display_time,
            R.drawable.device_display_date,
            R.drawable.device_display_step,
            R.drawable.device_display_calorie,
            R.drawable.device_display_ancs,
            R.drawable.device_display_card_balance,
            R.drawable.device_display_battery,
            R.drawable.device_display_card_number
    };
    private String itemNames[] = {"时间","日期","步数","卡路里","信息","余额","电量","卡号"};

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_setting_band_show;
    }

    @Override
    protected void initData() {
        // Only the device cache is used from this handler, to check the connection before saving.
        cacheHandler = BandDataManager.getManager().getmCacheHandler();
        braceletManager = BraceletManager.getManager();
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.手环显示));
        TextView toolbar_title_right = (TextView) findViewById(R.id.toolbar_title_right);
        listView = (ListView) findViewById(R.id.listview);

        toolbar_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the screen closes and sends nothing, so any toggles made
                // are lost.
                if(!cacheHandler.getDeviceCache().isConnected(0)){
                    Toast.makeText(getApplicationContext(),getString(R.string.请先连接手环),Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    // Each row becomes a ScreenDisplay keyed by its own screen id, enabled when
                    // the row is chosen. For example, rows with ids 3 (chosen) and 5 (not chosen)
                    // become [3 on, 5 off], in list order.
                    int count = displayItems.size();
                    BSDeviceDisplay.ScreenDisplay[] displays = new BSDeviceDisplay.ScreenDisplay[count];
                    for (int i = 0; i < count; i++) {
                        MTSettingBandShow mtSettingBandShow = displayItems.get(i);
                        BSDeviceDisplay.ScreenDisplay screenDisplay = new BSDeviceDisplay.ScreenDisplay(mtSettingBandShow.getScreen_id());
                        screenDisplay.setEnable(mtSettingBandShow.isChosed());
                        displays[i] = screenDisplay;
                    }
                    // Screen type 1 is the only type the read path turns into rows, so the write
                    // uses the same type.
                    BSDeviceDisplay bsDeviceDisplay = new BSDeviceDisplay(1,displays);

                    braceletManager.setDeviceDisplaySelection(bsDeviceDisplay, new BSSetDisplaySelectionListener() {
                        @Override
                        public void onSetDisplaySelection(EnumCmdStatus enumCmdStatus) {
                            // The screen closes only on success. On any other status it stays open
                            // and shows no message.
                            if (enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED){
                                finish();
                            }
                        }
                    });
                }
            }
        });
        // The read is started while the UI is built. No adapter is attached until this callback
        // succeeds, so the list shows nothing until then.
        braceletManager.getDeviceDisplaySelection(new BSGetDisplaySelectionListener() {
            @Override
            public void onGetDisplaySelection(EnumCmdStatus enumCmdStatus, BSDeviceDisplay bsDeviceDisplay) {
                LogTool.LogE_DEBUG(TAG,"status = " + enumCmdStatus.name());
                if (enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED){
                    int  screenType = bsDeviceDisplay.getmScreenType();
                    LogTool.LogE_DEBUG(TAG,"screenType = " + screenType);
                    // Any other screen type leaves the list empty and no adapter attached.
                    if (screenType == 1){
                        BSDeviceDisplay.ScreenDisplay[] displays = bsDeviceDisplay.getmDisplays();

                        for (int i = 0; i < displays.length; i++) {
                            BSDeviceDisplay.ScreenDisplay display = displays[i];
                            MTSettingBandShow mtSettingBandShow = new MTSettingBandShow();
                            // Name and icon come from the fixed arrays by position i. The chosen
                            // state and the id come from the band.
                            mtSettingBandShow.setName(itemNames[i]);
                            mtSettingBandShow.setLeftSrcId(iconIds[i]);
                            mtSettingBandShow.setChosed(display.isEnable());
                            mtSettingBandShow.setScreen_id(display.getId());
                            displayItems.add(mtSettingBandShow);
                            LogTool.LogE_DEBUG(TAG,"id = " + display.getId() + " enable = " + display.isEnable());
                        }

                        // A new adapter is attached on each successful callback, and every
                        // callback appends to displayItems.
                        adapter = new BandShowAdapter();
                        listView.setAdapter(adapter);
                    }
                }

            }
        });
    }

    class BandShowAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return displayItems.size();
        }

        @Override
        public Object getItem(int position) {

            // getView reads displayItems directly, so no item or stable id is exposed here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // Recycled row views keep their holder in the tag, which avoids repeated findViewById
            // lookups.
            if (convertView == null){

                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_setting_band_show,null);
                viewHolder.choiceView = (SettingChosedItemView) convertView.findViewById(R.id.item_setting_band_show);

                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MTSettingBandShow mtSettingBandShow = displayItems.get(position);
            bindView(viewHolder,mtSettingBandShow);

            return convertView;
        }

        private void bindView(ViewHolder viewHolder, final MTSettingBandShow mtSettingBandShow) {
            viewHolder.choiceView.setName(mtSettingBandShow.getName());
            viewHolder.choiceView.setLeftSrc(mtSettingBandShow.getLeftSrcId());
            viewHolder.choiceView.setChecked(mtSettingBandShow.isChosed());
            // The listener is set again on every bind, so a recycled row writes to the item it
            // shows now. A toggle changes only the local model. The band is updated only by the
            // toolbar save.
            viewHolder.choiceView.setChosedListener(new SettingChosedItemView.OnClickChosedListener() {
                @Override
                public void onClickChosed(SettingChosedItemView view, boolean isChosed) {
                    LogTool.LogE_DEBUG(TAG,"isChosed--->" + isChosed);
                    mtSettingBandShow.setChosed(isChosed);
                }
            });

        }

        /**
         * Caches the single toggle widget of a row view.
         */
        class ViewHolder{
            SettingChosedItemView choiceView;
        }
    }
}
