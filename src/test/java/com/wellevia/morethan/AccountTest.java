package com.wellevia.morethan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.MTUserCache;
import com.wellevia.morethan.ui.activities.HealthMainActivity;
import com.wellevia.morethan.ui.activities.account.IndexLoginActivity;
import com.wellevia.morethan.ui.activities.mine.FirstSetUserInfoActivity;
import com.wellevia.morethan.ui.activities.mine.UserHeadActivity;
import com.wellevia.morethan.ui.widgets.ScrollPickerView;
import com.wellevia.morethan.utils.NetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

/** Register, log in, passwords, log out and session expiry, profile and avatar, from the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class AccountTest {
    private static int nextPhone = (int) (System.nanoTime() % 10000000);

    private StubServer server;

    @Before
    public void freshInstall() throws Exception {
        server = AppTestSupport.server();
        BandDataManager.getManager().clearAllData();
    }

    @After
    public void leave() {
        AppTestSupport.noUploadManager();
        BandDataManager.getManager().clearAllData();
    }

    @Test
    public void register() throws Exception {
        String phone = newPhone();
        Activity login = loginScreen();
        login.findViewById(R.id.tv_register).performClick();
        Activity register = AppTestSupport.show(AppTestSupport.nextScreen(login));
        type(register, R.id.edit_mobile, phone);
        register.findViewById(R.id.tv_send_code).performClick();
        AppTestSupport.idleUntil("the SMS code", () -> server.smsCode(phone) != null);
        String code = server.smsCode(phone);
        type(register, R.id.edit_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        type(register, R.id.pwd_edit, "abcd1234");
        type(register, R.id.edit_nick_name, "Tester");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.error_113_验证码错误), alertMessage());

        type(register, R.id.edit_code, code);
        register.findViewById(R.id.btn_register).performClick();
        Activity first = AppTestSupport.show(AppTestSupport.nextScreen(register));
        assertTrue(first instanceof FirstSetUserInfoActivity);
        assertEquals(phone, user().mobile);

        View next = first.findViewById(R.id.btn_Setting_UserInfo_Next);
        first.findViewById(R.id.img_Setting_Sex_Female).performClick();
        drag(first.findViewById(R.id.pickerView_Set_Month), 4);
        next.performClick();
        settle();
        drag(first.findViewById(R.id.pickerView_Set_Height), 5);
        drag(first.findViewById(R.id.pickerView_Set_Weight), 2);
        next.performClick();
        settle();
        drawn(first);
        tap(first.findViewById(R.id.jSeekBar_sport), 1f);
        tap(first.findViewById(R.id.jSeekBar_sleep), 0f);
        next.performClick();
        assertEquals(2, user().sex);
        assertEquals(5, user().birthMonth);
        assertEquals(175, user().height);
        assertEquals(57, user().weight);
        assertEquals(20000, user().target);
        assertEquals(4, user().sleepTarget);

        Activity main = AppTestSupport.show(AppTestSupport.nextScreen(first));
        assertTrue(main instanceof HealthMainActivity);
        String token = user().token;
        AppTestSupport.idleUntil("the profile on the server", () -> info(token).get("height").getAsInt() == 175);
        JsonObject info = info(token);
        assertEquals(1, info.get("sex").getAsInt());
        assertEquals(5, info.get("birth_month").getAsInt());
        assertEquals(57, info.get("weight").getAsInt());
        AppTestSupport.idleUntil("the goals on the server", () -> everyday(token).get("walk_target").getAsInt() == 20000);
        assertEquals(4 * 3600, everyday(token).get("sleep_target").getAsInt());
    }

    @Test
    public void logIn() throws Exception {
        String phone = newPhone();
        server.addAccount(phone, "abcd1234");
        // What the user's earlier phone left on the server.
        String earlier = otherPhoneLogsIn(phone, "abcd1234");
        call("updateUserInfo.do", earlier, "{'user_info':{'nickname':'Walker','sex':1,'height':182,'weight':75}}");
        call("insertConfigEveryday.do", earlier, "{'config_everyday':{'walk_target':'12000','sleep_target':25200}}");
        call("v1/braceletBundling.do", earlier, "{'macAddr':'C0:11:22:33:44:66','deviceType':'55','authCode':'00112233445566778899AABBCCDDEEFF'}");
        call("v1/saveSportSt.do", earlier, "{'synchro_time':" + System.currentTimeMillis() / 1000 + ",'total_step':4321}");

        Activity login = loginScreen();
        type(login, R.id.edit_account, phone);
        type(login, R.id.pwd_edit, "abcd12345");
        assertEquals(login.getString(R.string.error_101_账号或密码错误), toastAfterClick(login.findViewById(R.id.btn_login)));

        type(login, R.id.pwd_edit, "abcd1234");
        login.findViewById(R.id.btn_login).performClick();
        Activity main = AppTestSupport.show(AppTestSupport.nextScreen(login));
        assertTrue(main instanceof HealthMainActivity);
        assertEquals("Walker", user().nickname);
        assertEquals(2, user().sex);
        assertEquals(182, user().height);
        assertEquals(12000, user().target);
        assertEquals(7, user().sleepTarget);
        assertEquals("C0:11:22:33:44:66", BandDataManager.getManager().getmCacheHandler().getDeviceCache().macAddress);
        AppTestSupport.idleUntil("the day's steps", () -> BandDataManager.getManager().getCurSportStep() == 4321);
    }

    @Test
    public void forgottenPasswordThenChangedFromSettings() throws Exception {
        String phone = newPhone();
        server.addAccount(phone, "abcd1234");
        Activity login = loginScreen();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Activity forgot = AppTestSupport.show(AppTestSupport.nextScreen(login));
        type(forgot, R.id.edit_mobile, phone);
        forgot.findViewById(R.id.tv_send_code).performClick();
        AppTestSupport.idleUntil("the SMS code", () -> server.smsCode(phone) != null);
        String code = server.smsCode(phone);
        type(forgot, R.id.edit_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        type(forgot, R.id.pwd_edit_new, "efgh5678");
        assertEquals(forgot.getString(R.string.error_113_验证码错误), toastAfterClick(forgot.findViewById(R.id.btn_submit)));
        type(forgot, R.id.edit_code, code);
        assertEquals(forgot.getString(R.string.找回密码成功), toastAfterClick(forgot.findViewById(R.id.btn_submit)));
        assertTrue(forgot.isFinishing());

        Activity change = changePassword(logIn(login, phone, "efgh5678"));
        type(change, R.id.pwd_edit_old, "abcd1234");
        type(change, R.id.pwd_edit_new, "ijkl9012");
        assertEquals(change.getString(R.string.error_101_旧密码错误), toastAfterClick(change.findViewById(R.id.btn_submit)));
        type(change, R.id.pwd_edit_old, "efgh5678");
        assertEquals(change.getString(R.string.密码修改成功), toastAfterClick(change.findViewById(R.id.btn_submit)));
        assertTrue(change.isFinishing());
        otherPhoneLogsIn(phone, "ijkl9012");
    }

    @Test
    public void logOutThenLoggedInElsewhere() throws Exception {
        String phone = newPhone();
        server.addAccount(phone, "abcd1234");
        Activity main = logIn(loginScreen(), phone, "abcd1234");
        String token = user().token;
        Activity settings = settings(main);
        settings.findViewById(R.id.btn_logout).performClick();
        AppTestSupport.idleUntil("the logout question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(IndexLoginActivity.class.getName(), AppTestSupport.nextScreen(main).getComponent().getClassName());
        assertEquals("", user().token);
        AppTestSupport.idleUntil("the logout on the server", () -> result("getUserInfo.do", token) == 105);

        // Logged in again, then on another phone: a request of this one finds the session gone.
        Activity change = changePassword(logIn(loginScreen(), phone, "abcd1234"));
        aWhile();
        otherPhoneLogsIn(phone, "abcd1234");
        type(change, R.id.pwd_edit_old, "abcd1234");
        type(change, R.id.pwd_edit_new, "efgh5678");
        change.findViewById(R.id.btn_submit).performClick();
        change.findViewById(R.id.btn_submit).performClick();
        Thread.sleep(1000);
        // The replies (result 105) are in; the logout waits for the main thread.
        assertTrue(loginScreensStarted(change).isEmpty());
        aWhile();
        List<Intent> expired = loginScreensStarted(change);
        assertEquals(1, expired.size());
        assertEquals("", user().token);
        AppTestSupport.show(expired.get(0));
        assertEquals(change.getString(R.string.您的账号在其它设备登录_请重新登录), alertMessage());
    }

    @Test
    public void profileAndAvatar() throws Exception {
        String phone = newPhone();
        server.addAccount(phone, "abcd1234");
        Activity main = logIn(loginScreen(), phone, "abcd1234");
        main.findViewById(R.id.radioBtn_Sport_Tab_Mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_layout_user_info).performClick();
        Intent toEdit = AppTestSupport.nextScreen(main);
        Activity edit = AppTestSupport.show(toEdit);

        edit.findViewById(R.id.layout_nick_name).performClick();
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.edit_nick_name)).setText("Runner");
        nickname.findViewById(R.id.btn_Setting_Save).performClick();
        pick(edit, R.id.layout_sex, R.id.picker_view, 1);
        Dialog birthday = pick(edit, R.id.layout_age, R.id.month_picker_view, 2);
        int year = ((ScrollPickerView) birthday.findViewById(R.id.year_picker_view)).getSelectedItemValue();
        pick(edit, R.id.layout_height, R.id.picker_view, 8);
        pick(edit, R.id.layout_weight, R.id.picker_view, -5);
        assertEquals(edit.getString(R.string.保存成功), toastAfterClick(edit.findViewById(R.id.menu_Setting_Save)));

        String token = user().token;
        AppTestSupport.idleUntil("the profile on the server", () -> "Runner".equals(info(token).get("nickname").getAsString()));
        JsonObject info = info(token);
        assertEquals(1, info.get("sex").getAsInt());
        assertEquals(year, info.get("birth_year").getAsInt());
        assertEquals(3, info.get("birth_month").getAsInt());
        assertEquals(178, info.get("height").getAsInt());
        assertEquals(50, info.get("weight").getAsInt());
        Activity reopened = AppTestSupport.show(new Intent(edit, edit.getClass()));
        assertEquals("Runner", ((TextView) reopened.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals(edit.getString(R.string.女), ((TextView) reopened.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals(year + "-3-1", ((TextView) reopened.findViewById(R.id.tv_age)).getText().toString());
        assertEquals("178cm", ((TextView) reopened.findViewById(R.id.tv_height)).getText().toString());
        assertEquals("50kg", ((TextView) reopened.findViewById(R.id.tv_weight)).getText().toString());

        // The avatar: picked and cropped in the gallery, which writes the crop where the app asks.
        edit.findViewById(R.id.civ_user_head).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        while (!Intent.ACTION_GET_CONTENT.equals(gallery.getAction())) {
            gallery = shadowOf(edit).getNextStartedActivity();
        }
        assertEquals("true", gallery.getStringExtra("crop"));
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(((Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        AppTestSupport.idleUntil("the avatar upload", () -> user().headIconUrl.startsWith(server.url() + "/files/avatar/"));
        ImageView head = edit.findViewById(R.id.civ_user_head);
        AppTestSupport.idleUntil("the avatar shown", () -> head.getDrawable() != null);

        shadowOf(main).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        main.findViewById(R.id.civ_user_head).performClick();
        Activity avatar = AppTestSupport.show(AppTestSupport.nextScreen(main));
        assertTrue(avatar instanceof UserHeadActivity);
        ImageView big = avatar.findViewById(R.id.iv_user_head);
        AppTestSupport.idleUntil("the avatar screen's picture", () -> big.getDrawable() != null);
    }

    // ---- the user's hands ----

    static Activity loginScreen() throws Exception {
        Activity index = AppTestSupport.show(new Intent(RuntimeEnvironment.getApplication(), IndexLoginActivity.class));
        index.findViewById(R.id.btn_login).performClick();
        return AppTestSupport.show(AppTestSupport.nextScreen(index));
    }

    static Activity logIn(Activity login, String phone, String password) throws Exception {
        type(login, R.id.edit_account, phone);
        type(login, R.id.pwd_edit, password);
        login.findViewById(R.id.btn_login).performClick();
        return AppTestSupport.show(AppTestSupport.nextScreen(login));
    }

    static Activity settings(Activity main) throws Exception {
        main.findViewById(R.id.radioBtn_Sport_Tab_Mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.item_mine_setting).performClick();
        return AppTestSupport.show(AppTestSupport.nextScreen(main));
    }

    /** A second of the app running: its requests answered, their replies handled. */
    static void aWhile() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static List<Intent> loginScreensStarted(Activity from) {
        List<Intent> found = new ArrayList<>();
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && IndexLoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                found.add(next);
            }
        }
        return found;
    }

    private static Activity changePassword(Activity main) throws Exception {
        Activity settings = settings(main);
        settings.findViewById(R.id.item_mine_change_pwd).performClick();
        return AppTestSupport.show(AppTestSupport.nextScreen(settings));
    }

    /** Types into an EditText, or into the one inside a password field. */
    static void type(Activity screen, int id, String text) {
        View field = screen.findViewById(id);
        ((EditText) (field instanceof EditText ? field : field.findViewById(R.id.edit_pwd))).setText(text);
    }

    /** Drags a picker wheel by whole rows (positive: to later values) and lets it settle. */
    private static void drag(View wheel, int rows) {
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        float to = y - rows * wheel.getHeight() / 5f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, to, 0));
        settle();
    }

    /** Lets the screen's animations run their course. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps a bar at a fraction of its width. */
    private static void tap(View bar, float at) {
        float x = Math.max(1, Math.min(bar.getWidth() - 1, bar.getWidth() * at));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        settle();
    }

    /** The screen drawn once, as the display would. */
    private static void drawn(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Opens a profile row's dialog, turns its wheel and saves. */
    private static Dialog pick(Activity screen, int row, int wheel, int rows) {
        screen.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        drag(dialog.findViewById(wheel), rows);
        dialog.findViewById(R.id.btn_Setting_Save).performClick();
        return dialog;
    }

    static String toastAfterClick(View view) throws InterruptedException {
        ShadowToast.reset();
        view.performClick();
        AppTestSupport.idleUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String alertMessage() throws InterruptedException {
        AppTestSupport.idleUntil("a message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** What the app keeps of the logged-in user. */
    static MTUserCache user() {
        return BandDataManager.getManager().getmCacheHandler().getUserCache();
    }

    static String newPhone() {
        return String.format("137%08d", nextPhone++);
    }

    // ---- the server, as another phone of the same user sees it ----

    static String otherPhoneLogsIn(String phone, String password) {
        JsonObject reply = call("userLogin.do", null,
                "{'user_name':'" + phone + "','passwd':'" + NetUtil.md5(password) + "'}");
        assertEquals(0, reply.get("result").getAsInt());
        return reply.getAsJsonObject("data").get("token").getAsString();
    }

    private JsonObject info(String token) {
        return call("getUserInfo.do", token, "{}").getAsJsonObject("data").getAsJsonObject("user_info");
    }

    private JsonObject everyday(String token) {
        return call("getBatchUploadAllConfig.do", token, "{}").getAsJsonObject("data").getAsJsonObject("config_everyday");
    }

    private int result(String path, String token) {
        return call(path, token, "{}").get("result").getAsInt();
    }

    @SuppressWarnings("deprecation")
    static JsonObject call(String path, String token, String json) {
        Request.Builder request;
        try {
            request = new Request.Builder().url(AppTestSupport.server().url() + "/api/" + path)
                    .post(RequestBody.create(MediaType.parse("text/html;charset=UTF-8"), json.replace('\'', '"')));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        if (token != null) {
            request.header("Authorization", token);
        }
        try (Response reply = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(reply.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
