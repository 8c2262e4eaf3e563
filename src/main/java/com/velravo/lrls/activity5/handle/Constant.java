/*
 * Keeps the static "loginInfo" preferences and their editor, plus the push device token.
 * saveLoginInfo writes the signed-in user through the shared editor, so sp and editor must be set
 * before it is called.
 */
package com.velravo.lrls.activity5.handle;

import android.content.SharedPreferences;

import com.velravo.lrls.MyApplication;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.PhoneUtil;

/** App-wide preferences "loginInfo" (set up by MyApplication) and the push device token. */
public class Constant {

    public static SharedPreferences sp;
    public static SharedPreferences.Editor editor;
    /** Push device token, once the push service has registered. */
    public static String deviceToken;

    /** Stores the signed-in user in "loginInfo", under the keys LoginActivity restores it from. */
    public static void saveLoginInfo(UserInfo userInfo) {
        // id, nickName, userName and iconUrl are always written, even when null. Most other fields
        // go through putIfSet, so a null leaves the earlier stored value in place.
        editor.putBoolean("isSaveLogin", true);
        editor.putString("id", userInfo.getId());
        editor.putString("nickName", userInfo.getNickName());
        editor.putString("userName", userInfo.getUserName());
        putIfSet("userLevel", userInfo.getUserLevel());
        putIfSet("userPwd", userInfo.getUserPwd());
        putIfSet("sex", userInfo.getSex());
        putIfSet("label", userInfo.getLabel());
        putIfSet("salt", userInfo.getSalt());
        // Only an 11-character phone number is kept. The operator is derived from it, stored, and
        // set as MyApplication.phoneOperateType. Any other value clears the stored phone and
        // stores "-1", while MyApplication.phoneOperateType is left as it was.
        if (userInfo.getUserPhone() != null && userInfo.getUserPhone().length() == 11) {
            editor.putString("userPhone", userInfo.getUserPhone());
            MyApplication.phoneOperateType = PhoneUtil.execute(userInfo.getUserPhone());
            editor.putString("operateType", MyApplication.phoneOperateType);
        } else {
            editor.putString("userPhone", null);
            editor.putString("operateType", "-1");
        }
        putIfSet("userLoginType", userInfo.getUserLoginType());
        putIfSet("visitorToken", userInfo.getVisitorToken());
        putIfSet("weixinToken", userInfo.getWeixinToken());
        putIfSet("weiboToken", userInfo.getWeiboToken());
        editor.putString("iconUrl", userInfo.getIconUrl());
        putIfSet("createTime", userInfo.getCreateTime());
        putIfSet("updateTime", userInfo.getUpdateTime());
        putIfSet("state", userInfo.getState());
        putIfSet("isVisitor", userInfo.getIsVisitor());
        // commit writes synchronously, so the values are on disk when this returns.
        editor.commit();
    }

    /**
     * Skips null values, so a partial UserInfo does not wipe fields saved earlier.
     */
    private static void putIfSet(String key, String value) {
        if (value != null) {
            editor.putString(key, value);
        }
    }
}
