package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Stand-in for RxPermissions: asks the system for the permissions not yet granted (through a
 * headless fragment) and emits whether all of them are granted.
 */
public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // An empty permission list also ends up here and emits true, whereas RxPermissions
            // rejects it with an IllegalArgumentException.
            if (missing.isEmpty()) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            Asker asker = new Asker();
            asker.permissions = permissions;
            asker.missing = missing.toArray(new String[0]);
            asker.emitter = emitter;
            activity.getSupportFragmentManager().beginTransaction().add(asker, "RxPermissions").commitNowAllowingStateLoss();
        });
    }

    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks once it is added and answers when the system's result arrives, then removes itself. */
    public static class Asker extends Fragment {
        String[] permissions;
        String[] missing;
        ObservableEmitter<Boolean> emitter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (emitter == null) {
                // Recreated by the system after the request that made it is gone.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(missing, 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            emitter.onNext(allGranted(requireContext(), permissions));
            emitter.onComplete();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
