/*
 * Wraps a result code and a two-level Data record: a got_reward int and a CouponData holding a
 * single coupon_amount int. Values flow only through setters and getters; nothing is computed
 * here.
 */
package com.wellevia.morethan.networks.model.pay.marketing;

public class MTOpenActivityRedPacket {
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Kept as an int rather than a boolean; this class puts no range on it and never reads it
         * itself.
         */
        private int got_reward;
        /**
         * Stays null when never set; getCoupon then returns null, so getCoupon_amount can only be
         * reached after a null check.
         */
        private CouponData coupon;

        public int getGot_reward() {
            return got_reward;
        }

        public void setGot_reward(int got_reward) {
            this.got_reward = got_reward;
        }

        public CouponData getCoupon() {
            return coupon;
        }

        public void setCoupon(CouponData coupon) {
            this.coupon = coupon;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "got_reward=" + got_reward +
                    ", coupon=" + coupon +
                    '}';
        }

        public static class CouponData {
            private int coupon_amount;

            public int getCoupon_amount() {
                return coupon_amount;
            }

            public void setCoupon_amount(int coupon_amount) {
                this.coupon_amount = coupon_amount;
            }

            @Override
            public String toString() {
                // The toString calls chain outward, so the full text reads
                // MTOpenActivityRedPacket{result=..., data=Data{got_reward=...,
                // coupon=CouponData{coupon_amount=...}}}.
                return "CouponData{" +
                        "coupon_amount=" + coupon_amount +
                        '}';
            }
        }
    }

    @Override
    public String toString() {
        return "MTOpenActivityRedPacket{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
