package com.wellevia.morethan.networks.beans;

/**
 * Element type of the legacy per-day replies (MTDataSport, MTDataSleep); no member of it is read.
 */
public class SleepSt {
}
