/*
 * Turns timestamped step records into display entries, each holding a start time as seconds since
 * local midnight and a summed step count. The static builder walks the records in list order and
 * keeps one open group anchored at tempData, adding each record that ends within 20 minutes of
 * that anchor. It closes the group when the current or the next record falls outside that window.
 * An empty or null input gives null; one record, or two records that are too far apart, give one
 * entry per record.
 */
package com.wellevia.morethan.ui.widgets.sport.detail;

import com.wellevia.morethan.models.sport.MT_BSSportDataDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SportDetailViewData {
    /**
     * Seconds since local midnight of the group's first record, from toSecondOfDay; 0 marks a
     * group not yet seeded.
     */
    private int start_time;
    private int steps;

    public int getStart_time() {
        return start_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    @Override
    public String toString() {
        return "SportDetailViewData{" +
                "start_time=" + start_time +
                ", steps=" + steps +
                '}';
    }



    public static List<SportDetailViewData> makeSportDetailsFromDetailSportData(List<MT_BSSportDataDetail> mtBSDataDetails) {
        if (mtBSDataDetails == null || mtBSDataDetails.isEmpty()) {
            return null;
        }

        List<SportDetailViewData> sportDetails = new ArrayList<>();
        int dataLen = mtBSDataDetails.size();

        if (dataLen == 1) {
            SportDetailViewData sportDetailView = new SportDetailViewData();
            sportDetailView.setStart_time(toSecondOfDay(mtBSDataDetails.get(0).getTime_stamp()));
            sportDetailView.setSteps(mtBSDataDetails.get(0).getQuantity());
            sportDetails.add(sportDetailView);

            return sportDetails;
        }



        // Anchor of the open group; every window test measures from its timestamp.
        MT_BSSportDataDetail tempData = mtBSDataDetails.get(0);
        MT_BSSportDataDetail curData;


        SportDetailViewData data = new SportDetailViewData();
        data.setStart_time(toSecondOfDay(tempData.getTime_stamp()));
        data.setSteps(tempData.getQuantity());

        // Records within 20 minutes of the group's first record are merged into one entry
        first:
        for (int i = 1; i < dataLen; i++) {
            curData = mtBSDataDetails.get(i);
            long temp_time_stamp = tempData.getTime_stamp();
            // Timestamps and durations are compared in milliseconds against 1,200,000. Example:
            // anchor 10:00, a record at 10:10 lasting 5 minutes ends 15 minutes later, so it joins
            // the group.
            if (curData.getTime_stamp() + curData.getDuration() - temp_time_stamp <= 20 * 60 * 1000) {


                // A group opened by the lookahead is still empty here, so it takes its start time
                // from this record.
                if (data.getStart_time() == 0) {
                    data.setStart_time(toSecondOfDay(curData.getTime_stamp()));
                }

                data.setSteps(data.getSteps() + curData.getQuantity());


                if (i == dataLen - 1) {
                    sportDetails.add(data);
                    break first;
                }

                // Looks ahead using the next record's start plus this record's duration. Example:
                // records at 10:00, 10:10 and 10:30, each lasting 5 minutes, give 30 + 5 = 35
                // minutes, which is over 20. The group is closed with the first two counts, and
                // the 10:30 record is seeded in the next pass, giving two entries.
                if (mtBSDataDetails.get(i + 1).getTime_stamp() + curData.getDuration() - temp_time_stamp > 20 * 60 * 1000) {
                    sportDetails.add(data);

                    tempData = mtBSDataDetails.get(i + 1);
                    data = new SportDetailViewData();



                }
            } else {
                // With just two records that are too far apart, each record is returned as its own
                // entry.
                if (dataLen == 2) {
                    SportDetailViewData sportData1 = new SportDetailViewData();
                    sportData1.setStart_time(toSecondOfDay(mtBSDataDetails.get(0).getTime_stamp()));
                    sportData1.setSteps(mtBSDataDetails.get(0).getQuantity());
                    sportDetails.add(sportData1);

                    SportDetailViewData sportData2 = new SportDetailViewData();
                    sportData2.setStart_time(toSecondOfDay(mtBSDataDetails.get(1).getTime_stamp()));
                    sportData2.setSteps(mtBSDataDetails.get(1).getQuantity());
                    sportDetails.add(sportData2);

                    return sportDetails;
                }

                if (data.getStart_time() == 0) {
                    data.setStart_time(toSecondOfDay(tempData.getTime_stamp()));
                    data.setSteps(tempData.getQuantity());
                }

                // A group opened by the lookahead on this same record is seeded below instead.
                if (tempData != curData) {
                    sportDetails.add(data);
                }
                data = new SportDetailViewData();

                // The record outside the window becomes the new anchor; it is added at once only
                // if it is the last record.
                tempData = mtBSDataDetails.get(i);
                data.setStart_time(toSecondOfDay(tempData.getTime_stamp()));
                data.setSteps(tempData.getQuantity());

                if (i == dataLen - 1) {
                    sportDetails.add(data);
                }
            }
        }

        return sportDetails;
    }


    /**
     * Uses the default time zone. Example: 10:30:15 gives 10·3600 + 30·60 + 15 = 37815.
     */
    private static int toSecondOfDay(long time) {

        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        int sec = c.getTime().getHours() * 60 * 60 + c.getTime().getMinutes() * 60 + c.getTime().getSeconds();

        return sec;
    }

}
