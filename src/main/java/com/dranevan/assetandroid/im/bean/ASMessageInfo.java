/*
 * Wraps a TIMMessage and classifies it once, in the constructor, by its first element; image size
 * and local path are worked out there too. Sender, side, chat kind and status are read straight
 * from the wrapped message on each call, so one object stays valid while a send is in progress and
 * after it ends.
 */
package com.dranevan.assetandroid.im.bean;

import android.graphics.BitmapFactory;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.io.File;

/**
 * One chat row around a TIMMessage. msgType: 0 text, 32 image, 128 custom. extra: the text of a
 * text message, the description of a custom one. status: 1 sending, 2 sent, 3 failed, 0 other.
 * Sender, side, kind of chat and status are read from the message each time, so they follow
 * sending.
 */
public class ASMessageInfo {
    private final TIMMessage timMessage;
    private int msgType;
    private Object extra;
    private int imgWidth;
    private int imgHeight;
    private String dataPath;

    public ASMessageInfo(TIMMessage timMessage) {
        this.timMessage = timMessage;
        // Only element 0 decides the type; any further elements are ignored.
        TIMElem elem = timMessage.getElement(0);
        if (elem instanceof TIMTextElem) {
            msgType = 0;
            extra = ((TIMTextElem) elem).getText();
        } else if (elem instanceof TIMImageElem) {
            msgType = 32;
            String path = ((TIMImageElem) elem).getPath();
            // The sender shows its own file; receivers download the thumb first.
            if (timMessage.isSelf() && path != null && new File(path).isFile()) {
                dataPath = path;
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bounds);
                // BitmapFactory reports -1 for a size it cannot read, so Math.max turns a failed
                // decode into 0 rather than a negative size.
                imgWidth = Math.max(bounds.outWidth, 0);
                imgHeight = Math.max(bounds.outHeight, 0);
            }
            // An Original entry, when the list has one, overrides the decoded size; with no such
            // entry and no own file, both sizes stay 0.
            for (TIMImage image : ((TIMImageElem) elem).getImageList()) {
                if (image.getType() == TIMImageType.Original) {
                    imgWidth = (int) image.getWidth();
                    imgHeight = (int) image.getHeight();
                }
            }
        } else {
            msgType = 128;
            // Any element that is neither text nor image counts as custom (128); extra holds a
            // description only for a real TIMCustomElem, else null.
            extra = elem instanceof TIMCustomElem ? ((TIMCustomElem) elem).getDesc() : null;
        }
    }

    public TIMMessage getTIMMessage() {
        return timMessage;
    }

    public int getMsgType() {
        return msgType;
    }

    public boolean isSelf() {
        return timMessage.isSelf();
    }

    public boolean isGroup() {
        // A message with no conversation is treated as one-to-one.
        return timMessage.getConversation() != null
                && timMessage.getConversation().getType() == TIMConversationType.Group;
    }

    public String getFromUser() {
        return timMessage.getSender();
    }

    public int getStatus() {
        switch (timMessage.status()) {
            case Sending:
                return 1;
            case SendSucc:
            // A locally imported message reports 2, the same as a sent one, so its row shows no
            // sending or failed state.
            case LocalImported:
                return 2;
            case SendFail:
                return 3;
            default:
                return 0;
        }
    }

    public Object getExtra() {
        return extra;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }
}
