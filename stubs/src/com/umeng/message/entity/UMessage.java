// Stand-in for the Umeng push SDK's message entity: one pushed message as the app's handlers read it.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String msg_id;
    /** "notification" (shown in the status bar) or "custom" (handed to dealWithCustomMessage). */
    public String display_type = DISPLAY_TYPE_NOTIFICATION;
    public String title;
    public String text;
    public String ticker;
    /** Name of a drawable in the app, used as the large icon. */
    public String largeIcon;
    /** What a click does: go_app, go_url, go_activity or go_custom. */
    public String after_open = NOTIFICATION_GO_APP;
    public String url;
    public String activity;
    public String custom;
    public Map<String, String> extra = new HashMap<>();
}
