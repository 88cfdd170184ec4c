package billing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import floatview.FloatViewManager;

import java.lang.ref.WeakReference;

/**
 * Shows the float view on the activity given to setContext while it is in front (when the plugin
 * supports it), takes it off when the activity leaves the front, and stops watching when it is
 * destroyed.
 */
public class ActivityWatcher implements Application.ActivityLifecycleCallbacks {

    private final XiaomiBillingClient client;
    private final WeakReference<Activity> watched;

    public ActivityWatcher(XiaomiBillingClient client, Activity activity) {
        this.client = client;
        this.watched = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != watched.get()) {
            return;
        }
        FloatViewManager.Holder.instance.attach(activity);
        if (!XiaomiBillingClient.isFloatViewUnsupported(client)) {
            FloatViewManager.Holder.instance.refresh();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == watched.get()) {
            FloatViewManager.Holder.instance.detach(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == watched.get()) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
