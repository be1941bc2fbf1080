/*
 * Bundles the user's height, weight, age, sex and walking and running step lengths, all set once
 * through the constructor.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 用户信息, written to the band so that it can work out distance and calories.
 */
public class BSUserInfo {
    private int height;
    private int weight;
    private int age;
    private int sex;
    private int stepLenWalk;
    private int stepLenRun;

    /**
     * Values are stored as given, with no unit conversion or range check.
     */
    public BSUserInfo(int height, int weight, int age, int sex, int stepLenWalk, int stepLenRun) {
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.sex = sex;
        this.stepLenWalk = stepLenWalk;
        this.stepLenRun = stepLenRun;
    }
}
