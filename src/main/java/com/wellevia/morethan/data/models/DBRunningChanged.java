/*
 * Bundles one running record with its route points grouped by part, all as public fields.
 */
package com.wellevia.morethan.data.models;

import android.support.v4.util.ArrayMap;

import java.util.List;

/**
 * 释义：跑步变化数据集合
 */
public class DBRunningChanged {

    public DBRunning.Data running=null;

    /**
     * KEY：Part（组）
     * VALUE：路径节点数据集合
     */
    public ArrayMap<Integer,List<DBRunningDetail.Data>> listDetail=null;
}
