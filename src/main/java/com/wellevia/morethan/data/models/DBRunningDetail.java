package com.wellevia.morethan.data.models;

import com.wellevia.morethan.utils.DataUtil;

/**
 * 释义：跑步记录详情表
 * SQL：
 *  CREATE TABLE if not exists Table_Running_Detail(
 *      node_time BIGINT PRIMARY KEY,
 *      node_longitude DOUBLE NOT NULL,
 *      node_latitude DOUBLE NOT NULL,
 *      node_speed INTEGER NOT NULL,
 *      node_avg_speed INTEGER NOT NULL,
 *      node_part INTEGER NOT NULL DEFAULT 0,
 *      data_changed_status INTEGER NOT NULL DEFAULT 1,
 *      record_end_time BIGINT NOT NULL REFERENCES Table_Running_Record(end_time)
 *  )
 */
public class DBRunningDetail {
    public static String TABLE_NAME = "Table_Running_Detail";
    public static String COL_NODE_TIME = "node_time";
    public static String COL_NODE_LONGITUDE = "node_longitude";
    public static String COL_NODE_LATITUDE = "node_latitude";
    public static String COL_NODE_SPEED = "node_speed";
    public static String COL_NODE_AVG_SPEED = "node_avg_speed";
    public static String COL_NODE_PART = "node_part";
    public static String COL_RECORD_END_TIME = "record_end_time";
    public static String COL_DATA_CHANGED_STATUS = "data_changed_status";

    /**
     * node_time alone is the primary key, so two nodes with the same time stamp collide even
     * across different runs. record_end_time points at a run's end_time, and node_part defaults to
     * 0.
     */
    public static final String CREATE_TABLE="CREATE TABLE if not exists "
        +TABLE_NAME
        +"("
            +COL_NODE_TIME+" BIGINT PRIMARY KEY,"
            +COL_NODE_LONGITUDE+" DOUBLE NOT NULL,"
            +COL_NODE_LATITUDE+" DOUBLE NOT NULL,"
            +COL_NODE_SPEED+" INTEGER NOT NULL,"
            +COL_NODE_AVG_SPEED+" INTEGER NOT NULL,"
            +COL_NODE_PART+" INTEGER NOT NULL DEFAULT 0,"
            +COL_DATA_CHANGED_STATUS+" INTEGER NOT NULL DEFAULT 1,"
            +COL_RECORD_END_TIME+" BIGINT NOT NULL REFERENCES "+DBRunning.TABLE_NAME+"("+DBRunning.COL_END_TIME+")"
            +")";

    /**
     * Data carries no record end time or change status. Whoever inserts a node must supply
     * record_end_time separately, because that column has no default and is NOT NULL. Speeds are
     * paces in seconds per kilometre.
     */
    public static class Data {
        public long nodeTime;               /// 记录此条路径数据的时光戳
        public double nodeLong;              /// 路径点坐标 经度
        public double nodeLat;               /// 路径点坐标 纬度
        public int nodeSpeed;                 /// 路径节点的速度(秒/公里)
        public int nodeAvgSpeed;                 /// 节点的平均速度(秒/公里)
        public int nodePart;                  /// 分组记录

        @Override
        public String toString() {
            StringBuffer sb=new StringBuffer();
            sb.append("[nodeTime]:"+DataUtil.getmFormat_24(nodeTime * 1000L));
            sb.append("\t[nodeLong]:"+nodeLong);
            sb.append("\t[nodeLat]:"+nodeLat);
            sb.append("\t[nodeSpeed]:"+nodeSpeed+" s/km");
            sb.append("\t[nodeAvgSpeed]:"+nodeAvgSpeed+" s/km");
            sb.append("\t[nodePart]:"+nodePart);
            return sb.toString();
        }


    } //Class_End:Data
}
