/*
 * Re-encodes an image file to JPEG or PNG on disk, optionally decoding it at reduced resolution
 * and turning it upright from its EXIF orientation. saveBitmap drives the flow.
 * decodeSampledBitmap loads the pixels, using calculateInSampleSize for the scale, and
 * readExifRotation with rotateBitmap corrects the orientation. The result is then compressed to
 * the requested path or to a new temp file. Every failure along the way returns null rather than
 * throwing.
 */
package com.dranevan.assetandroid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

public class BitmapUtil {

    /*
        decode the bitmap in downsampled way(full bitmap decoding may cause OOM)
     */
    public static String saveBitmap(String sourcePath, String desPath, Bitmap.CompressFormat bitmapFormat, int quality,
                                    boolean enableDownsample, Size reqSize) {

        if (sourcePath == null || sourcePath.isEmpty()) {
            return null;
        }

        // Any format other than JPEG or PNG is replaced by JPEG, which keeps the temp-file suffix
        // chosen below in step with the encoding.
        if (bitmapFormat != Bitmap.CompressFormat.JPEG && bitmapFormat != Bitmap.CompressFormat.PNG) {
            bitmapFormat = Bitmap.CompressFormat.JPEG;
        }

        // Quality outside 1..100 falls back to 100.
        if (quality <= 0 || quality > 100) {
            quality = 100;
        }

        Bitmap originBmp = decodeSampledBitmap(sourcePath, enableDownsample, reqSize);
        if (originBmp == null) {
            return null;
        }

        // Rotation is read from the source file, because the decoded Bitmap carries no EXIF data;
        // 0 skips making a rotated copy.
        int rot = readExifRotation(sourcePath);
        if (rot != 0) {
            originBmp = rotateBitmap(rot, originBmp);
        }


        File bmpFile = null;
        try {
            if (desPath != null && !desPath.isEmpty()) {
                bmpFile = new File(desPath);
            }

            // With no destination path a temp file is created, named like temp_<millis>_<0..999>
            // with a .jpeg or .png suffix.
            if (bmpFile == null) {
                String suffix = ".jpeg";
                if (bitmapFormat == Bitmap.CompressFormat.PNG) {
                    suffix = ".png";
                }
                bmpFile = File.createTempFile("temp_" + new Date().getTime() + "_" + new Random().nextInt(1000), suffix);
            }

            // A missing target gets its parent directories created first; an existing one is
            // deleted so the stream below writes a fresh file.
            if (!bmpFile.exists()) {
                bmpFile.getParentFile().mkdirs();
                bmpFile.createNewFile();
            } else {
                bmpFile.delete();
            }

        } catch (Exception e) {
            return null;
        }


        try {
            FileOutputStream fOut = new FileOutputStream(bmpFile);
            originBmp.compress(bitmapFormat, quality, fOut);
            fOut.close();
        } catch (Exception e) {
            //IOException
            return null;
        }

        return bmpFile.getPath();
    }

    public static Bitmap decodeSampledBitmap(String imagePath, boolean enableDownsample, Size reqSize) {
        if (imagePath == null || imagePath.isEmpty()) {
            return null;
        }

        if (!enableDownsample) {
            return BitmapFactory.decodeFile(imagePath);
        }

        // A null or zero-sized request falls back to 720x1200.
        if (reqSize == null || reqSize.getWidth() == 0 || reqSize.getHeight() == 0) {
            reqSize = new Size(720, 1200); // default samll bitmap,which can avoid OOM
        }


        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into options without allocating pixels;
        // the second pass decodes with the chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        options.inSampleSize = calculateInSampleSize(options, reqSize.getWidth(), reqSize.getHeight());

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Takes the smaller of the rounded height and width ratios. Example: an image 4000 wide and
     * 3000 high against 720x1200 gives round(2.5)=3 and round(5.56)=6, so 3. An image within both
     * limits keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.min(Math.round((float) height / (float) reqHeight),
                    Math.round((float) width / (float) reqWidth));
        }
        return inSampleSize;
    }

    /**
     * Reads image rotation degree from exif interface
     *
     * @param path path to the image file
     * @return rotation in degrees
     */
    public static int readExifRotation(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            // Only orientations 1, 3, 6 and 8 map to a rotation; any other value, and any read
            // failure, yields 0.
            switch (orientation) {
                case 1:
                    degree = 0;
                    break;
                case 3:
                    degree = 180;
                    break;
                case 6:
                    degree = 90;
                    break;
                case 8:
                    degree = 270;

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Rotates a bitmap
     *
     * @param rotation rotation in degree
     * @param bitmap   bitmap to be rotated
     * @return the rotated bitmap, or null if bitmap is null
     */
    public static Bitmap rotateBitmap(int rotation, Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }

        Matrix m = new Matrix();
        m.postRotate(rotation);
        // The rotated result is a new filtered bitmap; the input bitmap is not changed.
        Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        return bmp2;
    }
}
