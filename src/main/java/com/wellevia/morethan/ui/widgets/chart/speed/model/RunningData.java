/*
 * Holds the data behind a running-pace curve: a list of RunningNode points, plus a maximum pace, a
 * minimum pace and a total time, all passed in at construction. The per-segment distance and
 * average-pace lists start empty and have no setters, so callers fill them through the lists their
 * getters return. Each RunningNode carries a time, a pace in seconds per kilometre, a key-node
 * flag, and x and y floats that stay -1 until setX and setY are called.
 */
package com.wellevia.morethan.ui.widgets.chart.speed.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动曲线数据
 *
 */
public class RunningData {

    private List<RunningNode> listDetail;//记录详情的每一个节点
    private int maxSpeed = 0;//最高配速
    private int minSpeed = 0;//最低配速
    private int totalTime;//计时

    private List<Integer> listDistancePart;//记录每一段的千米数距离
    private List<Integer> listSpeedPart;//记录每一段平均配速

    /**
     * A null node list is replaced by an empty ArrayList, so getListDetail never returns null
     * right after construction. A non-null list is kept by reference, so later changes the caller
     * makes to it show up here.
     */
    public RunningData(List<RunningNode> listDetail, int maxSpeed, int minSpeed,int totalTime) {
        super();
        if(listDetail == null){
            this.listDetail = new ArrayList<>();
        }else{
            this.listDetail = listDetail;
        }
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.totalTime = totalTime;

        listDistancePart = new ArrayList<Integer>();
        listSpeedPart = new ArrayList<Integer>();
    }

    public List<RunningNode> getListDetail() {
        return listDetail;
    }

    public void setListDetail(List<RunningNode> listDetail) {
        this.listDetail = listDetail;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getMinSpeed() {
        return minSpeed;
    }

    public void setMinSpeed(int minSpeed) {
        this.minSpeed = minSpeed;
    }

    public int getTotalTime() {
        return this.totalTime;
    }

    /**
     * 记录每一段的千米数距离
     * @return
     */
    public List<Integer> getListDistancePart() {
        return listDistancePart;
    }
    /**
     * 记录每一段的平均配速
     * @return
     */
    public List<Integer> getListSpeedPart() {
        return listSpeedPart;
    }

    /**
     * 记录详情的每一个节点
     */
    public static class RunningNode {
        private int distanceM = 0;
        private int speedSec_km = 0;//秒/公里
        private int curTime;
        private boolean keyNode = false;//是否为关键节点

        /**
         * Both coordinates start at -1 and change only through setX and setY.
         */
        private float x = -1;
        private float y = -1;

        public RunningNode(int curTime, int speedSec_km) {
            this.curTime = curTime;
            this.speedSec_km = speedSec_km;
        }

        public int getSpeedSec_km() {
            return speedSec_km;
        }

        public void setSpeedSec_km(int speedSec_km) {
            this.speedSec_km = speedSec_km;
        }

        public int getCurTime() {
            return curTime;
        }

        public void setCurTime(int curTime) {
            this.curTime = curTime;
        }

        public boolean isKeyNode() {
            return keyNode;
        }

        public void setKeyNode(boolean keyNode) {
            this.keyNode = keyNode;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        @Override
        public String toString(){
            // Builds a tab-separated debug line of distanceM, speedSec_km, keyNode, x and y.
            // curTime is not included.
            StringBuffer sb = new StringBuffer();
            sb.append("[distanceM]:" + distanceM);
            sb.append("\t[speedSec_km]:" + speedSec_km);
            sb.append("\t[keyNode]:" + keyNode);
            sb.append("\t[x]:" + x);
            sb.append("\t[y]:" + y);

            return sb.toString();
        }
    }
}
