/*
 * Callback for a TFT card's order status, overloaded to add an offline amount, and then a serial
 * number and transaction date and time.
 */
package com.wellevia.morethan.pay.listeners;

import com.wellevia.morethan.pay.helper.TFTChargeHelper;

public interface TFTCardOrderStatusCallback {

    public void onReadTFTCardOrderStatus(TFTChargeHelper.CardStatus status);

    public void onReadTFTCardOrderStatus(TFTChargeHelper.CardStatus status, int OfflineAmount);

    public void onReadTFTCardOrderStatus(TFTChargeHelper.CardStatus status, int OfflineAmount, String serialNo, String transDate, String transTime);
}
