package com.dranevan.assetandroid.im.messaging;

import android.net.Uri;
import android.util.Base64;

import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.imutil.AvatarPaths;
import com.dranevan.assetandroid.util.Logger;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import pb.im.ImMessage;

/**
 * Builds new, unsent messages. A tip is a custom message whose data is a Base64
 * IMLocalCustomMessage of type TEXT_REMIND and whose description is the text; the chat list shows
 * it as a grey line.
 */
public class MessageBuilder {

    public static ASMessageInfo buildTextMessage(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        return build(elem);
    }

    /**
     * The picture is copied to a file first when the Uri is not a file (e.g. from the gallery).
     * compressed is not used: the file is sent as it is.
     */
    public static ASMessageInfo buildImageMessage(Uri uri, boolean compressed) {
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(localPath(uri));
        return build(elem);
    }

    public static ASMessageInfo buildCustomMessage(String desc, byte[] ext) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setDesc(desc);
        elem.setExt(ext);
        return build(elem);
    }

    /** A tip stored only on this device. */
    public static ASMessageInfo buildTipMessage(String text) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setDesc(text);
        byte[] data = ImMessage.IMLocalCustomMessage.newBuilder()
                .setType(ImMessage.IMLocalCustomMessageType.Enum.TEXT_REMIND).build().toByteArray();
        elem.setData(Base64.encode(data, Base64.DEFAULT));
        return build(elem);
    }

    /** A tip meant for the peer: sent like any message, shown there as a tip line. */
    private static ASMessageInfo build(TIMElem elem) {
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        return new ASMessageInfo(message);
    }

    private static String localPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(AvatarPaths.avatarDir, "send_" + System.currentTimeMillis());
        try (InputStream in = ASApplication.getAppContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Logger.getInstance().logError("cannot copy image from " + uri, e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
