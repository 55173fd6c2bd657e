/*
 * The fields have no setters and no constructor fills them, so they can only be set reflectively,
 * by a JSON mapper such as Gson. A key missing from the answer leaves its field null.
 */
package com.talrevo.base.mode;

/** The device's ad attribution, as the attribution service answers it. */
public class YDeviceBlackBean {
    private String aid;
    private String aidName;
    private String adxId;
    private String platform;
    private String bizId;

    public String getAid() {
        return aid;
    }

    public String getAidName() {
        return aidName;
    }

    public String getAdxId() {
        return adxId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getBizId() {
        return bizId;
    }
}
