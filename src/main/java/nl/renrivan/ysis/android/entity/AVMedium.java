/*
 * Describes one captured photo or video by its media type and file path, and can post-process the
 * file when it is constructed. With post-processing on, the constructor first asks MediaStore for
 * the most recently added gallery item of the same kind. It deletes that entry when its bytes
 * match the file. Then, for images only, it scales the picture so its longer edge is 1200 pixels,
 * turns it upright from its EXIF orientation, and rewrites the same path as JPEG. Photoreport
 * creates these objects and keeps them in its serializable list.
 */
package nl.renrivan.ysis.android.entity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

import nl.renrivan.ysis.android.util.RenrivanLog;

public class AVMedium implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * These two values are also what YsisDatabaseManager.addMediafile stores in the type column.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private int type;
    private String path;

    /**
     * The gallery duplicate is removed before the image is rewritten. deleteFromGalleryIfExists
     * compares raw bytes, so a file that was already re-encoded would never match.
     */
    public AVMedium(int type, File file, Context context, boolean enablePostProcess) {
        this.type = type;
        path = file.getPath();

        // With post-processing off, only type and path are recorded and the file is left
        // untouched.
        if (enablePostProcess) {
            //delete photo created in the default gallery folder
            this.deleteFromGalleryIfExists(type, file, context);

            if (type == MEDIA_TYPE_IMAGE)
                postProcessImage();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Removes the file at path; the boolean result of File.delete is not checked, so a failed
     * delete goes unnoticed and the object keeps its path.
     */
    public void delete() {
        File file = new File(this.path);
        file.delete();
    }

    private void postProcessImage() {
        ExifInterface ei = null;
        // Stays 0 when EXIF cannot be read; 0 matches neither rotate branch below, so the image is
        // saved scaled but unrotated.
        int rotate = 0;
        try {
            ei = new ExifInterface(path);
            rotate = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bm = BitmapFactory.decodeFile(path);
        Bitmap scaledBmp;

        int width = bm.getWidth();
        int height = bm.getHeight();

        // Landscape keeps width at 1200, for example 4000x3000 becomes 1200x900; portrait and
        // square go to the else branch, for example 3000x4000 becomes 900x1200. Integer division
        // truncates, and smaller images are enlarged to 1200 as well.
        if (width > height) {
            scaledBmp = Bitmap.createScaledBitmap(bm, 1200, (height * 1200) / width, true);
        } else {
            scaledBmp = Bitmap.createScaledBitmap(bm, (width * 1200) / height, 1200, true);
        }

        // Frees the full-size pixels before a rotated copy is allocated, so at most two bitmaps
        // are held at once.
        bm.recycle();

        // Only 90 and 270 degrees are turned; any other orientation value, including 180, falls to
        // the else branch and is stored as scaled.
        if (rotate == ExifInterface.ORIENTATION_ROTATE_90) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);

            // The rotation swaps the dimensions (1200x900 becomes 900x1200). Bitmap.compress
            // writes no EXIF, so the rewritten file carries its orientation in the pixels alone.
            Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBmp, 0, 0, scaledBmp.getWidth(), scaledBmp.getHeight(), matrix, true);
            storeImage(rotatedBitmap, path);
            rotatedBitmap.recycle();
        } else if (rotate == ExifInterface.ORIENTATION_ROTATE_270) {
            Matrix matrix = new Matrix();
            matrix.postRotate(270);

            Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBmp, 0, 0, scaledBmp.getWidth(), scaledBmp.getHeight(), matrix, true);
            storeImage(rotatedBitmap, path);
            rotatedBitmap.recycle();
        } else {
            storeImage(scaledBmp, path);
        }

        scaledBmp.recycle();
    }

    /**
     * Overwrites the file at path with JPEG quality 60; errors are only logged, so the caller
     * cannot tell whether the write succeeded.
     */
    private void storeImage(Bitmap image, String path) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            image.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            RenrivanLog.d("Photoreport", "storeImage: File not found: " + e.getMessage());
        } catch (IOException e) {
            RenrivanLog.d("Photoreport", "storeImage: Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Returns true only when both files have the same length and each 4096-byte chunk matches. Two
     * empty files compare unequal, because the loop never runs and isEqual stays false.
     */
    private boolean compareStream(File f1, File f2) throws IOException {
        try (FileInputStream fis1 = new FileInputStream(f1);
             FileInputStream fis2 = new FileInputStream(f2)) {

            final int buffsize = 4096;
            byte[] buff1 = new byte[buffsize];
            byte[] buff2 = new byte[buffsize];
            boolean isEqual = false;

            long length1 = f1.length();
            long length2 = f2.length();

            if (length1 == length2) {
                // Reads ceil(length / 4096) chunks, for example 3 chunks for a 10000-byte file
                // (offsets 0, 4096 and 8192).
                for (int i = 0; (long) i * buffsize < f1.length(); i++) {
                    fis1.read(buff1, 0, buffsize);
                    fis2.read(buff2, 0, buffsize);
                    isEqual = Arrays.equals(buff1, buff2);

                    if (!isEqual)
                        break;
                }
            }

            return isEqual;
        }
    }

    //*Delete photo from default photo gallery when taken by app*
    public void deleteFromGalleryIfExists(int type, File file, Context context) {
        // Inspects only the newest row by DATE_ADDED, so a gallery copy counts as a duplicate only
        // if nothing else was added after it.
        Cursor cursor = null;
        File filetoDelete;

        try {
            filetoDelete = new File(file.getPath());
            // Any type other than MEDIA_TYPE_IMAGE takes the video branch.
            if (type == MEDIA_TYPE_IMAGE) {
                // The getString(2) and getString(3) calls below rely on this column order (DATA at
                // 2, _ID at 3); reordering the array breaks the lookup.
                final String[] imageColumns = {MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Video.VideoColumns.DATE_TAKEN};
                final String imageOrderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        imageColumns, null, null, imageOrderBy);
            } else {
                final String[] videoColumns = {MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.VideoColumns.DATE_TAKEN};
                final String videoOrderBy = MediaStore.Video.Media.DATE_ADDED + " DESC";
                cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        videoColumns, null, null, videoOrderBy);
            }

            if (cursor != null) {
                // An empty gallery gives no first row, and nothing is deleted.
                if (cursor.moveToFirst()) {
                    ContentResolver resolver = context.getContentResolver();
                    //path of the most recently added gallery item
                    String mediaPath = cursor.getString(2);

                    File checkfile = new File(mediaPath);
                    //if the gallery item has the same content as the app's file, delete it from the gallery
                    if (compareStream(filetoDelete, checkfile)) {
                        // Deletes only the MediaStore row with that _ID; the app's own file at
                        // path stays in place.
                        if (type == MEDIA_TYPE_IMAGE)
                            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns._ID + "=" + cursor.getString(3), null);
                        else
                            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns._ID + "=" + cursor.getString(3), null);
                    }

                }
            }
        } catch (Exception ex) {
            // Every failure is swallowed, so a missing permission or unreadable file lets the
            // constructor continue to post-processing.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
}
