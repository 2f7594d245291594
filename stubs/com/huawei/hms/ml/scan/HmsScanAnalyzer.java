/*
 * Stand-in for Huawei's scan kit analyzer (not served): reads QR codes, handing the frame's
 * pixels on to ZXing.
 */
package com.huawei.hms.ml.scan;

import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;
import java.util.List;

import qrdecoding.BitmapQrDecoder;

/**
 * isAvailable here only tests the scan types for QR, and destory releases nothing.
 */
public class HmsScanAnalyzer {

    private final HmsScanAnalyzerOptions options;

    public HmsScanAnalyzer(HmsScanAnalyzerOptions options) {
        this.options = options;
    }

    /** Only QR codes are read here. */
    public boolean isAvailable() {
        return (options.scanTypes & HmsScanBase.QRCODE_SCAN_TYPE) != 0;
    }

    public SparseArray<HmsScan> analyseFrame(MLFrame frame) {
        List<String> texts = BitmapQrDecoder.decodeAll(frame.readBitmap());
        SparseArray<HmsScan> scans = new SparseArray<>();
        for (int i = 0; i < texts.size(); i++) {
            scans.put(i, new HmsScan(texts.get(i)));
        }
        return scans;
    }

    public void destory() throws IOException {
    }
}
