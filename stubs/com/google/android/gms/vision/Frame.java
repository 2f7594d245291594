/*
 * Stand-in for Google Play services' vision Frame: the served AAR only talks to the Play services
 * app, which these machines lack. A frame is the bitmap to read.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * Building without a bitmap throws in Play services, but not here.
 */
public class Frame {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
