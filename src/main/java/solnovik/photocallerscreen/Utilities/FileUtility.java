/*
 * Reads and writes files in a named subdirectory of the app-private "themes" directory. Stored
 * images load either as bitmaps scaled to a requested size or as raw streams. Data is saved either
 * from an input stream or as a PNG-compressed bitmap. Both save methods return the absolute path
 * of the themes root rather than of the written file. Failures are logged and show up as a null or
 * unchanged result instead of an exception.
 */
package solnovik.photocallerscreen.Utilities;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtility {

    /**
     * Decodes the stored file and stretches it to exactly width by height with no filtering, so
     * the aspect ratio is not kept: a 400x300 image requested at 100x100 comes back 100x100. A
     * missing file, undecodable bytes or a non-positive size (createScaledBitmap throws) all end
     * in the catch and return null.
     */
    public static Bitmap loadImageFromStorage(String dirName, String fileName, Context context, int width, int height) {


        try {
            // getDir creates the themes directory when it is absent, so a read fails only when the
            // subdirectory or the file is missing.
            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
            // app-private "themes" directory
            File directory = cw.getDir("themes", Context.MODE_PRIVATE);
            File themeDir = new File(directory, dirName);
            File mypath = new File(themeDir, fileName);

            FileInputStream in = new FileInputStream(mypath);
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();


            // decodeStream returns null rather than throwing when the bytes are not an image.
            if (b == null) {

                return null;
            } else {
                b = Bitmap.createScaledBitmap(b, width, height, false);
                Log.e("bmpg loaded width", b.getWidth() + "");
                return b;

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the stored file without reading it, so the caller owns the returned stream and must
     * close it; null means the file could not be opened, for example because it was never saved.
     */
    public static InputStream loadInputStreamFromStorage(String dirName, String fileName, Context context) {
        try {
            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
            // app-private "themes" directory
            File directory = cw.getDir("themes", Context.MODE_PRIVATE);
            File themeDir = new File(directory, dirName);
            FileInputStream fileInputStream = new FileInputStream(new File(themeDir, fileName));
            return fileInputStream;
        } catch (FileNotFoundException e) {
            Log.e("exception ", "while loading stream, maybe it's not exist , : " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the themes root path, not the file path. On a read or open failure the input stream
     * is closed and null is returned.
     */
    public static String saveInputStreamToInternalStorage(InputStream inputStreamIn, String dirName, String fileName, Context context) {

        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        // app-private "themes" directory
        File directory = cw.getDir("themes", Context.MODE_PRIVATE);
        // getDir has already created the themes directory, so this is only a guard; mkdir makes
        // one level, which is enough because themes exists before themeDir is made.
        if (!directory.exists()) {
            directory.mkdir();
        }
        // Create theme directory
        File themeDir = new File(directory, dirName);
        if (!themeDir.exists()) {
            themeDir.mkdir();
        }
        File mypath = new File(themeDir, fileName);
        FileOutputStream fos = null;

        // The whole input is buffered in memory before the output file is opened, so a read
        // failure returns null without creating or truncating the target file.
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStreamIn);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Reads one byte per call; the BufferedInputStream keeps this from reaching the source
            // stream for every byte.
            int result = bufferedInputStream.read();
            while (result != -1) {
                buf.write(result);
                result = bufferedInputStream.read();
            }
            fos = new FileOutputStream(mypath);

            try {


                // On success both streams are closed here, so the caller must not reuse
                // inputStreamIn afterwards.
                fos.write(buf.toByteArray());
                fos.flush();
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("error saving file", e.getMessage());
                }

                try {
                    inputStreamIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("error saving file", e.getMessage());
                }


            } catch (Exception e) {
                // A write failure closes both streams but still falls through to return the root
                // path, unlike a read failure.
                e.printStackTrace();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        Log.e("error saving file", e1.getMessage());
                    }

                }

                try {
                    inputStreamIn.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Log.e("error saving file", e1.getMessage());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            // Reached when reading or opening the output file fails; the input is closed and null
            // reports the failure.
            try {
                inputStreamIn.close();
            } catch (IOException e1) {
            }
            return null;
        }


        return directory.getAbsolutePath();
    }


    /**
     * Writes the bitmap as PNG, which is lossless, so the quality value 100 has no effect. The
     * root path is returned whether or not the write succeeded, so the result cannot show a
     * failure.
     */
    public static String saveToInternalStorage(Bitmap bitmapImage, String dirName, String fileName, Context context) {

        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        // app-private "themes" directory
        File directory = cw.getDir("themes", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdir();
        }
        // Create theme directory
        File themeDir = new File(directory, dirName);
        if (!themeDir.exists()) {
            themeDir.mkdir();
        }
        try {
            FileOutputStream fos = new FileOutputStream(new File(themeDir, fileName));
            try {


                // A null bitmap throws here and is caught below, leaving the file created but
                // empty.
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("error saving file", e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        Log.e("error saving file", e1.getMessage());
                    }

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return directory.getAbsolutePath();
    }


}
