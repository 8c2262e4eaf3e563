/*
 * Robolectric tests that drive the ordering, membership, unsubscription and campaign screens and
 * dialogs, then check what the app shows and stores. Each test signs in a newly registered user
 * with a random phone, may mark it paid through a debug call, then polls with TestSupport.until
 * until asynchronous answers arrive. The helpers read the server's JSON state (users, feedback,
 * counters, orders, received), the loginInfo preferences, and the activities, dialogs and popups
 * the app opened.
 */
package com.velravo.lrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velravo.lrls.activity.H5OrderRingActivity;
import com.velravo.lrls.activity.LoginActivity;
import com.velravo.lrls.activity.OrderRingActivity;
import com.velravo.lrls.activity.ResultActivity;
import com.velravo.lrls.activity.UnsubscribeActivity;
import com.velravo.lrls.activity.UnsubscribeDialogResultActivity;
import com.velravo.lrls.activity.UnsubscribeDialogSecondActivity;
import com.velravo.lrls.activity.VipActivity;
import com.velravo.lrls.activity5.CRBTListActivity;
import com.velravo.lrls.activity5.MyWebView;
import com.velravo.lrls.activity5.WebActivity;
import com.velravo.lrls.activity5.dialog.WelfareDialog;
import com.velravo.lrls.dialog.OrderExitDialog;
import com.velravo.lrls.dialog.OrderRingDialog;
import com.velravo.lrls.dialog.RpExistDialog;
import com.velravo.lrls.dialog.RpFirstDialog;
import com.velravo.lrls.dialog.RpSecondDialog;
import com.velravo.lrls.dialog.RpSuccessDialog;
import com.velravo.lrls.dialog.UnSubVipDialog;
import com.velravo.lrls.dialog.UnsubscribeFirstDialog;
import com.velravo.lrls.dialog.UnsubscribeResultDialog;
import com.velravo.lrls.model.LoginInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** CRBT ordering, VIP, unsubscribe and the campaigns. The stand-in's billing answers unpaid unless a test sets a user paid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Unseeded, so each run draws new phone numbers and tests rarely share a user.
     */
    private static final Random RANDOM = new Random();
    /**
     * Three-digit prefixes; newPhone appends eight digits, giving 11-digit numbers.
     */
    private static final String UNICOM = "186", MOBILE = "138";

    @Before
    public void setUp() throws Exception {
        // Runs before each test and ahead of any sign-in, since every helper below posts through
        // TestSupport.
        TestSupport.server();
    }

    // an unpaid Unicom user asking for a CRBT is sent to ordering; nothing is set
    @Test
    public void crbtForUnpaidUserOpensOrdering() throws Exception {
        signIn(UNICOM);
        View row = crbtRow();
        // Read after crbtRow, because crbtRow is what sets crbtId.
        int before = counter("crbtSet|" + crbtId);
        row.findViewById(R.id.setting_ring_linear).performClick();
        TestSupport.until("order dialog", () -> ShadowDialog.getLatestDialog() instanceof OrderRingDialog);
        // The counter must not move: the tap only opens ordering.
        assertEquals(before, counter("crbtSet|" + crbtId));
    }

    // once a test made the user a member, the same tap sets the CRBT
    @Test
    public void crbtForMemberIsSet() throws Exception {
        UserInfo me = signIn(UNICOM);
        setPaid(me);
        View row = crbtRow();
        int before = counter("crbtSet|" + crbtId);
        row.findViewById(R.id.setting_ring_linear).performClick();
        TestSupport.until("set", () -> "彩铃设置成功。".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one more set than before the tap.
        assertEquals(before + 1, counter("crbtSet|" + crbtId));
    }

    // a non-Unicom member goes through the operator's setRing (ZYPayHandler)
    @Test
    public void crbtForNonUnicomMemberGoesThroughOperator() throws Exception {
        UserInfo me = signIn(MOBILE);
        setPaid(me);
        // signIn passed this same object to AppManager, so the app sees level "1" without running
        // a query.
        me.setUserLevel("1"); // as the app's membership query (ZYPayHandler.query) stores it for a member
        crbtRow().findViewById(R.id.setting_ring_linear).performClick();
        TestSupport.until("set", () -> "彩铃设置成功。".equals(ShadowToast.getTextOfLatestToast()));
    }

    // the VIP screen's order button reaches the pay page; the user stays unpaid
    @Test
    public void orderingReachesPayPageAndStaysUnpaid() throws Exception {
        UserInfo me = signIn(UNICOM);
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // Runs queued main-looper work before checking the button, since it would otherwise still
        // be in its initial state.
        idle();
        assertEquals(View.GONE, vip.findViewById(R.id.unsubscribe).getVisibility());
        vip.findViewById(R.id.vip_btn).performClick();
        Dialog order = ShadowDialog.getLatestDialog();
        assertTrue(order instanceof OrderRingDialog && order.isShowing());
        assertEquals("资费：联通用户6元/月", ((TextView) order.findViewById(R.id.coast)).getText().toString());
        order.findViewById(R.id.order_ring_sure_btn).performClick();
        Intent pay = started(MyWebView.class);
        // The pay URL carries the signed-in user's phone as a query parameter.
        assertTrue(pay.getStringExtra("url").endsWith("/page/pay.html?phone=" + me.getUserPhone()));
        MyWebView page = Robolectric.buildActivity(MyWebView.class, pay).setup().get();
        assertEquals(pay.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.my_webview_wb)).getLastLoadedUrl());
        assertFalse(order.isShowing());
        assertTrue(TestSupport.post("/zypay/query", "userId=" + me.getId()).contains("100001"));
        assertEquals("0", AppManager.getAppManager().getUserInfo().getUserLevel());
    }

    // closing the order dialog offers to stay; staying reopens it
    @Test
    public void closingOrderOffersToStay() throws Exception {
        signIn(UNICOM);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is shown on a plain activity, which tests it apart from any screen.
        new OrderRingDialog(host).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.order_ring_close).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof OrderExitDialog);
        exit.findViewById(R.id.sure_btn).performClick();
        assertFalse(exit.isShowing());
        // Staying brings the order dialog back as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OrderRingDialog);
    }

    // the Migu H5 page reports its result through the JS bridge; unpaid, the order fails
    @Test
    public void miguH5ResultIsReportedAndStaysUnpaid() throws Exception {
        UserInfo me = signIn(MOBILE);
        H5OrderRingActivity h5 = Robolectric.buildActivity(H5OrderRingActivity.class,
                new Intent().putExtra("h5_phone", me.getUserPhone())).setup().get();
        // The activity itself is registered as the page's JavaScript object, under the name
        // "android".
        assertSame(h5, shadowOf((WebView) h5.findViewById(R.id.webView)).getJavascriptInterface("android"));
        // Calls the bridge method directly, as the page's script would.
        h5.miguOrderRes("0", "ok");
        TestSupport.until("report", () -> "开通会员失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(h5.isFinishing());
        assertEquals("0", AppManager.getAppManager().getUserInfo().getUserLevel());
    }

    // for a member (set by the test) the VIP screen offers unsubscribing
    @Test
    public void memberSeesUnsubscribeOnVipScreen() throws Exception {
        UserInfo me = signIn(UNICOM);
        setPaid(me);
        final VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // Membership is shown only after an asynchronous answer, so the test polls instead of
        // idling once.
        TestSupport.until("member shown", () -> vip.findViewById(R.id.unsubscribe).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, vip.findViewById(R.id.vip_btn).getVisibility());
        vip.findViewById(R.id.unsubscribe).performClick();
        started(UnsubscribeActivity.class);
    }

    // unsubscribe with a reason: feedback, then the unsubscription and its result
    @Test
    public void unsubscribeWithReason() throws Exception {
        UserInfo me = signIn(UNICOM);
        setPaid(me);
        UnsubscribeActivity screen = Robolectric.buildActivity(UnsubscribeActivity.class).setup().get();
        screen.findViewById(R.id.cancel_btn).performClick();
        // Without a chosen reason, the first tap only shows a toast.
        assertEquals("请选择您退订的原因", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) screen.findViewById(R.id.radio_group)).check(R.id.reason_one);
        screen.findViewById(R.id.cancel_btn).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof UnsubscribeFirstDialog);
        // Feedback is posted asynchronously, so the test polls the server state until this user's
        // entry appears.
        TestSupport.until("feedback", () -> feedbackOf(me.getId()) != null);
        assertEquals("1", feedbackOf(me.getId()).get("unsubVip").getAsString());
        first.findViewById(R.id.cancel_btn).performClick();
        TestSupport.until("result", () -> ShadowDialog.getLatestDialog() instanceof UnsubscribeResultDialog);
        // Both the server record and the saved preferences must drop back to level "0".
        assertEquals("0", serverUser(me).get("userLevel").getAsString());
        assertEquals("0", loginInfo().getString("userLevel", null));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    // the dialog-screen path: confirm, then the result screen
    @Test
    public void unsubscribeFromDialogScreen() throws Exception {
        UserInfo me = signIn(UNICOM);
        setPaid(me);
        UnsubscribeDialogSecondActivity second = Robolectric.buildActivity(UnsubscribeDialogSecondActivity.class).setup().get();
        second.findViewById(R.id.cancel_btn).performClick();
        Intent result = started(UnsubscribeDialogResultActivity.class);
        assertTrue(second.isFinishing());
        assertEquals("0", serverUser(me).get("userLevel").getAsString());
        assertEquals("0", loginInfo().getString("userLevel", null));
        UnsubscribeDialogResultActivity done = Robolectric.buildActivity(UnsubscribeDialogResultActivity.class, result).setup().get();
        // The static flag is checked once the result screen has been built.
        assertTrue(AppManager.isUnsubscrile);
        done.findViewById(R.id.sure_btn).performClick();
        assertTrue(done.isFinishing());
    }

    // the Unicom video-CRBT unsubscription asks, confirms and sends the vendor's request
    @Test
    public void videoCrbtUnsubscribeConfirmsAndSends() throws Exception {
        final UserInfo me = signIn(UNICOM);
        setPaid(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UnSubVipDialog.showUnsub(host, "视频彩铃", "5元/月");
        View ask = latestPopup().getContentView();
        assertEquals(View.VISIBLE, ask.findViewById(R.id.tv_quit).getVisibility());
        ask.findViewById(R.id.tv_quit).performClick();
        PopupWindow confirm = latestPopup();
        assertTrue(confirm.isShowing() && confirm.getContentView().findViewById(R.id.btn_cancel) != null);
        confirm.getContentView().findViewById(R.id.btn_confirm).performClick();
        // Taken from the shadow without latestPopup's idle, so the loading window is read before
        // queued work runs.
        final PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(loading.getContentView().findViewById(R.id.loading_layout_text) != null);
        // the stand-in unsubscribes the user's video CRBT; the loading and confirm windows close
        TestSupport.until("unsubscribed", () -> "0".equals(serverUser(me).get("vrbtLevel").getAsString()) && !loading.isShowing());
        assertFalse(confirm.isShowing());
        assertEquals("退订成功！", ((TextView) latestPopup().getContentView().findViewById(R.id.tv_dialog_title)).getText().toString());
    }

    // the code order screen: unpaid, the check fails; once a test set the user paid, it shows the result
    @Test
    public void codeOrderScreenChecksMembership() throws Exception {
        UserInfo me = signIn(UNICOM);
        OrderRingActivity order = Robolectric.buildActivity(OrderRingActivity.class,
                new Intent().putExtra("ringId", "600001")).setup().get();
        order.findViewById(R.id.order_ring_get_code_btn).performClick();
        // Waits until the orders object mentions this user's id, which means the code request
        // reached the server.
        TestSupport.until("order id", () -> state().getAsJsonObject("orders").toString().contains("\"" + me.getId() + "\""));
        ((EditText) order.findViewById(R.id.phone_edit_text)).setText("1234");
        order.findViewById(R.id.order_ring_sure_btn).performClick();
        TestSupport.until("refused", () -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused check starts no screen.
        assertNull(shadowOf(order).getNextStartedActivity());
        setPaid(me);
        // The same screen, tapped again after the user became paid, now passes the check.
        order.findViewById(R.id.order_ring_sure_btn).performClick();
        Intent result = started(ResultActivity.class);
        assertEquals("600001", result.getStringExtra("ringId"));
        assertEquals("1", loginInfo().getString("userLevel", null));
        assertTrue(order.isFinishing());
        ResultActivity done = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        done.findViewById(R.id.result_sure_btn).performClick();
        assertTrue(done.isFinishing());
    }

    // the welfare survey dialog opens the survey page with the user's id and phone
    @Test
    public void welfareDialogOpensSurvey() throws Exception {
        UserInfo me = signIn(UNICOM);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new WelfareDialog(host).show();
        PopupWindow popup = latestPopup();
        popup.getContentView().findViewById(R.id.v5_welfare_dialog_lq).performClick();
        Intent survey = started(WebActivity.class);
        assertTrue(survey.getStringExtra("web site").endsWith("?userId=" + me.getId() + "&phone=" + me.getUserPhone()));
        assertFalse(popup.isShowing());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, survey).setup().get();
        assertEquals(survey.getStringExtra("web site"), shadowOf((WebView) page.findViewById(R.id.v5_web_view)).getLastLoadedUrl());
    }

    // the red packet: check the campaign, bind a phone with an SMS code, claim, then invite
    @Test
    public void redPacketIsClaimedWithPhoneAndCode() throws Exception {
        // This visitor's UserInfo must carry the bound phone once the claim is done.
        final UserInfo me = TestSupport.visitorLogin();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new RpFirstDialog(host).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.rp_now).performClick();
        TestSupport.until("second step", () -> ShadowDialog.getLatestDialog() instanceof RpSecondDialog);
        Dialog second = ShadowDialog.getLatestDialog();
        String phone = newPhone(UNICOM);
        ((EditText) second.findViewById(R.id.ed_phone)).setText(phone);
        second.findViewById(R.id.rp_code).performClick();
        // One-element array, so the lambda can store the code it fetched; polling continues while
        // the answer is empty.
        String[] code = {""};
        TestSupport.until("sms code", () -> !(code[0] = TestSupport.post("/debug/smsCode", "phone=" + phone)).isEmpty());
        ((EditText) second.findViewById(R.id.ed_code)).setText(code[0]);
        // Waits at least half a second of wall time before claiming.
        long answered = System.currentTimeMillis() + 500;
        TestSupport.until("code answer", () -> System.currentTimeMillis() > answered);
        second.findViewById(R.id.rp_free).performClick();
        TestSupport.until("claimed", () -> ShadowDialog.getLatestDialog() instanceof RpSuccessDialog);
        assertEquals(phone, me.getUserPhone());
        // The received list must hold an entry made of this phone, '|', and 10000.
        assertTrue(state().getAsJsonArray("received").toString().contains(phone + "|10000"));
        Dialog success = ShadowDialog.getLatestDialog();
        success.findViewById(R.id.rp_invitation).performClick();
        assertFalse(success.isShowing());
    }

    // a phone already registered to another user is sent to log in
    @Test
    public void redPacketWithRegisteredPhoneAsksToLogIn() throws Exception {
        // Registers a phone to one user, then replaces the session with a visitor who tries to use
        // it.
        String taken = signIn(UNICOM).getUserPhone();
        TestSupport.visitorLogin();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new RpSecondDialog(host).show();
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.ed_phone)).setText(taken);
        second.findViewById(R.id.rp_code).performClick();
        TestSupport.until("exists", () -> ShadowDialog.getLatestDialog() instanceof RpExistDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.rp_get).performClick();
        started(LoginActivity.class);
        // The default is true, so a missing key fails the check instead of passing it.
        assertFalse(loginInfo().getBoolean("isSaveLogin", true));
        assertTrue(host.isFinishing());
    }

    // ---- helpers ----

    private static String newPhone(String prefix) {
        // Zero-pads to eight digits: a draw of 42 with prefix 186 gives 18600000042.
        return prefix + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** A user registered with a phone on the stand-in (set-up), signed in as the app keeps it. */
    private static UserInfo signIn(String prefix) throws Exception {
        String phone = newPhone(prefix);
        // The SMS request answers with a session id in "data", which login needs next to the code.
        String sid = JsonParser.parseString(TestSupport.post("/user/getSmsCode", "phone=" + phone)).getAsJsonObject().get("data").getAsString();
        String code = TestSupport.post("/debug/smsCode", "phone=" + phone);
        // The answer is parsed as LoginInfo, and its data is the user the app would keep.
        UserInfo me = new Gson().fromJson(TestSupport.post("/user/login", "loginType=0&account=" + phone + "&sid=" + sid + "&smsCode=" + code),
                LoginInfo.class).getData();
        // Stores the user and the login flag the way the app does, so screens built afterwards see
        // a signed-in user.
        AppManager.getAppManager().setUserInfo(me);
        AppManager.getAppManager().setLogin(true);
        return me;
    }

    /** The test's own call that makes a user paid on the stand-in. */
    private static void setPaid(UserInfo me) throws Exception {
        TestSupport.post("/debug/setVip", "userId=" + me.getId());
    }

    /** The CRBT id of the row crbtRow returned. */
    private String crbtId;

    /**
     * Builds the CRBT list, waits for its first row, and returns that row's view made by the
     * adapter with no recycled view.
     */
    private View crbtRow() throws Exception {
        CRBTListActivity activity = Robolectric.buildActivity(CRBTListActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.v5_crbt_list);
        TestSupport.until("crbt list", () -> list.getAdapter().getCount() > 0);
        crbtId = ((RingInfo) list.getAdapter().getItem(0)).getRingingId();
        return list.getAdapter().getView(0, null, list);
    }

    private static Intent started(Class<?> screen) throws Exception {
        Intent[] found = {null};
        TestSupport.until(screen.getSimpleName(), () -> {
            // Each poll drains every queued start, keeps the last one that matches, and discards
            // the others; starts without a component are skipped.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static PopupWindow latestPopup() {
        // Runs pending main-looper work first, so a popup posted by a click is shown before it is
        // read.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static android.content.SharedPreferences loginInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
    }

    /**
     * Posts again on every call, so each check reads the current server state.
     */
    private static JsonObject state() throws Exception {
        return JsonParser.parseString(TestSupport.post("/debug/state", "")).getAsJsonObject();
    }

    private static JsonObject serverUser(UserInfo me) throws Exception {
        return state().getAsJsonObject("users").getAsJsonObject(me.getId());
    }

    private static JsonObject feedbackOf(String userId) throws Exception {
        // Returns the first entry for the user, or null while none exists, which the polling loops
        // rely on.
        for (JsonElement e : state().getAsJsonArray("feedback")) {
            if (userId.equals(e.getAsJsonObject().get("userId").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private static int counter(String key) throws Exception {
        JsonObject counters = state().getAsJsonObject("counters");
        // A key the server never counted reads as 0, so a before value works for ids never set.
        return counters.has(key) ? counters.get(key).getAsInt() : 0;
    }

    private static void idle() {
        // Runs all main-looper tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
