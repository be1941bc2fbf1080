/*
 * Sorts a list of BSHealthData once, in the constructor, into three typed lists that the getters
 * return directly. The lists are not rebuilt later, so they reflect the input as it was at
 * construction.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康数据分类: the band's health records split by type into heart rate, blood pressure and
 * blood oxygen lists, each in the order of the records. Records of another type are left out.
 */
public class BSHealthDataCollector {
    private List<BSHeartRateData> heartRateDatas = new ArrayList<>();
    private List<BSBloodPressureData> bloodPressureDatas = new ArrayList<>();
    private List<BSBloodOxygenData> bloodOxygenDatas = new ArrayList<>();

    public BSHealthDataCollector(List<BSHealthData> datas) {
        // A null input leaves all three lists empty rather than null, so no getter returns null.
        if (datas == null) {
            return;
        }
        for (BSHealthData data : datas) {
            // Null entries are skipped and the rest keep their order. For example, heart rate,
            // oxygen, heart rate yields two heart rate records and one oxygen record, each in
            // input order.
            if (data == null) {
                continue;
            }
            switch (data.getHealthType()) {
                case HEALTH_TYPE_HEART_RATE:
                    heartRateDatas.add(new BSHeartRateData(data.getTime(), data.getFirstValue()));
                    break;
                case HEALTH_TYPE_BLOOD_PRESSURE:
                    bloodPressureDatas.add(new BSBloodPressureData(data.getTime(),
                            data.getFirstValue(), data.getSecondValue()));
                    break;
                case HEALTH_TYPE_BLOOD_OXYGEN:
                    bloodOxygenDatas.add(new BSBloodOxygenData(data.getTime(), data.getFirstValue()));
                    break;
                default:
                    break;
            }
        }
    }

    public List<BSHeartRateData> getHeartRateDatas() {
        return heartRateDatas;
    }

    public List<BSBloodPressureData> getBloodPressureDatas() {
        return bloodPressureDatas;
    }

    public List<BSBloodOxygenData> getBloodOxygenDatas() {
        return bloodOxygenDatas;
    }
}
