/*
 * Holds one bar's pair of values, a total and a part, and converts lists of sleep or sport records
 * into such pairs for the history chart. Each input record yields one entry, in the same order.
 * Null or empty input returns null rather than an empty list.
 */
package com.wellevia.morethan.ui.widgets.history;

import com.wellevia.morethan.models.sleep.MT_BSSleepData;
import com.wellevia.morethan.models.sport.MT_BSSportData;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：Hhistory显示的实体类
 */

public class MTHistoryViewData {
    private int totalValue;
    private int partValue;

    public MTHistoryViewData(int totalValue, int partValue) {
        this.totalValue = totalValue;
        this.partValue = partValue;
    }

    public int getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(int totalValue) {
        this.totalValue = totalValue;
    }

    public int getPartValue() {
        return partValue;
    }

    public void setPartValue(int partValue) {
        this.partValue = partValue;
    }


    /**
     * 把一组睡眠数据封装成HistoryViewData集合
     *
     * @param mtDatas
     * @return
     */
    public static List<MTHistoryViewData> makeHistoryViewDatasFromSleepData(List<MT_BSSleepData> mtDatas) {
        List<MTHistoryViewData> historyViewDatas;
        // Callers must handle a null result, because empty input does not produce an empty list.
        if (mtDatas != null && !mtDatas.isEmpty()) {
            historyViewDatas = new ArrayList<MTHistoryViewData>();
            for (int i = 0; i < mtDatas.size(); i++) {
                MT_BSSleepData data = mtDatas.get(i);

                int temp1 = 0;
                // When light sleep time is 0, the total stays 0 and the chart skips the bar
                // entirely.
                if(data.getmLightSleepTime()!=0) {
                    // The span between the two points is divided by 1000 before the int cast. For
                    // example, points 28,800,000 apart give a total of 28,800.
                    temp1 = (int) ((data.getmGetUpPoint() - data.getmGotoSleepPoint()) / 1000);
                }

                // Divided by the same 1000 as the total, so the part bar is on the same scale as
                // the total.
                int temp2 = (int) (data.getmDeepSleepTime() / (1000));

                MTHistoryViewData viewData = new MTHistoryViewData(temp1, temp2);

                historyViewDatas.add(viewData);
            }
        } else {
            return null;
        }
        return historyViewDatas;
    }

    /**
     * 把一组运动数据封装成HistoryViewData集合
     *
     * @param mtBsSportDatas
     * @return
     */
    public static List<MTHistoryViewData> makeHistoryViewDatasFromSportData(List<MT_BSSportData> mtBsSportDatas) {
        List<MTHistoryViewData> historyViewDatas;
        if (mtBsSportDatas != null && !mtBsSportDatas.isEmpty()) {
            historyViewDatas = new ArrayList<MTHistoryViewData>();
            for (int i = 0; i < mtBsSportDatas.size(); i++) {
                MT_BSSportData data = mtBsSportDatas.get(i);
                // total_quantity becomes the full bar height, and run_total_step becomes the inner
                // part that is drawn inside it.
                int temp1 = data.getTotal_quantity();
                int temp2 = data.getRun_total_step();

                MTHistoryViewData viewData = new MTHistoryViewData(temp1, temp2);

                historyViewDatas.add(viewData);
            }
        } else {
            return null;
        }
        return historyViewDatas;
    }
}
