/*
 * Immutable value holder for one cash-out. The constructor takes all five values at once and the
 * getters return them unchanged, so an instance cannot change after it is built. Nothing is
 * checked, so null strings or a negative finCnt pass through as given.
 */
package com.talrevo.base.mode;

/** A user's cash-out, as reported to the analytics. */
public class UserCashOut {
    private final String amount;
    private final String actCd;
    private final int finCnt;
    private final String desc;
    private final String bizId;

    public UserCashOut(String amount, String actCd, int finCnt, String desc, String bizId) {
        this.amount = amount;
        this.actCd = actCd;
        this.finCnt = finCnt;
        this.desc = desc;
        this.bizId = bizId;
    }

    public String getAmount() {
        return amount;
    }

    public String getActCd() {
        return actCd;
    }

    public int getFinCnt() {
        return finCnt;
    }

    public String getDesc() {
        return desc;
    }

    public String getBizId() {
        return bizId;
    }
}
