/*
 * Background job that runs a serializable task carried in the intent extras and returns its result
 * through a ResultReceiver. onHandleWork takes out the task, receiver and request id. If the
 * extras, task or receiver are missing, it logs and returns without replying. Otherwise it runs
 * the task with the application context and sends the result back tagged with the request id.
 */
package pl.quarara.ibsfluttersecurekeyshandler.async;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.task.ContextualTask;

import java.io.Serializable;

public class CryptoService extends JobIntentService {

	public static void start(Context context, Intent work) {
		enqueueWork(context, CryptoService.class, 84293729, work);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		final Bundle receivedBundle = intent.getExtras();
		if(receivedBundle == null) {
			Log.d("SERVICE", "bundle is null, cannot perform.");
			return;
		}

		// Whatever is stored under job must be a ContextualTask, or this cast throws
		// ClassCastException.
		final ContextualTask task = (ContextualTask) receivedBundle.getSerializable("job");
		final ResultReceiver callback = receivedBundle.getParcelable("crypto_task_service_callback");
		final long requestId = receivedBundle.getLong("request_id");

		if(task == null) {
			Log.d("SERVICE", "job is null, cannot perform.");
			return;
		}
		if(callback == null) {
			Log.d("SERVICE", "result receiver is null, no sense to perform task.");
			return;
		}

		// The task runs on the job's background thread, so it may block.
		final Serializable result = task.run(getApplicationContext());
		sendResult(requestId, result, callback);

	}

	// result code 1 when a result is present, -1 otherwise
	private void sendResult(long requestId, Serializable result, ResultReceiver callback) {
		// Echoing the request id lets the caller match each reply to its request.
		final Bundle resultBundle = new Bundle();
		resultBundle.putLong("request_id", requestId);
		resultBundle.putSerializable("result", result);
		// A task that returns null gives code -1 with a null result, the same reply as a task that
		// produced nothing.
		callback.send(result != null ? 1 : -1, resultBundle);
	}
}
