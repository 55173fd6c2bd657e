/*
 * Immutable purchase record. Its fields are protected so the paid-order subclass YRejlxkc builds
 * on the same eight values, and the snake_case getters return them unchanged. Every value is a
 * String, amount included, so no number parsing or checking happens here.
 */
package com.talrevo.base.mode;

/** A purchase, as reported to the analytics. */
public class YConsumption {
    protected final String amount;
    protected final String act_cd;
    protected final String desc;
    protected final String launch_plan_id;
    protected final String product_id;
    protected final String product_name;
    protected final String product_value;
    protected final String biz_id;

    /**
     * All eight parameters are Strings, so two swapped arguments still compile. YRejlxkc passes
     * its first eight through in this same order.
     */
    public YConsumption(String amount, String act_cd, String desc, String launch_plan_id, String product_id,
                        String product_name, String product_value, String biz_id) {
        this.amount = amount;
        this.act_cd = act_cd;
        this.desc = desc;
        this.launch_plan_id = launch_plan_id;
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_value = product_value;
        this.biz_id = biz_id;
    }

    public String getAmount() {
        return amount;
    }

    public String getAct_cd() {
        return act_cd;
    }

    public String getDesc() {
        return desc;
    }

    public String getLaunch_plan_id() {
        return launch_plan_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_value() {
        return product_value;
    }

    public String getBiz_id() {
        return biz_id;
    }
}
