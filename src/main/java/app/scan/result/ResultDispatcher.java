/*
 * Returns the ActivityResultFragment attached under a fixed tag, creating and adding it on first
 * use so each activity has at most one.
 */
package app.scan.result;

import android.app.Activity;
import android.app.FragmentManager;

public final class ResultDispatcher {

    public static ActivityResultFragment getOrCreate(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        ActivityResultFragment callbackFragment =
                (ActivityResultFragment) fragmentManager.findFragmentByTag("ocr_on_act_result_event_dispatcher");
        if (callbackFragment == null) {
            callbackFragment = new ActivityResultFragment();
            fragmentManager.beginTransaction()
                    .add(callbackFragment, "ocr_on_act_result_event_dispatcher")
                    .commitAllowingStateLoss();
            // Runs the add at once, so a second call finds the fragment instead of adding a
            // duplicate.
            fragmentManager.executePendingTransactions();
        }
        return callbackFragment;
    }

}
