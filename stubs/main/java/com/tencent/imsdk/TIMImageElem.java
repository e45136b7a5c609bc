// Stand-in for the Tencent IM SDK (native, and an IM service): in-memory, in this process.
package com.tencent.imsdk;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Picture part. The sender sets a local path; sending "uploads" it, which here means the image
 * list gets a thumb, a large and an original entry that all read that file.
 */
public class TIMImageElem extends TIMElem {
    private String path;
    private final List<TIMImage> imageList = new ArrayList<>();

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<TIMImage> getImageList() {
        return imageList;
    }

    /** Called when the message is sent; false when there is no file to send. */
    boolean upload() {
        if (!imageList.isEmpty()) {
            return true;
        }
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        String uuid = UUID.randomUUID().toString();
        for (TIMImageType type : TIMImageType.values()) {
            imageList.add(new TIMImage(type, uuid + "_" + type.name().toLowerCase(), path, bounds.outWidth, bounds.outHeight));
        }
        return true;
    }
}
