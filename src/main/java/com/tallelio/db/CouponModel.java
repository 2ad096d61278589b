/*
 * Holds one coupon's state, expiry date, number and fee as strings fixed at construction; only the
 * selection flag can change later.
 */
package com.tallelio.db;

/**
 * One coupon (代金券) of the user as ticket/ticket_list and ticket/get_ticket_by_code answer it,
 * kept in memory only. isShow marks the coupon chosen for the next payment.
 */
public class CouponModel {
    private String state;
    private String expiry_date;
    private String ticket_no;
    private String ticket_fee;
    /**
     * False for a new coupon; it changes only through setIsShow.
     */
    private boolean isShow;

    public CouponModel(String state, String expiry_date, String ticket_no, String ticket_fee) {
        this.state = state;
        this.expiry_date = expiry_date;
        this.ticket_no = ticket_no;
        this.ticket_fee = ticket_fee;
    }

    public String getState() {
        return state;
    }

    public String getDate() {
        return expiry_date;
    }

    public String getTicketNo() {
        return ticket_no;
    }

    /**
     * The fee stays the string it was given; nothing is parsed here.
     */
    public String getTicketFee() {
        return ticket_fee;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }
}
