/*
 * Logs a new account in, opens the wallet from the Mine tab, and walks one test through it. The
 * test checks the balance, a recharge by each payment choice, the records list and a card-coupon
 * recharge. No payment app is installed and the server refuses the order, so nothing is paid and
 * no result screen opens. Data is cleared before and after, and uploads stop afterwards.
 */
package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevia.morethan.data.BandDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The wallet, from the Mine tab: its balance, a recharge, the records and a card coupon, all unpaid. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The wallet screen the test starts from, opened by loggedIn.
     */
    private Activity wallet;

    @Before
    public void loggedIn() throws Exception {
        BandDataManager.getManager().clearAllData();
        String phone = AccountTest.newPhone();
        AppTestSupport.server().addAccount(phone, "abcd1234");
        Activity main = AccountTest.logIn(AccountTest.loginScreen(), phone, "abcd1234");
        main.findViewById(R.id.radioBtn_Sport_Tab_Mine).performClick();
        // Runs the tab switch so the recharge item is in place to click.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.item_mine_public_recharge).performClick();
        wallet = AppTestSupport.show(AppTestSupport.nextScreen(main));
    }

    @After
    public void leave() {
        AppTestSupport.noUploadManager();
        BandDataManager.getManager().clearAllData();
    }

    @Test
    public void wallet() throws Exception {
        TextView balance = wallet.findViewById(R.id.tv_wallet_balance);
        // A new account's balance loads as ¥ 0.00.
        AppTestSupport.idleUntil("the balance", () -> "¥ 0.00".equals(balance.getText().toString()));

        wallet.findViewById(R.id.btn_money_recharge).performClick();
        Activity pay = AppTestSupport.show(AppTestSupport.nextScreen(wallet));
        ((EditText) pay.findViewById(R.id.et_input_money)).setText("50");
        pay.findViewById(R.id.rb_wx).performClick();
        assertEquals(pay.getString(R.string.未检测到微信客户端), AccountTest.toastAfterClick(pay.findViewById(R.id.btn_confirm)));
        // The other payment choice gets past the client check and puts up a waiting dialog while
        // the order is placed.
        pay.findViewById(R.id.rb_zhifubao).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        AppTestSupport.idleUntil("the order refused", () -> !waiting.isShowing());
        AccountTest.aWhile();
        // Drains every started activity; each carries no component, so no screen of the app, such
        // as a result page, was opened.
        for (Intent next = shadowOf(pay).getNextStartedActivity(); next != null; next = shadowOf(pay).getNextStartedActivity()) {
            assertNull("no payment app, no result screen", next.getComponent());
        }
        assertFalse(pay.isFinishing());

        wallet.findViewById(R.id.include_toolbar_account_detail).performClick();
        Activity records = AppTestSupport.show(AppTestSupport.nextScreen(wallet));
        View more = records.findViewById(R.id.xlistview_footer_content);
        // The footer hides when loading ends. The adapter counts two rows besides the records, so
        // the assertion means zero records.
        AppTestSupport.idleUntil("the records", () -> more.getVisibility() == View.GONE);
        assertEquals(0, ((ListView) records.findViewById(R.id.xListView)).getAdapter().getCount() - 2);

        wallet.findViewById(R.id.btn_ticket_recharge).performClick();
        Activity coupon = AppTestSupport.show(AppTestSupport.nextScreen(wallet));
        // An empty number is refused first.
        assertEquals(coupon.getString(R.string.请输入卡券号), AccountTest.toastAfterClick(coupon.findViewById(R.id.btn_confirm)));
        ((EditText) coupon.findViewById(R.id.et_card_coupon)).setText("8800123456");
        // An unknown number fails, and the screen stays open for another try.
        assertEquals(coupon.getString(R.string.充值失败), AccountTest.toastAfterClick(coupon.findViewById(R.id.btn_confirm)));
        assertFalse(coupon.isFinishing());
    }
}
