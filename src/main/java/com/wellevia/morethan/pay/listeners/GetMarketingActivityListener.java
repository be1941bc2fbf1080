/*
 * Callback giving the integer result of fetching marketing activities.
 */
package com.wellevia.morethan.pay.listeners;

public interface GetMarketingActivityListener {
    public void onGetMarketingActivity(int result);
}
