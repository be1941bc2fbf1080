/*
 * Callback told whether the bracelet manager managed to bind its band service.
 */
package com.wellevia.morethan.listeners;

public interface BraceletConsumer {

    void onInitManager(boolean isSuccess);

}
