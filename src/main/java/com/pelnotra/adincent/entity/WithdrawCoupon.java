/*
 * Holds the coupon reply: a total in yuan and the list of coupons, each carrying one amount.
 * DataBean and ListBean each write their fields to a Parcel and read them back in the same order
 * through their CREATOR constants, so the whole coupon list can be rebuilt on the other side.
 */
package com.pelnotra.adincent.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of the coupon request: the user's withdraw coupons and their total. The beans are
 * Parcelable because the coupon dialog gets them through its arguments Bundle.
 */
public class WithdrawCoupon {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Parcelable {
        /**
         * Sum of the coupons in yuan.
         */
        private double total;
        private List<ListBean> list;

        public double getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * The read order must match writeToParcel, total first and then the list; swapping either
         * side misreads the data.
         */
        protected DataBean(Parcel in) {
            total = in.readDouble();
            // Each element is rebuilt through ListBean.CREATOR; a list written as null comes back
            // as null rather than empty.
            list = in.createTypedArrayList(ListBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(total);
            dest.writeTypedList(list);
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        /**
         * Android finds this by its exact name CREATOR when unparcelling, so it must stay public
         * static final.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Parcel uses this to allocate typed arrays of the bean.
                return new DataBean[size];
            }
        };

        /**
         * One coupon.
         */
        public static class ListBean implements Parcelable {
            /**
             * Value in yuan: 0.1, 0.5 or 1.
             */
            private double amount;

            public double getAmount() {
                return amount;
            }

            /**
             * A single double is written and read, so any field added must be written and read in
             * the same position on both sides.
             */
            protected ListBean(Parcel in) {
                amount = in.readDouble();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeDouble(amount);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The typed list in DataBean is rebuilt through this, element by element.
             */
            public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
                @Override
                public ListBean createFromParcel(Parcel in) {
                    return new ListBean(in);
                }

                @Override
                public ListBean[] newArray(int size) {
                    return new ListBean[size];
                }
            };
        }
    }
}
