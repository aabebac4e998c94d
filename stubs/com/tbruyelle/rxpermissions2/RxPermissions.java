/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves. It
 * hands on to the platform: ContextCompat.checkSelfPermission, and for what is not granted yet the
 * activity's permission request (Activity.requestPermissions, through its result registry).
 */
package com.tbruyelle.rxpermissions2;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class RxPermissions {
    private static final AtomicInteger requestCount = new AtomicInteger();
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public RxPermissions(Fragment fragment) {
        this(fragment.requireActivity());
    }

    /**
     * On subscribe, emits true once if every permission is granted, else asks the user for them
     * and emits whether all were granted by the answer.
     */
    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            // With no permissions this emits true, whereas RxPermissions rejects an empty request
            // with IllegalArgumentException.
            boolean granted = true;
            for (String permission : permissions) {
                granted &= ContextCompat.checkSelfPermission(activity, permission) == PERMISSION_GRANTED;
            }
            if (granted) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry().register(
                    "rxpermissions#" + requestCount.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        emitter.onNext(!result.isEmpty() && !result.containsValue(false));
                        emitter.onComplete();
                    });
            emitter.setCancellable(launcher::unregister);
            launcher.launch(permissions);
        });
    }
}
