/*
 * Callback for a red-packet activity check, giving the matched location data and an integer
 * result.
 */
package com.wellevia.morethan.pay.listeners;

import com.wellevia.morethan.networks.model.pay.marketing.MTActivityLocationList;

public interface CheckActivityRedPacketLitener {
    public void onCheckActivtyRedpacket(MTActivityLocationList.Data.LocationData data,int result);
}
