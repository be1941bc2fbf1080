/*
 * Callback giving the integer result of a user activity status query.
 */
package com.wellevia.morethan.pay.listeners;

public interface QueryUserActivtyStatusListener {
    public void onQueryUserActivtyStatus(int result);
}
