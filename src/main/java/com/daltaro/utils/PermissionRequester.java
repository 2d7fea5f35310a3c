package com.daltaro.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.daltaro.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Used to set up permissions and then to register to whether or not a specific request has been granted
 */
public class PermissionRequester {

    /**
     * The permission set whose request code and names drive every request and result check made by
     * this instance.
     */
    private Permission permission;
    private PermissionCallback callback;

    /**
     * A Permission represents a set of permissions that should be accepted/denied all at once.
     */
    public static class Permission {

        /**
         * Each request code is distinct, so handlePermissionResult can reject results meant for
         * another Permission.
         */
        public static final Permission GALLERY = new Permission("gallery_permission",
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 9600);

        /**
         * Camera and audio are requested together; the result counts as granted only if both are
         * granted.
         */
        public static final Permission CAMERA = new Permission("camera_permission",
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 9601);

        public static final Permission CONTACTS = new Permission("contacts_permission",
                new String[]{Manifest.permission.READ_CONTACTS}, 9602);

        public static final Permission LOCATION = new Permission("location_permission",
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 9603);

        public static final Permission WRITE = new Permission("write_permission",
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9604);

        public final int requestCode;
        public final String name;
        public final String[] permissions;

        private Permission(final String name, final String[] permissions, int requestCode) {
            this.name = name;
            this.permissions = permissions;
            this.requestCode = requestCode;
        }
    }

    /**
     * Both arguments are checked eagerly, so a bad construction fails here rather than later
     * inside a permission result.
     */
    public PermissionRequester(Permission permission, PermissionCallback callback) {
        if (permission == null) throw new IllegalArgumentException("Permission may not be null");
        this.permission = permission;
        if (callback == null) throw new IllegalArgumentException("PermissionsResultsCallback may not be null");
        this.callback = callback;
    }

    /**
     *
     * @param fragment
     * @return Whether or not the provided fragment has the permissions that were being requested
     * already granted
     */
    public boolean requestPermissions(Fragment fragment) {
        // Only permissions not yet held are requested, so a partial grant re-prompts just for the
        // missing ones.
        final List<String> deniedPermissions = getDeniedPermissions(fragment.getActivity());
        if (AppUtils.isEmpty(deniedPermissions)) {
            return true;
        } else {
            // The grant arrives asynchronously through the fragment's onRequestPermissionsResult,
            // so false here means "pending", not "denied".
            fragment.requestPermissions(
                    deniedPermissions.toArray(new String[deniedPermissions.size()]),
                    permission.requestCode);
            return false;
        }
    }

    /**
     *
     * @param fragment
     * @return Whether or not the provided fragment has the permissions that were being requested
     * already granted
     */
    @Deprecated
    public boolean requestPermissions(android.app.Fragment fragment) {
        final List<String> deniedPermissions = getDeniedPermissions(fragment.getActivity());
        if (AppUtils.isEmpty(deniedPermissions)) {
            return true;
        } else {
            // Same flow as the support-fragment overload, through the platform Fragment's own
            // permission calls.
            fragment.requestPermissions(
                    deniedPermissions.toArray(new String[deniedPermissions.size()]),
                    permission.requestCode);
            return false;
        }
    }

    /**
     * Should be called from a fragment's onRequestPermissionsResult method in order to
     * trigger either the onDenied or onNeverAskAgain callback for this given PermissionRequester
     * @param fragment needed to check permission rationale
     * @param requestCode should be passed from onRequestPermissionsResult of the fragment
     * @param grantResults should be passed from onRequestPermissionsResult of the fragment
     * @return true if all permissions were granted
     */
    public boolean handlePermissionResult(Fragment fragment, int requestCode, int[] grantResults) {
        // Result is true only when every entry in grantResults is granted; any other outcome fires
        // exactly one callback.
        boolean granted = false;
        if (allGranted(requestCode, grantResults)) {
            granted = true;
        } else {
            // Only the permissions still not held decide between onDenied and onNeverAskAgain;
            // onDenied fires if any of them may still be asked for again.
            boolean showRationale = false;
            for (String denied : getDeniedPermissions(fragment.getActivity())) {
                showRationale |= fragment.shouldShowRequestPermissionRationale(denied);
            }
            if (showRationale) {
                callback.onDenied();
            } else {
                callback.onNeverAskAgain();
            }
        }
        return granted;
    }

    /**
     * Should be called from a fragment's onRequestPermissionsResult method in order to
     * trigger either the onDenied or onNeverAskAgain callback for this given PermissionRequester
     * @param fragment needed to check permission rationale
     * @param requestCode should be passed from onRequestPermissionsResult of the fragment
     * @param grantResults should be passed from onRequestPermissionsResult of the fragment
     * @return true if all permissions were granted
     */
    @Deprecated
    public boolean handlePermissionResult(android.app.Fragment fragment, int requestCode, int[] grantResults) {
        boolean granted = false;
        if (allGranted(requestCode, grantResults)) {
            granted = true;
        } else {
            // Same rationale check as the support overload, on the permissions still not held.
            boolean showRationale = false;
            for (String denied : getDeniedPermissions(fragment.getActivity())) {
                showRationale |= fragment.shouldShowRequestPermissionRationale(denied);
            }
            if (showRationale) {
                callback.onDenied();
            } else {
                callback.onNeverAskAgain();
            }
        }
        return granted;
    }

    /**
     * Simple callback interface for a given permission's results.
     */
    public interface PermissionCallback {
        void onDenied();
        void onNeverAskAgain();
    }

    // region private methods

    private List<String> getDeniedPermissions(Context context) {
        final List<String> deniedList;
            // A null or empty permission list yields an empty denied list, so requestPermissions
            // reports true without prompting.
            if (permission.permissions != null && permission.permissions.length!= 0) {
            deniedList = new ArrayList<>(permission.permissions.length);
            for (int i = 0; i < permission.permissions.length; i++) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission.permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permission.permissions[i]);
                }
            }
        } else {
            // Immutable empty list; callers must not add to it.
            deniedList = Collections.emptyList();
        }
        return deniedList;
    }

    /**
     * An empty grantResults array (an interrupted request) counts as not granted.
     */
    private boolean allGranted(int requestCode, int[] grantResults) {
        boolean allGranted = grantResults.length > 0;
        if (requestCode == permission.requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        } else {
            // A foreign request code throws instead of returning false, so callers must filter by
            // requestCode before calling handlePermissionResult.
            throw new IllegalArgumentException("Request code mismatch - please ensure that you are passing the requestCode returned to you from onRequestPermissionsResult()");
        }
        return allGranted;
    }

    // endregion


}
