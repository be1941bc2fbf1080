/*
 * Stand-in for the band's secure element (a device): the chip in the wristband that holds the transit card.
 * BSBandCore opens and closes it (setOpen), reads its ATR (atr) and passes APDUs to it (transmit). It answers
 * as a PBOC transit card would and keeps real state: the basic data file (SFI 0x15: card number, enabled flag,
 * limit flag), the e-purse balance, the PIN and its tries, the record files (23-byte records, newest first,
 * 10 per file), the online transaction counter, the pending load between INITIALIZE FOR LOAD and CREDIT FOR LOAD,
 * and the SE id answered to GET DATA CF. The app's AIDs, file ids, keys and some APDUs were blanked, so any
 * SELECT (an empty one included) and an empty command are accepted. The stand-in holds no keys: it checks no
 * MAC, and MAC1, TAC and the card cryptogram are zero. What the card holds comes from a test's or a try's own
 * call to the setters.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class BSBandSecureElement {

    /** Record length of the transaction record files. */
    private static final int RECORD_LENGTH = 23;
    /** Records a cyclic record file keeps. */
    private static final int RECORDS_PER_FILE = 10;
    /** Record files: load records, local purchases, purchases elsewhere. A load appends to the first. */
    private static final int SFI_LOAD_RECORDS = 0x09;
    private static final int SFI_LOCAL_RECORDS = 0x18;
    private static final int SFI_OTHER_RECORDS = 0x10;
    /** Basic data file and the places in it the app reads. */
    private static final int SFI_BASIC = 0x15;
    private static final int BASIC_FILE_SIZE = 0x20;
    private static final int OFFSET_CARD_NO = 0x12;
    private static final int OFFSET_ENABLED = 0x1D;
    private static final int OFFSET_LIMIT = 0x1E;
    /** Transaction type of a load to the e-purse. */
    private static final int TRADE_TYPE_LOAD = 0x02;
    private static final int PIN_TRIES = 3;

    private static final byte[] ATR = {0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01};

    private static final int SW_OK = 0x9000;
    private static final int SW_WRONG_LENGTH = 0x6700;
    private static final int SW_INCOMPATIBLE_FILE = 0x6981;
    private static final int SW_SECURITY_STATUS = 0x6982;
    private static final int SW_PIN_BLOCKED = 0x6983;
    private static final int SW_CONDITIONS = 0x6985;
    private static final int SW_NO_CURRENT_EF = 0x6986;
    private static final int SW_FILE_NOT_FOUND = 0x6A82;
    private static final int SW_RECORD_NOT_FOUND = 0x6A83;
    private static final int SW_WRONG_P1P2 = 0x6A86;
    private static final int SW_DATA_NOT_FOUND = 0x6A88;
    private static final int SW_WRONG_OFFSET = 0x6B00;
    private static final int SW_INS_UNKNOWN = 0x6D00;

    private final Random random = new Random();

    // ---- what the card holds ----
    private final byte[] basicFile = new byte[BASIC_FILE_SIZE];
    private final Map<Integer, LinkedList<byte[]>> recordFiles = new TreeMap<>();
    private byte[] seId = new byte[0];
    private byte[] pin = {0x12, 0x34, 0x56};
    private int pinTries = PIN_TRIES;
    private int balance = 0;
    private int onlineSeq = 0;
    private int gpSeqCounter = 0;

    // ---- the session (reset when the SE is opened or closed) ----
    private boolean open = false;
    private boolean pinVerified = false;
    private PendingLoad pendingLoad = null;
    private boolean updateInitialized = false;

    private static class PendingLoad {
        int amount;
        byte[] terminalNo;
    }

    public BSBandSecureElement() {
        recordFiles.put(SFI_LOAD_RECORDS, new LinkedList<byte[]>());
        recordFiles.put(SFI_LOCAL_RECORDS, new LinkedList<byte[]>());
        recordFiles.put(SFI_OTHER_RECORDS, new LinkedList<byte[]>());
    }

    // ---------------------------------------------------------------- the band's side

    public synchronized boolean setOpen(boolean open) {
        this.open = open;
        pinVerified = false;
        pendingLoad = null;
        updateInitialized = false;
        return true;
    }

    /** The answer to reset; null when the SE is closed. */
    public synchronized ArrayList<Byte> atr() {
        return open ? toList(ATR) : null;
    }

    /** Runs one C-APDU and gives the R-APDU (data, SW1, SW2); null when the SE is closed. */
    public synchronized ArrayList<Byte> transmit(ArrayList<Byte> apdu) {
        if (!open || apdu == null) {
            return null;
        }
        byte[] cmd = new byte[apdu.size()];
        for (int i = 0; i < cmd.length; i++) {
            cmd[i] = apdu.get(i);
        }
        return toList(process(cmd));
    }

    // ---------------------------------------------------------------- putting a card in

    /** The 8-byte card number, as 16 hex digits (READ BINARY SFI 0x15 offset 0x12, bytes 2..9). */
    public synchronized void setCardNo(String hex) {
        byte[] no = fromHex(hex);
        Arrays.fill(basicFile, OFFSET_CARD_NO + 2, OFFSET_CARD_NO + 10, (byte) 0);
        System.arraycopy(no, 0, basicFile, OFFSET_CARD_NO + 2, Math.min(no.length, 8));
    }

    /** The SE id answered to GET DATA CF, as hex digits. */
    public synchronized void setSeId(String hex) {
        seId = fromHex(hex);
    }

    /** The e-purse balance in fen. */
    public synchronized void setBalance(int fen) {
        balance = fen;
    }

    /** Whether the card is enabled (basic data file byte 0x1D: 2 when enabled). */
    public synchronized void setEnabled(boolean enabled) {
        basicFile[OFFSET_ENABLED] = (byte) (enabled ? 2 : 0);
    }

    /** The card's upper limit (basic data file byte 0x1E: 1 for 5000 yuan, otherwise 1000 yuan). */
    public synchronized void setUpperLimit5000(boolean limit5000) {
        basicFile[OFFSET_LIMIT] = (byte) (limit5000 ? 1 : 0);
    }

    /** The PIN VERIFY checks, as hex digits (default 123456); also gives the PIN its tries back. */
    public synchronized void setPin(String hex) {
        pin = fromHex(hex);
        pinTries = PIN_TRIES;
    }

    /**
     * Puts a transaction record in front of a record file (the newest is record 1; a file keeps 10).
     *
     * @param sfi             the record file: 0x09 loads, 0x18 local purchases, 0x10 purchases elsewhere
     * @param tradeId         the transaction counter (2 bytes)
     * @param overdraftAmount the overdraft limit (3 bytes)
     * @param amount          the amount in fen
     * @param tradeType       the transaction type (2 load, 6 purchase, 9 composite purchase)
     * @param terminalNo      the terminal number, 12 hex digits
     * @param time            the time, in ms since the epoch, written in the default time zone
     */
    public synchronized void addRecord(int sfi, int tradeId, int overdraftAmount, int amount, int tradeType,
                                       String terminalNo, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        byte[] dateTime = {
                bcd(c.get(Calendar.YEAR) / 100), bcd(c.get(Calendar.YEAR) % 100),
                bcd(c.get(Calendar.MONTH) + 1), bcd(c.get(Calendar.DAY_OF_MONTH)),
                bcd(c.get(Calendar.HOUR_OF_DAY)), bcd(c.get(Calendar.MINUTE)), bcd(c.get(Calendar.SECOND))
        };
        putRecord(sfi, record(tradeId, overdraftAmount, amount, tradeType, fromHex(terminalNo), dateTime));
    }

    // ---------------------------------------------------------------- commands

    private byte[] process(byte[] cmd) {
        if (cmd.length == 0) {
            return sw(SW_OK); // a blanked command
        }
        if (cmd.length < 4) {
            return sw(SW_WRONG_LENGTH);
        }
        int cla = cmd[0] & 0xFF;
        int ins = cmd[1] & 0xFF;
        int p1 = cmd[2] & 0xFF;
        int p2 = cmd[3] & 0xFF;
        // Case 1/2: no data, P3 (if any) is Le. Case 3/4: P3 is Lc, then Lc bytes, then maybe Le.
        byte[] data = new byte[0];
        Integer le = null;
        if (cmd.length == 5) {
            le = cmd[4] & 0xFF;
        } else if (cmd.length > 5) {
            int lc = cmd[4] & 0xFF;
            if (cmd.length != 5 + lc && cmd.length != 6 + lc) {
                return sw(SW_WRONG_LENGTH);
            }
            data = Arrays.copyOfRange(cmd, 5, 5 + lc);
            if (cmd.length == 6 + lc) {
                le = cmd[5 + lc] & 0xFF;
            }
        }

        if (cla == 0x00 && ins == 0xA4) return select();
        if (cla == 0x00 && ins == 0xB0) return readBinary(p1, p2, le);
        if (cla == 0x00 && ins == 0xB2) return readRecord(p1, p2, le);
        if (cla == 0x00 && ins == 0x20) return verify(data);
        if (cla == 0x80 && ins == 0x5C) return getBalance(p2, le);
        if (cla == 0x80 && ins == 0x50 && data.length == 0x0B) return initializeForLoad(p2, data);
        if (cla == 0x80 && ins == 0x50 && data.length == 0x08) return initializeUpdate();
        if (cla == 0x80 && ins == 0x50) return sw(SW_WRONG_LENGTH);
        if (cla == 0x80 && ins == 0x52) return creditForLoad(data);
        if (cla == 0x80 && ins == 0xCA) return getData(p1, p2);
        if (cla == 0x84 && ins == 0x82) return externalAuthenticate(data);
        return sw(SW_INS_UNKNOWN);
    }

    /** SELECT: any name or file id is accepted (the app's were blanked); no FCI. */
    private byte[] select() {
        pinVerified = false;
        pendingLoad = null;
        updateInitialized = false;
        return sw(SW_OK);
    }

    private byte[] readBinary(int p1, int p2, Integer le) {
        if ((p1 & 0x80) == 0) {
            return sw(SW_NO_CURRENT_EF);
        }
        if ((p1 & 0x1F) != SFI_BASIC) {
            return sw(SW_FILE_NOT_FOUND);
        }
        if (p2 >= basicFile.length) {
            return sw(SW_WRONG_OFFSET);
        }
        int len = (le == null || le == 0) ? basicFile.length - p2 : le;
        if (p2 + len > basicFile.length) {
            return sw(0x6C00 | (basicFile.length - p2));
        }
        return ok(Arrays.copyOfRange(basicFile, p2, p2 + len));
    }

    private byte[] readRecord(int rec, int p2, Integer le) {
        if ((p2 & 0x07) != 0x04 || rec == 0) {
            return sw(SW_WRONG_P1P2);
        }
        LinkedList<byte[]> file = recordFiles.get(p2 >> 3);
        if (file == null) {
            return sw(SW_FILE_NOT_FOUND);
        }
        if (rec > file.size()) {
            return sw(SW_RECORD_NOT_FOUND);
        }
        if (le != null && le != 0 && le != RECORD_LENGTH) {
            return sw(0x6C00 | RECORD_LENGTH);
        }
        return ok(file.get(rec - 1));
    }

    private byte[] verify(byte[] data) {
        if (pinTries == 0) {
            return sw(SW_PIN_BLOCKED);
        }
        if (Arrays.equals(data, pin)) {
            pinTries = PIN_TRIES;
            pinVerified = true;
            return sw(SW_OK);
        }
        pinTries--;
        pinVerified = false;
        return sw(pinTries == 0 ? SW_PIN_BLOCKED : 0x63C0 | pinTries);
    }

    private byte[] getBalance(int p2, Integer le) {
        if (p2 != 0x02) {
            return sw(SW_WRONG_P1P2);
        }
        if (le == null || le != 4) {
            return sw(SW_WRONG_LENGTH);
        }
        return ok(int4(balance));
    }

    /** INITIALIZE FOR LOAD: keyIdx(1) amount(4) terminal(6) -> old balance, online seq, key ver, algo, random, MAC1. */
    private byte[] initializeForLoad(int p2, byte[] data) {
        if (p2 != 0x02) {
            return sw(SW_WRONG_P1P2);
        }
        if (!pinVerified) {
            return sw(SW_SECURITY_STATUS);
        }
        PendingLoad load = new PendingLoad();
        load.amount = ((data[1] & 0xFF) << 24) | ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
        load.terminalNo = Arrays.copyOfRange(data, 5, 11);
        pendingLoad = load;
        byte[] res = new byte[16];
        System.arraycopy(int4(balance), 0, res, 0, 4);
        res[4] = (byte) (onlineSeq >> 8);
        res[5] = (byte) onlineSeq;
        // The key index the host asked for is echoed back as the key version, whereas a PBOC card
        // answers with the version of the load key it holds under that index.
        res[6] = data[0];   // key version: the key index asked for
        res[7] = 0x00;      // algorithm id
        byte[] rnd = new byte[4];
        random.nextBytes(rnd);
        System.arraycopy(rnd, 0, res, 8, 4);
        // res[12..15]: MAC1, zero (no keys)
        return ok(res);
    }

    /** CREDIT FOR LOAD: date(4) time(3) MAC2(4) -> TAC(4); adds the pending amount and writes a load record. */
    private byte[] creditForLoad(byte[] data) {
        if (data.length != 0x0B) {
            return sw(SW_WRONG_LENGTH);
        }
        if (pendingLoad == null) {
            return sw(SW_CONDITIONS);
        }
        balance += pendingLoad.amount;
        putRecord(SFI_LOAD_RECORDS, record(onlineSeq, 0, pendingLoad.amount, TRADE_TYPE_LOAD,
                pendingLoad.terminalNo, Arrays.copyOfRange(data, 0, 7)));
        onlineSeq = (onlineSeq + 1) & 0xFFFF;
        pendingLoad = null;
        return ok(new byte[4]); // TAC, zero (no keys)
    }

    /** GET DATA: tag CF gives [CF, len, SE id]. */
    private byte[] getData(int p1, int p2) {
        if (p1 != 0x00 || p2 != 0xCF) {
            return sw(SW_DATA_NOT_FOUND);
        }
        byte[] res = new byte[2 + seId.length];
        res[0] = (byte) 0xCF;
        res[1] = (byte) seId.length;
        System.arraycopy(seId, 0, res, 2, seId.length);
        return ok(res);
    }

    /**
     * INITIALIZE UPDATE: host random(8) -> 28 bytes: key diversification data(10), key version(1), SCP id(1),
     * sequence counter(2), card challenge(6), card cryptogram(8, zero: no keys).
     */
    private byte[] initializeUpdate() {
        byte[] res = new byte[28];
        System.arraycopy(seId, 0, res, 0, Math.min(seId.length, 10));
        // The key version is fixed at 1, whereas a GlobalPlatform card reports the version of its
        // current key set; the host random is never read, as nothing is derived from it here.
        res[10] = 0x01;
        res[11] = 0x02;
        res[12] = (byte) (gpSeqCounter >> 8);
        res[13] = (byte) gpSeqCounter;
        byte[] challenge = new byte[6];
        random.nextBytes(challenge);
        System.arraycopy(challenge, 0, res, 14, 6);
        updateInitialized = true;
        return ok(res);
    }

    /** EXTERNAL AUTHENTICATE: host cryptogram(8) MAC(8), after INITIALIZE UPDATE; the MAC is not checked. */
    private byte[] externalAuthenticate(byte[] data) {
        // Only the length and the preceding INITIALIZE UPDATE are checked: the host cryptogram is
        // never compared and P1's security level is ignored, so no secure channel follows. A
        // GlobalPlatform card verifies the cryptogram and MAC and applies that level to the
        // commands after it.
        if (data.length != 16) {
            return sw(SW_WRONG_LENGTH);
        }
        if (!updateInitialized) {
            return sw(SW_CONDITIONS);
        }
        updateInitialized = false;
        gpSeqCounter = (gpSeqCounter + 1) & 0xFFFF;
        return sw(SW_OK);
    }

    // ---------------------------------------------------------------- helpers

    private void putRecord(int sfi, byte[] record) {
        LinkedList<byte[]> file = recordFiles.get(sfi);
        if (file == null) {
            file = new LinkedList<>();
            recordFiles.put(sfi, file);
        }
        file.addFirst(record);
        while (file.size() > RECORDS_PER_FILE) {
            file.removeLast();
        }
    }

    /** seq(2) overdraft(3) amount(4) type(1) terminal(6) date(4) time(3) */
    private static byte[] record(int tradeId, int overdraftAmount, int amount, int tradeType,
                                 byte[] terminalNo, byte[] dateTime) {
        byte[] r = new byte[RECORD_LENGTH];
        r[0] = (byte) (tradeId >> 8);
        r[1] = (byte) tradeId;
        r[2] = (byte) (overdraftAmount >> 16);
        r[3] = (byte) (overdraftAmount >> 8);
        r[4] = (byte) overdraftAmount;
        System.arraycopy(int4(amount), 0, r, 5, 4);
        r[9] = (byte) tradeType;
        System.arraycopy(terminalNo, 0, r, 10, Math.min(terminalNo.length, 6));
        System.arraycopy(dateTime, 0, r, 16, 7);
        return r;
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte bcd(int v) {
        return (byte) (((v / 10) << 4) | (v % 10));
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] ok(byte[] data) {
        byte[] res = Arrays.copyOf(data, data.length + 2);
        res[data.length] = (byte) 0x90;
        res[data.length + 1] = 0x00;
        return res;
    }

    private static byte[] fromHex(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static ArrayList<Byte> toList(byte[] data) {
        ArrayList<Byte> list = new ArrayList<>(data.length);
        for (byte b : data) {
            list.add(b);
        }
        return list;
    }
}
