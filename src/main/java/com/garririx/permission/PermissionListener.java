/*
 * Callbacks for the outcomes of a permission request: none needed, granted, pre-granted, declined,
 * needs explanation or declined for good.
 */
package com.garririx.permission;

public interface PermissionListener {
    void onNoPermissionNeeded();

    void onPermissionDeclined(String[] permissions);

    void onPermissionGranted(String[] permissions);

    void onPermissionNeedExplanation(String permission);

    void onPermissionPreGranted(String permission);

    void onPermissionReallyDeclined(String permission);
}
