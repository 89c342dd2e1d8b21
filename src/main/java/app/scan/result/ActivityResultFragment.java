/*
 * Headless fragment that routes activity results to listeners stored in pendingCallbacks under
 * their request code.
 */
package app.scan.result;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public final class ActivityResultFragment extends Fragment {

    public final SparseArray<ActivityResultListener> pendingCallbacks = new SparseArray<ActivityResultListener>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so registered listeners survive activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final ActivityResultListener listener = pendingCallbacks.get(requestCode);
        // Removing before the call makes each listener fire at most once; a result with no
        // registered listener is ignored.
        pendingCallbacks.remove(requestCode);

        if (listener != null) {
            listener.onActivityResult(resultCode, data);
        }


    }
}
