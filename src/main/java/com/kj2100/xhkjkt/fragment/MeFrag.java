/*
 * Profile screen. It shows the user name fetched from the server, the app version and an alert
 * switch, and offers avatar change, password change, support contact, a phone call, an update
 * check and logout. Tapping the avatar opens a bottom popup offering camera or album. Either
 * result goes through onActivityResult into a square crop, and the cropped bitmap is shown as a
 * circle. Camera output, crop output and the avatar shown at start all use one avatar.jpg in the
 * pictures storage directory. initListeners uses views and the popup that initViews creates, so it
 * must run after it.
 */
package com.kj2100.xhkjkt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.activity.ChangePwdActivity;
import com.kj2100.xhkjkt.activity.LoginV2Act;
import com.kj2100.xhkjkt.base.BaseFrag;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.update.UpdateManager;
import com.kj2100.xhkjkt.util.ErrorToastUtils;
import com.kj2100.xhkjkt.util.ImageUtils;
import com.kj2100.xhkjkt.util.Md5Utils;
import com.kj2100.xhkjkt.util.NetworkUtils;
import com.kj2100.xhkjkt.util.AppPreferences;
import com.kj2100.xhkjkt.util.StorageUtils;
import com.kj2100.xhkjkt.util.ToastUtils;
import com.kj2100.xhkjkt.util.VersionUtils;

import java.io.File;
import java.util.Objects;

import org.xutils.x;

import org.xutils.http.RequestParams;

public class MeFrag extends BaseFrag implements View.OnClickListener, PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener {
    private ImageView avatarView;
    /**
     * Request codes that tell the three activity results apart in onActivityResult; being final
     * and constant-initialised lets them serve as switch case labels.
     */
    private final int requestCamera = 1;
    private final int requestAlbum = 2;
    private final int requestCrop = 3;
    /**
     * Created in initViews; while it is open the host window is dimmed, and onDismiss restores
     * full opacity.
     */
    private PopupWindow avatarPopup;
    private Button cameraButton, albumButton, cancelButton;
    private SwitchCompat switchView;

    private LinearLayout updateLayout;
    /**
     * Package-private so that UserInfoCallback can write the fetched user name into it.
     */
    AppCompatTextView userNameView;
    private AppCompatTextView changePwdView, qqView, clearCacheView, logoutView, versionView, phoneView;

    //裁剪图片，输出到 file
    private void startCrop(Uri imgUri, File file) {
        // Asks for a 1:1 crop scaled to 150x150. Because return-data is true, the cropped bitmap
        // comes back in the result extras under "data", which the crop branch of onActivityResult
        // reads. EXTRA_OUTPUT also names the file to write.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imgUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//返回格式
        startActivityForResult(intent, requestCrop);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView titleView = view.findViewById(R.id.tb_title_text_tv);
        titleView.setText("我的");
        // The cast requires the host to be an AppCompatActivity, and requireNonNull fails at once
        // if the fragment has no activity.
        Objects.requireNonNull((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The home/up arrow is turned off because this screen is a top-level tab-like page with
        // its title shown in its own TextView.
        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        getActivity().setTitle("");
        setHasOptionsMenu(true);
    }

    private File getAvatarFile() {
        // The same path serves the camera's output, the crop's output and the avatar loaded in
        // initData.
        File pictureDir = StorageUtils.getStorageDir(context, Environment.DIRECTORY_PICTURES);
        return new File(pictureDir.getAbsolutePath() + File.separator + "avatar.jpg");
    }

    private Uri getAvatarUri() {
        return Uri.fromFile(getAvatarFile());
    }

    private void loadUserInfo() {
        // Without a network the request is skipped, so the name view keeps whatever text the
        // layout gave it.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ErrorToastUtils.showMessage("无网络");
            return;
        }
        RequestParams params = new RequestParams("https://api.edu-portal.example/StudentCenter/UserLogin.asmx/Info");
        params.addParameter("UserID", AppPreferences.getSId());
        // The Key is computed from a fixed string, so it has the same value on every call.
        params.addParameter("Key", Md5Utils.md5("API_KEY_PLACEHOLDER"));
        // The asynchronous reply is handled by UserInfoCallback, which fills userNameView or
        // reports the error code.
        x.http().post(params, new UserInfoCallback(this));
    }

    private void showAvatarPopup() {
        // Guards against a tap arriving before initViews has built the popup.
        if (null == avatarPopup) return;
        avatarPopup.showAtLocation(avatarView, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Dims the whole host window to 40% opacity behind the popup; onDismiss sets it back to 1.
        params.alpha = 0.4f;
        getActivity().getWindow().setAttributes(params);
    }

    @Override
    protected void initViews(View rootView) {
        setupToolbar(rootView);
        userNameView = rootView.findViewById(R.id.nick_name_tv);
        versionView = rootView.findViewById(R.id.version_text_tv);
        versionView.setText("当前版本" + VersionUtils.getVersionName());
        switchView = rootView.findViewById(R.id.sc_switch);
        switchView.setChecked(AppPreferences.isAlert());
        phoneView = rootView.findViewById(R.id.phone_text_tv);
        logoutView = rootView.findViewById(R.id.quit_text_btn);
        avatarView = rootView.findViewById(R.id.profile_image);
        changePwdView = rootView.findViewById(R.id.alert_password_text_tv);
        qqView = rootView.findViewById(R.id.qq_text_tv);
        clearCacheView = rootView.findViewById(R.id.clean_text_tv);
        updateLayout = rootView.findViewById(R.id.ll_update);

        // Inflating with a null parent means the popup's own width and height set below decide its
        // size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_choose_photo, null, false);
        avatarPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        avatarPopup.setTouchable(true);
        // Focusable together with a background drawable lets the popup receive key events and be
        // dismissed by a touch outside it.
        avatarPopup.setFocusable(true);
        avatarPopup.setAnimationStyle(R.style.DialogAnimationRL);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        avatarPopup.setBackgroundDrawable(dw);

        albumButton = contentView.findViewById(R.id.btn_select_from_album);
        cameraButton = contentView.findViewById(R.id.btn_select_from_camera);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
    }

    @Override
    protected void initData() {
        // The user info loads asynchronously while the avatar is drawn right away from local
        // storage.
        loadUserInfo();
        File avatarFile = getAvatarFile();
        Bitmap bitmap;
        // A saved avatar file is preferred; otherwise the bundled default image is used. Both go
        // through toCircle before display.
        if (avatarFile.isFile() && avatarFile.exists()) {
            bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avater_default);
        }
        avatarView.setImageBitmap(ImageUtils.toCircle(bitmap));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initListeners() {
        changePwdView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        avatarPopup.setOnDismissListener(this);
        albumButton.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        switchView.setOnCheckedChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The camera wrote the full photo to the avatar file, and that same file is then
            // handed to the crop as both input and output.
            case requestCamera: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri fileUri = getAvatarUri();
                    startCrop(fileUri, getAvatarFile());
                }
                break;
            }
            case requestAlbum: {
                // A cancelled album pick returns null data; returning here also skips the popup
                // dismiss at the end of this method.
                if (data == null) {
                    return;
                } else {
                    Uri imgUri = data.getData();//原始图片路径
                    startCrop(imgUri, getAvatarFile());
                }
                break;
            }
            case requestCrop: {
                // The early returns in this branch likewise leave the popup open.
                if (data == null) {
                    Log.i("fy", "剪裁data == null");
                    return;
                }
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    Log.i("fy", "剪裁extras == null");
                    return;
                }
                // Present because return-data was set in startCrop.
                Bitmap bitmap = bundle.getParcelable("data");
                avatarView.setImageBitmap(ImageUtils.toCircle(bitmap));
                break;
            }
        }
        // Reached by every request code that does not return early, including unknown ones, so the
        // popup closes after a completed pick, capture or crop.
        avatarPopup.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The preference is saved first, then the application's network receiver is registered or
        // unregistered to match the new state.
        AppPreferences.setAlert(isChecked);
        String msg;
        if (isChecked) {
            MApplication.getInstance().registerNetReceiver();
            msg = "已打开";
        } else {
            MApplication.getInstance().unregisterNetReceiver();
            msg = "已关闭";
        }
        ErrorToastUtils.showMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_from_album: {
                //调用相册
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
                openAlbumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(openAlbumIntent, requestAlbum);
                break;
            }
            case R.id.btn_select_from_camera: {
                //调用相机
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its photo straight into the avatar file, which the camera
                // branch of onActivityResult then crops.
                Uri uri = getAvatarUri();
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(openCameraIntent, requestCamera);
                break;
            }
            case R.id.btn_cancel: {
                avatarPopup.dismiss();
                break;
            }
            case R.id.profile_image: {
                showAvatarPopup();
                break;
            }
            case R.id.alert_password_text_tv: {
                context.startActivity(new Intent(context, ChangePwdActivity.class));
                break;
            }
            case R.id.qq_text_tv: {
                try {
                    // Starting an intent with no app to handle it throws, and that is caught here
                    // to show the install hint instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=100000000&version=1&src_type=web&web_src=http:://wpa.b.qq.com")));
                } catch (Exception e) {
                    ToastUtils.showToastText("请先安装QQ或TIM");
                }
                break;
            }
            case R.id.clean_text_tv: {
                Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.quit_text_btn: {
                // Logout wipes all stored preferences, opens the login screen and finishes the
                // host so Back cannot return to this profile.
                AppPreferences.clearAll();
                startActivity(new Intent(getActivity(), LoginV2Act.class));
                getActivity().finish();
                break;
            }
            case R.id.ll_update: {
                UpdateManager.checkUpdate(getActivity(), 1);
                break;
            }
            case R.id.phone_text_tv: {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:4000000000")));
                break;
            }
        }
    }

    @Override
    public void onDismiss() {
        // Undoes the 0.4 dimming applied in showAvatarPopup, however the popup was closed.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 1f;
        getActivity().getWindow().setAttributes(params);
    }
}
