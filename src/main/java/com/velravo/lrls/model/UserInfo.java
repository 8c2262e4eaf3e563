/*
 * Holds one user's profile and login fields, with a getter and mostly a setter for each, plus one
 * shared instance reached through newInstance. The shared instance is only a static reference:
 * objects made with new are separate from it. Changes made through setters on the shared object
 * are seen by every caller that holds it.
 */
package com.velravo.lrls.model;

public class UserInfo {
    private String id;
    private String nickName;
    private String userName;
    private String userLevel;
    private String vrbtLevel;
    /**
     * Kept as a plain field; nothing in this class transforms or clears it.
     */
    private String userPwd;
    private String sex;
    private String label;
    private String salt;
    private String userPhone;
    private String userLoginType;
    private String visitorToken;
    private String weixinToken;
    private String weiboToken;
    private String iconUrl;
    private String createTime;
    private String updateTime;
    private String state;
    private String operateType;
    /**
     * isVisitor is a String, not a boolean, so any test on it compares text.
     */
    private String isVisitor;
    /**
     * isNewUser is the only int field, and it has a getter but no setter in this class, so it
     * keeps its default of 0 unless assigned some other way.
     */
    private int isNewUser;
    /**
     * Because it is static, every caller of newInstance gets this same object for as long as the
     * class stays loaded.
     */
    private static UserInfo instance;

    /**
     * Creates the instance only on the first call. Later calls return that same object with
     * whatever fields were already set on it, so values stored earlier stay until a setter
     * overwrites them.
     */
    public static UserInfo newInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * vrbtLevel is read-only here, unlike every other string field of this class, which all have
     * setters.
     */
    public String getVrbtLevel() {
        return vrbtLevel;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserLoginType() {
        return userLoginType;
    }

    public void setUserLoginType(String userLoginType) {
        this.userLoginType = userLoginType;
    }

    public String getVisitorToken() {
        return visitorToken;
    }

    public void setVisitorToken(String visitorToken) {
        this.visitorToken = visitorToken;
    }

    public String getWeixinToken() {
        return weixinToken;
    }

    public void setWeixinToken(String weixinToken) {
        this.weixinToken = weixinToken;
    }

    public String getWeiboToken() {
        return weiboToken;
    }

    public void setWeiboToken(String weiboToken) {
        this.weiboToken = weiboToken;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getIsVisitor() {
        return isVisitor;
    }

    public void setIsVisitor(String isVisitor) {
        this.isVisitor = isVisitor;
    }

    public int getIsNewUser() {
        return isNewUser;
    }
}
