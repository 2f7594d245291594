/*
 * A Robolectric shadow for the platform JobScheduler implementation. Its enqueue builds and
 * creates the JobIntentService named by the job's component, then posts an onHandleWork call with
 * the work item's intent to the main looper. The work therefore runs on the main thread at the
 * next idle, and each enqueue gets a new service instance.
 */
package host;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;

/**
 * The host's JobScheduler: Robolectric's only records enqueued work, so this one runs it as Android
 * would, handing each work item's intent to a new instance of the JobIntentService.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class HostJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        try {
            // The named class must be on the class path and extend JobIntentService; otherwise
            // asSubclass throws a ClassCastException, which the catch below does not handle.
            Class<? extends JobIntentService> serviceClass =
                    Class.forName(job.getService().getClassName()).asSubclass(JobIntentService.class);
            JobIntentService service = Robolectric.buildService(serviceClass).create().get();
            // onHandleWork is looked up on JobIntentService and opened reflectively; invoking it
            // dispatches to the subclass's override.
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    onHandleWork.invoke(service, work.getIntent());
                } catch (ReflectiveOperationException e) {
                    // An exception thrown inside onHandleWork arrives wrapped and is rethrown on
                    // the main looper, so it surfaces from the host's idle call.
                    throw new IllegalStateException(e);
                }
            });
            // Always reports success; the job and the work item are not passed on to the parent
            // shadow.
            return JobScheduler.RESULT_SUCCESS;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
