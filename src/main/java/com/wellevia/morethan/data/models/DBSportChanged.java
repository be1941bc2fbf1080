/*
 * Bundles one day's current sport totals with its detail rows in public fields.
 */
package com.wellevia.morethan.data.models;

import java.util.List;

/**
 * 释义：运动变化数据集合
 */
public class DBSportChanged {
    public String date="";
    public DBSportCurrent.Data current=null;
    public List<DBSportDetail.Data> listDetail=null;
}
