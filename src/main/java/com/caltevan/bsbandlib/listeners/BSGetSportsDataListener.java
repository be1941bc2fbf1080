/*
 * Callback delivering the command status and the list of sport records read from the band.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSportsData;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

import java.util.List;

/**
 * 读取运动数据的结果
 */
public interface BSGetSportsDataListener {
    void onGetSportsData(EnumCmdStatus status, List<BSSportsData> sportsList);
}
