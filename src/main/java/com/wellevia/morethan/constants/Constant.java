/*
 * Holds the number of milliseconds in one day, 86,400,000.
 */
package com.wellevia.morethan.constants;

public class Constant
{
    public static final int DAY_MS = 24*60*60*1000;
}
