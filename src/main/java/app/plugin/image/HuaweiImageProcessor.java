/*
 * Decodes QR codes from an image file with the Huawei HMS scan kit analyzer. readCodes loads the
 * bitmap through the base class and builds an analyzer restricted to the QR scan type. It raises
 * code "102" when the analyzer is unavailable, otherwise analysing a single frame. Each result's
 * original value is returned in array order. Unlike the Google reader it never asks for the
 * activity, so a collected activity does not stop it.
 */
package app.plugin.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseArray;

import app.exception.ReaderException;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzer;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HuaweiImageProcessor extends ImageProcessor {

    public HuaweiImageProcessor(Activity activity, String filePath) {
        super(activity, filePath);
    }

    @Override
    public List<String> readCodes() throws ReaderException {
        Bitmap bitmap = loadBitmap();
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE)
                .create();
        HmsScanAnalyzer analyzer = new HmsScanAnalyzer(options);
        checkOperational(analyzer.isAvailable());
        MLFrame frame = MLFrame.fromBitmap(bitmap);
        SparseArray<HmsScan> results = analyzer.analyseFrame(frame);
        try {
            // An IOException from tearing down the analyzer is swallowed, since the scan results
            // are already in hand and are still returned.
            analyzer.destory();
        } catch (IOException iOException) {

        }

        List<String> result = new ArrayList<>();
        // No QR code in the image gives an empty list rather than an error.
        for (int i = 0; i < results.size(); i++) {
            HmsScan code = results.valueAt(i);
            result.add(code.originalValue);
        }
        return result;
    }

    @Override
    protected String getErrorCode() {
        return "102";
    }
}
