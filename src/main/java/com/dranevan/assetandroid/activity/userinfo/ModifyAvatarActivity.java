/*
 * Shows the user's current avatar and replaces it with a cropped photo from the album or camera,
 * which is then uploaded to the server. The toolbar modify button opens a bottom dialog. Each
 * source checks its runtime permission on API 23 and up, then starts an external activity whose
 * result goes through onActivityResult to UCrop for a square crop. A successful crop is shown and
 * uploaded. Request codes 1 and 2 mark camera and album results, and 4 and 5 the camera and
 * storage permission requests. Either back button returns RESULT_OK, adding the crop URI as AVATAR
 * only after an upload has succeeded.
 */
package com.dranevan.assetandroid.activity.userinfo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.EasyBean;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.JsonUtils;
import com.dranevan.assetandroid.util.AvatarFileUtils;
import com.dranevan.assetandroid.util.BitmapUtil;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class ModifyAvatarActivity extends ToolbarActivity {
    /**
     * cameraUri is where the camera app writes its photo; cropUri and cropFile hold the UCrop
     * output that is displayed, uploaded and finally returned.
     */
    private Uri cameraUri, cropUri;
    private File cameraFile, cropFile;
    private ImageView avatarView;
    private long userId;
    /**
     * Set by a successful upload; finishWithAvatar adds the AVATAR extra only when it is true.
     */
    private boolean avatarChanged = false;
    private Dialog pickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String avatar = getIntent().getStringExtra("avatar");
        userId = getIntent().getLongExtra("uid", 0);
        // The camera result is read from cameraUri rather than from its data intent, so the URI is
        // restored here in case the activity was recreated while the camera app was in front.
        if(savedInstanceState != null){
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        pbwait = (LinearLayout) findViewById(R.id.ll_pb_hint);
        pbView = findViewById(R.id.view_waitbg);
        setContentView(R.layout.activity_modify_avatar);
        initializeToolbar(R.id.tb_modifyAvatar, 0);
        findViewById(R.id.tb_tv_modify).setOnClickListener(this);
        initComonEventListener();
        avatarView = findViewById(R.id.iv_modifyAvatar);
        // With no avatar URL the image view keeps its layout default; Picasso shows the default
        // avatar drawable while a URL loads.
        if(avatarView != null && avatar != null && avatar.length() > 0){
            Picasso.get().load(avatar).placeholder(R.drawable.ic_default_avatar).into(avatarView);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.dialog_fromAlbum){
            pickFromAlbum();
        }else if(id == R.id.dialog_fromCamera){
            captureFromCamera();
        }else if(id == R.id.dialog_cancel){
            // These dialog ids can only come from the dialog content, which showPickerDialog
            // inflates after assigning pickerDialog.
            pickerDialog.dismiss();
        }else if(id == R.id.tb_tv_modify){
            showPickerDialog();
        }else if(id == R.id.tb_tv_back1){
            finishWithAvatar();
        }else if(id == R.id.tb_tv_back2){
            finishWithAvatar();
        }else{
            super.onClick(v);
        }
    }

    private void finishWithAvatar(){
        Intent intent = getIntent();
        if(avatarChanged){
            // The value is the local crop file URI, not the server URL; the server URL goes to
            // UserSession in uploadAvatar.
            intent.putExtra("AVATAR", cropUri.toString());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        return super.onMenuItemClick(item);
    }

    private void showPickerDialog(){
        // A new dialog is built on every tap, with this activity as click listener for its three
        // buttons, so onClick handles them.
        pickerDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content_circle, null);
        pickerDialog.setContentView(contentView);
        contentView.findViewById(R.id.dialog_fromAlbum).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_fromCamera).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.getWindow().setGravity(Gravity.BOTTOM);
        pickerDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        setDialogWidthMathParent(pickerDialog);
        pickerDialog.show();
    }

    private void pickFromAlbum(){
        pickerDialog.dismiss();
        // Below API 23 permissions are granted at install time, so no runtime request is made.
        if(Build.VERSION.SDK_INT < 23){
            openAlbum();
        }else if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        }else{
            openAlbum();
        }
    }

    private void captureFromCamera(){
        pickerDialog.dismiss();
        if(Build.VERSION.SDK_INT < 23){
            openCamera();
        }else  if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 4);
        }else{
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean isPermissioned;
        switch (requestCode){
            case 4:
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied and only shows a toast.
                isPermissioned = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if(isPermissioned){
                    openCamera();
                }else{
                    showLongToast(this, getResources().getString(R.string.app_tips_permissions_camera));
                }
                break;
            case 5:
                isPermissioned = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if(isPermissioned){
                    openAlbum();
                }else{
                    showLongToast(this, getResources().getString(R.string.app_tips_permissions_album));
                }
                break;
        }
    }

    private void openAlbum(){
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    private void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name comes from userId, so each capture deletes and recreates the same cache
        // file rather than adding new ones.
        cameraFile = new File(getExternalCacheDir(), userId + ".jpg");
        try{
            if(cameraFile.exists()){
                cameraFile.delete();
            }
            cameraFile.createNewFile();
        }catch (Exception exp){

        }
        // From API 24 a file URI may not be handed to another app, so a FileProvider content URI
        // with authority packageName plus .fileprovider is used; older versions pass the file URI
        // directly.
        if(Build.VERSION.SDK_INT >= 24){
            cameraUri = FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileprovider", cameraFile);
        }else{
            cameraUri = Uri.fromFile(cameraFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Only the crop result triggers an upload; camera and album results first go through
            // cropAvatar, which starts UCrop with UCrop.REQUEST_CROP.
            case UCrop.REQUEST_CROP:
                if(resultCode == RESULT_OK){
                    avatarView.setImageURI(cropUri);
                    uploadAvatar();
                }
                break;
            case 1:
                if(resultCode == RESULT_OK){
                    cropAvatar(cameraUri);
                }
                break;
            case 2:
                if(resultCode == RESULT_OK){
                    // The album picker returns the chosen image's URI in the data intent.
                    cropAvatar(data.getData());
                }
                break;
        }
    }

    public void cropAvatar(Uri source){
        cropFile = AvatarFileUtils.createCropFile(this, userId);
        cropUri = Uri.fromFile(cropFile);
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        // Crops to a 1:1 ratio capped at 500 by 500 pixels with the bottom controls hidden,
        // writing the result to cropUri.
        UCrop.of(source, cropUri).withAspectRatio(1, 1).withMaxResultSize(500, 500).withOptions(options).start(this);
    }

    private void uploadAvatar(){
        // Files above 500 * 1024 = 512000 bytes are recompressed as JPEG at quality 70; for a
        // 600000-byte crop the compressed copy replaces cropFile and is what gets uploaded.
        if(cropFile.length() > 500 * 1024){
            String composeFilePath = BitmapUtil.saveBitmap(cropFile.getPath(), null, Bitmap.CompressFormat.JPEG, 70, true, null);
            File composeFile = new File(composeFilePath);
            cropFile = composeFile;
        }
        showLoadingDialog();
        ApiClient.getInstance().uploadFile("/user/upload/avatar", cropFile, null, "file", ApiClient.MEDIA_TYPE_JPEG, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String jsonBody) {
                // Set before the reply is parsed, so the AVATAR extra is returned even when the
                // reply holds no avatar URL.
                avatarChanged = true;
                EasyBean bean = JsonUtils.parseObject(jsonBody, EasyBean.class);
                String avatarUrl = bean.getAvatar();
                // The session copy is updated only for a non-empty URL and only when user info is
                // loaded.
                if(avatarUrl != null && avatarUrl.length() > 0){
                    if(UserSession.getInstance().getUserInfo() != null){
                        UserSession.getInstance().getUserInfo().setAvatar(bean.getAvatar());
                    }
                }
                dismissLoadingDialog();
                showShortToast(ModifyAvatarActivity.this, getResources().getString(R.string.app_error_operation_success));
            }

            @Override
            public void onFailure(int statusCode, int retCode, String jsonBody) {
                dismissLoadingDialog();
                // On failure avatarChanged keeps its value, so an earlier successful upload in
                // this screen still counts.
                showShortToast(ModifyAvatarActivity.this, getResources().getString(R.string.tips_error_request_fail));
            }
        });
    }
}
