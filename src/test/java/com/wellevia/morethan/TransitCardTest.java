package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevan.bsbandlib.sdk.BSBandCore;
import com.caltevan.bsbandlib.sdk.BSBandSecureElement;
import com.wellevia.morethan.apdu.cd_tft.TFT_ApduHelper;
import com.wellevia.morethan.apdu.cd_tft.model.TFT_Record;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.ui.activities.ScanDeviceActivity;
import com.wellevia.morethan.ui.activities.pay.tft.TFTActivateCardActivity;
import com.wellevia.morethan.ui.activities.pay.tft.TFTActivateCardResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The transit card in the band's secure element, from the Service tab: binding first, activating a
 * new card (unpaid), an open card's balance, its trade records and a top-up (unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class TransitCardTest {
    private static final long HOUR = 3600 * 1000L;
    private String phone;

    @Before
    public void newProcess() throws Exception {
        // As in a new process: the card helper is made with the band SDK of this run.
        Field helper = TFT_ApduHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @After
    public void end() throws Exception {
        BandTestSupport.end();
        newProcess();
    }

    @Test
    public void withoutABandTheTabSendsToBinding() throws Exception {
        Activity main = BandTestSupport.loginNewUser("1396000");
        Activity tab = serviceTab(main);
        assertEquals(View.GONE, tab.findViewById(R.id.img_public_card).getVisibility());
        tab.findViewById(R.id.btn_bind).performClick();
        assertEquals(ScanDeviceActivity.class.getName(), AppTestSupport.nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void activateANewCard() throws Exception {
        bandWithCard("1396001", "C0:33:00:00:00:01", "A1B2C3D4E5F60001");
        Activity main = connected();
        Activity activate = cardScreen(main);
        assertEquals(TFTActivateCardActivity.class, activate.getClass());
        assertEquals(activate.getString(R.string.服务暂未开通), text(activate, R.id.tv_card_status));
        activate.findViewById(R.id.btn_activate_card).performClick();
        AlertDialog fee = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("    开通天府通公交卡服务需支付20元公交卡费用，是否开通?", ((TextView) fee.findViewById(android.R.id.message)).getText().toString());
        fee.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity pay = BandTestSupport.open(AppTestSupport.nextScreen(activate));
        assertEquals("20.00", text(pay, R.id.et_input_money));
        assertEquals(pay.getString(R.string.钱包余额不足_请先充值), AccountTest.toastAfterClick(pay.findViewById(R.id.btn_confirm)));
    }

    @Test
    public void anOpenCardsBalanceRecordsAndTopUp() throws Exception {
        BSBandSecureElement card = bandWithCard("1396002", "C0:33:00:00:00:02", "A1B2C3D4E5F60002");
        card.setCardNo("5100000012345678");
        card.setBalance(1234);
        card.setEnabled(true);
        card.setUpperLimit5000(false);
        long rideTime = System.currentTimeMillis() / 1000 * 1000 - 2 * HOUR;
        card.addRecord(0x09, 1, 0, 5000, 2, "000000000001", rideTime - HOUR);
        card.addRecord(0x18, 2, 0, 200, 9, "000000000002", rideTime);
        AppTestSupport.server().openedCard("A1B2C3D4E5F60002");
        long now = System.currentTimeMillis() / 1000;
        AppTestSupport.server().addCoupon(phone, "{'coupon_id':31,'coupon_amount':10,'coupon_type':1001,'coupon_status':0,"
                + "'coupon_title':'Ride','coupon_detail':'','coupon_url':'','begin_time':" + now + ",'end_time':" + (now + 86400) + "}");
        AppTestSupport.server().addCoupon(phone, "{'coupon_id':32,'coupon_amount':30,'coupon_type':1002,'coupon_status':0,"
                + "'coupon_title':'Band','coupon_detail':'','coupon_url':'','begin_time':" + now + ",'end_time':" + (now + 86400) + "}");
        Activity balance = cardScreen(connected());
        AppTestSupport.idleUntil("the balance read", () -> "12.34".equals(text(balance, R.id.tv_public_card_balance)));
        assertEquals("卡号: 5100000012345678", text(balance, R.id.tv_cardNumberAndExpiredate));
        AccountTest.aWhile(); // the server asked for a pre-order and unfinished orders

        balance.findViewById(R.id.btn_pay_record).performClick();
        Activity records = BandTestSupport.open(AppTestSupport.nextScreen(balance));
        ListView list = records.findViewById(R.id.listview);
        AppTestSupport.idleUntil("the records read", () -> list.getAdapter().getCount() == 2);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertRecord(list.getAdapter().getView(0, null, list), records.getString(R.string.公共交通), format.format(new Date(rideTime)), "- 2.00");
        assertRecord(list.getAdapter().getView(1, null, list), records.getString(R.string.天府通充值),
                format.format(new Date(rideTime - HOUR)), "+ 50.00");

        BandTestSupport.returnTo(balance);
        balance.findViewById(R.id.btn_charge).performClick();
        Activity topUp = BandTestSupport.open(AppTestSupport.nextScreen(balance));
        TextView limit = topUp.findViewById(R.id.tv_recharge_limit);
        AppTestSupport.idleUntil("the card's limit", () -> limit.getText().toString().equals(topUp.getString(R.string.本次还可以最多充值) + "987.66元"));
        EditText amount = topUp.findViewById(R.id.et_input_money);
        amount.setText("990");
        assertEquals(topUp.getString(R.string.您的充值金额超过上限), AccountTest.toastAfterClick(topUp.findViewById(R.id.btn_confirm)));
        amount.setText("55");
        assertEquals(topUp.getString(R.string.请输入10的整数倍金额), AccountTest.toastAfterClick(topUp.findViewById(R.id.btn_confirm)));

        topUp.findViewById(R.id.item_mine_coupon).performClick();
        Intent toCoupons = AppTestSupport.nextScreen(topUp);
        Activity coupons = BandTestSupport.open(toCoupons);
        RecyclerView couponList = coupons.findViewById(R.id.recyclerview);
        AppTestSupport.idleUntil("the transit coupons", () -> couponList.getChildCount() == 1);
        couponList.getChildAt(0).performClick();
        coupons.findViewById(R.id.include_toolbar_right).performClick();
        shadowOf(topUp).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("已选择一张10元优惠券", text(topUp.findViewById(R.id.item_mine_coupon), R.id.tv_mine_value));
        // A return that is no choice (cancelled) keeps the coupon the label names.
        topUp.findViewById(R.id.item_mine_coupon).performClick();
        shadowOf(topUp).receiveResult(AppTestSupport.nextScreen(topUp), Activity.RESULT_CANCELED, null);
        topUp.findViewById(R.id.item_mine_coupon).performClick();
        assertEquals(31, AppTestSupport.nextScreen(topUp).getIntExtra("selected_coupon_id", -1));

        amount.setText("50");
        assertEquals(topUp.getString(R.string.余额不足), AccountTest.toastAfterClick(topUp.findViewById(R.id.btn_confirm)));
    }

    @Test
    public void aTopUpWhoseLimitReadFailsKeepsTheLowerLimit() throws Exception {
        BSBandSecureElement card = bandWithCard("1396004", "C0:33:00:00:00:04", "A1B2C3D4E5F60004");
        card.setCardNo("5100000012345670");
        card.setBalance(1234);
        card.setEnabled(true);
        AppTestSupport.server().openedCard("A1B2C3D4E5F60004");
        Activity balance = cardScreen(connected());
        AppTestSupport.idleUntil("the balance read", () -> "12.34".equals(text(balance, R.id.tv_public_card_balance)));
        AccountTest.aWhile();
        // The band goes as the top-up opens, so the card's limit can't be read.
        BSBandCore.getInstance(RuntimeEnvironment.getApplication()).leaveRange("C0:33:00:00:00:04");
        balance.findViewById(R.id.btn_charge).performClick();
        Activity topUp = BandTestSupport.open(AppTestSupport.nextScreen(balance));
        TextView limit = topUp.findViewById(R.id.tv_recharge_limit);
        AppTestSupport.idleUntil("the limit shown", () -> limit.getText().length() > 0);
        assertEquals(topUp.getString(R.string.本次还可以最多充值) + "987.66元", limit.getText().toString());
    }

    @Test
    public void aCardWriteAfterPaymentFailsAndIsRetriedUntilTheBandGoes() throws Exception {
        bandWithCard("1396005", "C0:33:00:00:00:05", "A1B2C3D4E5F60005");
        connected();
        // The screen a paid opening leads to (billing here answers unpaid, so the test starts it).
        Intent paid = new Intent(RuntimeEnvironment.getApplication(), TFTActivateCardResultActivity.class)
                .putExtra("errCode", 0).putExtra("trade_money", "20.00").putExtra("seid", "A1B2C3D4E5F60005");
        ActivityController<TFTActivateCardResultActivity> controller = Robolectric.buildActivity(TFTActivateCardResultActivity.class, paid).setup();
        Activity result = controller.get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The issuer has no opening script for the card: the write fails.
        AppTestSupport.idleUntil("the write's end", () -> !progress.isShowing());
        assertEquals(result.getString(R.string.写卡失败), text(result, R.id.tv_failed_result));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Util")) {
            assertFalse("keys and data of the card's cipher are not logged: " + item.msg, item.msg.matches(".*\\p{XDigit}{2} \\p{XDigit}{2}.*"));
        }

        // The retried write waits for the card while the band goes and the screen closes.
        Field lockKey = TFT_ApduHelper.class.getDeclaredField("lockKey");
        lockKey.setAccessible(true);
        synchronized (lockKey.get(TFT_ApduHelper.createHelper(null))) {
            result.findViewById(R.id.btn_complete_failed).performClick();
            assertTrue(progress.isShowing());
            BSBandCore.getInstance(RuntimeEnvironment.getApplication()).leaveRange("C0:33:00:00:00:05");
            AppTestSupport.idleUntil("the screen closed", result::isFinishing);
            controller.pause().stop().destroy();
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void aFullCardOfTheHigherLimitTakesNoTopUp() throws Exception {
        BSBandSecureElement card = bandWithCard("1396003", "C0:33:00:00:00:03", "A1B2C3D4E5F60003");
        card.setCardNo("5100000012345679");
        card.setBalance(5000 * 100);
        card.setUpperLimit5000(true);
        AppTestSupport.server().openedCard("A1B2C3D4E5F60003");
        Activity balance = cardScreen(connected());
        AppTestSupport.idleUntil("the balance read", () -> "5000.00".equals(text(balance, R.id.tv_public_card_balance)));
        AccountTest.aWhile();
        assertEquals(balance.getString(R.string.卡内余额已满_请先消费), AccountTest.toastAfterClick(balance.findViewById(R.id.btn_charge)));
    }

    @Test
    public void tradeRecordsParsed() {
        byte[] data = new byte[23];
        assertNull("never written", TFT_Record.parseData(TFT_Record.RecordType.RECORD_TYPE_ADF1_LOAD, data));
        byte[] fields = {0x01, (byte) 0xFF, 0x00, 0x01, 0x00, 0x00, 0x00, 0x13, (byte) 0x88, 0x02,
                0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, 0x20, 0x17, 0x03, 0x15, 0x08, 0x30, 0x05};
        TFT_Record record = TFT_Record.parseData(TFT_Record.RecordType.RECORD_TYPE_ADF1_LOAD, fields);
        assertEquals(511, record.getTradeId());
        assertEquals(256, record.getOverdraftAmount());
        assertEquals(5000, record.getTradeAmount());
        assertEquals(2, record.getTradeType());
        assertEquals("123456789ABC", record.getTerminalNo());
        assertEquals("2017-03-15 08:30:05", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(record.getTradeTime())));
        fields[16] = 0x30;
        assertNull("a time not yet come: filler", TFT_Record.parseData(TFT_Record.RecordType.RECORD_TYPE_ADF1_LOAD, fields));
        assertNull(TFT_Record.parseData(TFT_Record.RecordType.RECORD_TYPE_ADF1_LOAD, new byte[22]));
    }

    /** A band bound to a new account (from another phone), in range, its secure element with this SE id. */
    private BSBandSecureElement bandWithCard(String prefix, String mac, String seId) throws Exception {
        phone = BandTestSupport.newAccount(prefix);
        BandTestSupport.boundElsewhere(phone, mac);
        BSBandSecureElement card = BandTestSupport.bandInRange("Card-Band", mac).secureElement;
        card.setSeId(seId);
        return card;
    }

    /** The account logs in; returns the main screen once the band has connected. */
    private Activity connected() throws Exception {
        Activity main = BandTestSupport.login(phone);
        AppTestSupport.idleUntil("the band connected", () -> BandDataManager.getManager().getmCacheHandler().getDeviceCache().isConnected(0));
        return main;
    }

    private static Activity serviceTab(Activity main) {
        main.findViewById(R.id.radioBtn_Sport_Tab_Setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The card on the Service tab tapped: the screen the card's state leads to. */
    private static Activity cardScreen(Activity main) throws Exception {
        serviceTab(main).findViewById(R.id.img_public_card).performClick();
        return BandTestSupport.open(AppTestSupport.nextScreen(main));
    }

    private static void assertRecord(View row, String type, String date, String amount) {
        assertEquals(type, text(row, R.id.tv_recharge_type));
        assertEquals(date, text(row, R.id.tv_recharge_date));
        assertEquals(amount, text(row, R.id.tv_recharge_amount));
    }

    private static String text(Object screen, int id) {
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
