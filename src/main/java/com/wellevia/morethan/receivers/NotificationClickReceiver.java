/*
 * Opens a screen when the notification-click broadcast arrives. If ActivityCollector reports the
 * main activity as existing, the red-packet map screen opens directly. Otherwise the main activity
 * starts with an "intent_type" extra of "notify_red_packet".
 */
package com.wellevia.morethan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.HealthMainActivity;
import com.wellevia.morethan.ui.activities.pay.tft.marketing_activity.TFTMarketingRedPacketsMapActivity;
import com.wellevia.morethan.utils.ActivityCollector;

public class NotificationClickReceiver extends BroadcastReceiver {

    private final String tag = "NotificationClickReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogTool.LogE_DEBUG(tag, "NotificationClickReceiver--->onReceive");
        Intent intent_click_notification;
        if(ActivityCollector.isExist("HealthMainActivity")){
            intent_click_notification = new Intent(context, TFTMarketingRedPacketsMapActivity.class);
        }else{
            intent_click_notification = new Intent(context, HealthMainActivity.class);
            intent_click_notification.putExtra("intent_type", "notify_red_packet");
        }
        // A receiver's context is not an activity, and starting an activity from it without
        // FLAG_ACTIVITY_NEW_TASK throws.
        intent_click_notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent_click_notification);
    }

}
