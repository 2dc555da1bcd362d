// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, not served here): only the
// members the app calls. request asks the system for the permissions and answers at once with
// whether they are all granted now; it does not wait for the user's answer.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

public class RxPermissions {
    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private Activity activity() {
        return activity != null ? activity : fragment.requireActivity();
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One answer per permission, at once: granted ones as granted; the others are requested from
     * the system and reported as denied with the rationale flag set (this stand-in cannot wait
     * for the user's answer, so it never reports "never ask again").
     */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.fromArray(permissions).map(permission -> {
            boolean granted = isGranted(permission);
            if (!granted) {
                ActivityCompat.requestPermissions(activity(), new String[] {permission}, 0);
            }
            return new Permission(permission, granted, !granted);
        });
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.fromCallable(() -> {
            boolean granted = true;
            for (String permission : permissions) {
                granted &= isGranted(permission);
            }
            if (!granted) {
                ActivityCompat.requestPermissions(activity(), permissions, 0);
            }
            return granted;
        });
    }
}
