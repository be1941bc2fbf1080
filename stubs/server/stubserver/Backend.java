/*
 * Part of the stand-in for the app's backend (see StubServer): the state it keeps and the answer
 * to each path. Replies are HTTP 200 {"result":..,"message":..,"data":{..}}, with a data object
 * that is never empty on success. Nothing is written to disk.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Keeps accounts, tokens, settings, health records, band bindings, files and marketing entries in
 * memory, and every entry point is synchronized on this object. handle routes by path prefix; api
 * first maps the Authorization header to a user through tokens and refuses every operation outside
 * OPEN with result 105 when no user matches. Each login or registration issues a fresh token and
 * drops the user's previous one. Health uploads go into per-user TreeMaps keyed by time, which the
 * queries read by time window, or by page with the newest first. The set-up methods and the /dev
 * paths change the state that the app later reads.
 */
final class Backend {

    /** How long an SMS code stays good. */
    private static final long SMS_TTL_MS = 5 * 60 * 1000L;
    private static final String PHONE_PATTERN = "^1[0-9]{10}$";
    /** The app's placeholder keys; the signatures are checked only to log. */
    private static final String JAVA_SIGN_KEY = "YOUR_JAVA_SERVER_SIGN_KEY";
    private static final String PHP_APP_KEY = "YOUR_APP_KEY";

    /** Operations signed with the values of the body (ParamModel's high-security form). */
    private static final Set<String> HIGH_SECURITY = new HashSet<>(Arrays.asList(
            "payorder.do", "balanceQuery.do", "busCardRechargeQuery.do", "userWalletRecordsQuery.do", "payquery.do",
            "useCardCouponRecharge.do", "checkUnfinishedTrafficCardChargeOrder.do", "doTrafficCardCharge.do",
            "confirmTrafficCardCharge.do", "queryConsumeOrderInfo.do", "queryOpenCardStatus.do", "openCardApply.do",
            "sendOpenCardNotice.do", "getOpenCardScript.do"));

    /** Operations answered without a logged-in user. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList(
            "sendMsg.do", "userRegist.do", "userLogin.do", "passwordModification.do",
            "getWeatherByCityNameOrLongitudeLatitude.do"));

    private final SecureRandom random = new SecureRandom();

    // ---- state ----

    private static final class SmsCode {
        final String code;
        long expiresAt;

        SmsCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private static final class StoredFile {
        final String contentType;
        final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final class User {
        final String id;
        final String mobile;
        /** Upper-case hex MD5 of the password, as the app sends it. */
        String passwd;
        String createUnique;
        final JsonObject info = new JsonObject();
        final JsonObject remind = new JsonObject();
        final JsonObject sedentary = new JsonObject();
        final JsonObject everyday = new JsonObject();
        JsonArray clocks = new JsonArray();
        final JsonObject bandFunction = new JsonObject();
        JsonArray appList = new JsonArray();
        JsonObject sportSt;
        final TreeMap<Long, JsonObject> sportLogs = new TreeMap<>();
        final TreeMap<Long, JsonObject> sleeps = new TreeMap<>();
        final TreeMap<String, JsonObject> runs = new TreeMap<>();
        final TreeMap<Long, JsonObject> heartRates = new TreeMap<>();
        final TreeMap<Long, JsonObject> bloodPressures = new TreeMap<>();
        final TreeMap<Long, JsonObject> bloodOxygens = new TreeMap<>();
        final List<String> sleepFiles = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();
        final JsonArray coupons = new JsonArray();
        int avatarCount;

        User(String id, String mobile) {
            this.id = id;
            this.mobile = mobile;
        }
    }

    private static final class Binding {
        final String userId;
        final String macAddr;
        final String deviceType;
        final String authCode;

        Binding(String userId, String macAddr, String deviceType, String authCode) {
            this.userId = userId;
            this.macAddr = macAddr;
            this.deviceType = deviceType;
            this.authCode = authCode;
        }
    }

    private static final class Firmware {
        final int type;
        final int major;
        final int minor;
        final String flags;
        final String fileName;

        Firmware(int type, int major, int minor, String flags, String fileName) {
            this.type = type;
            this.major = major;
            this.minor = minor;
            this.flags = flags;
            this.fileName = fileName;
        }
    }

    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> tokenOfUser = new HashMap<>();
    /** phone -> type -> code */
    private final Map<String, Map<String, SmsCode>> smsCodes = new HashMap<>();
    /** The type of the code last sent to each phone. */
    private final Map<String, String> lastSmsType = new HashMap<>();
    /** macAddr (upper case) -> binding */
    private final Map<String, Binding> bindings = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<Integer, Firmware> firmware = new HashMap<>();
    /** Band types WeChat sport does not take. */
    private final Set<String> weChatUnsupported = new HashSet<>();
    /** The transit card's opening fee, in fen. */
    private static final int OPEN_FEE = 2000;
    /** The SE ids (upper case) on which the issuer opened a transit card. */
    private final Set<String> openedCards = new HashSet<>();
    /** Marketing, as a test or a try puts it: activity_id -> {activity_id, activity_url, end_time}. */
    private final Map<Integer, JsonObject> activities = new LinkedHashMap<>();
    /** activity_id -> its red-packet locations, with the keys of the location list. */
    private final Map<Integer, JsonArray> activityLocations = new HashMap<>();
    /** location_id -> the red packets left there, each the coupon it holds (JSON null: none). */
    private final Map<Integer, List<JsonElement>> redPackets = new HashMap<>();
    private int nextUserId = 100001;
    private int feedbackCount;

    private int versionValue = 68;
    private String versionNumber = "2.2.180104.0";
    private int versionMinValue = 0;

    Backend() {
        files.put(apkPath(), new StoredFile("application/vnd.android.package-archive",
                "stand-in app package\n".getBytes(StandardCharsets.UTF_8)));
    }

    // ---- set-up for tests and tries ----

    synchronized String addAccount(String mobile, String password) {
        User user = newUser(mobile, md5(password), mobile);
        return user.id;
    }

    synchronized String smsCode(String phone, String type) {
        Map<String, SmsCode> codes = smsCodes.get(phone);
        if (codes == null) {
            return null;
        }
        SmsCode code = codes.get(type != null ? type : lastSmsType.get(phone));
        return code == null ? null : code.code;
    }

    synchronized void expireSmsCodes(String phone) {
        Map<String, SmsCode> codes = smsCodes.get(phone);
        if (codes != null) {
            for (SmsCode code : codes.values()) {
                code.expiresAt = 0;
            }
        }
    }

    synchronized void setAppVersion(int value, String number, int minValue, byte[] apk) {
        files.remove(apkPath());
        versionValue = value;
        versionNumber = number;
        versionMinValue = minValue;
        files.put(apkPath(), new StoredFile("application/vnd.android.package-archive",
                apk != null ? apk : "stand-in app package\n".getBytes(StandardCharsets.UTF_8)));
    }

    synchronized void setFirmware(int type, int major, int minor, String flags, String fileName, byte[] file) {
        String name = fileName == null || fileName.isEmpty()
                ? "firmware_" + type + "_" + major + "_" + minor + ".zip" : fileName;
        firmware.put(type, new Firmware(type, major, minor, flags, name));
        files.put("/files/firmware/" + type + "/" + name,
                new StoredFile("application/octet-stream", file == null ? new byte[0] : file));
    }

    synchronized void clearFirmware() {
        firmware.clear();
        files.keySet().removeIf(p -> p.startsWith("/files/firmware/"));
    }

    synchronized void setWeChatSportSupported(int deviceType, boolean supported) {
        if (supported) {
            weChatUnsupported.remove(String.valueOf(deviceType));
        } else {
            weChatUnsupported.add(String.valueOf(deviceType));
        }
    }

    synchronized List<String> feedback(String mobile) {
        User user = usersByMobile.get(mobile);
        return user == null ? Collections.<String>emptyList() : new ArrayList<>(user.feedback);
    }

    synchronized void openedCard(String seId) {
        openedCards.add(seId.toUpperCase());
    }

    synchronized void addMarketingActivity(int activityId, String activityUrl, long endTime) {
        JsonObject activity = new JsonObject();
        activity.addProperty("activity_id", activityId);
        activity.addProperty("activity_url", activityUrl);
        activity.addProperty("end_time", endTime);
        activities.put(activityId, activity);
    }

    synchronized void addActivityLocation(int activityId, String location) {
        activityLocations.computeIfAbsent(activityId, k -> new JsonArray()).add(JsonParser.parseString(location));
    }

    synchronized void addRedPacket(int locationId, String coupon) {
        redPackets.computeIfAbsent(locationId, k -> new ArrayList<>())
                .add(coupon == null ? JsonNull.INSTANCE : JsonParser.parseString(coupon));
    }

    synchronized void addCoupon(String mobile, String coupon) {
        usersByMobile.get(mobile).coupons.add(JsonParser.parseString(coupon));
    }

    synchronized void clearMarketing() {
        activities.clear();
        activityLocations.clear();
        redPackets.clear();
    }

    synchronized List<String> runs(String mobile) {
        User user = usersByMobile.get(mobile);
        List<String> runs = new ArrayList<>();
        if (user != null) {
            for (JsonObject run : user.runs.descendingMap().values()) {
                runs.add(run.toString());
            }
        }
        return runs;
    }

    // ---- dispatch ----

    synchronized StubServer.Reply handle(StubServer.Request req) {
        String path = req.path;
        if (path.startsWith("/api/")) {
            return api(path.substring("/api/".length()), req);
        }
        if (path.equals("/version")) {
            checkPhpSign(req);
            return ok(versionData(req));
        }
        if (path.equals("/php/") || path.equals("/php")) {
            checkPhpSign(req);
            if ("s1004001".equals(str(req.json, "op"))) {
                return ok(versionData(req));
            }
            return fail(404, "operation not served by the stand-in: " + str(req.json, "op"));
        }
        if (path.equals("/firmware/version")) {
            return firmwareVersion(req);
        }
        if (path.startsWith("/files/")) {
            StoredFile file = files.get(path);
            if (file == null) {
                return new StubServer.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Reply(200, file.contentType, file.data);
        }
        if (path.startsWith("/web/")) {
            return new StubServer.Reply(200, "text/html;charset=UTF-8",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body></body></html>"
                            .getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/dev/")) {
            return dev(path, req);
        }
        return StubServer.Reply.json(404, envelope(404, "unknown path " + path, new JsonObject()));
    }

    private StubServer.Reply api(String op, StubServer.Request req) {
        checkJavaSign(op, req);
        User user = userOf(req);
        if (user == null && !OPEN.contains(op)) {
            return fail(105, "token expired");
        }
        JsonObject body = req.json;
        switch (op) {
            // accounts
            case "sendMsg.do":
                return sendMsg(str(body, "phone"), str(body, "type"));
            case "userRegist.do":
                return register(body);
            case "userLogin.do":
                return login(body);
            case "loginout.do":
                return logout(user);
            case "getUserInfo.do":
                return ok(userInfoData(user));
            case "updateUserInfo.do":
                return updateUserInfo(user, body);
            case "upload.do":
                return uploadAvatar(user, req);
            case "userFeedBack.do":
                return addFeedback(user, str(body, "content"));
            case "modpwd.do":
                return changePassword(user, body);
            case "passwordModification.do":
                return resetPassword(body);
            // settings
            case "getBatchUploadAllConfig.do":
                return ok(configData(user));
            case "batchUploadAllConfig.do":
            case "insertConfigRemind.do":
            case "insertConfigSedentary.do":
            case "insertConfigEveryday.do":
            case "insertConfigClock.do":
            case "insertConfigBandFunction.do":
            case "insertConfigAppRemind.do":
                return saveConfig(user, body);
            // health data
            case "v1/saveSportSt.do":
                return saveSportSt(user, body);
            case "v1/querySportSt.do":
                return ok(sportStData(user));
            case "v1/saveSportDetail.do":
                return saveRows(body.get("sport_log"), user.sportLogs, "begin_time", "sport_log");
            case "v1/querySportLog.do":
                return querySportLog(user, body);
            case "v1/saveSleepDetail.do":
                return saveSleep(user, body);
            case "v1/querySleep.do":
                return querySleep(user, body);
            case "saveRunningRecord.do":
                return saveRunning(user, body);
            case "getRunningRecord.do":
                return queryRunning(user, body);
            case "v1/saveHeartRate.do":
                return saveRows(body.get("heartRateList"), user.heartRates, "dataTime", "heartRateList");
            case "v1/getHeartRate.do":
                return ok(page(user.heartRates, body, "heartRateList"));
            case "v1/saveBloodPressure.do":
                return saveRows(body.get("bloodPressureList"), user.bloodPressures, "dataTime", "bloodPressureList");
            case "v1/getBloodPressure.do":
                return ok(page(user.bloodPressures, body, "bloodPressureList"));
            case "v1/saveBloodOxygen.do":
                return saveRows(body.get("bloodOxygenList"), user.bloodOxygens, "dataTime", "bloodOxygenList");
            case "v1/getBloodOxygen.do":
                return ok(page(user.bloodOxygens, body, "bloodOxygenList"));
            case "v1/continuityFinishTarget.do":
                return ok(continuity(user));
            case "v1/uploadSleepInitialData.do":
                return uploadSleepFile(user, req);
            // band binding
            case "v1/isCanBundling.do":
                return canBind(user, body);
            case "v1/braceletBundling.do":
                return bind(user, body);
            case "v1/getUserBundlingInfo.do":
                return bindingInfo(user);
            case "v1/userUnbundling.do":
                return unbind(user, body);
            case "bindBand.do":
                return ok(data("band_address", str(body, "band_address")));
            // weather, WeChat sport
            case "getWeatherByCityNameOrLongitudeLatitude.do":
                return ok(weather(num(body, "latitude"), num(body, "longitude")));
            case "insertWxSportYJ.do":
                return weChatSport(body);
            // billing: nothing is ever paid
            case "balanceQuery.do":
                return ok(data("balance", "0"));
            case "payorder.do":
                return fail(890, "payments are not taken");
            case "payquery.do":
                return payQuery(body);
            case "userWalletRecordsQuery.do":
                return walletRecords();
            case "useCardCouponRecharge.do":
                return fail(621, "coupon not accepted");
            case "v1/prePayorder.do":
                return ok(data("versionId", str(body, "versionId")));
            case "checkUnfinishedTrafficCardChargeOrder.do":
                return noUnfinishedOrder();
            case "doTrafficCardCharge.do":
                return fail(890, "wallet balance insufficient");
            case "confirmTrafficCardCharge.do":
                return fail(666, "no charge to confirm");
            case "queryConsumeOrderInfo.do":
                return fail(1, "no such order");
            case "queryOpenCardStatus.do":
                return ok(cardStatus(str(body, "seId")));
            case "openCardApply.do":
                return fail(890, "wallet balance insufficient");
            case "getOpenCardScript.do":
                return fail(1, "no card script");
            case "sendOpenCardNotice.do":
                return fail(1, "no card opening in progress");
            // marketing: what a test or a try put there
            case "queryCurrentActivityList.do": {
                JsonArray list = new JsonArray();
                activities.values().forEach(a -> list.add(a.deepCopy()));
                return ok(data("activity_list", list));
            }
            case "queryActivityLocationList.do": {
                JsonArray locations = activityLocations.get((int) num(body, "activity_id"));
                return ok(data("location_list", locations == null ? new JsonArray() : locations.deepCopy()));
            }
            case "queryUserActivityStatus.do":
                return ok(data("status", activityStatus((int) num(body, "activity_id"))));
            case "checkActivityRedPacket.do": {
                List<JsonElement> packets = redPackets.get((int) num(body, "location_id"));
                return ok(data("exist_red_packet", packets == null || packets.isEmpty() ? 0 : 1));
            }
            case "openActivityRedPacket.do":
                return openRedPacket(user, (int) num(body, "location_id"));
            case "queryUserCouponList.do":
                return ok(data("coupon_list", user.coupons.deepCopy()));
            default:
                return StubServer.Reply.json(404, envelope(404, "operation not served by the stand-in: " + op, new JsonObject()));
        }
    }

    // ---- accounts ----

    private User userOf(StubServer.Request req) {
        String token = req.header("Authorization");
        if (token == null || token.isEmpty()) {
            return null;
        }
        String userId = tokens.get(token);
        return userId == null ? null : usersById.get(userId);
    }

    private User newUser(String mobile, String passwd, String nickname) {
        User user = new User(String.valueOf(nextUserId++), mobile);
        user.passwd = passwd.toUpperCase();
        user.info.addProperty("user_icon", "");
        user.info.addProperty("nickname", nickname == null || nickname.isEmpty() ? mobile : nickname);
        user.info.addProperty("birth_year", 1990);
        user.info.addProperty("birth_month", 1);
        user.info.addProperty("birth_day", 1);
        user.info.addProperty("sex", 2);
        user.info.addProperty("height", 170);
        user.info.addProperty("weight", 55);
        // The app's own defaults, so that a new account changes nothing on the phone.
        user.remind.addProperty("sms_remind", 0);
        user.remind.addProperty("call_remind", 0);
        user.remind.addProperty("disconnect_remind", 0);
        user.remind.addProperty("msg_remind", 0);
        user.sedentary.addProperty("run_week", "");
        user.sedentary.addProperty("run_daybegin", 9 * 3600);
        user.sedentary.addProperty("run_dayend", 18 * 3600);
        user.sedentary.addProperty("run_status", 0);
        user.sedentary.addProperty("check_time", 3600);
        user.everyday.addProperty("walk_target", 6000);
        user.everyday.addProperty("sleep_target", 8 * 3600);
        user.bandFunction.addProperty("locate_broadcast", 0);
        user.bandFunction.addProperty("raise_awake", 0);
        usersById.put(user.id, user);
        usersByMobile.put(mobile, user);
        return user;
    }

    /** A new token for the user; the user's previous token stops working (result 105). */
    private String newToken(User user) {
        String old = tokenOfUser.remove(user.id);
        if (old != null) {
            tokens.remove(old);
        }
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        String token = hex(raw, false);
        tokens.put(token, user.id);
        tokenOfUser.put(user.id, token);
        return token;
    }

    private StubServer.Reply sendMsg(String phone, String type) {
        if (phone == null || !phone.matches(PHONE_PATTERN)) {
            return fail(115, "bad phone number");
        }
        if (type == null || type.isEmpty()) {
            type = "regist";
        }
        if ("regist".equals(type) && usersByMobile.containsKey(phone)) {
            return fail(103, "phone already registered");
        }
        if (!"regist".equals(type) && !usersByMobile.containsKey(phone)) {
            return fail(102, "account does not exist");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.computeIfAbsent(phone, k -> new HashMap<>())
                .put(type, new SmsCode(code, System.currentTimeMillis() + SMS_TTL_MS));
        lastSmsType.put(phone, type);
        StubServer.log("SMS code for " + phone + " (" + type + "): " + code);
        JsonObject data = new JsonObject();
        data.addProperty("phone", phone);
        data.addProperty("type", type);
        data.addProperty("expires_in", SMS_TTL_MS / 1000);
        return ok(data);
    }

    /** 0 when the code is right and still good (it is then used up), else 112 or 113. */
    private int useSmsCode(String phone, String type, String given) {
        Map<String, SmsCode> codes = smsCodes.get(phone);
        SmsCode code = codes == null ? null : codes.get(type);
        if (code == null || given == null || !code.code.equals(given.trim())) {
            return 113;
        }
        if (System.currentTimeMillis() > code.expiresAt) {
            return 112;
        }
        codes.remove(type);
        return 0;
    }

    private StubServer.Reply register(JsonObject body) {
        String phone = str(body, "user_name");
        String passwd = str(body, "passwd");
        if (phone == null || !phone.matches(PHONE_PATTERN)) {
            return fail(115, "bad phone number");
        }
        if (usersByMobile.containsKey(phone)) {
            return fail(103, "phone already registered");
        }
        if (passwd == null || passwd.isEmpty()) {
            return fail(101, "no password");
        }
        int code = useSmsCode(phone, "regist", str(body, "sms_code"));
        if (code != 0) {
            return fail(code, code == 112 ? "sms code expired" : "wrong sms code");
        }
        User user = newUser(phone, passwd, str(body, "nickname"));
        user.createUnique = str(body, "create_unique");
        return ok(accountData(user));
    }

    private StubServer.Reply login(JsonObject body) {
        User user = usersByMobile.get(str(body, "user_name"));
        if (user == null) {
            return fail(102, "account does not exist");
        }
        String passwd = str(body, "passwd");
        if (passwd == null || !passwd.equalsIgnoreCase(user.passwd)) {
            return fail(101, "wrong account or password");
        }
        user.createUnique = str(body, "create_unique");
        return ok(accountData(user));
    }

    private JsonObject accountData(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.id);
        data.addProperty("token", newToken(user));
        return data;
    }

    private StubServer.Reply logout(User user) {
        String token = tokenOfUser.remove(user.id);
        if (token != null) {
            tokens.remove(token);
        }
        return ok(data("user_id", user.id));
    }

    private JsonObject userInfoData(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.id);
        data.addProperty("mobile", user.mobile);
        data.add("user_info", user.info.deepCopy());
        return data;
    }

    private StubServer.Reply updateUserInfo(User user, JsonObject body) {
        JsonObject info = obj(body, "user_info");
        if (info != null) {
            for (String key : Arrays.asList("user_icon", "nickname")) {
                if (info.has(key) && !info.get(key).isJsonNull()) {
                    user.info.addProperty(key, info.get(key).getAsString());
                }
            }
            for (String key : Arrays.asList("birth_year", "birth_month", "birth_day", "sex", "height", "weight")) {
                if (info.has(key)) {
                    user.info.addProperty(key, (int) num(info, key));
                }
            }
        }
        return ok(userInfoData(user));
    }

    private StubServer.Reply uploadAvatar(User user, StubServer.Request req) {
        Multipart.Part part = req.part("morzan_icon");
        if (part == null) {
            return fail(1, "no morzan_icon file");
        }
        String path = "/files/avatar/" + user.id + "_" + (++user.avatarCount) + ".jpg";
        files.put(path, new StoredFile(part.contentType != null ? part.contentType : "image/jpeg", part.data));
        return ok(data("imageurl", req.origin + path));
    }

    private StubServer.Reply addFeedback(User user, String content) {
        user.feedback.add(content == null ? "" : content);
        StubServer.log("feedback from " + user.mobile + ": " + content);
        return ok(data("feedback_id", ++feedbackCount));
    }

    private StubServer.Reply changePassword(User user, JsonObject body) {
        String oldPasswd = str(body, "old_passwd");
        String newPasswd = str(body, "new_passwd");
        if (oldPasswd == null || !oldPasswd.equalsIgnoreCase(user.passwd)) {
            return fail(101, "old password wrong");
        }
        if (newPasswd == null || newPasswd.isEmpty()) {
            return fail(1, "no new password");
        }
        if (newPasswd.equalsIgnoreCase(user.passwd)) {
            return fail(410, "new password equals old");
        }
        user.passwd = newPasswd.toUpperCase();
        return ok(data("user_id", user.id));
    }

    private StubServer.Reply resetPassword(JsonObject body) {
        String phone = str(body, "mobile");
        if (phone == null || !phone.matches(PHONE_PATTERN)) {
            return fail(115, "bad phone number");
        }
        User user = usersByMobile.get(phone);
        if (user == null) {
            return fail(102, "account does not exist");
        }
        String newPasswd = str(body, "new_passwd");
        if (newPasswd == null || newPasswd.isEmpty()) {
            return fail(1, "no new password");
        }
        int code = useSmsCode(phone, "modpwd", str(body, "sms_code"));
        if (code != 0) {
            return fail(code, code == 112 ? "sms code expired" : "wrong sms code");
        }
        user.passwd = newPasswd.toUpperCase();
        return ok(data("user_id", user.id));
    }

    // ---- settings ----

    private JsonObject configData(User user) {
        JsonObject data = new JsonObject();
        data.add("config_remind", withUser(user.remind, user));
        data.add("config_sedentary", withUser(user.sedentary, user));
        data.add("config_everyday", withUser(user.everyday, user));
        JsonArray clocks = new JsonArray();
        for (JsonElement clock : user.clocks) {
            clocks.add(withUser(clock.getAsJsonObject(), user));
        }
        data.add("config_clock", clocks);
        data.add("config_band_function", user.bandFunction.deepCopy());
        JsonObject appRemind = new JsonObject();
        appRemind.add("support_app_list", user.appList.deepCopy());
        data.add("config_app_remind", appRemind);
        return data;
    }

    private static JsonObject withUser(JsonObject section, User user) {
        JsonObject copy = section.deepCopy();
        copy.addProperty("user_id", user.id);
        return copy;
    }

    /** Any of the settings uploads: each section present is merged into the user's record. */
    private StubServer.Reply saveConfig(User user, JsonObject body) {
        JsonObject remind = obj(body, "config_remind");
        if (remind != null) {
            copyInts(remind, user.remind, "sms_remind", "call_remind", "disconnect_remind", "msg_remind");
        }
        JsonObject sedentary = obj(body, "config_sedentary");
        if (sedentary != null) {
            copyInts(sedentary, user.sedentary, "run_daybegin", "run_dayend", "run_status", "check_time");
            if (sedentary.has("run_week")) {
                user.sedentary.addProperty("run_week", str(sedentary, "run_week"));
            }
        }
        JsonObject everyday = obj(body, "config_everyday");
        if (everyday != null) {
            if (everyday.has("walk_target")) {
                user.everyday.addProperty("walk_target", (int) num(everyday, "walk_target"));
            }
            if (everyday.has("sleep_target")) {
                // The batch upload sends hours, the single one seconds.
                int sleep = (int) num(everyday, "sleep_target");
                user.everyday.addProperty("sleep_target", sleep < 100 ? sleep * 3600 : sleep);
            }
        }
        if (body.has("config_clock") && body.get("config_clock").isJsonArray()) {
            JsonArray clocks = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("config_clock")) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject in = e.getAsJsonObject();
                JsonObject clock = new JsonObject();
                clock.addProperty("clock_id", str(in, "clock_id"));
                clock.addProperty("clock_time", (int) num(in, "clock_time"));
                clock.addProperty("run_week", str(in, "run_week"));
                clock.addProperty("run_status", (int) num(in, "run_status"));
                clocks.add(clock);
            }
            user.clocks = clocks;
        }
        JsonObject function = obj(body, "config_band_function");
        if (function == null) {
            function = obj(body, "config_bandFunction");
        }
        if (function != null) {
            copyInts(function, user.bandFunction, "locate_broadcast", "raise_awake");
        }
        JsonObject appRemind = obj(body, "config_app_remind");
        if (appRemind == null) {
            appRemind = obj(body, "config_appRemind");
        }
        if (appRemind != null) {
            // The app sends {} when no app is chosen.
            JsonArray list = new JsonArray();
            if (appRemind.has("support_app_list") && appRemind.get("support_app_list").isJsonArray()) {
                list = appRemind.getAsJsonArray("support_app_list").deepCopy();
            }
            user.appList = list;
        }
        return ok(data("user_id", user.id));
    }

    private static void copyInts(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.addProperty(key, (int) num(from, key));
            }
        }
    }

    // ---- health data ----

    private StubServer.Reply saveSportSt(User user, JsonObject body) {
        JsonObject st = new JsonObject();
        st.addProperty("synchro_time", (long) num(body, "synchro_time"));
        st.addProperty("total_step", (long) num(body, "total_step"));
        st.addProperty("total_calorie", (float) num(body, "total_calorie"));
        st.addProperty("total_distance", (float) num(body, "total_distance"));
        user.sportSt = st;
        return ok(data("synchro_time", st.get("synchro_time").getAsLong()));
    }

    private JsonObject sportStData(User user) {
        if (user.sportSt != null) {
            return user.sportSt.deepCopy();
        }
        JsonObject st = new JsonObject();
        st.addProperty("synchro_time", 0);
        st.addProperty("total_step", 0);
        st.addProperty("total_calorie", 0);
        st.addProperty("total_distance", 0);
        return st;
    }

    /** Stores the rows of an upload under their time key; a row with the same time is replaced. */
    private StubServer.Reply saveRows(JsonElement rows, TreeMap<Long, JsonObject> store, String timeKey, String name) {
        int count = 0;
        if (rows != null && rows.isJsonArray()) {
            for (JsonElement e : rows.getAsJsonArray()) {
                if (e.isJsonObject() && e.getAsJsonObject().has(timeKey)) {
                    JsonObject row = e.getAsJsonObject().deepCopy();
                    long time = (long) num(row, timeKey);
                    row.addProperty(timeKey, time);
                    store.put(time, row);
                    count++;
                }
            }
        }
        return ok(data("count", count));
    }

    private StubServer.Reply querySportLog(User user, JsonObject body) {
        JsonArray result = new JsonArray();
        for (long[] window : windows(body, "sport_list")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("start_time", window[0]);
            entry.addProperty("end_time", window[1]);
            JsonArray logs = new JsonArray();
            for (JsonObject log : user.sportLogs.subMap(window[0], true, window[1], true).values()) {
                logs.add(log.deepCopy());
            }
            entry.add("sportLog", logs);
            result.add(entry);
        }
        return ok(data("sportLogList", result));
    }

    private StubServer.Reply saveSleep(User user, JsonObject body) {
        JsonObject total = obj(body, "sleep_total");
        if (total == null || !total.has("end_time")) {
            return fail(1, "no sleep_total");
        }
        JsonObject night = new JsonObject();
        night.add("sleep_total", total.deepCopy());
        JsonArray logs = body.has("sleep_log") && body.get("sleep_log").isJsonArray()
                ? body.getAsJsonArray("sleep_log").deepCopy() : new JsonArray();
        night.add("sleep_log", logs);
        long end = (long) num(total, "end_time");
        user.sleeps.put(end, night);
        return ok(data("end_time", end));
    }

    /**
     * One entry per window, holding the night that ended in it (the latest, if more than one);
     * with no window, the latest night.
     */
    private StubServer.Reply querySleep(User user, JsonObject body) {
        JsonArray result = new JsonArray();
        List<long[]> windows = windows(body, "sleep_list");
        if (windows.isEmpty()) {
            Map.Entry<Long, JsonObject> last = user.sleeps.lastEntry();
            if (last != null) {
                JsonObject total = last.getValue().getAsJsonObject("sleep_total");
                result.add(sleepEntry((long) num(total, "begin_time"), last.getKey(), last.getValue()));
            }
        } else {
            for (long[] window : windows) {
                Map.Entry<Long, JsonObject> night = user.sleeps.floorEntry(window[1]);
                if (night != null && night.getKey() < window[0]) {
                    night = null;
                }
                result.add(sleepEntry(window[0], window[1], night == null ? null : night.getValue()));
            }
        }
        return ok(data("sleep_list", result));
    }

    private static JsonObject sleepEntry(long start, long end, JsonObject night) {
        JsonObject entry = new JsonObject();
        entry.addProperty("start_time", start);
        entry.addProperty("end_time", end);
        if (night != null) {
            entry.add("sleep_total", night.get("sleep_total").deepCopy());
            entry.add("sleep_log", night.get("sleep_log").deepCopy());
        } else {
            entry.add("sleep_log", new JsonArray());
        }
        return entry;
    }

    private static List<long[]> windows(JsonObject body, String key) {
        List<long[]> windows = new ArrayList<>();
        if (body.has(key) && body.get(key).isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray(key)) {
                if (e.isJsonObject()) {
                    windows.add(new long[]{(long) num(e.getAsJsonObject(), "start_time"),
                            (long) num(e.getAsJsonObject(), "end_time")});
                }
            }
        }
        return windows;
    }

    private StubServer.Reply saveRunning(User user, JsonObject body) {
        JsonObject record = new JsonObject();
        for (String key : Arrays.asList("start_time", "end_time", "total_time")) {
            record.addProperty(key, (long) num(body, key));
        }
        for (String key : Arrays.asList("avg_speed", "max_speed", "min_speed", "distance_m")) {
            record.addProperty(key, (int) num(body, key));
        }
        record.addProperty("calorie", (float) num(body, "calorie"));
        JsonArray details = new JsonArray();
        if (body.has("details") && body.get("details").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("details")) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject in = e.getAsJsonObject();
                JsonObject node = new JsonObject();
                node.addProperty("node_time", (long) num(in, "node_time"));
                node.addProperty("node_longitude", num(in, "node_longitude"));
                node.addProperty("node_latitude", num(in, "node_latitude"));
                node.addProperty("node_speed", (int) num(in, "node_speed"));
                node.addProperty("node_avg_speed", (int) num(in, "node_avg_speed"));
                node.addProperty("node_part", (int) num(in, "node_part"));
                details.add(node);
            }
        }
        record.add("details", details);
        long start = record.get("start_time").getAsLong();
        long end = record.get("end_time").getAsLong();
        user.runs.put(String.format("%020d_%020d", start, end), record);
        return ok(data("start_time", start));
    }

    private StubServer.Reply queryRunning(User user, JsonObject body) {
        List<JsonObject> all = new ArrayList<>(user.runs.descendingMap().values());
        int size = Math.max(1, (int) num(body, "page_size", 10));
        int page = Math.max(1, (int) num(body, "page_num", 1));
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            records.add(all.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("running_record", records);
        data.addProperty("total_page", (all.size() + size - 1) / size);
        return ok(data);
    }

    /** A page of rows, newest first: {totalCount, totalPage, <listKey>: [...]} */
    private static JsonObject page(TreeMap<Long, JsonObject> store, JsonObject body, String listKey) {
        List<JsonObject> all = new ArrayList<>(store.descendingMap().values());
        int size = Math.max(1, (int) num(body, "pageSize", 20));
        int page = Math.max(1, (int) num(body, "page", 1));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            rows.add(all.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", all.size());
        data.addProperty("totalPage", (all.size() + size - 1) / size);
        data.add(listKey, rows);
        return data;
    }

    /**
     * The run of days, up to today (or yesterday while today's target isn't met yet), whose steps
     * from the stored sport logs reach the user's step target.
     */
    private JsonObject continuity(User user) {
        ZoneId zone = ZoneId.systemDefault();
        Map<LocalDate, Long> steps = new HashMap<>();
        for (JsonObject log : user.sportLogs.values()) {
            LocalDate day = Instant.ofEpochSecond((long) num(log, "begin_time")).atZone(zone).toLocalDate();
            steps.merge(day, (long) num(log, "step"), Long::sum);
        }
        long target = Math.max(1, (long) num(user.everyday, "walk_target"));
        LocalDate day = LocalDate.now(zone);
        if (steps.getOrDefault(day, 0L) < target) {
            day = day.minusDays(1);
        }
        LocalDate end = day;
        int count = 0;
        while (steps.getOrDefault(day, 0L) >= target) {
            count++;
            day = day.minusDays(1);
        }
        JsonObject data = new JsonObject();
        data.addProperty("continuityCount", count);
        data.addProperty("startDate", count == 0 ? "" : day.plusDays(1).toString());
        data.addProperty("endDate", count == 0 ? "" : end.toString());
        return data;
    }

    private StubServer.Reply uploadSleepFile(User user, StubServer.Request req) {
        Multipart.Part part = req.part("sleepInitialDataFile");
        if (part == null) {
            return fail(1, "no sleepInitialDataFile file");
        }
        String name = part.filename == null ? "sleep.txt" : part.filename;
        files.put("/files/sleep/" + user.id + "/" + name, new StoredFile("text/plain", part.data));
        user.sleepFiles.add(name);
        return ok(data("file_name", name));
    }

    // ---- band binding ----

    private static String mac(JsonObject body) {
        String mac = str(body, "macAddr");
        return mac == null ? "" : mac.toUpperCase();
    }

    private StubServer.Reply canBind(User user, JsonObject body) {
        Binding binding = bindings.get(mac(body));
        boolean can = binding == null || binding.userId.equals(user.id);
        JsonObject data = new JsonObject();
        data.addProperty("canBundling", can);
        data.addProperty("macAddr", str(body, "macAddr"));
        return ok(data);
    }

    private StubServer.Reply bind(User user, JsonObject body) {
        String mac = mac(body);
        if (mac.isEmpty()) {
            return fail(1, "no macAddr");
        }
        Binding binding = bindings.get(mac);
        if (binding != null && !binding.userId.equals(user.id)) {
            return fail(201, "band bound to another user");
        }
        // One band per user: a new one replaces the old.
        bindings.values().removeIf(b -> b.userId.equals(user.id));
        bindings.put(mac, new Binding(user.id, str(body, "macAddr"), str(body, "deviceType"), str(body, "authCode")));
        return ok(data("macAddr", str(body, "macAddr")));
    }

    private StubServer.Reply bindingInfo(User user) {
        JsonObject data = new JsonObject();
        Binding mine = null;
        for (Binding b : bindings.values()) {
            if (b.userId.equals(user.id)) {
                mine = b;
            }
        }
        data.addProperty("bound", mine != null);
        if (mine != null) {
            JsonObject info = new JsonObject();
            info.addProperty("authCode", mine.authCode);
            info.addProperty("macAddr", mine.macAddr);
            info.addProperty("deviceType", mine.deviceType);
            data.add("userBundlingInfo", info);
        }
        return ok(data);
    }

    private StubServer.Reply unbind(User user, JsonObject body) {
        String mac = mac(body);
        Binding binding = bindings.get(mac);
        boolean unbound = binding == null || binding.userId.equals(user.id);
        if (binding != null && unbound) {
            bindings.remove(mac);
        }
        JsonObject data = new JsonObject();
        data.addProperty("userUnbundling", unbound);
        data.addProperty("macAddr", str(body, "macAddr"));
        return ok(data);
    }

    // ---- WeChat sport ----

    /** Registers the band with WeChat sport: 1101 for a band type it does not take. */
    private StubServer.Reply weChatSport(JsonObject body) {
        if (weChatUnsupported.contains(str(body, "device_no"))) {
            return fail(1101, "device type not supported by WeChat sport");
        }
        return ok(data("mac_address", str(body, "mac_address")));
    }

    // ---- weather ----

    private static final String[] WEATHER = {"晴", "多云", "阴", "小雨", "晴转多云", "雷阵雨", "小雪", "雾", "霾", "多云转晴"};
    private static final Object[][] CITIES = {
            {"北京市", "北京市", "朝阳区", 39.92, 116.44}, {"上海市", "上海市", "黄浦区", 31.23, 121.49},
            {"广东省", "广州市", "天河区", 23.13, 113.33}, {"广东省", "深圳市", "南山区", 22.53, 113.93},
            {"四川省", "成都市", "武侯区", 30.64, 104.04}, {"浙江省", "杭州市", "西湖区", 30.26, 120.13},
            {"湖北省", "武汉市", "江汉区", 30.60, 114.27}, {"陕西省", "西安市", "雁塔区", 34.22, 108.95},
            {"江苏省", "南京市", "玄武区", 32.05, 118.80}, {"天津市", "天津市", "和平区", 39.12, 117.20},
            {"黑龙江省", "哈尔滨市", "南岗区", 45.76, 126.67}, {"云南省", "昆明市", "五华区", 25.04, 102.71}};
    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /** Weather computed from the position and the date: the same place on the same day gives the same answer. */
    private static JsonObject weather(double latitude, double longitude) {
        Object[] city = CITIES[0];
        double best = Double.MAX_VALUE;
        for (Object[] c : CITIES) {
            double d = Math.pow((double) c[3] - latitude, 2) + Math.pow((double) c[4] - longitude, 2);
            if (d < best) {
                best = d;
                city = c;
            }
        }
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate();
        long seed = Math.round(latitude * 10) * 31 + Math.round(longitude * 10) * 17 + today.toEpochDay();
        int pick = (int) Math.floorMod(seed * 2654435761L, 1000003L);
        int high = (int) Math.round(34 - Math.abs(latitude) * 0.45 - Math.abs(today.getMonthValue() - 7) * 2.2) + pick % 5;
        int low = high - 6 - pick % 4;
        JsonObject w = new JsonObject();
        w.addProperty("weather", WEATHER[pick % WEATHER.length]);
        w.addProperty("wind", new String[]{"北风", "南风", "东风", "西风"}[pick % 4] + (1 + pick % 4) + "级");
        w.addProperty("temperature", low + "℃~" + high + "℃");
        w.addProperty("temperature_now", (low + high) / 2 + "℃");
        w.addProperty("day_picture", "");
        w.addProperty("night_picture", "");
        w.addProperty("pm25", String.valueOf(15 + pick % 180));
        JsonObject data = new JsonObject();
        data.addProperty("country", "中国");
        data.addProperty("province", (String) city[0]);
        data.addProperty("city", (String) city[1]);
        data.addProperty("district", (String) city[2]);
        data.addProperty("modifytime", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        data.addProperty("op_year", String.valueOf(today.getYear()));
        data.addProperty("op_month", String.valueOf(today.getMonthValue()));
        data.addProperty("op_day", String.valueOf(today.getDayOfMonth()));
        DayOfWeek dow = today.getDayOfWeek();
        data.addProperty("op_weekday", WEEKDAYS[dow.getValue() - 1]);
        data.addProperty("op_code", "1");
        data.add("weather_data", w);
        return data;
    }

    // ---- billing ----

    private StubServer.Reply payQuery(JsonObject body) {
        JsonObject data = new JsonObject();
        data.addProperty("order_id", str(body, "orderId"));
        data.addProperty("order_status", "NOTPAY");
        data.addProperty("trade_money", "0");
        data.addProperty("trade_time", "");
        data.addProperty("busi_type", str(body, "payMethod"));
        return ok(data);
    }

    private StubServer.Reply walletRecords() {
        JsonObject data = new JsonObject();
        data.add("data", new JsonArray());
        data.addProperty("total_page", 0);
        return ok(data);
    }

    private StubServer.Reply noUnfinishedOrder() {
        JsonObject data = new JsonObject();
        data.addProperty("order_id", "");
        data.addProperty("amount", 0);
        data.addProperty("isCanRecharge", 0);
        return ok(data);
    }

    /** NOTIFY_SUCC for an SE whose card the issuer opened, else NEWCARD; with the opening fee. */
    private JsonObject cardStatus(String seId) {
        JsonObject data = new JsonObject();
        data.addProperty("status", seId != null && openedCards.contains(seId.toUpperCase()) ? "NOTIFY_SUCC" : "NEWCARD");
        data.addProperty("openfee", String.valueOf(OPEN_FEE));
        return data;
    }

    // ---- marketing ----

    /** 1200 (the user may play) while the activity runs; 0 for none. */
    private int activityStatus(int activityId) {
        JsonObject activity = activities.get(activityId);
        return activity != null && num(activity, "end_time") > System.currentTimeMillis() / 1000 ? 1200 : 0;
    }

    /** Takes a red packet at the location; its coupon, if any, becomes the user's. */
    private StubServer.Reply openRedPacket(User user, int locationId) {
        List<JsonElement> packets = redPackets.get(locationId);
        JsonElement coupon = packets == null || packets.isEmpty() ? JsonNull.INSTANCE : packets.remove(0);
        JsonObject data = new JsonObject();
        data.addProperty("got_reward", coupon.isJsonNull() ? 0 : 1);
        if (!coupon.isJsonNull()) {
            user.coupons.add(coupon.deepCopy());
            data.add("coupon", coupon.deepCopy());
        }
        return ok(data);
    }

    // ---- version and firmware ----

    private String apkPath() {
        return "/files/app/MoreThan_" + versionValue + ".apk";
    }

    private JsonObject versionData(StubServer.Request req) {
        JsonObject data = new JsonObject();
        data.addProperty("version_id", String.valueOf(versionValue));
        data.addProperty("software_id", "1");
        data.addProperty("version_number", versionNumber);
        data.addProperty("version_value", versionValue);
        data.addProperty("version_link", req.origin + apkPath());
        data.addProperty("version_miniversion", String.valueOf(versionMinValue));
        data.addProperty("version_minivalue", versionMinValue);
        return data;
    }

    /**
     * The band SDK's check (FirmwareVersionRequest): code 0 with the record when it is newer than
     * the band's, 201 when the band is up to date, including when no record is there.
     */
    private StubServer.Reply firmwareVersion(StubServer.Request req) {
        JsonObject body = req.json;
        int type = (int) num(body, "type", -1);
        int major = (int) num(body, "major");
        int minor = (int) num(body, "minor");
        Firmware fw = firmware.get(type);
        JsonObject answer = new JsonObject();
        if (fw == null || fw.major < major || (fw.major == major && fw.minor <= minor)) {
            answer.addProperty("code", 201);
            answer.addProperty("message", "up to date");
            answer.add("data", new JsonObject());
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("type", fw.type);
            data.addProperty("major", fw.major);
            data.addProperty("minor", fw.minor);
            data.addProperty("url", req.origin + "/files/firmware/" + fw.type + "/" + fw.fileName);
            if (fw.flags != null) {
                data.addProperty("flags", fw.flags);
            }
            answer.addProperty("code", 0);
            answer.addProperty("message", "");
            answer.add("data", data);
        }
        return StubServer.Reply.json(200, answer);
    }

    // ---- stand-in only ----

    private StubServer.Reply dev(String path, StubServer.Request req) {
        Map<String, String> q = req.query;
        switch (path) {
            case "/dev/sms": {
                String phone = q.get("phone");
                String code = smsCode(phone, q.get("type"));
                if (code == null) {
                    return fail(1, "no code sent to " + phone);
                }
                JsonObject data = new JsonObject();
                data.addProperty("phone", phone);
                data.addProperty("type", q.containsKey("type") ? q.get("type") : lastSmsType.get(phone));
                data.addProperty("code", code);
                return ok(data);
            }
            case "/dev/sms/expire":
                expireSmsCodes(q.get("phone"));
                return ok(data("phone", q.get("phone")));
            case "/dev/version":
                setAppVersion(Integer.parseInt(q.getOrDefault("value", "68")), q.getOrDefault("number", "2.2.180104.0"),
                        Integer.parseInt(q.getOrDefault("minivalue", "0")), req.body.length > 0 ? req.body : null);
                return ok(versionData(req));
            case "/dev/firmware":
                setFirmware(Integer.parseInt(q.get("type")), Integer.parseInt(q.get("major")),
                        Integer.parseInt(q.get("minor")), q.get("flags"), q.get("name"), req.body);
                return ok(data("type", Integer.parseInt(q.get("type"))));
            case "/dev/firmware/clear":
                clearFirmware();
                return ok(data("cleared", true));
            default:
                return StubServer.Reply.json(404, envelope(404, "unknown path " + path, new JsonObject()));
        }
    }

    // ---- signatures (logged, never enforced) ----

    private void checkJavaSign(String op, StubServer.Request req) {
        String given = req.header("CheckSign");
        if (given == null || given.isEmpty()) {
            return;
        }
        String token = req.header("Authorization");
        StringBuilder sb = new StringBuilder();
        if (HIGH_SECURITY.contains(op)) {
            List<String> keys = new ArrayList<>(req.json.keySet());
            Collections.sort(keys);
            for (int i = 0; i < keys.size(); i++) {
                JsonElement v = req.json.get(keys.get(i));
                String s = v.isJsonPrimitive() ? v.getAsString() : v.toString();
                if (!s.isEmpty()) {
                    sb.append(i == 0 ? "" : "&").append(s);
                }
            }
            sb.append(keys.isEmpty() ? "" : "&").append(token);
        } else if (token != null && !token.isEmpty()) {
            sb.append(token).append("&");
        }
        sb.append(HIGH_SECURITY.contains(op) ? "&" : "").append(req.header("CurTime"))
                .append("&").append(req.header("Version"))
                .append("&").append(req.header("ClientData"))
                .append("&").append(JAVA_SIGN_KEY);
        String expected = hex(md5Bytes(sb.toString().toUpperCase()), false).substring(0, 20);
        if (!expected.equals(given)) {
            StubServer.log("CheckSign of " + op + " differs from the stand-in's reckoning (not enforced)");
        }
    }

    private void checkPhpSign(StubServer.Request req) {
        JsonObject b = req.json;
        String given = str(b, "sign");
        if (given == null) {
            return;
        }
        String expected = md5(nz(str(b, "ct")) + nz(str(b, "op")) + nz(str(b, "appid")) + nz(str(b, "token")) + PHP_APP_KEY);
        if (!expected.equalsIgnoreCase(given)) {
            StubServer.log("sign of the PHP-style call differs from the stand-in's reckoning (not enforced)");
        }
    }

    // ---- replies and JSON helpers ----

    private static JsonObject envelope(int result, String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    private static StubServer.Reply ok(JsonObject data) {
        return StubServer.Reply.json(200, envelope(0, "", data));
    }

    private static StubServer.Reply fail(int result, String message) {
        return StubServer.Reply.json(200, envelope(result, message, new JsonObject()));
    }

    private static JsonObject data(String key, Object value) {
        JsonObject data = new JsonObject();
        if (value instanceof JsonElement) {
            data.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            data.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            data.addProperty(key, (Boolean) value);
        } else {
            data.addProperty(key, value == null ? "" : value.toString());
        }
        return data;
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static double num(JsonObject o, String key) {
        return num(o, key, 0);
    }

    /** A number field, also when sent as a string; def when missing or not a number. */
    private static double num(JsonObject o, String key, double def) {
        if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive()) {
            return def;
        }
        JsonPrimitive p = o.getAsJsonPrimitive(key);
        try {
            return p.isNumber() ? p.getAsDouble() : Double.parseDouble(p.getAsString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static byte[] md5Bytes(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Upper-case hex MD5, as the app hashes passwords. */
    static String md5(String s) {
        return hex(md5Bytes(s), true);
    }

    private static String hex(byte[] bytes, boolean upper) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(upper ? "%02X" : "%02x", b));
        }
        return sb.toString();
    }
}
