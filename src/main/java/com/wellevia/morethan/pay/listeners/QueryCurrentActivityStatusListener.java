/*
 * Callback giving the integer result of a current-activity status query.
 */
package com.wellevia.morethan.pay.listeners;

public interface QueryCurrentActivityStatusListener {
    public void onQueryCurrentActivtyStatus(int result);
}
