/*
 * Callback reporting only the status of choosing which screens the band shows.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置手环显示界面的结果
 */
public interface BSSetDisplaySelectionListener {
    void onSetDisplaySelection(EnumCmdStatus status);
}
