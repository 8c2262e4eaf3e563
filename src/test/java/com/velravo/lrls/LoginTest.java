/*
 * Robolectric tests for sign-in and account editing, run against real HTTP calls to the host
 * returned by TestSupport.server(). Each flow types into the screen or dialog under test, reads
 * the SMS code from the server's /debug/smsCode endpoint, taps through, and then checks three
 * places: the AppManager user, the loginInfo shared preferences the app writes, and for profile
 * changes the user record the server returns. setUp clears the AppManager user before each test;
 * random phone numbers give every test a fresh account, and phoneUser registers one directly
 * through the API when a test only needs an existing user. Gallery plays the device media store so
 * the avatar flow can pick one image.
 */
package com.velravo.lrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velravo.lrls.activity.LoginActivity;
import com.velravo.lrls.activity5.EdtUserActivity;
import com.velravo.lrls.activity5.MainActivity;
import com.velravo.lrls.activity5.SelectImageActivity;
import com.velravo.lrls.activity5.handle.LogonHandler;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.ChangeNameDialog;
import com.velravo.lrls.dialog.ChooseLoginDialog;
import com.velravo.lrls.dialog.ExitDialog;
import com.velravo.lrls.dialog.LoginUserDialog;
import com.velravo.lrls.model.LoginInfo;
import com.velravo.lrls.model.SmsCodeInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

/** Login and account, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * An unseeded Random, so each run draws new phone numbers and the server does not see an
     * earlier run's accounts.
     */
    private static final Random RANDOM = new Random();
    /**
     * The server base URL, used later to check that an uploaded avatar URL points at it.
     */
    private String host;
    /**
     * The same preference file the app uses, read by the tests to check what login state it saved
     * or cleared.
     */
    private SharedPreferences loginInfo;

    @Before
    public void setUp() throws Exception {
        host = TestSupport.server();
        // Clearing the user keeps login state from leaking between tests that share the AppManager
        // singleton.
        AppManager.getAppManager().setUserInfo(null);
        loginInfo = RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void newUserLogsInWithPhoneAndTheCodeTheServerSent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen requests permissions on start with request code 123.
        assertEquals(123, shadowOf(login).getLastRequestedPermission().requestCode);
        String phone = newPhone();
        type(login, R.id.login_phone_edt, phone);
        login.findViewById(R.id.login_code_btn).performClick();
        // smsCode waits for the code and then half a second more, so the app's own reply with the
        // sid has arrived before login is tapped.
        String code = smsCode(phone);
        type(login, R.id.login_code_edt, code);
        login.findViewById(R.id.login_btn).performClick();
        // The screen finishes only after a successful login, so waiting for isFinishing waits for
        // the server's answer.
        TestSupport.until("login", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phone, AppManager.getAppManager().getUserInfo().getUserPhone());
        assertTrue(loginInfo.getBoolean("isSaveLogin", false));
        assertEquals(phone, loginInfo.getString("userPhone", null));
    }

    @Test
    public void aWrongOrEmptyCodeIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = newPhone();
        type(login, R.id.login_phone_edt, phone);
        login.findViewById(R.id.login_code_btn).performClick();
        String code = smsCode(phone);

        // Tapping login with the code field still empty must be refused locally with the six-digit
        // toast.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输6位数的验证码", ShadowToast.getTextOfLatestToast());

        // Only the last digit is changed, to 1 if it was 0 and to 0 otherwise, so 123450 becomes
        // 123451 and 123456 becomes 123450; the length stays six, so only the server can refuse
        // it.
        type(login, R.id.login_code_edt, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.until("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals(null, AppManager.getAppManager().getUserInfo());
        assertFalse(loginInfo.getBoolean("isSaveLogin", false));
    }

    @Test
    public void skipLogsInAsVisitor() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_skip).performClick();
        TestSupport.until("visitor login", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        UserInfo user = AppManager.getAppManager().getUserInfo();
        // A visitor has isVisitor "1", and the id the server gave is saved under "id" in the
        // preferences.
        assertEquals("1", user.getIsVisitor());
        assertEquals(user.getId(), loginInfo.getString("id", null));
    }

    @Test
    public void aSavedLoginIsRestoredOnTheNextStart() throws Exception {
        UserInfo saved = phoneUser();
        // commit writes synchronously, so the saved login is present before the activity reads it
        // in onCreate.
        loginInfo.edit().putBoolean("isSaveLogin", true).putString("id", saved.getId())
                .putString("nickName", saved.getNickName()).putString("userPhone", saved.getUserPhone()).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No wait is needed here: restoring a saved login finishes the screen during setup.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        UserInfo user = AppManager.getAppManager().getUserInfo();
        assertEquals(saved.getId(), user.getId());
        assertEquals(saved.getUserPhone(), user.getUserPhone());
    }

    // a visitor gated by checkLogon logs in in place with LoginUserDialog
    @Test
    public void aVisitorAtALoginGateLogsInInPlace() throws Exception {
        // A bare Activity is enough as the host; the visitor login is done after it is built and
        // before the gate is checked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.visitorLogin();
        boolean[] passed = {false};
        // A one-element array lets the lambda record the callback, because a local captured by a
        // lambda must be effectively final.
        LogonHandler.checkLogon(activity, () -> passed[0] = true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginUserDialog);
        String phone = newPhone();
        type(dialog, R.id.bind_phone_num_edit_text, phone);
        dialog.findViewById(R.id.bind_phone_get_code_btn).performClick();
        type(dialog, R.id.bind_phone_code_edit_text, smsCode(phone));
        dialog.findViewById(R.id.bind_btn).performClick();
        TestSupport.until("login in place", () -> passed[0]);
        assertEquals(phone, AppManager.getAppManager().getUserInfo().getUserPhone());
        // After the in-place login the gate's callback has run and the dialog has closed itself.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aVisitorBindsAPhoneFromTheProfile() throws Exception {
        TestSupport.visitorLogin();
        EdtUserActivity profile = Robolectric.buildActivity(EdtUserActivity.class).setup().get();
        // A visitor's profile shows the bind-phone prompt in place of a number.
        assertEquals("绑定手机号", text(profile, R.id.edt_user_phone));
        profile.findViewById(R.id.edt_user_phone_rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BindPhoneDialog);
        String phone = newPhone();
        type(dialog, R.id.bind_phone_num_edit_text, phone);
        dialog.findViewById(R.id.bind_phone_get_code_btn).performClick();
        type(dialog, R.id.bind_phone_code_edit_text, smsCode(phone));
        dialog.findViewById(R.id.bind_btn).performClick();
        TestSupport.until("bind", () -> !dialog.isShowing());
        assertEquals("手机号码绑定成功。", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, AppManager.getAppManager().getUserInfo().getUserPhone());
        assertEquals(phone, loginInfo.getString("userPhone", null));
        assertEquals(AppManager.getAppManager().getUserInfo().getNickName(), text(profile, R.id.edt_user_name));
        // The binding must also reach the server, which now returns that phone for the account.
        assertEquals(phone, serverUser(phone).getUserPhone());
    }

    @Test
    public void bindingANumberThatIsTakenOffersToLogInWithIt() throws Exception {
        // phoneUser registers the number first, so it is already taken when the visitor tries to
        // bind it.
        String taken = phoneUser().getUserPhone();
        TestSupport.visitorLogin();
        EdtUserActivity profile = Robolectric.buildActivity(EdtUserActivity.class).setup().get();
        profile.findViewById(R.id.edt_user_phone_rl).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        type(bind, R.id.bind_phone_num_edit_text, taken);
        bind.findViewById(R.id.bind_phone_get_code_btn).performClick();
        // Asking for a code for a taken number opens a choice dialog once the server has answered.
        TestSupport.until("choice", () -> ShadowDialog.getLatestDialog() instanceof ChooseLoginDialog);
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) choose.findViewById(R.id.choose_login_text)).getText().toString().startsWith(taken));
        choose.findViewById(R.id.choose_login_ok).performClick();
        // Accepting the choice must replace the bind dialog with the login dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginUserDialog);
        assertFalse(bind.isShowing());
    }

    @Test
    public void changeTheNickname() throws Exception {
        UserInfo user = phoneUser();
        AppManager.getAppManager().setUserInfo(user);
        EdtUserActivity profile = Robolectric.buildActivity(EdtUserActivity.class).setup().get();
        assertEquals(user.getNickName(), text(profile, R.id.edt_user_name));
        profile.findViewById(R.id.edt_user_name_rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangeNameDialog);
        type(dialog, R.id.name_edt, "新的 名字");
        // the dialog fetches its token on opening; until it is in, a tap asks to try again later
        String later = "暂时无法修改昵称，请稍后再试";
        // Each tap is made with the toast reset, so a stale toast is not mistaken for a reply; the
        // loop taps again while there is no toast or only the try-later one, and stops once the
        // dialog closes.
        ShadowToast.reset();
        TestSupport.until("rename", () -> {
            String toast = ShadowToast.getTextOfLatestToast();
            if (dialog.isShowing() && (toast == null || later.equals(toast))) {
                ShadowToast.reset();
                dialog.findViewById(R.id.name_btn).performClick();
            }
            return !dialog.isShowing();
        });
        assertEquals("新的 名字", text(profile, R.id.edt_user_name));
        assertEquals("新的 名字", loginInfo.getString("nickName", null));
        assertEquals("新的 名字", serverUser(user.getUserPhone()).getNickName());
    }

    @Test
    public void changeTheAvatarFromAGalleryImage() throws Exception {
        UserInfo user = phoneUser();
        AppManager.getAppManager().setUserInfo(user);
        EdtUserActivity profile = Robolectric.buildActivity(EdtUserActivity.class).setup().get();
        profile.findViewById(R.id.edt_user_icon_ll).performClick();
        assertEquals(SelectImageActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // A file with a few fixed bytes stands at the image path that Gallery reports.
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg");
        image.getParentFile().mkdirs();
        write(image, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Gallery.image = image.getAbsolutePath();
        // Gallery.image must be set before the provider is registered under the media store
        // authority, after which the app's media queries reach it.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);

        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.select_image_gv);
        // The grid holds two entries for the single image row, and the test taps position 1.
        TestSupport.until("gallery", () -> grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(1, null, grid).performClick();
        // No crop app runs, so the test writes the file at the crop intent's output Uri itself and
        // then returns RESULT_OK to the screen.
        ShadowActivity.IntentForResult crop = shadowOf(select).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(out.getPath()), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(select).receiveResult(crop.intent, Activity.RESULT_OK, null);
        TestSupport.until("upload", select::isFinishing);
        String icon = AppManager.getAppManager().getUserInfo().getIconUrl();
        // The assertion message is the icon URL, so a failure shows the value the app got back.
        assertTrue(icon, icon.startsWith(host));
        assertEquals(icon, loginInfo.getString("iconUrl", null));
        assertEquals(icon, serverUser(user.getUserPhone()).getIconUrl());
    }

    @Test
    public void logOutFromTheDrawer() throws Exception {
        AppManager.getAppManager().setUserInfo(phoneUser());
        // isSaveLogin is set to true first so the test can see the logout clear it.
        loginInfo.edit().putBoolean("isSaveLogin", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.left_menu_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        dialog.findViewById(R.id.exit_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(loginInfo.getBoolean("isSaveLogin", true));
        assertTrue(main.isFinishing());
        // The login screen is started from the application context, so its intent is read from the
        // application's shadow and not from main's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theMainScreenRefreshesTheMemberLevel() throws Exception {
        UserInfo user = phoneUser();
        // The server raises the member level while the local user object still says "0"; the main
        // screen must pick up the new level on start.
        TestSupport.post("/debug/setVip", "phone=" + user.getUserPhone());
        AppManager.getAppManager().setUserInfo(user);
        assertEquals("0", user.getUserLevel());
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.until("member level", () -> UserManager.getInstance().isVideoVip());
        assertEquals("1", AppManager.getAppManager().getUserInfo().getUserLevel());
        boolean told = false;
        // Every broadcast sent so far is scanned for the VIP action, which must be among them.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "com.sairui.ring.VIP_ACTION".equals(sent.getAction());
        }
        assertTrue(told);
    }

    // ---- helpers ----

    /** The device's media store, holding one image. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test sets the path before
         * the provider is registered.
         */
        static String image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The query ignores uri, projection, selection and sort order and always returns a
            // single DATA column with one row holding the image path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{image});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static String newPhone() {
        // nextInt gives 0 to 99999999 and %08d pads it to eight digits, so 42 becomes 13900000042
        // and every number has eleven digits.
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** The code the server sent to phone, once the app has had the answer (its sid) too. */
    private String smsCode(String phone) throws Exception {
        // The array lets the lambda store the reply; the wait ends at the first non-empty body
        // from the endpoint.
        String[] code = {""};
        TestSupport.until("sms code", () -> !(code[0] = TestSupport.post("/debug/smsCode", "phone=" + phone)).isEmpty());
        // The extra half second gives the app time to process its own code reply before the caller
        // continues.
        long settled = System.currentTimeMillis() + 500;
        TestSupport.until("sms answer", () -> System.currentTimeMillis() > settled);
        return code[0];
    }

    /** A user registered with a phone number on the server (set-up, not the app's path). */
    private UserInfo phoneUser() throws Exception {
        String phone = newPhone();
        // The sid comes from the getSmsCode reply and the code from the debug endpoint; loginType
        // 0 with both logs the new number in, and the reply's data is the registered user.
        SmsCodeInfo sms = new Gson().fromJson(TestSupport.post("/user/getSmsCode", "phone=" + phone), SmsCodeInfo.class);
        String code = TestSupport.post("/debug/smsCode", "phone=" + phone);
        return new Gson().fromJson(TestSupport.post("/user/login", "loginType=0&account=" + phone + "&sid=" + sms.getData() + "&smsCode=" + code),
                LoginInfo.class).getData();
    }

    private UserInfo serverUser(String phone) throws Exception {
        // Reads the server's current record for the phone, so tests check what was stored there
        // and not only the app's copy.
        return new Gson().fromJson(TestSupport.post("/user/getUserInfo", "phone=" + phone), LoginInfo.class).getData();
    }

    /**
     * Two overloads, because activities and dialogs look up their views separately.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Parent folders are created first, and try-with-resources closes the stream even when the
        // write fails.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
