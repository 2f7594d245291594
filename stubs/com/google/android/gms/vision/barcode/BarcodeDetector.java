/*
 * Stand-in for Google Play services' vision BarcodeDetector (the served AAR needs the Play
 * services app): reads QR codes, handing the frame's bitmap on to ZXing.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.util.List;

import qrdecoding.BitmapQrDecoder;

/**
 * isOperational here only tests the formats for QR, so unset formats (0) give false, not Play
 * services' readiness; release does nothing.
 */
public class BarcodeDetector {

    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    /** Only QR codes are read here. */
    public boolean isOperational() {
        return (formats & Barcode.QR_CODE) != 0;
    }

    public SparseArray<Barcode> detect(Frame frame) {
        List<String> texts = BitmapQrDecoder.decodeAll(frame.getBitmap());
        SparseArray<Barcode> barcodes = new SparseArray<>();
        for (int i = 0; i < texts.size(); i++) {
            barcodes.put(i, new Barcode(texts.get(i)));
        }
        return barcodes;
    }

    public void release() {
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
