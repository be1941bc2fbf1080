/*
 * Shows a seven-day sleep chart for the week anchored at selectedDate, plus the details of
 * whichever night the user touches. initUI wires the Historylayout listeners and calls
 * loadSleepData. When MT_BSSleepData.isNeedGetSleepDataFromServer says the local data is enough,
 * loadSleepData reads the lists from the DB on the calling thread; otherwise it shows a progress
 * dialog and requests the data from NetworkManager. A server response goes to SleepDataSaver on a
 * new thread, which stores it, rereads the DB and rebuilds the chart data. Every path ends by
 * sending message 0 to refreshHandler, which redraws the chart on the main looper.
 */
package com.wellevia.morethan.ui.activities.sleep;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.models.sleep.MT_BSSleepData;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.sleep.MTSleepData;
import com.wellevia.morethan.networks.model.sport.MTDataGetTime;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.widgets.history.Historylayout;
import com.wellevia.morethan.ui.widgets.history.MTHistoryViewData;
import com.wellevia.morethan.utils.DataUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;

public class SleepHistoryActivity extends BaseActivity
        implements Historylayout.OnSelectDatePageListener, Historylayout.TouchSelectedListener{


    private Historylayout historyLayout;
    private TextView selectedTimeText;
    private TextView totalTimeText;
    private TextView deepTimeText;
    private TextView lightTimeText;
    private TextView wakeupTimeText;
    private TextView gotoTimeText;
    private TextView getupTimeText;
    /**
     * Replaced as a whole by each load. The chart touch index is used directly as a position here,
     * so its order must match the chart entries built from it by
     * makeHistoryViewDatasFromSleepData.
     */
    private List<MT_BSSleepData> sleepDataList = new ArrayList<>();
    private List<MTHistoryViewData> historyViewDataList = new ArrayList<>();
    private BandDataManager bandDataManager;
    /**
     * Bound to the main looper so that SleepDataSaver's background thread can trigger view
     * updates; only what == 0 is handled. It also dismisses the progress dialog shown by the
     * server path.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                // sleep target is stored in hours, the view expects seconds
                historyLayout.setViewData(historyViewDataList,
                        BandDataManager.getManager().getmCacheHandler().getUserCache().sleepTarget*60*60);
                dismissProgressDialog();
            }
        }
    };
    /**
     * Epoch milliseconds anchoring the seven-day page; it starts at now and is replaced by the
     * page callbacks before each reload.
     */
    private long selectedDate;
    /**
     * SleepDataSaver and loadSleepData's DB branch take this lock. It keeps one DB update and
     * reload from interleaving with another when the user pages quickly.
     */
    private ReentrantLock dataLock = new ReentrantLock();


    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_sleep_history;
    }

    @Override
    protected void initData() {
        bandDataManager = BandDataManager.getManager();
        selectedDate = System.currentTimeMillis();
    }

    @Override
    protected void initUI() {

        initWindow(getResources().getColor(R.color.sleep_deep));
        initTitle(getString(R.string.睡眠));
        selectedTimeText = (TextView) findViewById(R.id.tv_selected_time);
        totalTimeText = (TextView) findViewById(R.id.tv_today_total_time);
        deepTimeText = (TextView) findViewById(R.id.tv_today_total_deep_total_time);
        lightTimeText = (TextView) findViewById(R.id.tv_today_total_light_total_time);
        wakeupTimeText = (TextView) findViewById(R.id.tv_today_total_wakeup_total_time);
        gotoTimeText = (TextView) findViewById(R.id.tv_today_total_goto_time);
        getupTimeText = (TextView) findViewById(R.id.tv_today_total_getup_time);
        historyLayout = (Historylayout) findViewById(R.id.sleepHistorylayout);
        historyLayout.setSelectedListener(this);
        historyLayout.setSelectDateListener(this);

        loadSleepData();
    }

    @Override
    public void onSelectNextPageDate(long time) {
        // Both page callbacks only move the anchor to the time the layout reports and reload the
        // whole page.
        selectedDate = time;
        loadSleepData();
    }

    @Override
    public void onSelectLastPageDate(long time) {
        selectedDate = time;
        loadSleepData();
    }




    @Override
    public void onTouchSelected(int index) {

        // Before the first load, or when a load produced nothing, touching the chart does nothing.
        if(sleepDataList!=null&&!sleepDataList.isEmpty()){
            showSleepDetail(index);
        }
    }

    private void showSleepDetail(int index){

        MT_BSSleepData sleepData = sleepDataList.get(index);
        if(selectedTimeText!=null){

            // Span from falling asleep to getting up, in seconds; for example, 23:00 to 07:00 is
            // 28,800,000 ms, which becomes 28,800 s.
            int  totaltime = (int) ((sleepData.getmGetUpPoint()-sleepData.getmGotoSleepPoint())/1000);
            // A night with no span or no light sleep counts as empty: every duration shows 0 and
            // both clock times show "--".
            if(totaltime==0||sleepData.getmLightSleepTime()==0){
                selectedTimeText.setText(DataUtil.makeSpannedStringTotalTime(0));
                totalTimeText.setText(DataUtil.formatTimeToHMSFromSec(0,false));
                deepTimeText.setText(DataUtil.formatTimeToHMSFromSec(0,false));
                lightTimeText.setText(DataUtil.formatTimeToHMSFromSec(0,false));
                wakeupTimeText.setText(DataUtil.formatTimeToHMSFromSec(0,false));
                gotoTimeText.setText("--");
                getupTimeText.setText("--");
            }else{
                selectedTimeText.setText(DataUtil.makeSpannedStringTotalTime(totaltime));
                totalTimeText.setText(DataUtil.formatTimeToHMSFromSec(totaltime,false));

                int sleep_deep_time = (int)(sleepData.getmDeepSleepTime()/1000);
                deepTimeText.setText(DataUtil.formatTimeToHMSFromSec(sleep_deep_time,false));

                int sleep_light_time = (int)(sleepData.getmLightSleepTime()/1000);
                lightTimeText.setText(DataUtil.formatTimeToHMSFromSec(sleep_light_time,false));

                StringBuffer str_goto_time = new StringBuffer();
                // Month-day part using the localized month and day suffix strings, then "/" and a
                // 24-hour clock time, so a 23:15 bedtime ends in "/23:15".
                str_goto_time.append( new SimpleDateFormat("MM"+getString(R.string.月)+"dd"+getString(R.string.日)).format(new Date(sleepData.getmGotoSleepPoint())))
                        .append("/")
                        .append(new SimpleDateFormat("HH:mm").format(new Date(sleepData.getmGotoSleepPoint())));
                gotoTimeText.setText(str_goto_time);

                StringBuffer str_getup_time = new StringBuffer();
                str_getup_time.append(  new SimpleDateFormat("MM"+getString(R.string.月)+"dd"+getString(R.string.日)).format(new Date(sleepData.getmGetUpPoint())))
                        .append("/")
                        .append(new SimpleDateFormat("HH:mm").format(new Date(sleepData.getmGetUpPoint())));
                getupTimeText.setText(str_getup_time);

                // Wake time is stored in milliseconds like the other durations and is shown in
                // seconds.
                int sleep_wakeup_time = (int)(sleepData.getmWakeupTime()/1000);
                wakeupTimeText.setText(DataUtil.formatTimeToHMSFromSec(sleep_wakeup_time,false));
            }

        }

    }


    private void loadSleepData() {

        // Local branch: the DB read and list rebuild run synchronously under dataLock, so they
        // cannot interleave with a SleepDataSaver write.
        if(!MT_BSSleepData.isNeedGetSleepDataFromServer(selectedDate,7)){
            dataLock.lock();
            sleepDataList = MT_BSSleepData.getSleepDatasFromDB(selectedDate, 7);
            historyViewDataList
                    = MTHistoryViewData.makeHistoryViewDatasFromSleepData(sleepDataList);
            // Drawing still happens later through the handler, even when this already runs on the
            // main thread.
            refreshHandler.sendEmptyMessage(0);
            dataLock.unlock();
        }else{
            // The dialog is not cancelable; it only goes away when refreshHandler handles message
            // 0, which both the save path and the error path send.
            showProgressDialog(getString(R.string.请稍候),false,false);
            NetworkManager.getInstance()
                    .dataGetSleepData(MTDataGetTime.createGetDataTimeListByCount(7,selectedDate),
                            new CommonCallback<MTSleepData>(){
                                @Override
                                public void onResponse(MTSleepData response) {
                                    onSleepDataReceived(response);
                                }

                                @Override
                                public void onError(Request request, Exception e) {
                                    super.onError(request, e);
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.请检查手机网络等原因之后重试),Toast.LENGTH_SHORT).show();
                                    // Sent so the dialog is dismissed; the chart is redrawn from
                                    // whatever lists are current at that moment.
                                    refreshHandler.sendEmptyMessage(0);
                                }
                            });
        }

    }

    /**
     * Persists one server response through sqlUpdateSleepData, passing flag 1, then reloads the
     * lists from the DB, so both branches render from the same source.
     */
    class SleepDataSaver implements Runnable{

        private MTSleepData sleepData;
        public SleepDataSaver(MTSleepData sleepData) {
            this.sleepData = sleepData;
        }

        @Override
        public void run() {
            // Held across the write and the reload, so a DB-branch load cannot swap the lists
            // between them.
            dataLock.lock();
            bandDataManager.sqlUpdateSleepData(MT_BSSleepData.makeMT_BSSleepDatasFormServer(sleepData),1);
            // Uses selectedDate as it is when this thread runs.
            sleepDataList = MT_BSSleepData.getSleepDatasFromDB(selectedDate, 7);
            historyViewDataList
                    = MTHistoryViewData.makeHistoryViewDatasFromSleepData(sleepDataList);
            refreshHandler.sendEmptyMessage(0);
            dataLock.unlock();
        }
    }


    private void onSleepDataReceived(MTSleepData sleepData){

        // A new thread for each response keeps the DB write and reload off the thread that
        // delivers the callback.
        new Thread(new SleepDataSaver(sleepData)).start();

    }
}
