/*
 * Holds a parsed user-coupon reply: a result code and a Data wrapper whose list carries one
 * CouponData per coupon. Every field is private and has only a getter, so values can arrive only
 * through reflection-based filling. The one setter is for selected, the only field the app changes
 * itself. Each toString calls the one nested inside it, so printing the top object prints every
 * coupon.
 */
package com.wellevia.morethan.networks.model.pay.marketing;

import java.util.List;

/**
 * The user's coupons.
 */
public class MTUserCoupon {
    /**
     * No value of result is interpreted here; callers decide what counts as success before reading
     * data.
     */
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Stays null when nothing fills it; getCoupon_list hands back this same reference, so
         * changes made to the returned list change the model.
         */
        private List<CouponData> coupon_list;

        public List<CouponData> getCoupon_list() {
            return coupon_list;
        }

        /**
         * coupon_status 1: used. selected belongs to the list screens and is not sent.
         */
        public static class CouponData {
            private int coupon_id;
            /**
             * Kept as text, so any arithmetic on the amount needs the caller to parse it first.
             */
            private String coupon_amount;
            private int coupon_type;
            private int coupon_status;
            private String coupon_title;
            private String coupon_detail;
            private String coupon_url;
            private long begin_time;
            private long end_time;
            /**
             * transient keeps it out of Java serialization and out of serializers that honour the
             * modifier, and it starts false for every coupon read in.
             */
            private transient boolean selected;

            public int getCoupon_id() {
                return coupon_id;
            }

            public String getCoupon_amount() {
                return coupon_amount;
            }

            public int getCoupon_type() {
                return coupon_type;
            }

            public int getCoupon_status() {
                return coupon_status;
            }

            public String getCoupon_title() {
                return coupon_title;
            }

            public String getCoupon_detail() {
                return coupon_detail;
            }

            public String getCoupon_url() {
                return coupon_url;
            }

            public long getBegin_time() {
                return begin_time;
            }

            public long getEnd_time() {
                return end_time;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            @Override
            public String toString() {
                // selected is left out, so two coupons that differ only in selection print alike.
                return "CouponData{" +
                        "coupon_id=" + coupon_id +
                        ", coupon_amount=" + coupon_amount +
                        ", coupon_type=" + coupon_type +
                        ", coupon_status=" + coupon_status +
                        ", coupon_title='" + coupon_title + '\'' +
                        ", coupon_detail='" + coupon_detail + '\'' +
                        ", coupon_url='" + coupon_url + '\'' +
                        ", begin_time=" + begin_time +
                        ", end_time=" + end_time +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "coupon_list=" + coupon_list +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTUserCoupon{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
