/*
 * Holds the signed-in user's account, token, profile, body measurements, step lengths and goals,
 * together with session flags. copy() duplicates the account, profile, goal, pace and first-bind
 * fields. It does not copy isDisconnectByUser, isIgnoreBleStatus, isJustRegist, isLogout,
 * conTargetCount or either conTarget date. Those fields keep their defaults in the new object:
 * false, 0 and "".
 */
package com.wellevia.morethan.data.models;

public class MTUserCache {

    public boolean isDisconnectByUser = false;
    public boolean isIgnoreBleStatus = false;
    public boolean isJustRegist = false;
    public boolean isLogout = false;

    public String account = "";
    public String token = "";
    public String nickname = "";
    public String mobile = "";
    public String headIconUrl = "";

    public int birthYear;
    public int birthMonth;
    public int birthDay;
    public int age;
    public int sex;
    public int height;
    public int weight;
    public int stepLenForWalk;
    public int stepLenForRun;
    /**
     * target starts at 6000 and sleepTarget at 8 until assigned. copy() carries both over.
     */
    public int target = 6000;
    public int sleepTarget = 8;
    public boolean isPaceSpeedOpen;
    /**
     * Starts at 360 until assigned. copy() carries it over together with isPaceSpeedOpen.
     */
    public int paceLowSeed = 360;
    public boolean isJustFirstSuccessBind = false;
    public int conTargetCount;
    public String conTargetStartDate = "";
    public String conTargetEndDate = "";

    /**
     * Returns null for null input. Strings are shared by reference, and the int and boolean fields
     * are copied by value.
     */
    public static MTUserCache copy(MTUserCache user) {
        MTUserCache newUser = null;
        if (user != null) {
            newUser = new MTUserCache();

            newUser.account = user.account;
            newUser.token = user.token;
            newUser.nickname = user.nickname;
            newUser.mobile = user.mobile;
            newUser.headIconUrl = user.headIconUrl;

            newUser.birthYear = user.birthYear;
            newUser.birthMonth = user.birthMonth;
            newUser.birthDay = user.birthDay;
            newUser.age = user.age;
            newUser.sex = user.sex;
            newUser.height = user.height;
            newUser.weight = user.weight;
            newUser.stepLenForWalk = user.stepLenForWalk;
            newUser.stepLenForRun = user.stepLenForRun;

            newUser.target = user.target;
            newUser.sleepTarget = user.sleepTarget;

            newUser.isPaceSpeedOpen = user.isPaceSpeedOpen;
            newUser.paceLowSeed = user.paceLowSeed;

            newUser.isJustFirstSuccessBind = user.isJustFirstSuccessBind;
        }

        return newUser;
    }
}
