/*
 * Extends the purchase record with two more immutable strings. The first eight constructor
 * arguments go unchanged, in the same order, to YConsumption, whose getters keep serving them.
 */
package com.talrevo.base.mode;

/** A paid order with its channel and link, as reported to the analytics. */
public class YRejlxkc extends YConsumption {
    private final String pay_channel;
    private final String launch_link_id;

    public YRejlxkc(String amount, String act_cd, String desc, String launch_plan_id, String product_id,
                    String product_name, String product_value, String biz_id, String pay_channel,
                    String launch_link_id) {
        // Java requires super first, so the inherited fields are set before pay_channel and
        // launch_link_id.
        super(amount, act_cd, desc, launch_plan_id, product_id, product_name, product_value, biz_id);
        this.pay_channel = pay_channel;
        this.launch_link_id = launch_link_id;
    }

    public String getPay_channel() {
        return pay_channel;
    }

    public String getLaunch_link_id() {
        return launch_link_id;
    }
}
