/*
 * Plain data holder for six audit-related strings, each with a getter and setter that store and
 * return the value as given, with no checks. Every field starts as null until its setter is
 * called.
 */
package com.mivelio.qianshiye.model.datamodel;

public class AuditInfoEntity {

    private String baseInfo;
    private String picInfo;
    private String otherInfo;

    private String zmInfo;
    private String xInfo;
    private String phoneInfo;

    public String getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(String baseInfo) {
        this.baseInfo = baseInfo;
    }

    public String getPicInfo() {
        return picInfo;
    }

    public void setPicInfo(String picInfo) {
        this.picInfo = picInfo;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public String getZmInfo() {
        return zmInfo;
    }

    public void setZmInfo(String zmInfo) {
        this.zmInfo = zmInfo;
    }

    /**
     * The accessor names keep the field's lowercase x, giving getxInfo and setxInfo rather than
     * getXInfo.
     */
    public String getxInfo() {
        return xInfo;
    }

    public void setxInfo(String xInfo) {
        this.xInfo = xInfo;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }

    public void setPhoneInfo(String phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
