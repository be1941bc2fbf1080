/*
 * Decodes the older protocol's fixed-length frames into 10-minute activity records and 200-second
 * sleep samples, then runs the sleep algorithm on the samples. addFrame collects frames until
 * totalFrame have arrived. parseFrames then splits each frame into two halves, and separateFrames
 * sorts the halves into sports and sleep streams by the 6-byte head marks that come before them.
 * parseSportsData and parseSleepData decode each stream, reading a date group after each head. The
 * results stay in sportsDataList, sleepDataList and sleepResult for the getters.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.log.BSLog;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.algo.SleepAlgorithm;
import com.caltevan.bsbandlib.utils.AttrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class BSOldProtocolDataParser {
    private final String TAG = this.getClass().getSimpleName();
    private static final byte[] FRAME_MARK_F0 = new byte[]{
            (byte) 0xf0,
            (byte) 0xf0,
            (byte) 0xf0,
            (byte) 0xf0,
            (byte) 0xf0,
            (byte) 0xf0
    };
    private int totalFrame = 0;
    private int singleFrameLength = 0;
    private static final byte[] HEAD_FRAME_MARK = new byte[]{
            (byte) 0xfe,
            (byte) 0xfe,
            (byte) 0xfe,
            (byte) 0xfe,
            (byte) 0xfe,
            (byte) 0xfe
    };
    private static final byte[] SLEEP_HEAD_D_MARK = new byte[]{
            (byte) 0xfd,
            (byte) 0xfd,
            (byte) 0xfd,
            (byte) 0xfd,
            (byte) 0xfd,
            (byte) 0xfd
    };
    private static final byte[] SLEEP_HEAD_A_MARK = new byte[]{
            (byte) 0xfa,
            (byte) 0xfa,
            (byte) 0xfa,
            (byte) 0xfa,
            (byte) 0xfa,
            (byte) 0xfa
    };
    private static final byte[] SLEEP_HEAD_B_MARK = new byte[]{
            (byte) 0xfb,
            (byte) 0xfb,
            (byte) 0xfb,
            (byte) 0xfb,
            (byte) 0xfb,
            (byte) 0xfb
    };
    /* 0: 未知, 1: 运动帧, 2: 睡眠帧 */
    private int frameType = 0;
    /* 2001: A 版, 2002: B 版, 2003: D 版 */
    private int sleepVersion = 2003;
    /**
     * Raw frames in arrival order; only frames of exactly singleFrameLength bytes are accepted.
     */
    private List<byte[]> frames = new ArrayList<>();
    /**
     * separateFrames fills both lists: half-frames from a sports head onward go to sportsFrames,
     * and half-frames from a sleep head onward go to sleepFrames.
     */
    private List<byte[]> sportsFrames;
    private List<byte[]> sleepFrames;
    private List<BSSportsData> sportsDataList = new ArrayList<>();
    private List<BSSleepDataOld> sleepDataList = new ArrayList<>();
    /**
     * Output of SleepAlgorithm from the last parse whose sleep stream was not empty.
     */
    private BSSleepAlgoData sleepResult;

    BSOldProtocolDataParser() {

    }

    protected BSOldProtocolDataParser(int totalFrame, int singleFrameLength) {
        this();
        this.totalFrame = totalFrame;
        this.singleFrameLength = singleFrameLength;
    }

    protected List<byte[]> getFrames() {
        return frames;
    }

    protected int getTotalFrame() {
        return totalFrame;
    }

    int getSingleFrameLength() {
        return singleFrameLength;
    }

    protected List<BSSportsData> getSportsDataList() {
        return sportsDataList;
    }

    protected List<BSSleepDataOld> getSleepDataList() {
        return sleepDataList;
    }

    /**
     * 获取睡眠算法分析结果
     */
    protected BSSleepAlgoData getSleepResult() {
        return sleepResult;
    }

    /**
     * Becomes negative once more frames than totalFrame have been added, which also keeps
     * parseFrames from running.
     */
    protected synchronized int getRemainingFrames() {
        return totalFrame - frames.size();
    }

    /**
     * 添加一条原数据
     */
    protected synchronized boolean addFrame(byte[] frame) {
        BSLog.d(TAG, "addOriFrame--->[singleFrameLength]:" + singleFrameLength + BSLog.formatBytes(frame, " [frame]"));
        boolean isAddOK = false;
        // Null and wrong-length frames are rejected, but duplicates are kept, so each copy counts
        // toward totalFrame.
        if (frame != null && frame.length == singleFrameLength) {
            isAddOK = frames.add(frame);
        }
        return isAddOK;
    }

    /**
     * 解析所有帧数据
     */
    protected synchronized boolean parseFrames() {
        boolean isParseOK = false;
        // Parsing runs only when exactly totalFrame frames are held.
        if (null == frames || getRemainingFrames() != 0) {
            return isParseOK;
        }

        // Each frame yields two groups, each half its length. Because the marks are 6 bytes long,
        // heads are recognised only when frames are 12 bytes: a 12-byte frame gives one group of
        // bytes 0-5 and one of bytes 6-11.
        int groupLength = singleFrameLength / 2;
        List<byte[]> oriDetailData = new ArrayList<>();
        for (byte[] data : frames) {
            byte[] part1 = new byte[groupLength];
            byte[] part2 = new byte[groupLength];
            System.arraycopy(data, 0, part1, 0, groupLength);
            System.arraycopy(data, groupLength, part2, 0, groupLength);
            oriDetailData.add(part1);
            oriDetailData.add(part2);
        }
        // Each run gets new stream lists so groups from an earlier parse are not mixed in; the
        // result lists are cleared inside the decoders instead.
        sportsFrames = new ArrayList<>();
        sleepFrames = new ArrayList<>();
        isParseOK = separateFrames(oriDetailData);
        if (isParseOK) {
            parseSportsData();
            parseSleepData();

            for (BSSportsData data : sportsDataList) {
                BSLog.d(TAG, data.toString());
            }

            for (BSSleepDataOld data : sleepDataList) {
                BSLog.d(TAG, data.toString());
            }
        }
        return isParseOK;
    }

    /**
     * 将睡眠头与运动头的帧数据分开，同时将对应的帧数据放进去
     */
    private boolean separateFrames(List<byte[]> datas) {
        boolean isParseOK = false;
        if (datas == null) {
            return isParseOK;
        }

        int len = datas.size();
        frameType = 0;
        for (int i = 0; i < len; i++) {
            // Takes groups from the front of the list, so the caller's list is emptied as the loop
            // goes.
            byte[] data = datas.remove(0);
            BSLog.d(TAG, "separatOriData--->" + BSLog.formatBytes(data, String.format("[%d]", i)));
            // The very first group is dropped unless it is a head. frameType is reset at the
            // start of each parse, so continuation groups before any head are dropped.
            if (i != 0 || isHeadFrame(data) || isSleepHead(data)) {
                // A head switches which stream later plain groups join, and a sleep head with any
                // of the three marks goes to the sleep stream.
                if (isHeadFrame(data)) {
                    frameType = 1;
                    sportsFrames.add(data);
                } else if (isSleepHead(data)) {
                    frameType = 2;
                    sleepFrames.add(data);
                } else {
                    switch (frameType) {
                        case 1:
                            sportsFrames.add(data);
                            break;
                        case 2:
                            sleepFrames.add(data);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Any non-null list counts as separated, even when no group matched a head.
        isParseOK = true;
        return isParseOK;
    }

    private void parseSportsData() {
        if (sportsFrames == null || sportsFrames.isEmpty()) {
            return;
        }

        // isJustHead means the next group is a date. forceHead skips groups until a head is seen,
        // and it also skips after a head whose date group is all zero.
        boolean isJustHead = false;
        boolean forceHead = true;
        GregorianCalendar calendar = null;
        sportsDataList.clear();
        for (byte[] data : sportsFrames) {
            if (isHeadFrame(data)) {
                isJustHead = true;
                forceHead = false;
                continue;
            }
            if (forceHead) {
                continue;
            }
            if (isJustHead) {
                if (isAllZero(data) || isSleepHead(data)) {
                    forceHead = true;
                    continue;
                }
                // The first two date bytes give the year as hundreds plus the rest: if BCD2Int
                // returns 20 and 21, the year is 2021.
                int year = AttrUtil.BCD2Int(data[0]) * 100;
                year += AttrUtil.BCD2Int(data[1]);
                int month = AttrUtil.BCD2Int(data[2]);
                int day = AttrUtil.BCD2Int(data[3]);
                int hour = AttrUtil.BCD2Int(data[4]);
                int minute = AttrUtil.BCD2Int(data[5]);
                // The start is set ten minutes before the head's time, and the lenient calendar
                // borrows from the hour: a head time of 08:05 gives 07:55, and minute 0 rolls back
                // into the previous hour.
                calendar = new GregorianCalendar(year, month - 1, day, hour, minute - 10, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                isJustHead = false;
            } else {
                BSSportsData sportsData = new BSSportsData();
                // Every record is typed as walking, with a fixed 10-minute duration.
                sportsData.setSportsType(BSSportsData.BSSportsType.SPORTS_TYPE_WALK);
                sportsData.setDuration(10 * 60 * 1000);
                sportsData.setTime(calendar.getTimeInMillis());
                // The clock advances even for all-zero groups that are skipped below, so later
                // records keep their slot times. With a start of 07:55, the records are stamped
                // 07:55, 08:05, 08:15 and so on.
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 10);

                if (isAllZero(data)) {
                    continue;
                }
                // Reads three big-endian unsigned 16-bit words: motion, calories in tenths, and
                // the value stored as distance.
                int quantityOfMotion = ((data[0] << 8) & 0xff00);
                quantityOfMotion |= (data[1] & 0xff);
                int kCalorie = ((data[2] << 8) & 0xff00);
                kCalorie |= (data[3] & 0xff);
                int steps = ((data[4] << 8) & 0xff00);
                steps |= (data[5] & 0xff);
                sportsData.setQuantityOfMotion(quantityOfMotion);
                // The raw calorie word is scaled by 0.1 and rounded half-up to three decimals:
                // 0x01 0x2C is 300, which gives 30.0.
                sportsData.setCalorie(
                        new BigDecimal(kCalorie * 0.1f).
                                setScale(3, BigDecimal.ROUND_HALF_UP).floatValue());
                sportsData.setDistance(steps);
                sportsDataList.add(sportsData);
            }
        }
    }

    private void parseSleepData() {
        if (sleepFrames == null || sleepFrames.isEmpty()) {
            return;
        }

        boolean isJustHead = false;
        GregorianCalendar calendar = null;
        sleepDataList.clear();
        for (byte[] data : sleepFrames) {
            // The last sleep head seen sets sleepVersion for the algorithm. The field is not reset
            // between parses, so a parse without a head keeps the previous version, which starts
            // at 2003.
            if (isSleepHead(data)) {
                isJustHead = true;
                if (isSleepHeadA(data)) {
                    BSLog.d(TAG, "checkSleepHead_A--->");
                    sleepVersion = 2001;
                } else if (isSleepHeadB(data)) {
                    BSLog.d(TAG, "checkSleepHead_B--->");
                    sleepVersion = 2002;
                } else if (isSleepHeadD(data)) {
                    sleepVersion = 2003;
                    BSLog.d(TAG, "checkSleepHead_D--->");
                }
                continue;
            }
            if (isJustHead) {
                int year = AttrUtil.BCD2Int(data[0]) * 100;
                year += AttrUtil.BCD2Int(data[1]);
                int month = AttrUtil.BCD2Int(data[2]);
                int day = AttrUtil.BCD2Int(data[3]);
                int hour = AttrUtil.BCD2Int(data[4]);
                int minute = AttrUtil.BCD2Int(data[5]);
                // Uses the same date decoding as the sports stream, again shifted ten minutes
                // earlier.
                calendar = new GregorianCalendar(year, month - 1, day, hour, minute - 10, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                isJustHead = false;
            } else {
                // Each data group holds three big-endian motion words, one for each 200-second
                // step.
                for (int i = 0; i < 3; i++) {
                    int quantityOfMotion = ((data[i * 2] << 8) & 0xff00);
                    quantityOfMotion += (data[i * 2 + 1] & 0xff);

                    // Under version 2003, a zero word produces no sample but still moves the clock
                    // 200 seconds, so the next sample keeps its slot time.
                    if (sleepVersion == 2003 &&
                            quantityOfMotion == 0) {
                        calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + 200);
                        continue;
                    }

                    BSSleepDataOld sleepData = new BSSleepDataOld();
                    sleepData.setmTime(calendar.getTimeInMillis());
                    // Stamps the sample with the current time, then moves the clock on 200
                    // seconds: three samples starting at 01:00:00 get 01:00:00, 01:03:20 and
                    // 01:06:40.
                    calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + 200);                    sleepData.setmQuantityOfMotion(quantityOfMotion);
                    sleepDataList.add(sleepData);
                }
            }
        }

        /**
         * 睡眠算法添加
         */
        SleepAlgorithm bsSleepAlgo = new SleepAlgorithm(sleepVersion);
        // The algorithm runs even when no samples were collected, as long as at least one group
        // reached the sleep stream.
        sleepResult = bsSleepAlgo.analyze(sleepDataList);
    }

    /**
     * A group is a sports head only if it is exactly six bytes long and every byte equals the
     * mark; the sleep-head checks below work the same way with their own marks.
     */
    private boolean isHeadFrame(byte[] data) {
        if (data == null || data.length != HEAD_FRAME_MARK.length) {
            return false;
        }
        boolean isHead = true;
        int len = HEAD_FRAME_MARK.length;
        for (int i = 0; i < len; i++) {
            if ((data[i] & 0xff) != (HEAD_FRAME_MARK[i] & 0xff)) {
                isHead = false;
                break;
            }
        }
        return isHead;
    }

    private boolean isSleepHead(byte[] data) {
        return isSleepHeadA(data) || isSleepHeadB(data) || isSleepHeadD(data);
    }

    private boolean isSleepHeadA(byte[] data) {
        if (data == null || data.length != SLEEP_HEAD_A_MARK.length) {
            return false;
        }
        boolean isHead = true;
        int len = SLEEP_HEAD_A_MARK.length;
        for (int i = 0; i < len; i++) {
            if ((data[i] & 0xff) != (SLEEP_HEAD_A_MARK[i] & 0xff)) {
                isHead = false;
                break;
            }
        }
        return isHead;
    }

    private boolean isSleepHeadB(byte[] data) {
        if (data == null || data.length != SLEEP_HEAD_B_MARK.length) {
            return false;
        }
        boolean isHead = true;
        int len = SLEEP_HEAD_B_MARK.length;
        for (int i = 0; i < len; i++) {
            if ((data[i] & 0xff) != (SLEEP_HEAD_B_MARK[i] & 0xff)) {
                isHead = false;
                break;
            }
        }
        return isHead;
    }

    private boolean isSleepHeadD(byte[] data) {
        if (data == null || data.length != SLEEP_HEAD_D_MARK.length) {
            return false;
        }
        boolean isHead = true;
        int len = SLEEP_HEAD_D_MARK.length;
        for (int i = 0; i < len; i++) {
            if ((data[i] & 0xff) != (SLEEP_HEAD_D_MARK[i] & 0xff)) {
                isHead = false;
                break;
            }
        }
        return isHead;
    }

    /**
     * Applied to half-frame groups; an empty array counts as all zero.
     */
    private boolean isAllZero(byte[] data) {
        boolean isAllZero = true;
        for (byte byteData : data) {
            if ((byteData & 0xff) != 0) {
                isAllZero = false;
                break;
            }
        }
        return isAllZero;
    }
}
