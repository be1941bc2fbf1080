/*
 * Names the sleep algorithm versions; each constant carries, as the text getVersion returns, the
 * same string as its own name.
 */
package com.caltevan.bsbandlib.sleepalgo;

/**
 * 睡眠算法版本. The SDK reports it in the sleep log the app writes after a sync.
 */
public enum SleepAlgoVersion {
    VCOMB_NEW_V001("VCOMB_NEW_V001"),
    VCOMB_NEW_V002("VCOMB_NEW_V002");

    private final String version;

    SleepAlgoVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
