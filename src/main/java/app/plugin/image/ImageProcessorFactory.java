/*
 * Maps the reader name sent over the channel to a concrete image processor, rejecting unknown
 * names.
 */
package app.plugin.image;

import android.app.Activity;

import app.exception.ReaderException;

public class ImageProcessorFactory {

    public static ImageProcessor createProcessor(Activity activity, String reader, String filePath) throws ReaderException {

        ImageProcessor result;
        // Comparing from the literal side means a null reader falls through to code "100" instead
        // of throwing NullPointerException.
        if ("basic".equals(reader)) {
            result = new ZxingImageProcessor(activity, filePath);
        } else if ("google".equals(reader)) {
            result = new GoogleImageProcessor(activity, filePath);
        } else if ("huawei".equals(reader)) {
            result = new HuaweiImageProcessor(activity, filePath);
        } else {
            throw new ReaderException("100", "No such image processor " + reader);
        }

        return result;
    }
}
