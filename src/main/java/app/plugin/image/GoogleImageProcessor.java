/*
 * Decodes QR codes from an image file with the Google Play services Vision barcode detector.
 * readCodes loads the bitmap through the base class and builds a detector limited to QR format. It
 * fails with code "101" when the detector is not operational, otherwise collecting each detected
 * code's raw value.
 */
package app.plugin.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseArray;

import app.exception.ReaderException;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.util.ArrayList;
import java.util.List;

public class GoogleImageProcessor extends ImageProcessor {

    public GoogleImageProcessor(Activity activity, String filePath) {
        super(activity, filePath);
    }

    @Override
    public List<String> readCodes() throws ReaderException {
        // The detector builder needs a context; getActivity throws "104" if the activity has
        // already been collected.
        Activity activity = getActivity();
        Bitmap bitmap = loadBitmap();
        BarcodeDetector detector = new BarcodeDetector.Builder(activity)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        checkOperational(detector.isOperational());
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
        SparseArray<Barcode> array = detector.detect(frame);
        // Released once detection is done; the returned array is still read afterwards.
        detector.release();
        List<String> result = new ArrayList<>();
        // SparseArray keys are chosen by the detector, so values are walked by index with valueAt;
        // an image with no QR code yields an empty list.
        for (int i = 0; i < array.size(); i++) {
            Barcode barcode = array.valueAt(i);
            result.add(barcode.rawValue);
        }
        return result;
    }

    @Override
    protected String getErrorCode() {
        return "101";
    }
}
