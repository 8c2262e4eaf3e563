package com.velravo.lrls.util;

import com.velravo.lrls.model.UserInfo;

/** The signed-in user (the one AppManager holds) and its membership flags. */
public class UserManager {

    private static UserManager instance;

    /** User the last setVip was for, and its video-ring membership ("1" member, "0" not). */
    private UserInfo vipUser;
    private String vrbtLevel;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return AppManager.getAppManager().getUserInfo();
    }

    /** Stores the flags the backend reported for the signed-in user: member and video-ring member. */
    public void setVip(String userLevel, String vrbtLevel) {
        UserInfo user = getUserInfo();
        if (user != null) {
            user.setUserLevel(userLevel);
        }
        this.vipUser = user;
        this.vrbtLevel = vrbtLevel;
    }

    /** True when the signed-in user is a video-ring member. */
    public boolean isVideoVip() {
        UserInfo user = getUserInfo();
        if (user == null) {
            return false;
        }
        String level = user == vipUser ? vrbtLevel : user.getVrbtLevel();
        return "1".equals(level);
    }
}
