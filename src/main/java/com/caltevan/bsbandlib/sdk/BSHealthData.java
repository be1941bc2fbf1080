/*
 * Plain holder for one health record, filled through setters; the type decides which of the three
 * values carry meaning.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 一条健康数据 as the band records it: a time, a type and three values whose meaning depends on
 * the type (heart rate: the rate; blood pressure: systolic, diastolic; blood oxygen: the
 * saturation in percent).
 */
public class BSHealthData {

    /**
     * The declaration order is the type byte of a record: 0 heart rate, 1 blood oxygen,
     * 2 blood pressure, 3 other.
     */
    public enum BSHealthType {
        HEALTH_TYPE_HEART_RATE,
        HEALTH_TYPE_BLOOD_OXYGEN,
        HEALTH_TYPE_BLOOD_PRESSURE,
        HEALTH_TYPE_OTHER
    }

    /** 时间(毫秒) */
    private long time;
    /**
     * BSHealthDataCollector switches on this value, so a record whose type was never set throws
     * NullPointerException there.
     */
    private BSHealthType healthType;
    /**
     * Read as the heart rate, the systolic pressure or the oxygen saturation, depending on the
     * type; BSHealthDataCollector copies it into each typed record.
     */
    private int firstValue;
    /**
     * Only blood pressure records use this value, where it holds the diastolic pressure.
     */
    private int secondValue;
    private int thirdValue;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public BSHealthType getHealthType() {
        return healthType;
    }

    public void setHealthType(BSHealthType healthType) {
        this.healthType = healthType;
    }

    public int getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
    }

    public int getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
    }

    public void setThirdValue(int thirdValue) {
        this.thirdValue = thirdValue;
    }
}
