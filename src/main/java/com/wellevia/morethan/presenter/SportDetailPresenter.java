/*
 * Loads the sport record and its detail rows for one timestamp and passes them to an
 * ISportDetailView, together with display data built from the details. Data already in the local
 * database is used directly. Otherwise the log is fetched from the server, written to the database
 * on a new thread and read back, so that path also renders from stored rows. The last loaded
 * record stays in fields so getMTSportData can hand it to the view later.
 */
package com.wellevia.morethan.presenter;

import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.models.sport.MT_BSSportData;
import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.sport.MTDataGetTime;
import com.wellevia.morethan.networks.model.sport.MTDataSportLog;
import com.wellevia.morethan.ui.view.ISportDetailView;
import com.wellevia.morethan.ui.widgets.sport.detail.SportDetailViewData;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;

public class SportDetailPresenter {
    private ISportDetailView view;
    private BandDataManager dataManager;
    /**
     * Timestamp of the last updateUI call. The sync task reads it only when it runs, so a later
     * updateUI call changes which record is read back.
     */
    private long time;
    private List<MT_BSSportDataDetail> sportDetails;
    private MT_BSSportData sportData;
    private List<SportDetailViewData> viewData;
    /**
     * Makes this presenter's sync tasks run one at a time, so their database writes and re-reads
     * do not interleave.
     */
    private ReentrantLock lock = new ReentrantLock();

    public SportDetailPresenter(ISportDetailView sportDetailView) {
        this.view = sportDetailView;
        dataManager = BandDataManager.getManager();
    }

    public void updateUI(long time) {
        this.time = time;
        sportData = dataManager.sqlGetSportDataByTime(this.time);
        // Only a missing summary record, not missing details, sends the request to the server.
        if (sportData != null) {
            sportDetails = dataManager.sqlGetDetailSportDatasByTime(this.time);
            viewData = SportDetailViewData.makeSportDetailsFromDetailSportData(sportDetails);
            view.onUpdateUI(sportData, sportDetails, viewData);
        } else {
            NetworkManager.getInstance().dataGetSportDetail(MTDataGetTime.createGetSportDataTimeListByTime(this.time), new CommonCallback<MTDataSportLog>() {
                @Override
                public void onResponse(MTDataSportLog o) {
                    onSportLogResult(o);
                }

                @Override
                public void onError(Request request, Exception e) {
                    super.onError(request, e);
                    // On a network error the cached fields are cleared, and the view is updated
                    // with all three values null.
                    sportDetails = null;
                    sportData = null;
                    viewData = null;
                    view.onUpdateUI(sportData, sportDetails, viewData);
                }

                public void onSportLogResult(MTDataSportLog response) {
                    // Only result 0 starts a sync; for any other result the view receives no
                    // update.
                    if (response.getResult() == 0) {
                        // Database writes and re-reads run on a new thread, away from the
                        // callback's thread.
                        new Thread(new SportDataSyncTask(response)).start();
                    }
                }
            });
        }
    }

    /**
     * Gives the view the record from the most recent load, or null before any load or after a
     * failed fetch.
     */
    public void getMTSportData(){
        view.onGetSportData(sportData);
    }

    class SportDataSyncTask implements Runnable {

        private MTDataSportLog sportLog;

        public SportDataSyncTask(MTDataSportLog data) {
            sportLog = data;
        }

        @Override
        public void run() {
            lock.lock();
            // Stores the server log as detail rows, passing flag 1 to the data manager, before
            // re-reading. The summary and details therefore come from the same database state.
            dataManager.sqlUpdateSportDetailData(MT_BSSportDataDetail.makeMT_BSSportDatasFormServer(sportLog), 1);
            sportData = dataManager.sqlGetSportDataByTime(time);
            sportDetails = dataManager.sqlGetDetailSportDatasByTime(time);
            viewData = SportDetailViewData.makeSportDetailsFromDetailSportData(sportDetails);
            // The view is called on this worker thread while the lock is held.
            view.onUpdateUI(sportData, sportDetails, viewData);
            lock.unlock();
        }
    }
}
