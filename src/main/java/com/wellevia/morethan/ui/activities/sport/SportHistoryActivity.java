/*
 * Shows a seven-day step history and the totals of one touched day. Each page change sets
 * selectedDate and calls loadSportData. That method either reads seven days from the local
 * database or, when MT_BSSportData says the server is needed, requests them, saves the reply on a
 * worker thread and re-reads the database. Both paths end by posting message 0 to a main-looper
 * handler, which dismisses the progress dialog and hands historyViewDataList to the history
 * layout. Touching a bar indexes into sportDataList to fill the detail text views.
 */
package com.wellevia.morethan.ui.activities.sport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.models.sport.MT_BSSportData;
import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.sport.MTDataGetTime;
import com.wellevia.morethan.networks.model.sport.MTDataSportLog;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.widgets.history.Historylayout;
import com.wellevia.morethan.ui.widgets.history.MTHistoryViewData;
import com.wellevia.morethan.utils.DataUtil;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;

public class SportHistoryActivity extends BaseActivity implements Historylayout.OnSelectDatePageListener,
        Historylayout.TouchSelectedListener
{
    private TextView selectedStepText;
    private TextView todayTotalStepText;
    private TextView todayTotalDurationText;
    private TextView todayTotalDistanceText;
    private TextView todayTotalCalorieText;

    private TextView walkPercentText;
    private TextView runPercentText;
    private Historylayout historyLayout;
    /**
     * Written both on the main thread and by SportDataSaveTask on its worker thread; the handler
     * reads historyViewDataList after either writer posts message 0.
     */
    private List<MT_BSSportData> sportDataList;
    private List<MTHistoryViewData> historyViewDataList;

    /**
     * Anchor time of the seven-day window; it starts as System.currentTimeMillis() and is replaced
     * by the time each page callback passes in.
     */
    private long selectedDate;

    private BandDataManager bandDataManager;

    /**
     * Held by each SportDataSaveTask for its whole database write and re-read, so two saves
     * started by quick page flips run one after the other.
     */
    private ReentrantLock lock = new ReentrantLock();


    /**
     * Bound to the main looper, so worker threads can post here while the layout is only touched
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                dismissProgressDialog();
                // The layout receives the day list together with the user's cached target value.
                historyLayout.setViewData(historyViewDataList, BandDataManager.getManager().getmCacheHandler().getUserCache().target);
            }

        }

    };


    @Override
    protected int getContentLayoutID()
    {
        return R.layout.activity_sport_history;
    }

    @Override
    protected void initData()
    {

        bandDataManager = BandDataManager.getManager();
        selectedDate = System.currentTimeMillis();
        loadSportData();

    }

    @Override
    protected void initUI()
    {
        initTitle(getString(R.string.计步));

        selectedStepText = (TextView) findViewById(R.id.tv_selected_step);
        todayTotalStepText = (TextView) findViewById(R.id.tv_today_total_step);
        todayTotalDurationText = (TextView) findViewById(R.id.tv_today_total_duration);
        todayTotalDistanceText = (TextView) findViewById(R.id.tv_today_total_distance);
        todayTotalCalorieText = (TextView) findViewById(R.id.tv_today_total_calorie);
        walkPercentText = (TextView) findViewById(R.id.tv_today_total_walk_percent);
        runPercentText = (TextView) findViewById(R.id.tv_today_total_run_percent);

        historyLayout = (Historylayout) findViewById(R.id.historylayout);
        historyLayout.setSelectedListener(this);
        historyLayout.setSelectDateListener(this);

        historyLayout.setViewData(historyViewDataList, BandDataManager.getManager().getmCacheHandler().getUserCache().target);
    }

    @Override
    public void onSelectNextPageDate(long time)
    {
        selectedDate = time;
        loadSportData();
    }

    @Override
    public void onSelectLastPageDate(long time)
    {
        selectedDate = time;
        loadSportData();
    }

    @Override
    public void onTouchSelected(int index)
    {
        // Nothing is shown while no data is loaded; the touched index is used directly, so it must
        // lie within the loaded list.
        if (sportDataList != null && !sportDataList.isEmpty())
        {
            showDayDetail(index);
        }
    }

    private void showDayDetail(int index)
    {
        // The text views are bound in initUI; this guard skips the update before that has
        // happened.
        if (todayTotalStepText != null)
        {
            MT_BSSportData mt_bsSportData = sportDataList.get(index);

            selectedStepText.setText(String.valueOf(mt_bsSportData.getTotal_quantity()));
            todayTotalStepText.setText(String.valueOf(mt_bsSportData.getTotal_quantity())+" "+getString(R.string.步));

            int distance = sportDataList.get(index).getTotal_distance();

            // Example: 50 shows as "50" with the 米 unit; 0 and anything from 100 up take the other
            // branch, so 0 shows "0.0", 100 shows "0.1" and 1500 shows "1.5".
            if (distance < 100 && distance > 0) //转换成m
            {
                todayTotalDistanceText.setText(String.valueOf(distance) + getString(R.string.米));
            }
            else//转换成km
            {
                todayTotalDistanceText.setText(String.format("%.1f",distance/1000.0f) + getString(R.string.公里));
            }

            // Integer division truncates, so 65400 becomes 65 before it is handed to the
            // formatter.
            int duration = mt_bsSportData.getTotal_duration()/1000;
            todayTotalDurationText.setText(DataUtil.formatTimeToHMSFromSec(duration,false));

            // A calorie value strictly between 0 and 1 is shown as 1, so a small non-zero burn
            // never reads as 0; other values are truncated, e.g. 2.9 shows 2.
            if (mt_bsSportData.getTotal_calorie() < 1 && mt_bsSportData.getTotal_calorie() > 0)
            {
                todayTotalCalorieText.setText(String.valueOf(1) + getString(R.string.千卡));
            }
            else
            {
                int calorie = (int)mt_bsSportData.getTotal_calorie();
                todayTotalCalorieText.setText(String.valueOf(calorie) + getString(R.string.千卡));
            }


            int walk_percent = 0;
            // A zero total skips the division and leaves the shown percentage at 0; otherwise the
            // walk-to-total step ratio goes through DataUtil.roundHalfUpValue with 2 as its second
            // argument.
            if(mt_bsSportData.getTotal_quantity()!=0){

                walk_percent = DataUtil.roundHalfUpValue(mt_bsSportData.getWalk_total_step()*1.0f/mt_bsSportData.getTotal_quantity(),2);

            }

            StringBuffer walk_percentStr = new StringBuffer();

            walk_percentStr .append(String.valueOf(mt_bsSportData.getWalk_total_step()))
                    .append(getString(R.string.步))
                    .append("/")
                    .append(walk_percent)
                    .append("%");

            walkPercentText.setText(walk_percentStr);

            int run_percent = 0;
            // Same guard and rounding as for walking, using run steps.
            if(mt_bsSportData.getTotal_quantity()!=0){
                run_percent = DataUtil.roundHalfUpValue(mt_bsSportData.getRun_total_step()*1.0f/mt_bsSportData.getTotal_quantity(),2);
            }

            StringBuffer run_percentStr = new StringBuffer();
            run_percentStr .append(String.valueOf(mt_bsSportData.getRun_total_step()))
                    .append(getString(R.string.步))
                    .append("/")
                    .append(run_percent)
                    .append("%");

            runPercentText.setText(run_percentStr);
        }
    }


    private void loadSportData()
    {
        // Seven is the number of days per page; the database branch runs synchronously but still
        // goes through the handler, so both branches finish the same way.
        if (!MT_BSSportData.isNeedGetSportDataFromServer(selectedDate, 7))//从数据库获取
        {

            sportDataList = MT_BSSportData.getSportDataListFromDB(selectedDate, 7);
            historyViewDataList = MTHistoryViewData.makeHistoryViewDatasFromSportData(sportDataList);
            handler.sendEmptyMessage(0);

        }
        else//从服务器拉取
        {

            // Not cancelable; it stays up until the handler receives message 0 from the save task
            // or from the error path.
            showProgressDialog(getString(R.string.请稍候), false, false);

            NetworkManager.getInstance().dataGetSportDetail(MTDataGetTime.createGetDataTimeListByCount(7, selectedDate), new CommonCallback<MTDataSportLog>()
            {
                @Override
                public void onResponse(MTDataSportLog response)
                {
                    saveSportLog(response);
                }

                @Override
                public void onError(Request request, Exception e)
                {
                    super.onError(request, e);
                    // On failure the lists keep their previous contents, and message 0 only
                    // dismisses the dialog and redraws them.
                    handler.sendEmptyMessage(0);
                }

                public void saveSportLog(MTDataSportLog response)
                {
                    // Each response gets its own new thread; concurrent saves are serialized by
                    // lock.
                    new Thread(new SportDataSaveTask(response)).start();
                }
            });
        }
    }

    /**
     * Converts one server reply into detail rows and stores them. It then rebuilds both lists from
     * the database using selectedDate as it stands when run() executes, and finally posts message
     * 0.
     */
    class SportDataSaveTask implements Runnable
    {
        private MTDataSportLog sportLog;

        public SportDataSaveTask(MTDataSportLog dataSportLog)
        {
            this.sportLog = dataSportLog;
        }

        @Override
        public void run()
        {

            lock.lock();
            bandDataManager.sqlUpdateSportDetailData(MT_BSSportDataDetail.makeMT_BSSportDatasFormServer
                    (sportLog), 1);

            sportDataList = MT_BSSportData.getSportDataListFromDB(selectedDate, 7);
            historyViewDataList = MTHistoryViewData.makeHistoryViewDatasFromSportData(sportDataList);

            // Posted before unlock; the handler runs later on the main thread, outside the lock.
            handler.sendEmptyMessage(0);
            lock.unlock();
        }
    }


}
