/*
 * Stand-in for Google Play services' vision Barcode (the served AAR needs the Play services app):
 * the text of one code.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int QR_CODE = 256;

    public final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
