/*
 * Checks the first-run path through GuideActivity and VersionGuideActivity with Robolectric,
 * reading each screen's outcome back as the intents queued on its ShadowActivity and as flags in
 * the loginInfo preferences. The appIsPrivacy and isSaveLogin flags, written before GuideActivity
 * is built, choose which branch runs. System.exit from the decline button is caught by ExitTrap,
 * installed for that one click only.
 */
package com.velravo.lrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velravo.lrls.activity.GuideActivity;
import com.velravo.lrls.activity.LoginActivity;
import com.velravo.lrls.activity.VersionGuideActivity;
import com.velravo.lrls.activity5.AppPrivacyTipsActivity;
import com.velravo.lrls.dialog.AppPrivacyTipsDialog;
import com.velravo.lrls.util.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** The start chain: privacy prompt, start-up permissions, feature guide, then login. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * The preferences file GuideActivity reads at start; tests preset its flags with commit so
     * they are written before onCreate reads them.
     */
    private SharedPreferences loginInfo;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Without this, a user left over from an earlier test could satisfy the getUserInfo() !=
        // null wait in the visitor-login test.
        AppManager.getAppManager().setUserInfo(null);
        loginInfo = RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void agreeingToPrivacyLeadsToTheGuide() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(guide);
        // GuideActivity asks for permissions at start with request code 123, the same code the
        // granted-permission test replays.
        assertEquals(123, shadow.getLastRequestedPermission().requestCode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppPrivacyTipsDialog);

        // getNextStartedActivity removes the intent it returns, so after this check the queue
        // holds only what the OK button starts.
        dialog.findViewById(R.id.tvToPrivacyOne).performClick();
        assertEquals(AppPrivacyTipsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        dialog.findViewById(R.id.tvAppPrivacyOk).performClick();
        assertTrue(loginInfo.getBoolean("appIsPrivacy", false));
        assertEquals(VersionGuideActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void decliningPrivacyEndsTheApp() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View no = ShadowDialog.getLatestDialog().findViewById(R.id.tvAppPrivacyNo);
        // System.exit would end the test JVM: a security manager turns it into an exception here.
        SecurityManager before = System.getSecurityManager();
        // The old manager is put back in finally whatever happens; fail() throws an
        // AssertionError, not an Exit, so it escapes the catch.
        System.setSecurityManager(new ExitTrap());
        try {
            no.performClick();
            fail("System.exit was not called");
        } catch (ExitTrap.Exit e) {
            assertEquals(0, e.status);
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(guide.isFinishing());
        assertFalse(loginInfo.getBoolean("appIsPrivacy", false));
    }

    @Test
    public void grantedPermissionsAfterAgreementLogInAsVisitorAndOpenTheMainScreen() throws Exception {
        loginInfo.edit().putBoolean("appIsPrivacy", true).commit();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Robolectric does not answer permission requests, so the grant is delivered by calling
        // the callback directly with the same request code.
        guide.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // started() drains the intent queue on each poll, so the main screen counts once it has
        // been started at any point during the wait.
        TestSupport.until("visitor login", () -> AppManager.getAppManager().getUserInfo() != null && started(guide, com.velravo.lrls.activity5.MainActivity.class));
        assertEquals("1", AppManager.getAppManager().getUserInfo().getIsVisitor());
        assertTrue(loginInfo.getBoolean("isSaveLogin", false));
    }

    /** With a saved login, the start screen opens exactly one next screen. */
    @Test
    public void savedLoginStartsOneNextScreen() throws Exception {
        loginInfo.edit().putBoolean("appIsPrivacy", true).putBoolean("isSaveLogin", true).commit();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Once the activity is finishing its start-up choice has been made; the loop then drains
        // the queue, and two screens started would count 2.
        TestSupport.until("next screen", guide::isFinishing);
        int started = 0;
        while (shadowOf(guide).getNextStartedActivity() != null) {
            started++;
        }
        assertEquals(1, started);
    }

    @Test
    public void skippingTheGuideStartsLogin() {
        VersionGuideActivity activity = Robolectric.buildActivity(VersionGuideActivity.class).setup().get();
        View skipText = activity.findViewById(R.id.guide_skip_text);
        // The skip text stays hidden until the last of the four pages; stepping through pages 1 to
        // 3 without smooth scrolling and then idling runs the page-change handling that reveals it
        // and brings the fourth image to full opacity.
        assertEquals(View.GONE, skipText.getVisibility());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_pager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page, false);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, skipText.getVisibility());
        assertEquals(1f, activity.findViewById(R.id.guide_four_img).getAlpha(), 0f);
        skipText.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGuideSeenOnceGoesStraightToLogin() {
        // Only this first build's effects on shared state matter: the second build, in the same
        // test, starts LoginActivity from setup() alone.
        Robolectric.buildActivity(VersionGuideActivity.class).setup();
        VersionGuideActivity second = Robolectric.buildActivity(VersionGuideActivity.class).setup().get();
        Intent next = shadowOf(second).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    /**
     * Returns true at the first queued intent for cls; intents ahead of it are consumed and lost,
     * and an empty queue gives false, so a caller polling it still sees starts that come later.
     */
    private static boolean started(android.app.Activity from, Class<?> cls) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (cls.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Lets everything through except System.exit, which it reports as an exception. */
    static class ExitTrap extends SecurityManager {
        /**
         * A SecurityException, so Runtime.exit takes it as a refusal and it unwinds through
         * performClick to the test, carrying the status for the assertion.
         */
        static class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                super("System.exit(" + status + ")");
                this.status = status;
            }
        }

        /**
         * Empty checks permit every other operation, including the setSecurityManager call in the
         * test's finally that removes this manager.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Thrown before the JVM halts, so exit never happens while this manager is installed.
            throw new Exit(status);
        }
    }
}
