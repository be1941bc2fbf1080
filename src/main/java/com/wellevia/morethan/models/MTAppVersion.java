/*
 * Holds a version code and name fixed at construction (defaults -1 and empty string, always
 * overwritten by the constructor) plus a freely assignable public url.
 */
package com.wellevia.morethan.models;

public class MTAppVersion
{
    private int verCode = -1;
    private String verName = "";

    public String url;

    public MTAppVersion(int verCode, String verName)
    {
        this.verCode = verCode;
        this.verName = verName;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }
}
