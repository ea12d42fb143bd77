/*
 * Edits one device's name and avatar and leads to its anti-loss, find and disconnect options.
 * onCreate takes the address, name and icon path from the launching intent before initViews fills
 * the title, name field and avatar. An avatar comes from the camera (request 2) or the gallery
 * (request 4) and is then passed to a crop step (request 5). onActivityResult shows the picture
 * and records its path in iconPath, and passwordCheckEnabled from the base class is switched off
 * while these outside apps run. Back saves the name and icon path through AntilossDao and returns
 * the address to the caller.
 */
package com.fenvara.antiloss.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.MyApplication;
import com.fenvara.antiloss.database.AntilossDao;
import com.fenvara.antiloss.util.ImagePicker;
import com.fenvara.antiloss.view.TopTitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoqin.zfinder.R;

import java.io.File;

/**
 * 用户设备详细信息（包括：设备名称、防丢、寻物、断开连接）
 */

public class DeviceInfoActivity extends BaseActivity {
    TopTitleBar titleBar;
    private View antilostLayout, findLayout, disconnectedLayout;
    String deviceAddress;
    String iconPath;
    private File photoFile;
    private String logTag = "DeviceInfoActivity";
    EditText nameEdit;
    InputMethodManager inputMethodManager;
    /**
     * Holds the camera's target while the camera runs, then the crop output file once a crop is
     * started.
     */
    private Uri photoUri;
    private String deviceName;

    private ImageView avatarView;

    /**
     * Does nothing for a null or missing file. Otherwise it stores the absolute path in iconPath,
     * which onBackPressed saves, and displays the file. Because the check is made at call time,
     * the avatar is only replaced once the file exists on disk.
     */
    private void loadAvatar(File f) {
        if (f == null || !f.exists())
            return;
        iconPath = f.getAbsolutePath();
        Uri uri = Uri.fromFile(f);
        ImageLoader.getInstance().displayImage(uri.toString(), avatarView);
    }


    /**
     * Replaced by a new window on every showPickerPopup call.
     */
    PopupWindow pickerPopup;

    /**
     * 创建选择图片的弹窗
     */
    final void showPickerPopup() {
        // Builds the camera, album and cancel picker from its layout; the window is focusable,
        // closes on outside touch, and is full width by content height.
        View popupContainer = LayoutInflater.from(this).inflate(R.layout.select_pic_pop, null);
        pickerPopup = new PopupWindow(popupContainer);
        pickerPopup.setAnimationStyle(R.style.seeFileDetail);
        pickerPopup.setFocusable(true);
        pickerPopup.setOutsideTouchable(true);
        // A background drawable is set so that, together with outside-touchable, a tap outside the
        // popup can dismiss it.
        pickerPopup.setBackgroundDrawable(new BitmapDrawable());
        pickerPopup.setWindowLayoutMode(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        TextView cameraText = (TextView) popupContainer.findViewById(R.id.camera_tv);
        TextView albumText = (TextView) popupContainer.findViewById(R.id.album_tv);
        TextView cancelText = (TextView) popupContainer.findViewById(R.id.cancel_tv);

        cameraText.setOnClickListener(new CameraClickListener(this));
        albumText.setOnClickListener(new AlbumClickListener(this));
        cancelText.setOnClickListener(new CancelClickListener(this));

    }


    private void initTitleBar() {
        titleBar = (TopTitleBar) findViewById(R.id.top_title_bar);
        titleBar.setTitle(deviceName);
        titleBar.setLeftBtnBackground(View.VISIBLE,
                R.mipmap.left_arrow, new BackArrowListener(this));
    }

    private void initViews() {
        initTitleBar();
        avatarView = (ImageView) findViewById(R.id.imageView);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        antilostLayout = findViewById(R.id.antilost_rl);
        findLayout = findViewById(R.id.find_rl);
        disconnectedLayout = findViewById(R.id.disconnected_rl);

        nameEdit.setText(deviceName);
        // An empty or null icon path shows the default picture; otherwise the file is loaded with
        // the app's shared display options.
        if (TextUtils.isEmpty(iconPath)) {
            avatarView.setImageResource(R.mipmap.default_perimage);
        } else {
            Uri uri = Uri.fromFile(new File(iconPath));
            ImageLoader.getInstance().displayImage(uri.toString(), avatarView, MyApplication.imageOptions);
        }

        avatarView.setOnClickListener(new AvatarClickListener(this));
        antilostLayout.setOnClickListener(new AntilostClickListener(this));
        findLayout.setOnClickListener(new FindClickListener(this));
        disconnectedLayout.setOnClickListener(new DisconnectedClickListener(this));
        nameEdit.addTextChangedListener(new NameTextWatcher(this));


        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        nameEdit.setOnFocusChangeListener(new NameFocusListener(this));

    }

    /*
     * 从相册中选择头像
     * */
    final void pickFromGallery() {
        Log.d("checkPassword", "开始选照片");
        // passwordCheckEnabled is cleared while the gallery is in front and is set again in
        // onActivityResult.
        passwordCheckEnabled = false;
        // Request code 4 routes the returned picture to the gallery branch of onActivityResult.
        ImagePicker.openGallery(this, 4);
        Log.d("checkPassword", "选照片结束");
    }

    /*
     * 以拍照方式获取头像
     * */
    final void takePhoto() {
        passwordCheckEnabled = false;
        // The output location is created before the camera starts and kept in photoUri, because
        // the camera branch takes the picture from there rather than from the result intent; code
        // 2 selects that branch.
        photoUri = ImagePicker.createImageUri(this, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        ImagePicker.openCamera(this, this.photoUri, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "requestCode=" + requestCode + ",resultCode=" + resultCode);
        // A failed pick returns below with the lock on again.
        passwordCheckEnabled = true;
        switch (requestCode) {
            case 2: {
                // Cancelling the camera, or losing photoUri, shows the camera failure message and
                // leaves the avatar unchanged.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.select_photo_photograph_failed), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (photoUri == null) {
                    Toast.makeText(this, getString(R.string.select_photo_photograph_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri uri = photoUri; // 用户拍照完成后,照片的地址存储在photoUri中
                // photoUri is pointed at a fresh file for the crop output, while the camera
                // picture stays the crop input; the crop result comes back as request 5.
                photoUri = ImagePicker.createImageUri(this, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                ImagePicker.cropImage(this, uri, photoUri, 5, 1, 1, 300, 300);
                break;
            }
            case 4: {
                if ((resultCode == Activity.RESULT_CANCELED) || (data == null) || (data.getData() == null)) {
                    Toast.makeText(this, getString(R.string.select_photo_gallery_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The gallery returns a content URI; ImagePicker.getPath turns it into a file path
                // so it can be wrapped as a file URI for the crop.
                Uri uri = Uri.fromFile(new File(ImagePicker.getPath(this, data.getData())));
                photoUri = ImagePicker.createImageUri(this, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                ImagePicker.cropImage(this, uri, photoUri, 5, 1, 1, 300, 300);
                break;
            }
            case 5: {
                // A cancelled crop keeps the previous avatar; on success photoUri still names the
                // output file chosen in case 2 or 4.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.select_photo_crop_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            }
            // Unknown request codes return without touching the avatar.
            default:
                return;
        }
        // Reached for cases 2, 4 and 5. For 2 and 4 the crop has only just started, so loadAvatar
        // shows the file only if it exists at this point; for 5 it shows the cropped picture.
        if (photoUri != null) {
            photoFile = new File(photoUri.getPath());
            loadAvatar(photoFile);
        } else {
            Toast.makeText(this, getString(R.string.select_photo_crop_failed), Toast.LENGTH_SHORT).show();
        }
        // The lock stays off while the crop app that cases 2 and 4 start is in front.
        passwordCheckEnabled = requestCode == 5;
    }

    @Override
    public void onBackPressed() {

        // An empty name shows a message and keeps the screen open; back does not close it until a
        // name is given.
        String newName = nameEdit.getText().toString();
        if (TextUtils.isEmpty(newName)) {
            Toast.makeText(this, getResources().getString(R.string.name_not_enpty), Toast.LENGTH_SHORT).show();
        } else {
            // The name goes into the device record and the location and lost records, with the
            // current iconPath, which stays the intent's value unless an avatar was loaded.
            AntilossDao.updateDevice(deviceAddress, newName, iconPath);
            AntilossDao.updateLocationName(deviceAddress, newName);
            AntilossDao.updateLostName(deviceAddress, newName);
            Intent intent = new Intent();
            intent.putExtra("device_address", deviceAddress);
            // The result carries code 2 and the device address.
            setResult(2, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info_layout);
        // All three extras are read before initViews, which uses deviceName for the title and name
        // field and iconPath for the avatar.
        deviceAddress = getIntent().getStringExtra("device_address");
        deviceName = getIntent().getStringExtra("device_name");
        iconPath = getIntent().getStringExtra("iconPath");
        Log.d("roamer", "mDeviceAddress:" + deviceAddress + "   mDeviceName:" + deviceName + "   mIconPath:" + iconPath);
        initViews();
    }
}
