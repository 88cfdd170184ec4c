package floatview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/** The store's float view: a small round mark over the content of the activity in front. */
public final class FloatViewManager {

    public static final class Holder {
        public static final FloatViewManager instance = new FloatViewManager();
    }

    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private View floatView;

    private FloatViewManager() {
    }

    /** The activity now in front; the view goes on it at the next refresh. */
    public void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** Takes the view off when that activity leaves the front. */
    public void detach(Activity activity) {
        if (activityRef.get() == activity) {
            removeView();
            activityRef.clear();
        }
    }

    /** Puts the view (again) on top of the attached activity's content. */
    public void refresh() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        removeView();
        int size = Math.round(48 * activity.getResources().getDisplayMetrics().density);
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(Color.argb(160, 255, 103, 0));
        floatView = new View(activity);
        floatView.setBackground(mark);
        activity.addContentView(floatView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
    }

    private void removeView() {
        if (floatView != null && floatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }
}
