/*
 * Background job that creates a key from request extras and reports the outcome through a
 * ResultReceiver. onHandleWork reads the request into fields, seeds a result bundle with the
 * request id and calls KeyManager. It then sends back the returned string with code 1, or -1 when
 * generation threw or returned null. The fields hold per-job state, and each job overwrites them.
 */
package pl.quarara.ibsflutterbiometricauth.async;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.biometric.keys.KeyManager;

import java.io.Serializable;

public class CryptoService extends JobIntentService {

	private long requestId;
	private ResultReceiver callback;
	private Bundle resultBundle;
	private String keyName;
	private int keySize;

	public static void start(Context context, Intent intent) {
		// Every enqueue uses this fixed job id, as JobIntentService expects one id per service
		// class.
		enqueueWork(context, CryptoService.class, 37295762, intent);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		final Bundle bundle = intent.getExtras();
		if(bundle == null) {
			// Missing extras crash the job instead of producing a -1 reply, because without extras
			// there is no receiver to reply to.
			throw new NullPointerException("ReceivedBundle cannot be null");
		}

		// readRequest must run before createResultBundle, so requestId is set when it is copied
		// into the result.
		readRequest(bundle);
		createResultBundle();

		// An absent flag reads as false.
		final boolean authRequired = bundle.getBoolean("key_auth_required");
		final boolean invalidateWhenNewFingerEnrolled = bundle.getBoolean("key_invalidate_when_new_finger_enrolled");
		final String publicKey = generateKey(keyName, keySize, authRequired, invalidateWhenNewFingerEnrolled);
		sendResult(publicKey);
	}

	private void readRequest(Bundle bundle) {
		requestId = bundle.getLong("request_id");
		callback = bundle.getParcelable("crypto_task_service_callback");
		keyName = bundle.getString("key_name");
		keySize = bundle.getInt("key_size");
	}

	private void createResultBundle() {
		resultBundle = new Bundle();
		resultBundle.putLong("request_id", requestId);
	}

	// result code 1 when a result is present, -1 otherwise
	private void sendResult(Serializable result) {
		resultBundle.putSerializable("result", result);
		// The request must carry a receiver under crypto_task_service_callback; if it does not,
		// callback is null and this call throws.
		callback.send(result != null ? 1 : -1, resultBundle);
	}

	private String generateKey(String name, int size, boolean authRequired, boolean invalidate) {
		String key = null;
		// Any exception from key generation is caught, so key stays null and the caller gets code
		// -1 rather than a crashed job.
		try {
			key = KeyManager.generateKey(size, name, authRequired, invalidate);
		} catch (Exception ignored) {
		}
		return key;
	}

}
