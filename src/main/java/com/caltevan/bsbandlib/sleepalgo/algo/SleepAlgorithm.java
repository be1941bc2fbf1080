/*
 * Turns a list of motion samples into the one staged night with the most sleep. analyze sorts the
 * samples, cuts them into recordings at large gaps and hands each recording to findNights.
 * findNights bins the samples into 200 s epochs and scores each epoch through score. It then runs
 * three relabelling passes over the state array and groups the sleep runs into Night objects added
 * to a shared list. The passes must run in the order shown, because each one reads the states the
 * previous pass left. The chosen Night builds the result records and per-state totals from that
 * same state array.
 */
package com.caltevan.bsbandlib.sleepalgo.algo;

import com.caltevan.bsbandlib.sdk.BSSleepDataOld;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData.BSSleepState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 睡眠算法: finds one night in the band's motion values (one value per 200 s epoch, stamped at the
 * start of its epoch) and stages it. The rules, in order:
 * <ol>
 * <li>Samples are sorted by time. Where two samples are more than 4 h apart the data is split into
 * separate recordings. Inside a recording each sample goes to the epoch nearest its time (the
 * larger value wins if two meet). A missing epoch means no motion for version D (2003), whose
 * parser drops zero values, and no data (scored awake) for versions A and B (2001, 2002).</li>
 * <li>Level of an epoch = weighted mean (1 2 4 2 1) of the motion of epochs i-2 .. i+2, over the
 * epochs with data. Level &lt;= 4: deep; &lt;= 40: light; above: awake.</li>
 * <li>Deep runs shorter than 3 epochs (10 min) become light: deep sleep needs sustained stillness.</li>
 * <li>A single awake epoch between two sleep epochs becomes light (turning over).</li>
 * <li>Sleep runs (light or deep) shorter than 6 epochs (20 min) become awake: going to sleep needs
 * sustained low motion.</li>
 * <li>Sleep runs separated by at most 18 awake epochs (60 min) form one night; those awake stretches
 * are night wakings (起夜). Going to sleep is the start of the night's first sleep run, getting up
 * the end of its last one.</li>
 * <li>The result is the night with the most sleep (on a tie the later one). With no night (no
 * data, or never 20 min of low motion) the result is null, which the callers take as "no sleep".</li>
 * </ol>
 */
public class SleepAlgorithm {
    /** One motion value every 200 s */
    private static final long EPOCH_MS = 200 * 1000L;
    /** Version D: zero motion values are dropped by the parser */
    private static final int VERSION_D = 2003;
    /** Samples further apart than this belong to separate recordings */
    private static final long MAX_GAP_MS = 4 * 3600 * 1000L;
    /** Weights of the moving average over epochs i-2 .. i+2 */
    private static final int[] WEIGHTS = {1, 2, 4, 2, 1};
    /**
     * Both limits are compared with <=, so a level of exactly 4 is still deep and exactly 40 is
     * still light.
     */
    private static final double DEEP_MAX_LEVEL = 4;
    private static final double LIGHT_MAX_LEVEL = 40;
    private static final int MIN_DEEP_EPOCHS = 3;
    /**
     * Used with <=, so only a wake run of exactly one epoch is relabelled.
     */
    private static final int MAX_TURN_EPOCHS = 1;
    private static final int MIN_SLEEP_EPOCHS = 6;
    private static final int MAX_NIGHT_WAKE_EPOCHS = 18;

    /* Epoch states; also the index into STATES */
    private static final int WAKE = 0;
    private static final int LIGHT = 1;
    private static final int DEEP = 2;
    /**
     * Indexed by the WAKE, LIGHT and DEEP values, so those constants must stay 0, 1 and 2 in the
     * same order as this array; the totals in Night.toResult use the same indices.
     */
    private static final BSSleepState[] STATES = {
            BSSleepState.BSSleepStateWakeup,
            BSSleepState.BSSleepStateLightSleep,
            BSSleepState.BSSleepStateDeepSleep
    };

    /* 2001: A 版, 2002: B 版, 2003: D 版 */
    private final int version;

    /**
     * version is compared only against 2003; any other value takes the path where missing epochs
     * count as having no data.
     */
    public SleepAlgorithm(int version) {
        this.version = version;
    }

    /**
     * @return the night with the most sleep, or null if there is none
     */
    public BSSleepAlgoData analyze(List<BSSleepDataOld> sleepDataList) {
        // A null list gives no night; null entries are skipped so that neither the comparator nor
        // the epoch binning ever sees them.
        if (sleepDataList == null) {
            return null;
        }
        List<BSSleepDataOld> samples = new ArrayList<>();
        for (BSSleepDataOld data : sleepDataList) {
            if (data != null) {
                samples.add(data);
            }
        }
        Collections.sort(samples, new Comparator<BSSleepDataOld>() {
            @Override
            public int compare(BSSleepDataOld lhs, BSSleepDataOld rhs) {
                // Returns only -1, 0 or 1 by comparing the times rather than subtracting them.
                // Collections.sort is stable, so samples with equal times keep their input order.
                return lhs.getmTime() > rhs.getmTime() ? 1 : (lhs.getmTime() == rhs.getmTime() ? 0 : -1);
            }
        });

        List<Night> nights = new ArrayList<>();
        int from = 0;
        // The loop runs up to size inclusive so that the i == size case flushes the last
        // recording. An empty list never enters the body, and a single sample forms a one-sample
        // recording. A gap of exactly 4 h stays inside one recording, because only a gap above
        // MAX_GAP_MS splits.
        for (int i = 1; i <= samples.size(); i++) {
            if (i == samples.size() || samples.get(i).getmTime() - samples.get(i - 1).getmTime() > MAX_GAP_MS) {
                findNights(samples.subList(from, i), nights);
                from = i;
            }
        }

        Night best = null;
        for (Night night : nights) {
            // The >= lets a later night replace an earlier one with equal sleep. Nights are
            // appended in time order, since recordings are visited in sorted order and findNights
            // adds nights from left to right.
            if (best == null || night.sleepEpochs >= best.sleepEpochs) {
                best = night;
            }
        }
        return best == null ? null : best.toResult();
    }

    /**
     * Stages one recording (samples sorted, no gap above MAX_GAP_MS) and adds its nights.
     */
    private void findNights(List<BSSleepDataOld> recording, List<Night> nights) {
        // Epoch 0 starts at the first sample's time and every index counts from it; n reaches the
        // epoch of the last sample.
        long t0 = recording.get(0).getmTime();
        int n = epochIndex(recording.get(recording.size() - 1).getmTime(), t0) + 1;
        int[] motion = new int[n];
        boolean[] known = new boolean[n];
        for (BSSleepDataOld data : recording) {
            int i = epochIndex(data.getmTime(), t0);
            int value = data.getmQuantityOfMotion();
            // Two samples in one epoch keep the larger value; the known flag tells a first value
            // apart from the zero the array starts with.
            motion[i] = known[i] ? Math.max(motion[i], value) : value;
            known[i] = true;
        }
        // For version D every epoch counts as measured, so an epoch without a sample enters the
        // average with motion 0 instead of being scored awake.
        if (version == VERSION_D) {
            Arrays.fill(known, true);
        }

        int[] s = score(motion, known);

        // Short deep runs become light.
        for (int i = 0; i < n; ) {
            int end = stateRunEnd(s, i);
            // end - i is the run length: a deep run of 2 epochs becomes light, while one of 3
            // stays deep.
            if (s[i] == DEEP && end - i < MIN_DEEP_EPOCHS) {
                Arrays.fill(s, i, end, LIGHT);
            }
            i = end;
        }
        // A lone awake epoch inside sleep becomes light.
        for (int i = 0; i < n; ) {
            int end = stateRunEnd(s, i);
            // The checks i > 0 and end < n exclude a wake run touching either edge of the
            // recording. Runs are maximal, so a run that passes has light or deep epochs on both
            // sides.
            if (s[i] == WAKE && i > 0 && end < n && end - i <= MAX_TURN_EPOCHS) {
                Arrays.fill(s, i, end, LIGHT);
            }
            i = end;
        }
        // Short sleep runs become awake.
        for (int i = 0; i < n; ) {
            // sleepRunEnd treats light and deep as one state, so a run of 4 light and 2 deep
            // epochs is 6 long and survives, while 5 sleep epochs of any mix become awake.
            int end = sleepRunEnd(s, i);
            if (s[i] != WAKE && end - i < MIN_SLEEP_EPOCHS) {
                Arrays.fill(s, i, end, WAKE);
            }
            i = end;
        }
        // Sleep runs with short awake stretches between them form a night.
        Night night = null;
        for (int i = 0; i < n; ) {
            int end = sleepRunEnd(s, i);
            if (s[i] != WAKE) {
                // i - night.end is the number of awake epochs since the current night's last sleep
                // run. With end 10, a run starting at 28 (18 awake epochs) joins the night, and
                // one starting at 29 opens a new night.
                if (night == null || i - night.end > MAX_NIGHT_WAKE_EPOCHS) {
                    night = new Night(t0, s, i);
                    nights.add(night);
                }
                // The awake epochs between joined runs widen end but are not added to sleepEpochs,
                // which is the figure analyze compares.
                night.end = end;
                night.sleepEpochs += end - i;
            }
            i = end;
        }
    }

    private static int epochIndex(long time, long t0) {
        // Rounds to the nearest epoch by adding half an epoch before integer division. A sample
        // 299 s after t0 gives (299000 + 100000) / 200000 = 1; one 99 s after gives 0; one exactly
        // 100 s after gives 1.
        return (int) ((time - t0 + EPOCH_MS / 2) / EPOCH_MS);
    }

    /**
     * Per-epoch state from the smoothed motion level. Epochs without data are awake.
     */
    private static int[] score(int[] motion, boolean[] known) {
        int n = motion.length;
        int[] s = new int[n];
        int half = WEIGHTS.length / 2;
        for (int i = 0; i < n; i++) {
            if (!known[i]) {
                s[i] = WAKE;
                continue;
            }
            // Only measured neighbours enter the sum and the weight, so the mean is renormalised
            // at edges and gaps. Epoch i itself is measured, so weightSum is at least 4 and never
            // zero. Example: motions 0, 0, 10, 0, 0 around i give 40 / 10 = 4, which is deep.
            long sum = 0;
            int weightSum = 0;
            for (int k = -half; k <= half; k++) {
                int j = i + k;
                if (j >= 0 && j < n && known[j]) {
                    // The weight is cast to long before multiplying so that the products and the
                    // running sum are computed in long arithmetic.
                    sum += (long) WEIGHTS[k + half] * motion[j];
                    weightSum += WEIGHTS[k + half];
                }
            }
            double level = (double) sum / weightSum;
            s[i] = level <= DEEP_MAX_LEVEL ? DEEP : (level <= LIGHT_MAX_LEVEL ? LIGHT : WAKE);
        }
        return s;
    }

    /** Exclusive end of the run of epochs in the same state as epoch i */
    private static int stateRunEnd(int[] s, int i) {
        int end = i;
        while (end < s.length && s[end] == s[i]) {
            end++;
        }
        return end;
    }

    /** Exclusive end of the run of epochs that are, like epoch i, all asleep or all awake */
    private static int sleepRunEnd(int[] s, int i) {
        int end = i;
        // Compares whether each epoch is asleep rather than its exact state, so light and deep
        // epochs join one run while awake epochs form their own.
        while (end < s.length && (s[end] != WAKE) == (s[i] != WAKE)) {
            end++;
        }
        return end;
    }

    /**
     * Epochs [start, end) of a recording's states; the first and the last epoch are asleep.
     */
    private static class Night {
        final long t0;
        /**
         * The recording's state array itself, shared by every Night from that recording;
         * findNights no longer changes it once grouping starts.
         */
        final int[] states;
        final int start;
        /**
         * Exclusive epoch index relative to t0, set by findNights after construction and moved
         * forward as later runs join.
         */
        int end;
        int sleepEpochs;

        Night(long t0, int[] states, int start) {
            this.t0 = t0;
            this.states = states;
            this.start = start;
        }

        /**
         * GotoSleep, then one record per change of state (the first at the same time), then GetUp
         * at the end of the last sleep epoch. Totals count epochs, so they match the record spans.
         */
        BSSleepAlgoData toResult() {
            // Times come straight from epoch indices: with start 3 and end 9, going to sleep is at
            // t0 + 600 s and getting up at t0 + 1800 s, a span of 6 epochs.
            long gotoSleep = t0 + start * EPOCH_MS;
            long getUp = t0 + end * EPOCH_MS;
            long[] totals = new long[STATES.length];
            ArrayList<BSSleepAlgoOriData> list = new ArrayList<>();
            list.add(new BSSleepAlgoOriData(BSSleepState.BSSleepStateGotoSleep, gotoSleep));
            for (int i = start; i < end; i++) {
                // The first epoch always gets a record at the GotoSleep time. After that, only a
                // change of state adds a record, so each record lasts until the next one.
                if (i == start || states[i] != states[i - 1]) {
                    list.add(new BSSleepAlgoOriData(STATES[states[i]], t0 + i * EPOCH_MS));
                }
                // The wake total counts only night wakings, because a night begins and ends with a
                // sleep epoch.
                totals[states[i]] += EPOCH_MS;
            }
            list.add(new BSSleepAlgoOriData(BSSleepState.BSSleepStateGetUp, getUp));
            return new BSSleepAlgoData(gotoSleep, getUp, totals[DEEP], totals[LIGHT], totals[WAKE], list);
        }
    }
}
