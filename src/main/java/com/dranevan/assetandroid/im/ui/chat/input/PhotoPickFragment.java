/*
 * Panel fragment whose single button lets the user pick an image from a gallery and reports its
 * Uri to a listener. A tap checks the storage permission on API 23 and above, requesting it under
 * code 107 if missing. Once the permission is granted, already held, or not needed on older
 * releases, an ACTION_PICK intent for images is started under code 1012. An OK result is passed to
 * the ChatCallback set through setMediaListener.
 */
package com.dranevan.assetandroid.im.ui.chat.input;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.im.imutil.ImLog;
import com.dranevan.assetandroid.im.messaging.ChatCallback;

public class PhotoPickFragment extends Fragment {
    private ImageView sendPicButton;
    private View rootView;

    /**
     * Optional; if unset, a picked image is dropped.
     */
    private ChatCallback mediaListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.im_frament_input_more, container, false);
        sendPicButton = (ImageView) rootView.findViewById(R.id.chat_input_group_send_pic);
        sendPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionAndPick();
            }
        });

        return rootView;
    }

    /**
     * 选中后的回调
     */
    public void setMediaListener(ChatCallback mediaListener) {
        this.mediaListener = mediaListener;
    }

    /*******************************   ❤✊📷✊❤  *******************************👇 *********************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        switch (requestCode) {
            // 选择照片
            case 1012:
                // A cancelled pick, or any result other than RESULT_OK, produces no callback.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // 获取选中照片的Uri
                uri = data.getData();
                if (this.mediaListener != null) {
                    this.mediaListener.onPicked(uri);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 存储权限
            case 107:
                // Only the first result is checked because only one permission is requested; an
                // empty array, as from an interrupted request, counts as denied.
                boolean isPass = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isPass) {
                    this.openGallery();
                } else {
                    // On denial the gallery is not opened; the tip string only goes to
                    // ImLog.logInfo.
                    ImLog.logInfo(this.getResources().getString(R.string.app_tips_permissions_album));
                }
                break;
        }
    }

    private void checkPermissionAndPick() {
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < 23) {
            this.openGallery();
        } else {
            if (ContextCompat.checkSelfPermission(this.getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The fragment's own requestPermissions routes the answer back to this fragment's
                // onRequestPermissionsResult.
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        107);
            } else {
                this.openGallery();
            }
        }
    }

    protected void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        this.startActivityForResult(intent, 1012);
    }

}
