/*
 * Base for firmware-upgrade managers. The constructor stores the context and an optional firmware
 * file, then runs the initCmdStatus and initBandCore hooks in that order. startDfu begins an
 * upgrade and reports status, progress and errors through OnDfuManagerListener, and release ends
 * it through the releaseResources hook. Subclasses override the empty hooks and supply startDfu.
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;

import java.io.File;

/**
 * 固件升级管理基类：Nordic（dfuType 默认）、ZhuoSheng（dfuType 4）、YiChip（dfuType 3）各自继承
 */
public abstract class BSDfuBaseManager {
    protected Context context;
    protected BSBandCore bandCore;
    protected OnDfuManagerListener listener;
    protected String logTag = getClass().getSimpleName();
    /** 构造时传入的固件文件（Nordic） */
    protected File downloadFile;
    /** 构造后再设置的固件文件（ZhuoSheng） */
    protected File firmwareFile;

    protected BSDfuBaseManager(Context context) {
        this(context, null);
    }

    /**
     * 先保存 context 和文件，再调用 initCmdStatus() / initBandCore()，子类在其中取得 bandCore
     */
    protected BSDfuBaseManager(Context context, File downloadFile) {
        this.context = context;
        this.downloadFile = downloadFile;
        // The hooks run inside this constructor, before the subclass's own field initializers. A
        // hook therefore cannot rely on subclass fields, and a value it assigns to one can be
        // overwritten by that field's initializer.
        initCmdStatus();
        initBandCore();
    }

    protected void initCmdStatus() {
    }

    protected void initBandCore() {
    }

    /**
     * 开始升级，结果通过 listener 返回
     */
    protected abstract boolean startDfu(OnDfuManagerListener listener);

    /**
     * SDK 在升级结束、出错或销毁时调用
     */
    protected void release() {
        releaseResources();
    }

    protected void releaseResources() {
    }

    public interface OnDfuManagerListener {
        void onDfuStatusChanged(EnumDfuStatus status);

        void onDfuProgress(int percent);

        void onDfuOccurError(EnumDfuErr err);

        enum EnumDfuStatus {
            DFU_STATUS_PREPARING,
            DFU_STATUS_START_SETUP,
            DFU_STATUS_SETUP_FINISH
        }

        enum EnumDfuErr {
            DFU_ERR_FILE_IS_WRONG,
            DFU_ERR_DFU_PROTOCOL_ERROR,
            DFU_ERR_NO_MORE_SPACE,
            DFU_ERR_DFU_ERROR,
            DFU_ERR_CAN_NOT_FIND_DEVICE,
            DFU_ERR_SDK_IS_DESTROIED;

            /**
             * errMsg belongs to the shared enum constant, so a message set for one error stays
             * visible to every later user of that constant until it is set again.
             */
            private String errMsg;

            public String getErrMsg() {
                return errMsg;
            }

            public void setErrMsg(String errMsg) {
                this.errMsg = errMsg;
            }
        }
    }
}
