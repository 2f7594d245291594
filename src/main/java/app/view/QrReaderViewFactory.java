package app.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * {@link QrReaderViewFactory} - creates a {@link QrReaderView}. On creation, this factory provides
 * the view with context, the messenger and an id for the view.
 */
public class QrReaderViewFactory extends PlatformViewFactory {

    /**
     * Every view this factory creates shares this messenger and opens its own channel on it.
     */
    BinaryMessenger messenger;

    public QrReaderViewFactory(@NonNull BinaryMessenger messenger) {
        // Creation args are decoded with the standard codec, but create does not use them. Only
        // viewId tells views apart.
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @NonNull
    @Override
    public PlatformView create(@NonNull Context context, int viewId, @Nullable Object args) {
        return new QrReaderView(context, messenger, viewId);
    }
}
