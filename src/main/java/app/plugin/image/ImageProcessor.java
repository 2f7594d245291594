/*
 * Base class for the image barcode readers: it holds the activity and file path and turns common
 * failures into ReaderException codes. Subclasses call loadBitmap first, then checkOperational
 * once their detector is built. The code checkOperational reports comes from each subclass through
 * getErrorCode.
 */
package app.plugin.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.exception.ReaderException;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Reads barcodes from image.
 */
public abstract class ImageProcessor {

    /**
     * Held weakly so a processor does not keep the activity alive; getActivity reports "104" once
     * it has been collected.
     */
    final WeakReference<Activity> activityRef;
    final String filePath;

    public ImageProcessor(Activity activity, String filePath) {
        activityRef = new WeakReference<>(activity);
        this.filePath = filePath;
    }

    protected Activity getActivity() throws ReaderException {
        Activity activity = activityRef.get();
        if (activity == null) {
            throw new ReaderException("104", "Activity does not exist, it must not be null when read code from image.");
        }
        return activity;
    }

    protected Bitmap loadBitmap() throws ReaderException {
        if (filePath == null) {
            throw new ReaderException("105", "Path to file cannot be null.");
        }
        // decodeFile returns null for a missing, unreadable or unsupported file, which is turned
        // into code "106".
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new ReaderException("106", "Image file cannot be decoded.");
        }
        return bitmap;
    }

    protected void checkOperational(boolean operational) throws ReaderException {
        if (!operational) {
            // The code is the subclass's own, e.g. "101" for the Vision reader or "102" for the
            // HMS reader.
            throw new ReaderException(getErrorCode(), "Reader is not operational.");
        }
    }

    public abstract List<String> readCodes() throws ReaderException;

    protected abstract String getErrorCode();
}
