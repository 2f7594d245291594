/*
 * Stand-in for Huawei's scan kit options (not served): the code types to look for.
 */
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    final int scanTypes;

    private HmsScanAnalyzerOptions(int scanTypes) {
        this.scanTypes = scanTypes;
    }

    public static class Creator {
        private int scanTypes;

        public Creator setHmsScanTypes(int type) {
            this.scanTypes = type;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes);
        }
    }
}
