/*
 * Receives results sent through a ResultReceiver and passes each one to a callback set after
 * construction. Results that arrive while no callback is set are dropped.
 */
package pl.quarara.ibsflutterbiometricauth.async;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

@TargetApi(3)
public class CryptoResultReceiver extends ResultReceiver {

	private ResultCallback callback;

	public interface ResultCallback {
		void onResult(int resultCode, Bundle resultData);
	}

	/**
	 * The handler sets the thread on which onReceiveResult runs.
	 */
	public CryptoResultReceiver(Handler handler) {
		super(handler);
	}

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (callback != null) {
			callback.onResult(resultCode, resultData);
		}
	}
}
