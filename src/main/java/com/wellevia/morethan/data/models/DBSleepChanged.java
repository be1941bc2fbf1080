/*
 * Bundles one day's sleep summary with its detail rows in public fields.
 */
package com.wellevia.morethan.data.models;

import java.util.List;

/**
 * 释义：睡眠变化数据集合
 */
public class DBSleepChanged {

    public String date="";
    public DBSleep.Data sleep=null;
    public List<DBSleepDetail.Data> listDetail=null;

}
