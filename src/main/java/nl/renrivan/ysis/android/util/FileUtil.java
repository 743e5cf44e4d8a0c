package nl.renrivan.ysis.android.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class FileUtil {
    private FileUtil() {
    }

    /**
     * Polls every 200 ms on the main thread until the file exists and is non-empty. There is no
     * timeout, so a file that never appears keeps polling forever.
     */
    public static void waitForFileAndProcess(final String mediaFilePath, final FileRunnable callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        final int delay = 200;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                File file = new File(mediaFilePath);
                if (file.exists() && file.length() > 0) {
                    // Code to execute when the file exists
                    new Handler(Looper.getMainLooper()).post(() -> callback.run(file));
                } else {
                    // Code to execute if the file doesn't exist or has a zero length
                    handler.postDelayed(this, delay);
                }
            }
        }, delay);
    }


    public static abstract class FileRunnable {
        public abstract void run(File file);
    }
}
