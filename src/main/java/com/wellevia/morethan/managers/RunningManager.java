/*
 * Accumulates a GPS-tracked run in memory and persists it through BandDataManager on background
 * threads. Each location fix becomes a point in the current part, and between consecutive points
 * of a part it adds distance and elapsed time to one shared run record and updates the pace
 * figures. Pausing files the current part's points under its part number and drops the previous
 * point, and continuing opens the next part. Finishing stores the last part, fills in start, end
 * and calorie values, and either rejects a run that is too short or hands it to a
 * SqlOperationTask. Database reads and writes run one at a time under a static lock and report
 * back through callback interfaces.
 */
package com.wellevia.morethan.managers;

import android.support.v4.util.ArrayMap;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.data.models.DBRunningDetail;
import com.wellevia.morethan.networks.model.running.MTRunningRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 跑步数据存储管理类，实现的方式有两种:存储在类中，写到sqlite db中
 */

public class RunningManager {

    //存储数据到sqlite数据库计算跑步数据
    //sqlite的增删改查放在异步线程中执行
    private BandDataManager bandDataManager;
    /**
     * Shared by every SqlOperationTask, so database work started from separate threads runs one
     * task at a time.
     */
    private static ReentrantLock lock = new ReentrantLock();
    //start 一次跑步记录
    private DBRunning.Data runningRecord;
    //分段存储 开始算第一段 pause continue 之后 就是第二段
    public ArrayMap<Integer, List<DBRunningDetail.Data>> mRunningDetailCache;
    public List<DBRunning.Data> mRunningDataCache;
    //当前段的点
    public List<DBRunningDetail.Data> mPartPoint;
    //一次跑步完成后存储的所有点,以跑步阶段作为主键
    private ArrayMap<Integer, List<DBRunningDetail.Data>> runningDetailsByPart;
    //记录跑步阶段
    public int mCur_Run_Part;
    //临时点
    public DBRunningDetail.Data mTempPoint;
    /**
     * A finished run is stored only with at least 180 s of moving time and 400 m of distance;
     * falling short on either reports -1.
     */
    private final int minDurationSec = 180;
    private final int minDistanceMeter = 400;
    private final int firstPartIndex = 0;
    private final int nextPartIndex = 1;
    /**
     * Task type codes for SqlOperationTask.run; each public entry method below starts a task with
     * its matching code.
     */
    public static final int SQL_GET_LIST_RUNNING_DATA = 1;
    public static final int SQL_GET_ARRAYMAP_RUNNING_DETAIL_DATA = 2;
    public static final int SQL_SAVE_RUNNING_DATA = 3;
    public static final int SQL_SAVE_RUNNING_DATAS_FROM_SERVER = 4;
    public static volatile RunningManager runningManager;

    private RunningManager() {
        mRunningDetailCache = new ArrayMap<>();
        mRunningDataCache = new ArrayList<>();
        mPartPoint = new ArrayList<>();
        runningDetailsByPart = new ArrayMap<>();
        mCur_Run_Part = 0;
        bandDataManager = BandDataManager.getManager();
    }

    /**
     * Lazy singleton with double-checked locking; the volatile field makes the fully built
     * instance visible to other threads.
     */
    public static RunningManager get() {
        if (runningManager == null) {
            synchronized (RunningManager.class) {
                if (runningManager == null) {
                    runningManager = new RunningManager();
                }
            }
        }
        return runningManager;
    }

    public DBRunning.Data getRunningData() {
        return runningRecord;
    }

    public ArrayMap<Integer, List<DBRunningDetail.Data>> getRunningDetails() {
        return runningDetailsByPart;
    }

    //defualt 的GPS坐标
    public boolean saveNormalPointData(AMapLocation location) {
        // Builds a point stamped with the current part and wall-clock seconds. Only when a
        // previous point exists in this part does it add distance and time to the run record, so
        // the first fix of each part contributes neither.
        int interval;
        if (runningRecord == null) {
            runningRecord = new DBRunning.Data();
        }
        DBRunningDetail.Data mPoint = new DBRunningDetail.Data();
        mPoint.nodePart = mCur_Run_Part;
        mPoint.nodeLat = location.getLatitude();
        mPoint.nodeLong = location.getLongitude();
        long cur_timestamp = System.currentTimeMillis() / 1000;
        mPoint.nodeTime = cur_timestamp;
        if (mTempPoint != null) {
            LatLng curLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng lastLatLng = new LatLng(mTempPoint.nodeLat, mTempPoint.nodeLong);
            interval = (int) (mPoint.nodeTime - mTempPoint.nodeTime);
            // A clock that moved backwards gives a negative interval; the fix is then dropped with
            // false, and the record and the previous point stay unchanged.
            if (interval < 0) {
                return false;
            }
            //节点时间 计算每一个点的时候的 节点速度  (配速)
            mPoint.nodeSpeed = calculatePaceSpeed(lastLatLng, curLatLng, interval);
            //累加每一个点在一次运动中的真实距离(m)
            runningRecord.distanceMeter += (int) AMapUtils.calculateLineDistance(lastLatLng, curLatLng);
            //累加计算总时长(秒)
            runningRecord.totalTime += interval;
            //计算平均配速
            runningRecord.avgSpeed = calculatePace(runningRecord.distanceMeter, (int) runningRecord.totalTime);
            //算速度
            //注意deault（0）的情况
            if (runningRecord.maxSpeed == 0) {
                // Speeds here are paces in seconds per km, so maxSpeed holds the slowest pace and
                // minSpeed the fastest. A zero max seeds both with this point's pace; the checks
                // below never take a zero pace from a stationary fix as a new extreme.
                runningRecord.maxSpeed = runningRecord.minSpeed = mPoint.nodeSpeed;
            }
            if (runningRecord.maxSpeed < mPoint.nodeSpeed && mPoint.nodeSpeed != 0) {
                runningRecord.maxSpeed = mPoint.nodeSpeed;
            }
            if (runningRecord.minSpeed > mPoint.nodeSpeed && mPoint.nodeSpeed != 0) {
                runningRecord.minSpeed = mPoint.nodeSpeed;
            }

            mPoint.nodeAvgSpeed = runningRecord.avgSpeed;
        }
        // Even the first point of a part becomes the reference for the next one, with nodeSpeed
        // and nodeAvgSpeed left unset.
        mTempPoint = mPoint;
        mPartPoint.add(mPoint);
        return true;
    }

    /**
     * Called on pause: files the current list under its part number and clears the previous point,
     * so the paused gap is not counted as running time or distance. continueNormal must follow
     * before more points arrive, or they join the filed list.
     */
    public void savePartDataAfterPause() {
        // 保存每段数据
        runningDetailsByPart.put(mCur_Run_Part, mPartPoint);
        mTempPoint = null;
    }

    /**
     * Moves to the next part number with a fresh list, leaving the filed list untouched.
     */
    public void continueNormal() {
        mCur_Run_Part++;
        mPartPoint = new ArrayList<>();
    }

    /**
     * 完成后计算整次跑步数据并存入数据库
     */
    public void saveCompleteRunningData2DB(SQLSaveRunningAllDataCallback callback) {
        // The last part is stored unless it is empty after earlier parts, and the part counter is
        // reset for the next run.
        if (!mPartPoint.isEmpty() || runningDetailsByPart.isEmpty()) {
            // After a pause with no continue, the current list is the one already filed, so this
            // put just rewrites the same entry.
            runningDetailsByPart.put(mCur_Run_Part, mPartPoint);
        }
        mCur_Run_Part = 0;
        int mDataSize = runningDetailsByPart.size();
        if (mDataSize == 0) {
            callback.saveRunningAllData(-1);
            return;
        }
        //取最大的Part 可能会数据有问题
        List<DBRunningDetail.Data> firstPart = runningDetailsByPart.get(firstPartIndex);
        // The last part is read under key size minus one, so with parts 0, 1 and 2 filed it reads
        // part 2. A missing or empty first or last part clears the run and reports -1.
        List<DBRunningDetail.Data> endPart = runningDetailsByPart.get(mDataSize - 1);
        if (firstPart == null || firstPart.isEmpty() || endPart == null || endPart.isEmpty()) {
            clearData();
            callback.saveRunningAllData(-1);
            return;
        }

        // Start and end come from point timestamps, so this span includes paused time, unlike
        // totalTime.
        runningRecord.startTime = firstPart.get(firstPartIndex).nodeTime;
        runningRecord.endTime = endPart.get(endPart.size() - 1).nodeTime;
        // Example: weight 60 and 5000 m give 60 × 5.0 × 1.036 = 310.8.
        int weight = BandDataManager.getManager().getmCacheHandler().getUserCache().weight;
        //卡路里消耗= 体重(公斤 * 单位 千米) * 运动系数
        runningRecord.calorie = weight * ((float) runningRecord.distanceMeter/1000) * 1.036f;
        //时长小于多少秒 或者距离小于多少米
        if (runningRecord.totalTime < minDurationSec || runningRecord.distanceMeter < minDistanceMeter) {
            // Example: 200 s and 350 m fail both checks, and 600 s with 350 m still fails on
            // distance. Rejected runs are discarded here, while an accepted run keeps its
            // in-memory data until clearData is called.
            clearData();
            callback.saveRunningAllData(-1);
        }else {
            saveAllRunningData(runningRecord, runningDetailsByPart, callback);
        }
    }

    /**
     * Drops the record and all points; the part counter is not reset here.
     */
    public void clearData() {
        runningRecord = null;
        mTempPoint = null;
        mPartPoint.clear();
        runningDetailsByPart.clear();
    }

    //算的是每公里的配速/*KM (现在使用配速)
    private int calculatePaceSpeed(LatLng latLng1, LatLng latLng2, int sec) {
        // The distance is truncated to whole metres before the pace is computed.
        float distance = (int) AMapUtils.calculateLineDistance(latLng1, latLng2);
        return calculatePace(distance, sec);
    }

    private int calculatePace(float distance, int sec) {
        // Pace in seconds per kilometre: 60 s over 250 m gives 60 × 1000 / 250 = 240. Zero
        // distance yields 0 instead of dividing by zero.
        return distance == 0 ? 0 : (int) ((sec * 1000) / distance);
    }

    /**
     * Each entry method runs its task on a new thread, so callbacks are invoked on that background
     * thread, not on the caller's thread.
     */
    public void getRunningDetailArrayMap(DBRunning.Data runningData, SQLGetDataCallback sqlGetDataCallback) {
        SqlOperationTask task = new SqlOperationTask(SQL_GET_ARRAYMAP_RUNNING_DETAIL_DATA, runningData, sqlGetDataCallback);
        new Thread(task).start();
    }

    public void getAllRunningData(SQLGetDataCallback sqlGetDataCallback) {
        SqlOperationTask task = new SqlOperationTask(SQL_GET_LIST_RUNNING_DATA, sqlGetDataCallback);
        new Thread(task).start();
    }

    public void saveAllRunningData(DBRunning.Data record, ArrayMap<Integer, List<DBRunningDetail.Data>> detail, SQLSaveRunningAllDataCallback saveRunningAllDataCallback) {
        SqlOperationTask task = new SqlOperationTask(SQL_SAVE_RUNNING_DATA, record, detail, saveRunningAllDataCallback);
        new Thread(task).start();
    }

    public void saveAllRunningDatasFromServer(List<MTRunningRecord.Data.Running_Record> serverRunningRecords, SQLSaveRunningAllDataCallback saveRunningAllDataCallback) {
        SqlOperationTask task = new SqlOperationTask(SQL_SAVE_RUNNING_DATAS_FROM_SERVER, serverRunningRecords, saveRunningAllDataCallback);
        new Thread(task).start();
    }

    /**
     * Carries the inputs of one database operation. The constructor used decides which fields are
     * set, and run() switches on taskType to pick the operation.
     */
    public class SqlOperationTask implements Runnable {
        private DBRunning.Data runningRecord;
        private ArrayMap<Integer, List<DBRunningDetail.Data>> runningDetails;
        private SQLGetDataCallback getCallback;
        private SQLSaveRunningAllDataCallback saveCallback;
        private List<MTRunningRecord.Data.Running_Record> serverRecords;
        private int taskType = 0;

        public SqlOperationTask(int what, DBRunning.Data record, ArrayMap<Integer, List<DBRunningDetail.Data>> detail, SQLSaveRunningAllDataCallback callback) {
            taskType = what;
            runningRecord = record;
            runningDetails = detail;
            saveCallback = callback;
        }

        public SqlOperationTask(int what, DBRunning.Data record, SQLGetDataCallback callback) {
            taskType = what;
            runningRecord = record;
            getCallback = callback;
        }

        public SqlOperationTask(int what, SQLGetDataCallback callback) {
            taskType = what;
            getCallback = callback;
        }

        public SqlOperationTask(int what, List<MTRunningRecord.Data.Running_Record> records, SQLSaveRunningAllDataCallback callback) {
            taskType = what;
            serverRecords = records;
            saveCallback = callback;
        }

        @Override
        public void run() {
            // The lock is held across the callback too, so a slow callback delays the next waiting
            // database task.
            lock.lock();
            try {
            switch (taskType) {
                case SQL_GET_LIST_RUNNING_DATA:
                    List<DBRunning.Data> list;
                    if (getCallback != null) {
                        list = bandDataManager.sqlGetAllRunningRecord();
                        getCallback.getRunningRecordList(list);
                    }
                    break;
                case SQL_GET_ARRAYMAP_RUNNING_DETAIL_DATA:
                    ArrayMap<Integer, List<DBRunningDetail.Data>> map;
                    // Both reads skip the query and make no callback when their callback is null
                    // or, for details, when the record is null.
                    if (getCallback != null && runningRecord != null) {
                        map = bandDataManager.sqlGetRunningDetailByRecored(runningRecord);
                        getCallback.getRunningDetailArrayMap(map);
                    }
                    break;
                case SQL_SAVE_RUNNING_DATA:
                    if (saveCallback != null) {
                        // Results follow one rule: 0 when BandDataManager reports success, -1 for
                        // missing input or a failed write. A null callback skips the write
                        // entirely.
                        if (runningRecord == null || runningDetails == null || runningDetails.isEmpty()) {
                            saveCallback.saveRunningAllData(-1);
                        } else {
                            saveCallback.saveRunningAllData(bandDataManager.sqlUpdateRunningData(runningRecord, runningDetails) ? 0 : -1);
                        }
                    }
                    break;
                case SQL_SAVE_RUNNING_DATAS_FROM_SERVER:
                    if (saveCallback != null) {
                        if (serverRecords == null || serverRecords.isEmpty()) {
                            saveCallback.saveRunningAllData(-1);
                        } else {
                            saveCallback.saveRunningAllData(bandDataManager.sqlUpdateRunningDataFromServer(serverRecords) ? 0 : -1);
                        }
                    }
                    break;
                default:
                    break;
            }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Receives read results on the worker thread; a list request triggers only
     * getRunningRecordList and a detail request only getRunningDetailArrayMap.
     */
    public interface SQLGetDataCallback {
        void getRunningRecordList(List<DBRunning.Data> runningRecords);

        void getRunningDetailArrayMap(ArrayMap<Integer, List<DBRunningDetail.Data>> runningDetails);
    }

    /**
     * result is 0 on success and -1 otherwise, both from the finishing checks and from the
     * database task.
     */
    public interface SQLSaveRunningAllDataCallback {
        void saveRunningAllData(int result);
    }
}
