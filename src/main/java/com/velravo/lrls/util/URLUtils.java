/*
 * Builds the backend addresses the app calls by joining one base address with fixed paths. The
 * base sits in HOST; the three unicom addresses are stored in fields computed whenever the base is
 * set, while every other address is rebuilt by its getter on each call. Changing the base through
 * setHost therefore moves both kinds together, whereas a string a caller read before the change
 * keeps the old base.
 */
package com.velravo.lrls.util;

/**
 * Addresses of the app's backend. Every address is built on one base address, HOST, taken from the
 * system property "lrls.server" and pointing at the local stand-in server on this machine by
 * default (stubs/server). The paths are the ones that server serves.
 */
public class URLUtils {

    /**
     * Read once when the class is initialised; the default applies only when the system property
     * is absent. This initializer runs before the static block below because it comes first in the
     * class, so the block already sees the resolved value.
     */
    public static String HOST = System.getProperty("lrls.server", "http://127.0.0.1:8209");

    /**
     * These three hold finished strings rather than being built per call, so they follow a new
     * base only when it is set through setHost; assigning HOST directly leaves them on the old
     * base while the getters below already use the new one.
     */
    public static String unicomOrder;
    public static String unicomQueryVip;
    public static String unicomSetRing;

    static {
        // Fills the three unicom fields from the initial HOST, so they are not null once the class
        // is loaded.
        setHost(HOST);
    }

    /** Points every address at another server (e.g. a test's own). */
    public static void setHost(String host) {
        // Stored first because url reads HOST; the three assignments below must follow it or they
        // would keep the previous base.
        HOST = host;
        unicomOrder = url("/unicom/order");
        unicomQueryVip = url("/unicom/queryVip");
        unicomSetRing = url("/unicom/setRing");
    }

    /**
     * Plain concatenation with no separator handling: every path starts with a slash, so a base
     * ending in '/' gives a doubled slash, e.g. a base ending in '/' plus /user/login gives
     * '//user/login'. A null base turns into the text "null" in front of the path.
     */
    private static String url(String path) {
        return HOST + path;
    }

    // sign-in / account
    public static String getSmsCodeUrl() { return url("/user/getSmsCode"); }
    public static String getLoginUrl() { return url("/user/login"); }
    public static String getToken() { return url("/user/getToken"); }
    public static String getBindPhone() { return url("/user/bindPhone"); }
    /**
     * The getter name and the path differ here, as with several others below, so search by path
     * when tracing a request.
     */
    public static String getBind() { return url("/user/isBind"); }
    public static String getUpdateMessage() { return url("/user/updateMessage"); }
    public static String getChangeIcon() { return url("/user/changeIcon"); }
    public static String getUserInfo() { return url("/user/getUserInfo"); }
    public static String getSetUmengToken() { return url("/user/setUmengToken"); }

    // rings, albums, home, search
    public static String getHomePage() { return url("/home/getHomePage"); }
    public static String getHotSongList() { return url("/ring/getHotSongList"); }
    public static String getTopView() { return url("/home/getTopView"); }
    public static String getGuessSongList() { return url("/ring/getGuessSongList"); }
    public static String getGuessAlbumList() { return url("/album/getGuessAlbumList"); }
    public static String getHotAlbumList() { return url("/album/getHotAlbumList"); }
    public static String getAlbumList() { return url("/album/getAlbumList"); }
    public static String getBillBoardList() { return url("/album/getBillBoardList"); }
    public static String getRotation() { return url("/news/getRotation"); }
    public static String getAlbumDetail() { return url("/album/getAlbumDetail"); }
    public static String getAlbumType() { return url("/album/getAlbumType"); }
    public static String getByChannelCode() { return url("/ring/getByChannelCode"); }
    public static String getCRBTList() { return url("/ring/getCRBTList"); }
    public static String getRingSearch() { return url("/ring/getRingSearch"); }
    public static String getRingHot() { return url("/ring/getRingHot"); }
    public static String getHotSearch() { return url("/ring/getHotSearch"); }
    public static String getMonthList() { return url("/sign/getMonthList"); }
    public static String getMusicSign() { return url("/sign/getMusicSign"); }
    public static String getKeyWord() { return url("/quiz/getKeyWord"); }
    public static String getChangeDownload() { return url("/ring/changeDownload"); }
    /**
     * AppManager.downloadRecord posts here to count a completed ring download.
     */
    public static String getDownload() { return url("/ring/download"); }
    public static String getRingSetNum() { return url("/ring/setNum"); }
    /**
     * AppManager.setPlay posts here; the path is /ring/addPlayNum although the getter name has no
     * add prefix.
     */
    public static String getPlayNum() { return url("/ring/addPlayNum"); }
    /**
     * AppManager.addRingNum posts here when a ring is set as ring-back tone.
     */
    public static String getAddRingNum() { return url("/ring/addRingNum"); }
    /**
     * AppManager.behaviorRecord posts every recorded action here, with or without a ring id.
     */
    public static String getBehaviorRecord() { return url("/behavior/record"); }

    // articles
    public static String getRecommend() { return url("/news/getRecommend"); }
    public static String getMusicPub() { return url("/news/getMusicPub"); }
    public static String getNewsList() { return url("/news/getNewsList"); }
    public static String getNewsDetail() { return url("/news/getNewsDetail"); }
    public static String getLikeList() { return url("/news/getLikeList"); }

    // likes, shares, comments
    public static String getLike() { return url("/like/getLike"); }
    public static String getMyLikeList() { return url("/like/getMyLikeList"); }
    public static String getShare() { return url("/share/getShare"); }
    public static String getCommentList() { return url("/comment/getCommentList"); }
    public static String getHotCommentList() { return url("/comment/getHotCommentList"); }
    public static String getMyCommentList() { return url("/comment/getMyCommentList"); }
    public static String currentComment() { return url("/comment/currentComment"); }
    public static String getToComment() { return url("/comment/toComment"); }
    public static String getDeleteComment() { return url("/comment/deleteComment"); }

    // messages / push
    public static String getMyMessage() { return url("/message/getMyMessage"); }
    public static String getNoReadMsg() { return url("/message/getNoReadMsg"); }
    public static String getMsgNum() { return url("/message/getMsgNum"); }
    public static String getRespond() { return url("/message/getRespond"); }
    public static String readPush() { return url("/push/readPush"); }
    public static String deletePush() { return url("/push/deletePush"); }
    public static String readAllPush() { return url("/push/readAllPush"); }

    // short video
    public static String getVideoTab() { return url("/video/getVideoTab"); }
    public static String getVideoList() { return url("/video/getVideoList"); }
    /**
     * Spelled getVedioDetail, while the path it returns is /video/getVideoDetail.
     */
    public static String getVedioDetail() { return url("/video/getVideoDetail"); }
    public static String getVideoHot() { return url("/video/getVideoHot"); }
    public static String getVideoSearch() { return url("/video/getVideoSearch"); }
    public static String getVideoAddPlayNum() { return url("/video/addPlayNum"); }
    public static String getVideoAddShareNum() { return url("/video/addShareNum"); }
    public static String getVideoAddDownloadNum() { return url("/video/addDownloadNum"); }
    public static String getVideoSetNum() { return url("/video/setNum"); }
    public static String getVideoDownload() { return url("/video/getVideoDownload"); }

    // operator billing / VIP / ring-back tone
    public static String getSetRing() { return url("/order/setRing"); }
    public static String getOrderCode() { return url("/order/getOrderCode"); }
    public static String getCheckCode() { return url("/order/checkCode"); }
    public static String getNewGetCode() { return url("/order/newGetCode"); }
    public static String getNewCheckCode() { return url("/order/newCheckCode"); }
    public static String getMobileReport() { return url("/order/mobileReport"); }
    public static String getNewMobileReport() { return url("/order/newMobileReport"); }
    public static String getUnsubVip() { return url("/order/unsubVip"); }
    public static String getBindMobileSetId() { return url("/order/bindMobileSetId"); }
    /**
     * Returns a page rather than an API endpoint; it still follows the current HOST.
     */
    public static String getMiguVideoRingJsApi() { return url("/page/miguVideoRing.html"); }
    public static String getZYPay() { return url("/zypay/pay"); }
    public static String getZYQuery() { return url("/zypay/query"); }
    public static String getZYSetRing() { return url("/zypay/setRing"); }

    // misc
    public static String getVersionInfo() { return url("/app/getVersionInfo"); }
    public static String getFaq() { return url("/app/getFaq"); }
    public static String getFeedBack() { return url("/app/feedBack"); }
    public static String getExist() { return url("/activity/exist"); }
    public static String getIsReceive() { return url("/activity/isReceive"); }
    public static String getReceive() { return url("/activity/receive"); }
    public static String getQAisExist() { return url("/activity/qaIsExist"); }
    /**
     * Returns the /app/log path despite the longer getter name.
     */
    public static String getMobile_video_ring_log() { return url("/app/log"); }
    /**
     * This and getToCallUrl point at .html pages under /cmwebnew, on the same base as the API
     * calls.
     */
    public static String getFromCallUrl() { return url("/cmwebnew/fromCall.html"); }
    public static String getToCallUrl() { return url("/cmwebnew/toCall.html"); }
}
