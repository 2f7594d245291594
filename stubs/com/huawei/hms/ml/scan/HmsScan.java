/*
 * Stand-in for Huawei's scan kit result (not served): the text of one code.
 */
package com.huawei.hms.ml.scan;

public class HmsScan extends HmsScanBase {

    public final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }
}
