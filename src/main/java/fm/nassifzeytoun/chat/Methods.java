/*
 * Holds two static file helpers. copyStream pumps an input stream into an output stream in 1 KB
 * chunks until read returns -1. createMediaFile makes a uniquely named file in a subfolder of the
 * app's external DCIM directory, with a timestamp as prefix and the given extension as suffix.
 */
package fm.nassifzeytoun.chat;

import android.os.Environment;

import fm.nassifzeytoun.ApplicationContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Methods {
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        int numRead = 0;
        byte[] buf = new byte[1024];
        while ((numRead = input.read(buf)) != -1) {
            output.write(buf, 0, numRead);
        }
    }

    public static File createMediaFile(String path ,String ext) throws IOException {
        // Timestamp used as the file name prefix
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File albumDirectory = new File(ApplicationContext.getInstance()
                .getExternalFilesDir(Environment.DIRECTORY_DCIM), path);
        if (!albumDirectory.exists()) {
            albumDirectory.mkdirs();
        }

        // createTempFile adds a random part after the prefix, so two calls in the same second
        // still get different names. It throws IOException if the directory is missing, which is
        // why the folder is created first.
        File mediaFile = File.createTempFile(
                timeStamp,   /* prefix */
                ext,         /* suffix */
                albumDirectory      /* directory */
        );

        if (!mediaFile.exists()) {
            mediaFile.mkdirs();
        }

        return mediaFile;
    }
}
