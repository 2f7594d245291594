/*
 * Decodes QR codes from an image file with the ZXing library alone. readCodes loads the bitmap and
 * copies its ARGB pixels into a luminance source, which is then binarized. A multiple-barcode
 * reader runs over it with hints limiting it to QR, UTF-8 text and a slower, more thorough search.
 * An image with no code returns an empty list instead of an error.
 */
package app.plugin.image;

import android.app.Activity;
import android.graphics.Bitmap;

import app.exception.ReaderException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZxingImageProcessor extends ImageProcessor {
    public ZxingImageProcessor(Activity activity, String filePath) {
        super(activity, filePath);
    }

    @Override
    public List<String> readCodes() throws ReaderException {
        Bitmap bitmap = loadBitmap();
        // One int per pixel, read row by row with a stride equal to the width; a 640x480 image
        // fills 307200 entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
          // HybridBinarizer picks the black/white threshold per local block, which copes with
          // uneven lighting across the photo.
          BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                  new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));


        List<BarcodeFormat> formatList = new ArrayList<>();
        formatList.add(BarcodeFormat.QR_CODE);
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formatList);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, true);

        List<String> result = new ArrayList<>();
        try {
            // The generic multiple reader wraps the single-code reader and rescans sub-regions of
            // the image, so several QR codes in one picture are all returned.
            GenericMultipleBarcodeReader reader = new GenericMultipleBarcodeReader(new MultiFormatReader());
            // NotFoundException means no code was found; it is caught below so that case returns
            // the empty list.
            Result[] results = reader.decodeMultiple(binaryBitmap, hints);
            for (Result res : results) {
                result.add(res.getText());
            }
        } catch (NotFoundException ex) {

        }
        return result;
    }

    @Override
    protected String getErrorCode() {
        return "103";
    }
}
