/*
 * Mutable bean for one account record, with a getter and setter per field and no other logic. In
 * the activities below it arrives as the obj of an ApiModel reply from login or password change.
 * Those activities overwrite password with the encoded string they sent, then pass the object to
 * UserManager.saveUser. Nearly every field is a String, even dates, verification flags and day
 * counts, so any parsing or comparison is left to whoever reads them.
 */
package com.ds.video.jiasu.loginAndVip.model;

public class User{

    private String appid;
    private String createDate;
    private String email;
    private String emailVerified;
    private String fromType;
    private String isOldUser;
    private String mobilePhoneNumber;
    private String mobilePhoneNumberVerified;
    private String nickName;
    /**
     * One of only two non-String fields; as a primitive boolean it reads false until something
     * sets it.
     */
    private boolean openVipFaild;
    private String orderNo;
    /**
     * Holds whatever the caller stores. LoginActivity and ChangePasswordActivity put the
     * PasswordEncoder.encode output here, not the typed text, before saving the user.
     */
    private String password;
    private String remark;
    private String state;
    private String updateDate;
    private String username;
    private String vipDay;
    private String vipDeadline;
    private String vipType;
    private String loginType;

    /**
     * Numeric, unlike the String flags above, and 0 until set. LoginActivity treats 0 as not a
     * member when deciding whether to open the VIP screen after a login started from a purchase.
     */
    private int isVip;
    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(String emailVerified) {
        this.emailVerified = emailVerified;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getIsOldUser() {
        return isOldUser;
    }

    public void setIsOldUser(String isOldUser) {
        this.isOldUser = isOldUser;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getMobilePhoneNumberVerified() {
        return mobilePhoneNumberVerified;
    }

    public void setMobilePhoneNumberVerified(String mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Uses the is-prefix because the field is a primitive boolean, so under JavaBeans naming the
     * property reads as openVipFaild.
     */
    public boolean isOpenVipFaild() {
        return openVipFaild;
    }

    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getVipDay() {
        return vipDay;
    }

    public void setVipDay(String vipDay) {
        this.vipDay = vipDay;
    }

    public String getVipDeadline() {
        return vipDeadline;
    }

    public void setVipDeadline(String vipDeadline) {
        this.vipDeadline = vipDeadline;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

}
