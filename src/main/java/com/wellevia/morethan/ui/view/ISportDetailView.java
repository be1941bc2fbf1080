/*
 * Callbacks for a sport-detail screen: one receives the fetched summary, and the other receives
 * the summary, its detail records and prepared chart data to redraw the UI.
 */
package com.wellevia.morethan.ui.view;

import com.wellevia.morethan.models.sport.MT_BSSportData;
import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;
import com.wellevia.morethan.ui.widgets.sport.detail.SportDetailViewData;

import java.util.List;

public interface ISportDetailView {

    /**
     * 获取运动数据回调
     * @param sportData
     */
    public void onGetSportData(MT_BSSportData sportData);


    public void onUpdateUI(MT_BSSportData sportData, List<MT_BSSportDataDetail> sportDataDetails, List<SportDetailViewData> chartDates);

}
