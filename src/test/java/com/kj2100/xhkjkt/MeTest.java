/*
 * Robolectric tests for the me page inside MainAct and the screens it leads to: user info, the
 * network-alert switch, password change, update checks, avatar picking and contact entries. The
 * @Before hook signs each test in with session S1001. The @After hook restores the backend
 * fixture's availability, version data and first user's password, which several tests change.
 * Helpers reach the me page as MainAct's third fragment and send connectivity broadcasts.
 * MediaScanner is registered under the media store authority and answers every call with a fixed
 * content uri for the camera path.
 */
package com.kj2100.xhkjkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.kj2100.xhkjkt.activity.ChangePwdActivity;
import com.kj2100.xhkjkt.activity.LoginV2Act;
import com.kj2100.xhkjkt.activity.LogoAct;
import com.kj2100.xhkjkt.activity.MainAct;
import com.kj2100.xhkjkt.util.AppPreferences;
import com.kj2100.xhkjkt.util.ToastUtils;
import com.kj2100.xhkjkt.view.StatusButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTestSupport {

    @Before
    public void signedIn() {
        // Each test begins with a saved session id, so MainAct and its pages open as a signed-in
        // user.
        AppPreferences.saveSId("S1001");
    }

    @After
    public void backendBack() {
        // Puts back what the outage, update and password-change tests alter in the backend data,
        // so the tests do not depend on their order.
        backend.setDown(false);
        backend.data().getAsJsonObject("version").addProperty("latest", "1.0");
        backend.data().getAsJsonObject("version").addProperty("mandatory", "0");
        backend.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("Password", "123456");
    }

    /** The next intent the app started, implicit ones included. */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View mePage(MainAct main) {
        // Index 2 is the me page, matching the pager order MainActTest checks; getView returns
        // null until that fragment's view has been created.
        return main.getSupportFragmentManager().getFragments().get(2).getView();
    }

    private static void connectivityChanged() {
        // Sends the connectivity broadcast the alert receiver listens for, then idles so the
        // receiver runs before the next assertion.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
    }

    @Test
    public void mePageShowsTheUserNameAndVersion() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        TextView name = mePage(main).findViewById(R.id.nick_name_tv);
        // The name comes from the backend and is polled for, while the version text and the avatar
        // drawable are read without waiting.
        waitUntil("the user name", () -> "张三".equals(name.getText().toString()));
        assertEquals("当前版本1.0", ((TextView) mePage(main).findViewById(R.id.version_text_tv)).getText().toString());
        assertNotNull(((ImageView) mePage(main).findViewById(R.id.profile_image)).getDrawable());
    }

    @Test
    public void mePageSaysWhenTheUserInfoCannotBeHad() {
        // With the backend down, the failure message appears in a dialog. Resolving
        // windowBackground to transparent identifies the theme that dialog was built with.
        backend.setDown(true);
        Robolectric.buildActivity(MainAct.class).setup();
        waitUntil("the failure", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals("个人信息获取失败", message.getText().toString());
        TypedValue background = new TypedValue();
        ShadowDialog.getLatestDialog().getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals("the LoadingDialog theme", Color.TRANSPARENT, background.data);
    }

    @Test
    public void networkAlertSwitchRegistersTheReceiverAndOffStopsIt() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        SwitchCompat alert = mePage(main).findViewById(R.id.sc_switch);
        assertFalse(alert.isChecked());
        network(-1);
        connectivityChanged();
        assertNull("no alerts while off", ShadowToast.getTextOfLatestToast());

        alert.setChecked(true);
        assertEquals("已打开", ShadowToast.getTextOfLatestToast());
        connectivityChanged();
        assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());
        network(ConnectivityManager.TYPE_MOBILE);
        connectivityChanged();
        assertEquals("当前为移动网络", ShadowToast.getTextOfLatestToast());
        assertTrue("the setting is kept", AppPreferences.isAlert());
        MainAct again = Robolectric.buildActivity(MainAct.class).setup().get();
        assertTrue(((SwitchCompat) mePage(again).findViewById(R.id.sc_switch)).isChecked());

        alert.setChecked(false);
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        network(-1);
        connectivityChanged();
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());

        alert.setChecked(true);
        connectivityChanged();
        assertEquals("on again alerts again", "网络已断开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheOldPasswordThenLogsInWithTheNewOne() {
        // Logging in with the original password first lets the final login with abc123 show that
        // the change reached the backend.
        logIn("123456");
        ChangePwdActivity act = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        EditText old = act.findViewById(R.id.edit_old_pwd);
        EditText fresh = act.findViewById(R.id.edit_new_pwd);
        EditText confirm = act.findViewById(R.id.edit_confirm_pwd);
        StatusButton submit = act.findViewById(R.id.btn_submit);

        submit.performClick();
        assertEquals("密码不能为空", old.getError().toString());
        assertNotNull("the field shakes", old.getAnimation());
        old.setText("bad");
        submit.performClick();
        assertEquals("新密码不能为空", fresh.getError().toString());
        fresh.setText("abc123");
        submit.performClick();
        assertEquals("重复密码不能为空", confirm.getError().toString());
        confirm.setText("abc124");
        submit.performClick();
        assertEquals("密码两次输入不一致", confirm.getError().toString());

        confirm.setText("abc123");
        submit.performClick();
        assertFalse(submit.isEnabled());
        waitUntil("the server's answer", () -> "原密码不正确".equals(dialogText(act)));
        assertTrue("the button comes back", submit.isEnabled());
        assertEquals("确认修改", submit.getText().toString());

        old.setText("123456");
        submit.performClick();
        Intent[] next = new Intent[1];
        waitUntil("the change", () -> (next[0] = nextStartedActivity()) != null);
        assertEquals(LoginV2Act.class.getName(), next[0].getComponent().getClassName());
        assertEquals("", submit.getText().toString());
        assertFalse(submit.isEnabled());
        assertFalse("passwords go over https", backend.calledInPlain("/WS_Student_Questions.asmx/UpdateStudent_UserPassWord"));

        logIn("abc123");
    }

    /** Logs in as student on the login screen, which the system then destroys, leaving its progress dialog behind. */
    private static void logIn(String password) {
        // After the login finishes, the controller takes the activity through pause, stop and
        // destroy, so the caller goes on with the login screen gone.
        ActivityController<LoginV2Act> login = Robolectric.buildActivity(LoginV2Act.class).setup();
        ((EditText) login.get().findViewById(R.id.et_del_text_account)).setText("student");
        ((EditText) login.get().findViewById(R.id.et_del_text_password)).setText(password);
        login.get().findViewById(R.id.btn_login).performClick();
        waitUntil("login", login.get()::isFinishing);
        assertEquals(MainAct.class.getName(), nextStartedActivity().getComponent().getClassName());
        login.pause().stop().destroy();
    }

    @Test
    public void updateCheckFromTheMePageSaysUpToDateOrOffersTheUpdate() {
        network(ConnectivityManager.TYPE_WIFI);
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        mePage(main).findViewById(R.id.ll_update).performClick();
        waitUntil("the answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        backend.data().getAsJsonObject("version").addProperty("latest", "1.1");
        backend.data().getAsJsonObject("version").addProperty("mandatory", "1");
        mePage(main).findViewById(R.id.ll_update).performClick();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本：修复已知问题", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());

        backend.data().getAsJsonObject("version").addProperty("mandatory", "0");
        mePage(main).findViewById(R.id.ll_update).performClick();
        // Waiting for a dialog other than the previous one makes sure the third check really ran.
        waitUntil("the optional update", () -> ShadowDialog.getLatestDialog() != dialog);
        Dialog optional = ShadowDialog.getLatestDialog();
        assertEquals("暂不升级", ((TextView) optional.findViewById(R.id.negativeButton)).getText().toString());
        assertEquals(View.VISIBLE, optional.findViewById(R.id.negativeButton).getVisibility());
    }

    @Test
    public void startOffersANewerVersionAndGoesOnWhenPutOff() {
        backend.data().getAsJsonObject("version").addProperty("latest", "1.1");
        // Clearing preferences removes the saved session, so once the update is put off the start
        // goes to LoginV2Act rather than MainAct.
        AppPreferences.getPreferences().edit().clear().commit();
        network(ConnectivityManager.TYPE_WIFI);
        LogoAct logo = Robolectric.buildActivity(LogoAct.class).setup().get();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        // Idling 2000 before checking shows the start holds until the dialog is answered.
        idle(2000);
        assertNull("the start waits for the answer", nextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        Intent[] next = new Intent[1];
        waitUntil("the login screen", () -> (next[0] = nextStartedActivity()) != null);
        assertEquals(LoginV2Act.class.getName(), next[0].getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }

    @Test
    public void upgradeAsksOnMobileDataThenDownloadsAndChecksTheSignature() {
        backend.data().getAsJsonObject("version").addProperty("latest", "1.1");
        network(ConnectivityManager.TYPE_MOBILE);
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        mePage(main).findViewById(R.id.ll_update).performClick();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        TextView title = update.findViewById(R.id.title);
        update.findViewById(R.id.positiveButton).performClick();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotEquals(update, prompt);
        assertEquals("当前是移动网络，建议连接到wifi升级，土豪随意", ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        prompt.findViewById(R.id.positiveButton).performClick();
        waitUntil("the download progress", () -> title.getText().toString().startsWith("正在下载..."));
        waitUntil("the signature check", () -> "下载失败".equals(title.getText().toString()));
        assertNull("nothing is installed", nextStartedActivity());
    }

    @Test
    public void avatarIsPickedOrTakenThenCroppedAndShownRound() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        ImageView avatar = mePage(main).findViewById(R.id.profile_image);
        avatar.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.btn_select_from_album).performClick();
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = nextIntent();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());

        Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Intent cropped = new Intent().putExtra("data", picture);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, cropped);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals("the cropped picture is shown", 150, shown.getWidth());
        assertEquals("as a square", 150, shown.getHeight());
        assertFalse(popup.isShowing());

        // With MediaScanner registered under MediaStore.AUTHORITY, a camera result with no data
        // still leads to a crop intent whose path ends in avatar.jpg.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        avatar.performClick();
        popup.getContentView().findViewById(R.id.btn_select_from_camera).performClick();
        Intent camera = nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropTaken = nextIntent();
        assertEquals("com.android.camera.action.CROP", cropTaken.getAction());
        assertTrue(cropTaken.getData().getPath().endsWith("/avatar.jpg"));
    }

    /** The host's media store, which turns the camera's output file into a content uri. */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as created; the remaining operations do nothing
            // and return null or 0.
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactEntriesOpenQqOrSayItIsMissingAndCallThePhone() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        mePage(main).findViewById(R.id.phone_text_tv).performClick();
        assertEquals(Uri.parse("tel:4000000000"), nextIntent().getData());
        mePage(main).findViewById(R.id.clean_text_tv).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        mePage(main).findViewById(R.id.qq_text_tv).performClick();
        assertEquals("mqqwpa", nextIntent().getData().getScheme());
        // the host's Toast cannot be made with no text, as ToastUtils first makes it
        ReflectionHelpers.setStaticField(ToastUtils.class, "toast", Toast.makeText(main, "", Toast.LENGTH_SHORT));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        mePage(main).findViewById(R.id.qq_text_tv).performClick();
        assertEquals("请先安装QQ或TIM", ShadowToast.getTextOfLatestToast());
    }
}
