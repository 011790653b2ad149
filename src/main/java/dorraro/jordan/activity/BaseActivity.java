/*
 * Base activity shared by the app's screens. Subclasses call onCreate with a layout id, then add
 * fragments into the fragment_container view; each fragment is tagged by its class name, so
 * re-adding a class pops back to it instead of stacking a duplicate. It also wraps runtime
 * permission checks and requests by API level, and turns permission results into follow-up
 * actions. Broadcasts are routed through LocalBroadcastManager so they stay inside the process,
 * and a RealmHelper is created for subclasses.
 */
package dorraro.jordan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dorraro.jordan.JordanApp;
import dorraro.jordan.R;
import dorraro.jordan.fragment.BaseFragment;
import dorraro.jordan.helper.RealmHelper;
import dorraro.jordan.util.L;
import dorraro.jordan.util.PrefsDataStore;
import dorraro.jordan.util.Util;

public class BaseActivity extends AppCompatActivity {
    /**
     * Request code paired with the storage request; onRequestPermissionsResult matches on it.
     */
    public static int STORAGE_PERMISSION_CODE = 101;
    public static int NOTIFICATION_PERMISSION_CODE = 102;
    /**
     * Action of the local broadcast sent after a storage grant; receivers must filter on this
     * exact string.
     */
    public static String PERMISSION_UPDATE = "dorraro.jordan.PERMISSION_UPDATE ";
    private static final int REQUEST_READ_PHONE_STATE = 103;

    protected RealmHelper realmHelper;

    /**
     * Entry point for subclasses in place of the one-argument onCreate: the layout is set and
     * realmHelper is created before the platform onCreate runs.
     */
    public void onCreate(@Nullable Bundle savedInstanceState, int layoutRes) {
        setContentView(layoutRes);
        realmHelper = new RealmHelper();

        super.onCreate(savedInstanceState);

    }

    /**
     * These overloads default to fragment_container, with no home reset and no animation unless
     * given.
     */
    public void addFragment(BaseFragment fragment) {
        addFragment(R.id.fragment_container, fragment, false, false);
    }

    public void addFragment(BaseFragment fragment, boolean shouldAnimate) {
        addFragment(R.id.fragment_container, fragment, false, shouldAnimate);
    }

    public void addFragment(BaseFragment fragment, boolean isHome, boolean shouldAnimate) {
        addFragment(R.id.fragment_container, fragment, isHome, shouldAnimate);
    }

    /**
     * A fragment is identified by its class's simple name, so at most one instance per class is
     * added through here. If one with that tag exists, the back stack pops to its entry without
     * removing it, and the passed instance is discarded; for example, with entries A, B, C, adding
     * a new B leaves A, B. The isHome argument clears the whole stack first, and a new fragment
     * whose own isHome is true also clears it before being added and recorded.
     */
    public void addFragment(int containerId, BaseFragment fragment, boolean isHome, boolean shouldAnimate) {

        String tag = fragment.getClass().getSimpleName();

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (isHome) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (shouldAnimate) {
            // Enter, exit, pop-enter and pop-exit all fade.
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }

        if (fragmentManager.findFragmentByTag(tag) != null) {
            L.d("popping...");
            fragmentManager.popBackStack(tag, 0);
        } else {
            L.d("Adding...");
            if (fragmentManager.getBackStackEntryCount() > 0 && fragment.isHome()) {
                L.d("Home found : Clearing back stack");
                int firstId = getSupportFragmentManager().getBackStackEntryAt(0).getId();
                fragmentManager.popBackStack(firstId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            transaction.add(containerId, fragment, tag);
            transaction.addToBackStack(tag);
        }
        // The transaction is committed in both branches; in the pop branch it holds no operations.
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // With one entry left, popping would empty the container, so the activity closes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Lets subclasses that override onBackPressed reach the default behaviour, skipping the
     * single-entry rule above.
     */
    public void onSuperBackPressed() {
        super.onBackPressed();
    }

    public JordanApp getApp() {
        return (JordanApp) getApplication();
    }

    public void requestExternalStorage() {


        // Only API 23 to 29 ask for these; from API 30 nothing is requested. Both permissions are
        // asked for when either is missing, and the answer comes back with
        // STORAGE_PERMISSION_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
            }
        }

    }

    public boolean isStoragePermissionGranted() {
        // From API 29 this reports storage as granted without checking; below API 23 it was granted
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public void requestNotificationPermissions() {

        // POST_NOTIFICATIONS exists only from API 33, so older versions request nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_CODE);
            }
        }
    }

    public boolean isPhoneStatePermissionGranted() {
        // Below API 23 permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public void checkPhoneStatePermission() {

        int permissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);

        // If permission not granted : Show dialog for requesting
        if (permissionState != PackageManager.PERMISSION_GRANTED) {

            // When the user has already refused once, a dialog explains the need first; OK
            // requests the permission and Cancel dismisses without asking. Otherwise the request
            // goes straight out on API 23 and up.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("Permission Needed")
                        .setMessage("Jordan app requires to access phone state in order to detect your network type (WiFi, 4G, 5G, etc.) for providing you better services.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create();

                dialog.show();

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_READ_PHONE_STATE);
            }
        }

    }

    public boolean isNotificationPermissionGranted() {

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // N is API 24, so 24 and below report true without asking; from API 25 the system setting
        // decides.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {

            return notificationManager.areNotificationsEnabled();

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or a cancelled request is recorded in the preference store instead of being
        // broadcast.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // Only the first result is checked, which here belongs to WRITE_EXTERNAL_STORAGE.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // We can now safely use the API we requested access to
                Intent intent = new Intent(PERMISSION_UPDATE);

                for (String p : permissions) {
                    intent.putExtra("granted", p);
                }
                // This goes through the overridden sendBroadcast, so it reaches receivers
                // registered through registerBroadCastReceiver.
                sendBroadcast(intent);
            } else {
                // Permission was denied or request was cancelled
                PrefsDataStore.getInstance(this).setIsPermissionDenied();

            }
        } else if (requestCode == REQUEST_READ_PHONE_STATE) {
            // Whatever the phone state answer, the notification prompt follows when notifications
            // are off, so the two requests run one after the other.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!isNotificationPermissionGranted()) {
                    requestNotificationPermissions();
                }
            } else{
                if (!isNotificationPermissionGranted()) {
                    requestNotificationPermissions();
                }
            }
        }
    }

    public void showMessage(String msg) {
        // The snackbar is anchored to the fragment container, so the current layout must contain
        // that view.
        Util.showSnackbar(msg, findViewById(R.id.fragment_container));
    }

    @Override
    public void sendBroadcast(Intent intent) {
        // Every broadcast sent through this activity, PERMISSION_UPDATE included, stays in-process
        // and reaches only receivers registered with LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void registerBroadCastReceiver(BroadcastReceiver broadCastReceiver, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, intentFilter);
    }

    public RealmHelper getRealmHelper() {
        // Null until onCreate with a layout has run.
        return realmHelper;
    }
}
