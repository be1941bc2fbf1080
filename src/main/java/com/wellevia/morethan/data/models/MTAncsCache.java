/*
 * Holds the forwarding switches for calls, messages, SMS and third-party apps. copy() produces an
 * independent snapshot of those switches.
 */
package com.wellevia.morethan.data.models;

import java.util.HashSet;

public class MTAncsCache {
    /*call switch*/
    public boolean isCallOpen = false;
    /*msg switch*/
    public boolean isMsgOpen = false;


    /*sms switch*/
    public boolean isSmsOpen = false;
    public String smsAppPkgName;

    /*3rd app switches*/
    public HashSet<String> appPkgNames = new HashSet<>();

    /**
     * Third-party forwarding counts as on when at least one package name is in the set. The null
     * check matters because the field is public and can be set to null.
     */
    public boolean is3rdAppOpen() {
        return appPkgNames != null && !appPkgNames.isEmpty();
    }

    /**
     * Returns null for null input. The package set is rebuilt, so later edits to either object's
     * set do not reach the other. A null set becomes an empty one.
     */
    public static MTAncsCache copy(MTAncsCache ancs) {
        MTAncsCache newAncs = null;
        if (ancs != null) {
            newAncs = new MTAncsCache();

            newAncs.isCallOpen = ancs.isCallOpen;
            newAncs.isMsgOpen = ancs.isMsgOpen;

            newAncs.isSmsOpen = ancs.isSmsOpen;
            newAncs.smsAppPkgName = ancs.smsAppPkgName;

            if (ancs.appPkgNames != null) {
                newAncs.appPkgNames = new HashSet<>(ancs.appPkgNames);
            } else {
                newAncs.appPkgNames = new HashSet<>();
            }
        }

        return newAncs;
    }
}
