// Stand-in for the Tencent IM SDK (native, and an IM service): in-memory, in this process.
package com.tencent.imsdk;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** One size of a sent picture; "downloading" copies the sent file to the given path. */
public class TIMImage {
    private final TIMImageType type;
    private final String uuid;
    private final String source;
    private final long width;
    private final long height;

    TIMImage(TIMImageType type, String uuid, String source, long width, long height) {
        this.type = type;
        this.uuid = uuid;
        this.source = source;
        this.width = width;
        this.height = height;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * This gives a file URI for the sender's local picture, whereas the real SDK returns a
     * download URL on its server.
     */
    public String getUrl() {
        return Uri.fromFile(new File(source)).toString();
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public void getImage(final String path, final TIMCallBack callBack) {
        int code = 0;
        try (InputStream in = new FileInputStream(source)) {
            File target = new File(path);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            code = 6004;
        }
        final int result = code;
        TIMManager.post(() -> {
            if (result == 0) {
                callBack.onSuccess();
            } else {
                callBack.onError(result, "download failed");
            }
        });
    }
}
