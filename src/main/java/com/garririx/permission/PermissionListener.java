package com.garririx.permission;

public interface PermissionListener {
    void onNoPermissionNeeded();

    void onPermissionDeclined(String[] strArr);

    void onPermissionGranted(String[] strArr);

    void onPermissionNeedExplanation(String str);

    void onPermissionPreGranted(String str);

    void onPermissionReallyDeclined(String str);
}
