/*
 * Saves and loads text and PNG bitmaps in a "CoolGame" folder, either under the app's internal
 * files directory or under the external storage root. Every writer follows the same sequence:
 * create the folder if absent, delete any old file of that name, create a new one, then write, so
 * a save always replaces rather than appends. Readers pull the whole file into memory and return
 * null when anything fails. Each method catches its own exceptions and only logs them, so callers
 * never see an error except through a null result or a missing file.
 */
package com.nordelor.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Leading and trailing slashes let this be appended straight to a base directory path before a
     * file name is joined on.
     */
    public static final String CoolDir = "/CoolGame/";

    //private中存储判断
    public static boolean isFileInternalExists(Context context, String fileName){
        // Looks only in the internal folder; files written by saveFileSDCard are not seen here.
        String filePath = context.getFilesDir().getAbsolutePath() + CoolDir;
        File myFile = new File(filePath, fileName);
        return myFile.exists();
    }

    //private中存储
    public static void saveFileInternal(Context context, String str, String fileName) {
        try {
            String filePath = context.getFilesDir().getAbsolutePath() + CoolDir;
            File fileFolder = new File(filePath);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            File myFile = new File(filePath, fileName);
            // Removing the old file first means the new text fully replaces it, with no leftover
            // bytes when the new text is shorter.
            if (myFile.exists()) {
                myFile.delete();
            }
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            // The text is encoded with the platform default charset, which is the same one
            // getFileInternal uses to decode it.
            fOut.write(str.getBytes());
            fOut.close();
        } catch (Exception e) {
            CoolLog.Debug(TAG, "Exception: " + e.getMessage());
        }
    }

    //read from private
    public static String getFileInternal(Context context, String fileName) {
        try {
            String filePath = context.getFilesDir().getAbsolutePath() + CoolDir;
            File myFile = new File(filePath, fileName);
            FileInputStream inputStream = new FileInputStream(myFile);

            // Reading in 1024-byte chunks into a growing buffer collects the whole file whatever
            // its size.
            byte[] buffer = new byte[1024]; // 缓冲区大小
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                boas.write(buffer, 0, bytesRead);
            }
            byte[] bytes = boas.toByteArray();

            boas.close();
            inputStream.close();
            return new String(bytes);
        } catch (Exception e) {
            CoolLog.Debug(TAG, "Exception: " + e.getMessage());
        }
        // Reached after any failure, including a missing file, so null means "not readable" to the
        // caller.
        return null;
    }

    //private中存储
    public static void saveBitmapInternal(Context context, Bitmap bitmap, String fileName)
    {
        try {
            String filePath = context.getFilesDir().getAbsolutePath() + CoolDir;
            // Reading the height here means a null bitmap throws inside the try and is only
            // logged.
            CoolLog.Debug(TAG, "getHeight: " + bitmap.getHeight());
            File fileFolder = new File(filePath);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            File myCaptureFile = new File(filePath, fileName);
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            myCaptureFile.createNewFile();
            FileOutputStream out = new FileOutputStream(myCaptureFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            CoolLog.Debug(TAG, "getByteCount: "+bitmap.getByteCount());
            out.flush();
            out.close();
        } catch (Exception e) {
            CoolLog.Debug(TAG, "IOException: " + e.getMessage());
        }
    }

    //filename带后缀
    //private中读取
    public static Bitmap getBitmapInternal(Context context, String fileName)
    {
        CoolLog.Debug(TAG, "getBitmapInternal: "+fileName);
        Bitmap bitmap = null;
        try {
            // The file name must include its extension, since it is appended to the path exactly
            // as given; try-with-resources closes the stream even if decoding throws.
            try (FileInputStream in = new FileInputStream(context.getFilesDir().getAbsolutePath() + CoolDir + fileName)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            CoolLog.Debug(TAG, "Exception: " + e.getMessage());
        }
        // Null when the file is missing or cannot be decoded as an image.
        return bitmap;
    }


    //SDcard中存储
    public static void saveFileSDCard(String str, String fileName) {
        try {
            // Uses the external storage root rather than the app directory, so these files live
            // apart from the internal ones.
            String filePath = Environment.getExternalStorageDirectory() + CoolDir;
            File fileFolder = new File(filePath);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            File myCaptureFile = new File(filePath, fileName);
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            myCaptureFile.createNewFile();
            FileOutputStream out = new FileOutputStream(myCaptureFile);
            out.write(str.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a file from the external storage folder only; internal files are not touched.
     */
    public static void deleteFile(String fileName) {
        try {
            String filePath = Environment.getExternalStorageDirectory() + CoolDir;
            File myFile = new File(filePath, fileName);
            myFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of saveFileSDCard, reading the same external path back with the same default
     * charset.
     */
    public static String getFile(String fileName) {
        try {
            String filePath = Environment.getExternalStorageDirectory() + CoolDir;
            File myFile = new File(filePath, fileName);
            FileInputStream inputStream = new FileInputStream(myFile);

            byte[] buffer = new byte[1024]; // 缓冲区大小
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                boas.write(buffer, 0, bytesRead);
            }
            byte[] bytes = boas.toByteArray();

            boas.close();
            inputStream.close();
            return new String(bytes);
        } catch (Exception e) {
            // This logs with the untagged Debug overload, unlike the internal readers, and the
            // null below signals the failure.
            CoolLog.Debug(e.getMessage());
        }
        return null;
    }

}
