/*
 * Requests Android runtime permissions for one activity and reports every outcome to that same
 * activity as a PermissionListener. request finds the names not yet granted and reports the
 * granted ones at once. It then either asks the activity for a rationale or calls
 * requestPermissions. The activity must pass the platform's result to
 * handleRequestPermissionsResult, and may pass a later activity result to handleActivityResult.
 * The names still awaited are kept in pending between these calls, and cancelRequest drops them.
 */
package com.garririx.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the activity's permissions and tells the activity, its PermissionListener, how it went.
 */
public class PermissionHelper {

	/**
	 * Shared by both requestPermissions calls and both handlers, which ignore any other request
	 * code.
	 */
	static final int REQUEST_CODE = 1001;
	private static PermissionHelper instance;
	final Activity activity;
	final PermissionListener listener;
	String[] pending;
	
	private PermissionHelper(Activity instance) {
		activity = instance;
		// The activity must implement PermissionListener, or this cast throws ClassCastException.
		listener = (PermissionListener) instance;
	}
	
	public static PermissionHelper getInstance(Activity activity) {
		// A request from a different activity replaces the cached helper, so pending from one
		// activity does not carry over to the next.
		if (instance == null || instance.activity != activity) {
			instance = new PermissionHelper(activity);
		}
		return instance;
	}
	
	public void request(Object permission) {
		// Accepts a single String or a String[]; any other type throws ClassCastException.
		String[] names = permission instanceof String ? new String[]{(String) permission} : (String[]) permission;
		// Below API 23 there is no runtime permission request, so the listener hears
		// onNoPermissionNeeded, as it does for an empty array.
		if (Build.VERSION.SDK_INT < 23 || names.length == 0) {
			listener.onNoPermissionNeeded();
			return;
		}
		String[] declined = declinedPermissions(activity, names);
		for (String name : names) {
			if (!contains(declined, name)) {
				listener.onPermissionPreGranted(name);
			}
		}
		if (declined.length == 0) {
			return;
		}
		pending = declined;
		for (String name : declined) {
			// Only the first name that needs a rationale is reported, and requestPermissions is
			// not called here; the request goes on only if requestAfterExplanation is called.
			if (activity.shouldShowRequestPermissionRationale(name)) {
				listener.onPermissionNeedExplanation(name);
				return;
			}
		}
		activity.requestPermissions(declined, REQUEST_CODE);
	}
	
	public void requestAfterExplanation(String permission) {
		pending = new String[]{permission};
		activity.requestPermissions(pending, REQUEST_CODE);
	}
	
	public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				continue;
			}
			// A denial with no rationale to show is reported as really declined, and the loop
			// stops there, so no other callback follows for this result.
			if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
				listener.onPermissionReallyDeclined(permissions[i]);
				return;
			}
			denied.add(permissions[i]);
		}
		if (denied.isEmpty()) {
			pending = null;
			listener.onPermissionGranted(permissions);
		} else {
			listener.onPermissionDeclined(denied.toArray(new String[0]));
		}
	}
	
	public void handleActivityResult(int requestCode) {
		// pending is reported as granted only when every pending name now checks as granted;
		// otherwise pending is kept for a later call.
		if (requestCode == REQUEST_CODE && pending != null && declinedPermissions(activity, pending).length == 0) {
			String[] granted = pending;
			pending = null;
			listener.onPermissionGranted(granted);
		}
	}
	
	public void cancelRequest() {
		pending = null;
	}
	
	public static String[] declinedPermissions(Context context, String[] permissions) {
		List<String> declined = new ArrayList<String>();
		for (String name : permissions) {
			if (context.checkCallingOrSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
				declined.add(name);
			}
		}
		return declined.toArray(new String[0]);
	}
	
	private static boolean contains(String[] names, String name) {
		for (String n : names) {
			if (n.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
