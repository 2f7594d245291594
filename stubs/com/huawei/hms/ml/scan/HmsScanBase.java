/*
 * Stand-in for Huawei's scan kit constants (not served).
 */
package com.huawei.hms.ml.scan;

public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
}
