/*
 * Holds one sealing rule for a certificate user. It gives the placement on the page, either fixed
 * coordinates or a keyword to search for, plus the reason and location text for the signature.
 */
package cn.com.ixvolio.ecms.mybatis.model.seal;

import cn.com.ixvolio.ecms.mybatis.model.BaseModel;

/**
 * Where and why a certificate user seals: locationMode "pos" uses posx/posy, otherwise the page
 * position of keyword.
 */
public class RuleModel extends BaseModel {

    /**
     * Id of the CertificateUserModel row this rule belongs to.
     */
    private Integer certificateUserId;
    private String locationMode;
    private String keyword;
    /**
     * Boxed Float, so posx and posy may be null, which matters when locationMode is not "pos" and
     * the keyword is used instead.
     */
    private Float posx;
    private Float posy;
    /**
     * reason and location are plain strings stored with the rule. Nothing here checks them or
     * gives them defaults.
     */
    private String reason;
    private String location;

    public Integer getCertificateUserId() {
        return certificateUserId;
    }

    public void setCertificateUserId(Integer certificateUserId) {
        this.certificateUserId = certificateUserId;
    }

    public String getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(String locationMode) {
        this.locationMode = locationMode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Float getPosx() {
        return posx;
    }

    public void setPosx(Float posx) {
        this.posx = posx;
    }

    public Float getPosy() {
        return posy;
    }

    public void setPosy(Float posy) {
        this.posy = posy;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
