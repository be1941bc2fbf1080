/*
 * Holds the integer codes stored in the sport detail table's change-status column.
 */
package com.wellevia.morethan.data.models;

public class DBUtils {

    /**
     * 新插入的数据
     */
    public final static int DATA_CHANGED_STATUS_NEW = 1;

    /**
     * 被修改过的数据
     */
    public final static int DATA_CHANGED_STATUS_CHANGED = 2;
}
