/*
 * Argument-free success or failure callback pair for clearing band data.
 */
package com.wellevia.morethan.listeners;

public interface ClearBandDataListener {

    void onSuccess();
    void onFailed();

}
