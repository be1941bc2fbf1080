/*
 * Shows one cached run's pace as a speed curve in the list header and one row per kilometre below
 * it. initData takes the run summary chosen by the POSITION argument and the shared per-segment
 * node cache from RunningManager. initRunningData then builds the chart nodes and the speed range,
 * and computeSegments splits the route into kilometre splits held in paceTimes and paceSpeeds.
 * initUI reads those fields: the header shows the summary average and the lowest recorded value,
 * and PaceSpeedAdapter draws each split as a scaled progress row.
 */
package com.wellevia.morethan.ui.fragments.running;

import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.widget.ListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.wellevia.morethan.R;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.data.models.DBRunningDetail;
import com.wellevia.morethan.events.MTCmdEvent;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.managers.RunningManager;
import com.wellevia.morethan.ui.fragments.BaseFragment;
import com.wellevia.morethan.ui.widgets.chart.speed.RunningSpeedChart;
import com.wellevia.morethan.ui.widgets.chart.speed.RunningSpeedProgress;
import com.wellevia.morethan.ui.widgets.chart.speed.model.RunningData;
import com.wellevia.morethan.utils.WelleviaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 跑步布局（配速）Fragment
 */
public class RunningPaceSpeedFragment extends BaseFragment {
    private RunningManager runningManager;
    private DBRunning.Data runningSummary;
    /**
     * Per-segment node lists keyed by segment index; both passes fetch keys 0 to size()-1, so keys
     * must run contiguously from 0 or get returns null.
     */
    private ArrayMap<Integer, List<DBRunningDetail.Data>> detailCache;

    private RunningSpeedChart chart;

    private TextView avgPaceSpeedView;
    private TextView maxPaceSpeedView;

    /**
     * Chart model built by initRunningData and handed to the chart only after the chart reports it
     * has loaded.
     */
    private RunningData runningData;
    private ListView listView;
    /**
     * Cumulative elapsed time at each kilometre mark, plus a final entry for the partial last
     * stretch; always grown together with paceSpeeds, so a row index addresses both.
     */
    private List<Integer> paceTimes = new ArrayList<>();   //配速时长
    /**
     * Time spent on each kilometre (the first split equals its cumulative time); the partial tail
     * is scaled to a per-1000 m value.
     */
    private List<Integer> paceSpeeds = new ArrayList<>();  //配速数值

    /**
     * Both bounds are seeded from the first node's average value and then widened only by nodes
     * whose speed is nonzero.
     */
    private int maxSpeed = 0;       //最高速度
    private int minSpeed = 0;       //最低速度
    private int lastSegmentDistance = 0;    //最后一段距离

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_item_running_pace_speed;
    }

    @Override
    protected void initData() {
        runningManager = RunningManager.get();
        // POSITION selects the run summary; the detail cache is used whole, with no filtering by
        // position.
        final int position = getArguments().getInt("POSITION");
        runningSummary = runningManager.mRunningDataCache.get(position);
        detailCache = runningManager.mRunningDetailCache;


        // Both passes run here because initUI reads minSpeed, paceTimes and paceSpeeds that they
        // fill.
        initRunningData();
        computeSegments();
    }

    @Override
    protected void initUI() {
        listView = (ListView) mView.findViewById(R.id.id_listview);
        final View headview = LayoutInflater.from(this.getContext()).inflate(R.layout.item_header_pace_speed, null);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headview);
        listView.setAdapter(new PaceSpeedAdapter());

        chart = (RunningSpeedChart) headview.findViewById(R.id.chart_Running);
        chart.setOnRunningSpeedChartLoadedListener(new RunningSpeedChart.OnRunningSpeedChartLoadedListener() {
            @Override
            public void onLoad() {
                chart.setRunningData(runningData);
            }
        });

        avgPaceSpeedView = (TextView) headview.findViewById(R.id.tv_avg_pace_speed);
        maxPaceSpeedView = (TextView) headview.findViewById(R.id.tv_max_pace_speed);
        avgPaceSpeedView.setText("\u5e73\u5747: "
                + WelleviaUtil.formatPaceSpeed(runningSummary.avgSpeed));
        // minSpeed is labelled as the fastest kilometre because these values are time per
        // distance, so smaller means faster.
        maxPaceSpeedView.setText("\u516c\u91cc\u6700\u5feb: "
                + WelleviaUtil.formatPaceSpeed(minSpeed));
    }

    /**
     * These lifecycle and event hooks do nothing; the screen is built only from the cached data.
     */
    @Override
    protected void afterInitView() {

    }

    @Override
    public void setGlobalCallback(FragmentActionListener mFragActionCallback) {

    }

    @Override
    public void refreshFragment(Message msg) {

    }

    @Override
    public void onEventStatus(MTStatusEvent mtStatusEvent) {

    }

    @Override
    public void onEventCmd(MTCmdEvent mtCmdEvent) {

    }

    /**
     * Chart x-values add up node-to-node time within each list, so gaps between lists count for
     * nothing: lists spanning 0–60 s and 90–150 s plot as 0–60 then 60–120.
     */
    private void initRunningData() {
        List<RunningData.RunningNode> list = new ArrayList<>();
        int curTime = 0;
        //获取最大速度、最小速度，获取总时长，画速度曲线
        for (int i=0; i<detailCache.size(); i++){
            List<DBRunningDetail.Data> mList = detailCache.get(i);

            for (int j=0; j<mList.size(); j++){
                // A zero maxSpeed means nothing is seeded yet, so the first node, including one at
                // j == 0, sets both bounds whatever its speed.
                if (0 == maxSpeed)
                    maxSpeed = minSpeed = mList.get(j).nodeAvgSpeed;

                if (j > 0)
                {
                    if (maxSpeed < mList.get(j).nodeAvgSpeed && mList.get(j).nodeSpeed != 0)
                        maxSpeed = mList.get(j).nodeAvgSpeed;
                    if (minSpeed > mList.get(j).nodeAvgSpeed && mList.get(j).nodeSpeed != 0)
                        minSpeed = mList.get(j).nodeAvgSpeed;

                    curTime += mList.get(j).nodeTime - mList.get(j-1).nodeTime;
                }

                list.add(new RunningData.RunningNode(curTime, mList.get(j).nodeAvgSpeed));
            }
        }

        //二次检查

        for (RunningData.RunningNode node : list) {
            // A second pass over the built nodes keeps the same zero-skipping rule but uses
            // inclusive comparisons.
            if (maxSpeed <= node.getSpeedSec_km() && node.getSpeedSec_km() != 0)
                maxSpeed = node.getSpeedSec_km();
            if (minSpeed >= node.getSpeedSec_km() && node.getSpeedSec_km() != 0)
                minSpeed = node.getSpeedSec_km();
        }

        int totalTime = curTime;

        runningData = new RunningData(list , minSpeed, maxSpeed, totalTime);
    }

    //计算分段
    private void computeSegments() {
        int mCur_KM = 0;

        int distanceM = 0;
        int mTempDistance = 0;
        int totalTime = 0;
        int mTempTotalTime = 0;

        // mCur_KM is the next kilometre boundary in metres and moves on by 1000 each time the
        // accumulated distance reaches it.
        mCur_KM = 1000;

        //运动距离小于1公里
        if (runningSummary.distanceMeter < mCur_KM) {
            // A short run gives one row from the summary alone, and 1000L keeps the product from
            // overflowing int: 500 m in 180 s gives 1000*180/500 = 360 per km.
            paceTimes.add((int)runningSummary.totalTime);
            lastSegmentDistance = runningSummary.distanceMeter;
            paceSpeeds.add(lastSegmentDistance > 0 ? (int)(1000L * runningSummary.totalTime / lastSegmentDistance) : 0);
        } else{
            //运动距离大于1公里(含1公里)
            for (int i=0; i<detailCache.size(); i++){
                List<DBRunningDetail.Data> mList = detailCache.get(i);

                for (int j=0; j<mList.size(); j++){
                    if (j > 0)
                    {
                        LatLng  latLng1 = new LatLng(mList.get(j-1).nodeLat, mList.get(j-1).nodeLong);
                        LatLng  latLng2 = new LatLng(mList.get(j).nodeLat, mList.get(j).nodeLong);
                        // The compound assignment truncates each float step to whole metres, and
                        // no distance or time is added between separate lists.
                        distanceM += AMapUtils.calculateLineDistance(latLng1, latLng2);
                        totalTime += mList.get(j).nodeTime - mList.get(j-1).nodeTime;
                        // On the first step there is no earlier node time, so the current total
                        // stands in for it.
                        if (0 == mTempTotalTime){
                            mTempTotalTime = totalTime;
                        }

                        //判断距离，区间内的点，加入划分中
                        //判断交叉公里点，1公里公里划分，2公里公里划分 ...
                        while (mCur_KM - distanceM <= 0) {
                            // The split ends at whichever node, previous or current, is nearer the
                            // mark, or at the previous node if it lies more than 1 km back: at 980
                            // m/300 s then 1010 m/309 s, 20 is not less than 10, so the first km
                            // ends at 309 s.
                            if (mCur_KM - mTempDistance < distanceM - mCur_KM
                                    || mCur_KM - mTempDistance > 1000)
                            {
                                if (mCur_KM == 1000)
                                    paceSpeeds.add(mTempTotalTime);
                                else
                                    paceSpeeds.add(mTempTotalTime - paceTimes.get(paceTimes.size()-1));

                                paceTimes.add(mTempTotalTime);

                            } else {
                                if (mCur_KM == 1000)
                                    paceSpeeds.add(totalTime);
                                else
                                    paceSpeeds.add(totalTime - paceTimes.get(paceTimes.size()-1));

                                paceTimes.add(totalTime);

                            }

                            // One long step can cross several marks; the loop records one entry
                            // per mark crossed.
                            mCur_KM += 1000;
                        }

                        //最后一个点：记录不足一公里的最后一段
                        if (mCur_KM - distanceM > 0 && j == mList.size()-1 && i == detailCache.size()-1) {
                            // After the while loop the next mark is always ahead, so the final
                            // node always adds a tail row: for 2400 m with 600 s at 2 km and 700 s
                            // in total, 400 m remain and (700-600)*1000/400 = 250; a run ending
                            // exactly on a mark gives 0 m and a value of 0.
                            paceTimes.add(totalTime);
                            lastSegmentDistance = distanceM - (mCur_KM - 1000);
                            //取上一个记录时间，没有则为0
                            int len = paceTimes.size();
                            int prevTime = len >= 2 ? paceTimes.get(len - 2) : 0;
                            paceSpeeds.add(lastSegmentDistance > 0 ? (paceTimes.get(len - 1) - prevTime) * 1000 / lastSegmentDistance : 0);
                            break;
                        }

                        // This node becomes the previous one for the next boundary decision.
                        mTempTotalTime = totalTime;
                        mTempDistance = distanceM;
                    }
                }
            }

        }

    }

    /**
     * Gives one row per split and reuses row views through a PaceViewHolder stored as the view
     * tag.
     */
    class PaceSpeedAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return paceTimes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_pace_speed, null);
                PaceViewHolder holder = new PaceViewHolder();
                holder.progressView = (RunningSpeedProgress) convertView.findViewById(R.id.diagram);
                convertView.setTag(holder);
            }

            PaceViewHolder holder = (PaceViewHolder) convertView.getTag();
            bindHolder(holder, position);

            return convertView;
        }

        private void bindHolder(PaceViewHolder viewHolder, int position){

            // The largest split value is the scale reference, so the slowest kilometre draws at
            // 100.
            int baseMax = Collections.max(paceSpeeds);
            final int pace_speed = paceSpeeds.get(position);
            final String str_total_time = WelleviaUtil.formatTime2HMS(paceTimes.get(position));
            final String str_pace_speed = WelleviaUtil.formatPaceSpeed(pace_speed);

            //只有一公里内
            if (paceTimes.size() == 1){
                viewHolder.progressView.setParams(baseMax, "<1", str_pace_speed, str_total_time);
            }

            // With baseMax 360, a pace of 300 gives 83, while 150 gives 41 and is raised to the
            // floor of 50.
            int progress = (int) ((float)pace_speed * 1 / baseMax * 100);
            //将比例配置最大至100、最小至50
            if (progress < 50) {
                progress = 50;
            } else if (progress > 100){
                progress = 100;
            }

            // The last row is the partial tail, or the only row of a sub-kilometre run, so its
            // label gets a "<" prefix.
            if (position == paceTimes.size()-1) {
                viewHolder.progressView.setParams(progress, "<" + (position + 1), str_pace_speed, str_total_time);
            } else{
                viewHolder.progressView.setParams(progress, (position + 1) + "", str_pace_speed, str_total_time);
            }
        }

        class PaceViewHolder{
            RunningSpeedProgress progressView;
        }

    }



}
