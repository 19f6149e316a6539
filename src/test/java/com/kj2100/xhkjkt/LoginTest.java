/*
 * Robolectric tests that drive the start, login, SMS-code, logout and back-key paths against the
 * backend fixture and AppPreferences inherited from AppTestSupport. Most tests build an activity,
 * fill its fields and click. They then poll with waitUntil until the activity finishes or its
 * dialog shows the server's text, and finally read the next started intent and the stored
 * preferences. startLogo is reused by several tests, and each call repeats the whole
 * storage-permission handshake. The SMS countdown test swaps RxJava's computation scheduler for a
 * TestScheduler, which the @After hook resets.
 */
package com.kj2100.xhkjkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.kj2100.xhkjkt.activity.LoginAct;
import com.kj2100.xhkjkt.activity.LoginV2Act;
import com.kj2100.xhkjkt.activity.LogoAct;
import com.kj2100.xhkjkt.activity.MainAct;
import com.kj2100.xhkjkt.util.AppPreferences;
import com.kj2100.xhkjkt.util.DeviceUtils;
import com.kj2100.xhkjkt.view.SmsButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /**
     * Undoes the scheduler handler set in the SMS countdown test; without it, later tests would
     * run computation timers on a clock that nothing advances.
     */
    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    /**
     * Runs the start screen through its permission request and returns the intent it starts next.
     * The permission is denied first so that LogoAct has to ask for it. The grant is then set and
     * delivered by calling onRequestPermissionsResult directly with request code 1.
     */
    private Intent startLogo() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogoAct logo = Robolectric.buildActivity(LogoAct.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(logo).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logo.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // LogoAct finishes once it has moved on, so isFinishing marks the point where its next
        // intent can be read.
        waitUntil("the start to move on", () -> logo.isFinishing());
        return nextStartedActivity();
    }

    /**
     * With no saved session id the start lands on LoginV2Act; after saveSId("S1001") the same path
     * opens MainAct, so the stored id is what changes the target.
     */
    @Test
    public void startAsksForStorageThenOpensLoginOrMainBySavedSession() {
        assertEquals(LoginV2Act.class.getName(), startLogo().getComponent().getClassName());

        AppPreferences.saveSId("S1001");
        assertEquals(MainAct.class.getName(), startLogo().getComponent().getClassName());
    }

    @Test
    public void passwordLoginSavesTheUserAndOpensMain() {
        // Account student with password 123456 is a login the backend accepts, and the test
        // expects session id S1001 back for it.
        LoginV2Act act = Robolectric.buildActivity(LoginV2Act.class).setup().get();
        ((EditText) act.findViewById(R.id.et_del_text_account)).setText("student");
        ((EditText) act.findViewById(R.id.et_del_text_password)).setText("123456");
        act.findViewById(R.id.btn_login).performClick();

        waitUntil("login", act::isFinishing);
        assertEquals(MainAct.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("S1001", AppPreferences.getSId());
        assertEquals("student", AppPreferences.getPreferences().getString("UserName", null));
        assertFalse("the password is not kept on the device", AppPreferences.getPreferences().contains("PassWord"));
    }

    @Test
    public void passwordLoginChecksItsFieldsAndShowsTheServersMessage() {
        LoginV2Act act = Robolectric.buildActivity(LoginV2Act.class).setup().get();
        EditText account = act.findViewById(R.id.et_del_text_account);
        EditText password = act.findViewById(R.id.et_del_text_password);
        Button login = act.findViewById(R.id.btn_login);

        // Empty fields are checked in order, account first and then password, each with its own
        // toast, and no request goes out, so no dialog exists yet.
        login.performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        account.setText("student");
        login.performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull("nothing is sent for empty fields", dialogText(act));

        password.setText("wrong");
        login.performClick();
        // A wrong password keeps the screen open and leaves the session id empty.
        waitUntil("the server's answer", () -> "用户名或密码错误".equals(dialogText(act)));
        assertFalse(act.isFinishing());
        assertEquals("", AppPreferences.getSId());

        // Cancelling the dialog, switching the network off and clicking twice checks that the
        // closed dialog is shown again with the newest attempt's message and its spinner hidden.
        progressDialog(act).cancel();
        idle(10);
        network(-1);
        login.performClick();
        login.performClick();
        idle(10);
        assertEquals("a closed dialog shows the new attempt's text", "无网络", dialogText(act));
        assertEquals(View.GONE, progressDialog(act).findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void olderLoginScreenLogsInThroughLoginCallback() {
        // LoginAct uses the same field ids and server messages as LoginV2Act, but teacher/654321
        // yields session id S1002.
        LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
        EditText account = act.findViewById(R.id.et_del_text_account);
        EditText password = act.findViewById(R.id.et_del_text_password);
        act.findViewById(R.id.btn_login).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());

        account.setText("teacher");
        password.setText("bad");
        act.findViewById(R.id.btn_login).performClick();
        waitUntil("the server's answer", () -> "用户名或密码错误".equals(dialogText(act)));

        password.setText("654321");
        act.findViewById(R.id.btn_login).performClick();
        waitUntil("login", act::isFinishing);
        assertEquals("S1002", AppPreferences.getSId());
        assertEquals(MainAct.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsCodeIsRequestedForAValidPhoneAndTheButtonCountsDown() {
        // Every RxJava computation timer now runs on this TestScheduler, so the countdown moves
        // only when advanceTimeBy is called.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        LoginV2Act act = Robolectric.buildActivity(LoginV2Act.class).setup().get();
        ((ViewPager) act.findViewById(R.id.vp_login)).setCurrentItem(1);
        EditText phone = act.findViewById(R.id.et_del_text_phone);
        SmsButton send = act.findViewById(R.id.btn_send_code);

        send.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // A ten-digit number fails the format check and the button stays enabled; the eleven-digit
        // number below passes.
        phone.setText("1380013800");
        send.performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());

        phone.setText("13800138000");
        send.performClick();
        waitUntil("the code to be sent", () -> backend.lastSmsCode("13800138000") != null);
        // Advancing by zero runs the first tick at once and shows 90S. Thirty more seconds give
        // 60S, one per second. After 60 more, 90 in total, the countdown is over, the default
        // label returns and the button is enabled again.
        clock.advanceTimeBy(0, TimeUnit.SECONDS);
        idle(10);
        assertEquals("90S", send.getText().toString());
        assertFalse(send.isEnabled());
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        idle(10);
        assertEquals("60S", send.getText().toString());
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        idle(10);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void smsLoginTakesOnlyTheCodeSentToThatPhone() {
        // The connection reports the fixed placeholder MAC address, so the device id must not be
        // built from it; the last assertion expects the aid prefix plus the stored UUID instead.
        WifiInfo placeholder = ShadowWifiInfo.newInstance();
        shadowOf(placeholder).setMacAddress("02:00:00:00:00:00");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(placeholder);
        LoginV2Act act = Robolectric.buildActivity(LoginV2Act.class).setup().get();
        ((ViewPager) act.findViewById(R.id.vp_login)).setCurrentItem(1);
        EditText phone = act.findViewById(R.id.et_del_text_phone);
        EditText code = act.findViewById(R.id.et_del_text_code);
        phone.setText("13900139000");
        act.findViewById(R.id.btn_send_code).performClick();
        waitUntil("the code to be sent", () -> backend.lastSmsCode("13900139000") != null);

        // Any code other than the one sent counts as wrong; 111111 is chosen only when the real
        // code happens to be 000000.
        code.setText("000000".equals(backend.lastSmsCode("13900139000")) ? "111111" : "000000");
        act.findViewById(R.id.btn_login).performClick();
        waitUntil("the server's answer", () -> "验证码错误".equals(dialogText(act)));

        code.setText(backend.lastSmsCode("13900139000"));
        act.findViewById(R.id.btn_login).performClick();
        waitUntil("login", act::isFinishing);
        assertEquals("S1002", AppPreferences.getSId());
        assertEquals(MainAct.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("no shared wifi placeholder in the device id", "aid" + AppPreferences.getUuid(), DeviceUtils.getDeviceId(act));
    }

    @Test
    public void logOutClearsTheSessionAndTheNextStartGoesToLogin() {
        // A saved session lets MainAct open; its quit button must clear the id and go to
        // LoginV2Act.
        AppPreferences.saveSId("S1001");
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.quit_text_btn).performClick();

        assertTrue(main.isFinishing());
        assertEquals(LoginV2Act.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("", AppPreferences.getSId());
        // Starting again after logout goes to login, which shows the cleared id was stored.
        assertEquals(LoginV2Act.class.getName(), startLogo().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        // The previous manager is restored in finally, so later tests run with normal exit
        // handling.
        SecurityManager previous = System.getSecurityManager();
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            Activity login = Robolectric.buildActivity(LoginV2Act.class).setup().get();
            pressBack(login);
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            // Sleeping 2100 ms makes the next press count as a first press again, so only the
            // third press exits.
            Thread.sleep(2100);
            pressBack(login);
            assertNull("two seconds apart is not a double press", trap.status);
            pressBack(login);
            assertEquals(Integer.valueOf(0), trap.status);
            assertTrue(login.isFinishing());

            // LoginAct and MainAct are checked for the same double-press exit, with the recorded
            // status cleared before each one.
            for (Class<? extends Activity> screen : new Class[]{LoginAct.class, MainAct.class}) {
                trap.status = null;
                Activity act = Robolectric.buildActivity(screen).setup().get();
                pressBack(act);
                pressBack(act);
                assertEquals(Integer.valueOf(0), trap.status);
                assertTrue(act.isFinishing());
            }
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /**
     * Sends only the key-up event, since the screens are driven through onKeyUp here; the trap's
     * exception is swallowed so the test can assert afterwards.
     */
    private static void pressBack(Activity act) {
        try {
            act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException exit) {
            // exitApp's System.exit, stopped by the trap
        }
    }

    /** Stops System.exit so that exitApp does not end the test JVM. */
    static class ExitTrap extends SecurityManager {
        /**
         * Status of the last blocked System.exit call, or null if none has come since it was
         * cleared.
         */
        Integer status;

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }

        /**
         * Allows every other permission check, so installing this manager blocks nothing but exit.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }
    }
}
