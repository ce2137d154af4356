/*
 * Gathers device, memory, network and package facts for an Android game client and reads text and
 * JSON settings, preferring a file under the Cocos2d-x writable path over a bundled asset. It also
 * shows dialogs, toasts and a single progress dialog. Instance methods use the activity taken from
 * IBase in the constructor, while static helpers work from a Context or from IBase directly.
 * Static state (channel, debugEnabled and the MQHelper flags that getLibFile fills) is shared by
 * every caller. Crash data goes from crashMemoryInfo, which writes memory.dump, to getCrashMemory,
 * which reads it back into a map, and reports are built as JSON and sent through postData.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold the activity and package name for the instance helpers; static members need no
 * instance and never touch mActivity.
 */
public class MQUtils {
	public static final String TAG = "MQLib";

	/**
	 * Sent as "Channel" by postStepInfo; a null or empty value is sent as an empty string.
	 */
	public static String channel = "";

	// 登录后的平台ID (PartnerIDEx)
	public static String partnerId = "";

	// -------------------------
	public MQUtils() 
	{
		// IBase must already hold an activity, because the next line calls a method on it.
		mActivity = IBase.getInstance().getActivity();
		
		this.packageName = mActivity.getPackageName();		
		dumpI("mPackageName: " + this.packageName);
	}
	
	// 获取设备UUID
	public String getDeviceUUid()
	{
		// Tries three sources in turn and stops at the first non-empty one: the Wi-Fi MAC without
		// colons, the telephony device id, then MANUFACTURER-MODEL. For example, MAC
		// "AA:BB:CC:DD:EE:FF" gives "AABBCCDDEEFF".
		String deviceId = "";
		WifiManager wifi = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if(null != info) {
			String macAddress = info.getMacAddress();
			// Android 6 and later answer this placeholder for every device.
			if( null != macAddress && !"02:00:00:00:00:00".equals(macAddress) ) {
				deviceId = macAddress.replaceAll(":","");
				
			}
		}

		// Reached when there is no Wi-Fi info, the MAC is null or the MAC is the placeholder.
		if(deviceId.length() == 0) {
			TelephonyManager telephonyManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager != null)
			{
				try {
					deviceId = telephonyManager.getDeviceId();
				} catch (SecurityException e) {
					// Android 10 and later refuse it to apps: the model below is used.
					deviceId = null;
				}
				// A null id is turned into "" so that the length test below works.
				if(deviceId == null) {
					deviceId = "";
				}
			}
		}

		// The joined string always holds at least the "-", so the result is never empty.
		if(deviceId.length() == 0) {
			deviceId = Build.MANUFACTURER + "-" + Build.MODEL;
		}
		
		return deviceId;
	}
	
	public String getDeviceIMEI()
	{
		return TalkingDataGA.getDeviceId(mActivity);
	}
	
	/**
	 * Returns the telephony device id unless it has at most two distinct characters. In that case
	 * a UUID saved at uuidPath is reused, or a new random one is made and written there.
	 */
	public String getDeviceIMEIOrUUID() {
		TelephonyManager telephonyManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		
		// With an empty argument, getExtStorage adds no sub-folder and returns only the external
		// storage root.
		String uuidPath = getExtStorage("") + "/.gamesdk/uuid.txt";
		
		StringBuilder distinctChars = new StringBuilder();
		
		// Because the default and the asset name are both empty, a missing file gives "".
		String savedUuid = getStringFromFileEx(mActivity, uuidPath, "", "");
		
		String deviceId = "";
		if(telephonyManager != null) {
			deviceId = telephonyManager.getDeviceId();
			if(deviceId == null) {
				deviceId = "";
			}
		    if(!TextUtils.isEmpty(deviceId)){
		    	deviceId = deviceId.trim();
			}
		}
		
		// Collects each character once. "358240051111110" yields seven distinct characters and is
		// kept. "000000000000000" yields one and is replaced by a UUID.
		for (int i = 0; i < deviceId.length(); i++) {
			if(distinctChars.toString().indexOf(deviceId.charAt(i)) == -1) {
				distinctChars.append(deviceId.charAt(i));
			}
		}
		
		if(distinctChars.length() <= 2) {
			if(savedUuid.length() > 0) {
				deviceId = savedUuid;
			} else {
				deviceId = UUID.randomUUID().toString();
				saveTxtFile(uuidPath, deviceId);
			}
		} else {
			// When a real device id is used, the saved UUID file is removed, so a later fallback
			// creates a new UUID instead of reusing the old one.
			if(!TextUtils.isEmpty(savedUuid)) {
				File f = new File(uuidPath);
				if(f.exists()) {
					f.delete();
				}
			}
		}
		
		return deviceId;
	}
	
	/**
	 * Unlike getDeviceUUid, this keeps the colons and returns even the placeholder MAC as is. It
	 * returns "AABBCCDDEEFF" only when there is no Wi-Fi info or the MAC is null.
	 */
	public String getDeviceMAC() {
		WifiManager wifi = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if(null != info) {
			String macAddress = info.getMacAddress();
			if( null != macAddress ) {
				return macAddress;
			}
		}
		
		return "AABBCCDDEEFF";
	}

	/**
	 * Rewrites the image at path in place as a JPEG at quality 90, downsampled by the integer
	 * factor width/512. A 2048-wide image gives 4. A 1000-wide image gives 1, so it is not scaled.
	 * A width under 512 gives 0, which is raised to 1.
	 */
	public void handleScaling(String path) {
		Options opts = new Options();
		// In this first pass only outWidth and outHeight are filled; no pixels are returned.
		opts.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		// 缩放的比例
		opts.inSampleSize = opts.outWidth / 512;
		// 真正要压缩了
		if(opts.inSampleSize < 1)
		{
			opts.inSampleSize = 1;
		}
		opts.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(path, opts);
		if(bm == null)
		{
			// If decoding fails, the original file is left untouched.
			return;
		}
		
		// The old file is deleted only after the decoded bitmap is in memory.
		File file = new File(path);
		if(file.exists())
		{
			file.delete();
		}
		
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the manifest meta-data value as text. It returns null when the key is absent, when
	 * there is no meta-data, or when the package is not found.
	 */
	public String getManifestXmlMetaData(String name) {
		String result = null;
		try {
			ApplicationInfo appInfo = mActivity.getPackageManager()
					.getApplicationInfo(this.packageName, PackageManager.GET_META_DATA);
			if (appInfo.metaData != null && appInfo.metaData.containsKey(name)) {
				result = appInfo.metaData.get(name).toString();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getPackageName()
	{
		return this.packageName;
	}
	

	/**
	 * Scans getMQLogPath for files whose names end in "_" and strips that suffix by renaming.
	 * "123.cpp_" becomes "123.cpp" and sets CrashType "cpp" plus CrashDumpPath. Because of the
	 * rename, a marked file is reported only once. If several dumps match, the last one listed
	 * overwrites the earlier ones.
	 */
	public void getCrashInfo(Map m)
	{
		String crashpath = getMQLogPath();
		
		File f = new File(crashpath);
		
		if(f.exists())
		{
			for (File logFile : f.listFiles()) {
				String name = logFile.getName();

				if(logFile.isFile() && name.endsWith("_"))
				{
					String newname = name.substring(0, name.length() - 1);

					String newpath = crashpath + "/" + newname;

					logFile.renameTo(new File(newpath));
					
					// Files with other extensions are still renamed but are not recorded.
					if(newname.endsWith(".cpp"))
					{
						m.put("CrashType", "cpp");
						m.put("CrashDumpPath", newpath);
					}
					else if(newname.endsWith(".java"))
					{
						m.put("CrashType", "java");
						m.put("CrashDumpPath", newpath);
					}
					else if(newname.endsWith(".log"))
					{
						m.put("CrashLogPath", newpath);
					}
				}
			}
		}
	}
	
	/**
	 * Nothing is renamed here, so the same file is reported on every call for as long as it
	 * exists.
	 */
	public void getCrashInfo(Map m, String type, String name)
	{
		File f = new File(getWritablePath() + "/" + name);
		
		if(f.exists())
		{
			m.put("CrashType", type);
			m.put("CrashDumpPath", f.getPath());
		}
	}

	/**
	 * Copies the four keys that crashMemoryInfo wrote into the map as strings. If the file is
	 * absent the map is left alone. If a key is missing, getString throws after the earlier keys
	 * were put, so the map may be partly filled.
	 */
	public void getCrashMemory(Map m) {
		String crashpath = getWritablePath() + "/memory.dump";

		File f = new File(crashpath);
		
		if (f.exists() == false) {
			return;
		}
		
		try
		{
			FileInputStream fis = new FileInputStream(crashpath);
			
			// Reads the whole file in one call, sized by available().
			byte[] buf = new byte[fis.available()];
			fis.read(buf);
			fis.close();
			
			JSONObject json = new JSONObject(new String(buf, "UTF-8"));
			
			m.put("CrashTime", json.getString("CrashTime"));
			m.put("MemoryTotal", json.getString("MemoryTotal"));
			m.put("MemoryAvali", json.getString("MemoryAvali"));
			m.put("MemoryUsed", json.getString("MemoryUsed"));
			
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 保存内存信息等
	public void crashMemoryInfo()
	{
		try 
		{
			JSONObject json = new JSONObject();
			
			json.put("CrashTime", "0");
			json.put("MemoryTotal", getMemoryTotal());
			json.put("MemoryAvali", getMemoryAvail());
			json.put("MemoryUsed", getMemoryUsed());

			String crashpath = getWritablePath() + "/memory.dump";

			File f = new File(crashpath);
			
			if (f.exists() && f.isFile())
			{
				f.delete();
			}
			
			FileOutputStream fos = new FileOutputStream(f);

			fos.write(json.toString().getBytes("UTF-8"));

			fos.flush();
			fos.close();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch(IOException e) 
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	
	public PackageInfo getPackageInfo()
	{
		return getPackageInfoEx(mActivity, packageName);
	}

	/**
	 * On NameNotFoundException this returns an empty PackageInfo rather than null, so
	 * getAppVersionName gets a null versionName instead of throwing.
	 */
	public static PackageInfo getPackageInfoEx(Context context, String packageName)
	{
		PackageInfo pk = null;
		try {
			pk	= context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			pk = new PackageInfo();
		}
		return pk;
	}
	
	public static String getAppVersionName(Context context)
	{
		return getPackageInfoEx(context, context.getPackageName()).versionName;
	}

	/**
	 * Builds the dialog on the calling thread, unlike showMessage. The single button's listener
	 * does nothing; pressing it simply closes the dialog.
	 */
	public void showDialog(String title, String msg)
	{
		new AlertDialog.Builder(mActivity)
		.setTitle(title)
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("确定", new OnClickListener() 
		{
			
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		})
		.create().show();
	}
	
	// 显示提示信息
	public void showMessage(final String title)
	{
		// A null or empty title shows no toast.
		if(TextUtils.isEmpty(title))
		{
			return;
		}
		
		Activity currentActivity = IBase.getInstance().getActivity();
		// The toast is posted to the UI thread, so any thread may call this. The activity is
		// fetched again inside run.
		currentActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				Toast.makeText(IBase.getInstance().getActivity(), title, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * With refresh set to true, the game shuts down at once: IBase.onExit, then the native
	 * teardown, then finish. With false, a confirm dialog is shown whose positive button calls
	 * destroy(true). texts holds title|positive|negative, and the TW locale uses its own set.
	 */
	public void destroy(boolean refresh)
	{
		String country = Locale.getDefault().getCountry();
     	String texts = "要退出游戏？|休息一会|继续游戏";
		if(!TextUtils.isEmpty(country) && (country.compareTo("TW")) == 0) {
			texts = "要退出遊戲？|確定|取消";
		}

		
		if(refresh)
		{
			IBase.getInstance().onExit();
			
			// 添加销毁游戏内资源！
			MQHelper.NativeDestroy();
			
			IBase.getInstance().getActivity().finish();
		}
		else 
		{
			this.getMemoryAvail();
			// dialogBuilder stays non-null while the dialog is open, so repeated calls with false
			// do not stack a second dialog. Both buttons reset it to null.
			if(dialogBuilder == null)
			{
				dialogBuilder = new AlertDialog.Builder(mActivity);
				dialogBuilder.setTitle(texts.split("\\|")[0]);
				dialogBuilder.setCancelable(false);
				dialogBuilder.setPositiveButton(texts.split("\\|")[1], new OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialogBuilder = null;
						destroy(true);
					}
				});
				dialogBuilder.setNegativeButton(texts.split("\\|")[2], new OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialogBuilder = null;
					}
				});
				dialogBuilder.show();
			}
		}
	}

	/**
	 * Set once in the constructor and used by the instance methods for system services and
	 * dialogs.
	 */
	MQActivity mActivity = null;
	
	private String packageName = null;
	AlertDialog.Builder dialogBuilder = null;
	/**
	 * Guarded by the lock on this MQUtils; at most one progress dialog is kept here at a time.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Cancels any progress dialog that is showing and shows a new, non-cancelable one with msg.
	 * Does nothing when IBase has no activity.
	 */
	public void loadBegin(final String msg)
	{
		final Activity currentActivity = IBase.getInstance().getActivity();	
		if(currentActivity != null)
		{
			currentActivity.runOnUiThread(new Runnable() {
				
				public void run() 
				{
					// loadEnd may run on another thread: both take the lock on this MQUtils.
					synchronized (MQUtils.this) {
						if(progressDialog != null)
						{
							progressDialog.cancel();
							progressDialog = null;
						}
					
						// After the cancel above, this is always null, so every call creates a
						// fresh dialog.
						if(progressDialog == null)
						{
							progressDialog = new ProgressDialog(currentActivity);
							progressDialog.setTitle("");
							progressDialog.setMessage(msg);
							progressDialog.setCancelable(false);
							progressDialog.show();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Synchronized on this MQUtils, like the block in loadBegin. Does nothing when no dialog is
	 * held.
	 */
	public synchronized void loadEnd()
	{
		if(progressDialog != null)
		{
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	
	public void loadAuto(long autoTime)
	{
		loadAutoEx(autoTime, "初始化...");
	}
	
	/**
	 * Shows the progress dialog, then closes it from a background thread after autoTime
	 * milliseconds. loadAuto(3000) shows "初始化..." for about three seconds. An interrupted sleep
	 * still reaches loadEnd.
	 */
	public void loadAutoEx(final long autoTime, final String msg)
	{
		loadBegin(msg);
		new Thread(new Runnable() {
			
			public void run() 
			{
				try
				{
					Thread.sleep(autoTime);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				
				loadEnd();
			}
		}).start();
		
	}

	/**
	 * null gives null, and a Map is wrapped directly. Any other object turns each public field,
	 * including inherited ones from getFields, into a key with its value. A field that fails is
	 * skipped after printing a stack trace.
	 */
	public JSONObject classToJson(Object obj)
	{
		JSONObject result = null;
		if(obj == null)
		{
			result = null;
		}
		else if(Map.class.isAssignableFrom(obj.getClass()))
		{
			result = new JSONObject((Map)obj);
		}
		else
		{
			result = new JSONObject();
			
			Field[] fields = obj.getClass().getFields();
			
			for (Field fi : fields) 
			{
				try {
					result.put(fi.getName(), fi.get(obj));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}

	// 获取版本号
	public String getConfigVersion()
	{
		// Reads writable path + /Download/version.txt, then the asset version.txt, then falls back
		// to "0".
		return getStringFromFile(mActivity, "/Download/version.txt", "version.txt", "0");
	}
	
	// 获取版本号 svn: svn版本号
	public String getSVNVersion(){
		return getStringFromFile(mActivity, "/Download/svn.txt", "svn.txt", "");
	}

	// 获取资源组ID
	public static String getResourceID(Context context)
	{
		// No asset fallback. resourceID is read with getInt, so "resourceID": 12 gives "12". The
		// default is "0".
		return getStringFromJsonFile(context, "/UserData.txt", "", "resourceID");
	}
	
	// 获取配置文件中的值
	public static String getConfig(Context context, String key) {
		
		// A missing key gives "0"; postError and postStepInfo rely on this to detect an unset
		// StepGameID.
		return getStringFromJsonFile(context, "/Download/AConfig.json", "AConfig.json", key);
	}
	
	public static String getConfig(Context context, String key, String defaultstring) {
		
		return getStringFromJsonFileEx(context, getWritablePath() + "/Download/AConfig.json", "AConfig.json", key, defaultstring);
	}
	
	/**
	 * Adds the writable-path prefix; use the Ex variants for absolute paths.
	 */
	public static String getStringFromJsonFile(Context context, String filepath, String assetspath, String key) {
		return getStringFromJsonFileEx(context, getWritablePath() + filepath, assetspath, key);
	}

	public static String getStringFromJsonFileEx(Context context, String filepath, String assetspath, String key) {
		
		return getStringFromJsonFileEx(context, filepath, assetspath, key, "0");
	}

	// 获取配置数据
	// filepath 文件路径, 文件优先
	// assetspath assets文件夹中的文件
	// key json的key
	public static String getStringFromJsonFileEx(Context context, String filepath, String assetspath, String key, String defaultstring) {
		String jsonText = "{}";
		String result = defaultstring;
		
		jsonText = getStringFromFileEx(context, filepath, assetspath, jsonText);

		try 
		{
			JSONObject json = new JSONObject(jsonText);
			
			if(json.has(key)) {
				
				if (key.compareTo("resourceID") == 0) {
					result = String.valueOf(json.getInt(key));
				}
				else
				{
					result = json.getString(key);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result == null ? "" : result.trim();
	}
	
	/**
	 * Returns "" when the string is not a JSON object or lacks the key.
	 */
	public static String getStringFromJsonString(String string, String key) {
		String result = "";
		
		try {
			JSONObject json = new JSONObject(string);
			
			result = getStringFromJsonObj(json, key);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	
	public static String getStringFromJsonObj(JSONObject json, String key)
	{
		String result = "";
		
		try {
			result = json.getString(key);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Debug logging switches on the first time MQHelper.logInfo is "1". setDebugInfo(false) only
	 * holds while logInfo is not "1", because the next call here switches it back on.
	 */
	public static void dumpD(String msg) {
		if(MQUtils.debugEnabled == false && 0 == MQHelper.logInfo.compareTo("1")) {
			MQUtils.debugEnabled = true;
		}
		if(MQUtils.debugEnabled) {
			Log.d(TAG, msg);
		}
	}

	public static void dumpI(String msg) {
		if(MQUtils.debugEnabled == false && 0 == MQHelper.logInfo.compareTo("1")) {
			MQUtils.debugEnabled = true;
		}
		if(MQUtils.debugEnabled) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * Errors are always logged, whatever debugEnabled holds.
	 */
	public static void dumpE(String msg) {
		
		Log.e(TAG, msg);
	}

	/**
	 * Shared by dumpD and dumpI. It is set directly by setDebugInfo or switched on when logInfo is
	 * "1".
	 */
	private static boolean debugEnabled = false;
	
	/**
	 * Shows a wait dialog and asks SdkOrderRequester for an order. The inner callback is wrapped
	 * with this MQUtils in LoadEndCallbackWrapper. The server JSON is turned into
	 * "Code=<code>|OrderID=<value>", so {"Code":0,"OrderID":"A1"} becomes "Code=0|OrderID=A1".
	 */
	public void getSdkOrder(Context context, String productID, String price, Map m, final MQHttpCallback callback)
	{
		loadBegin("请稍后...");
		SdkOrderRequester.request(context, productID, price, m, new LoadEndCallbackWrapper(this, new MQHttpCallback() {
			
			@Override
			public void onCallBack(String url, int httpCode, byte[] data) {
				if(httpCode == 200)
				{
					try {
						String jstr = new String(data, "ascii");
						
						JSONObject json = new JSONObject(jstr);

						// A non-zero Code shows a toast but is still passed on to the callback.
						if(json.getInt("Code") != 0)
						{
							showMessage("模拟代码: " + json.getInt("Code"));
						}

						callbackEx(callback, url, httpCode, json.getString("OrderID"), json.getInt("Code"));
					} catch (NumberFormatException e) {
						// Code 100 is used for NumberFormatException. Any other failure, such as
						// bad JSON or a missing key, uses 101 and puts the exception message in
						// OrderID.
						e.printStackTrace();
						callbackEx(callback, url, httpCode, e.getMessage(), 100);
					} catch (Exception e) {
						e.printStackTrace();
						callbackEx(callback, url, httpCode, e.getMessage(), 101);
					}
				}
				else
				{
					// Any status other than 200 is reported as 404 with code 102, whatever the
					// real status was.
					callbackEx(callback, url, 404, "Request error!", 102);
				}
			}

			// Does nothing when callback is null. The text is encoded as ASCII, so non-ASCII
			// characters in an exception message become '?'.
			private void callbackEx(MQHttpCallback callback, String url, int httpCode, String ret, int code)
			{
				if(callback != null)
				{
					
					StringBuilder sb = new StringBuilder();
					
					sb.append("Code=");
					sb.append(code);
					
					sb.append("|OrderID=");
					sb.append(ret);
					
					try {
						callback.onCallBack(url, httpCode, sb.toString().getBytes("ascii"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}));
		
	}

	// 获取网络信息NetworkType NetworkStatus
	public String getNetWorkInfo() {
		// With no active network this default is returned. Mobile data that is up gives
		// "NetworkType=other|NetworkStatus=true".
		String result = "NetworkType=unkown|NetworkStatus=false";
		ConnectivityManager conMan = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = conMan.getActiveNetworkInfo();

		if(info != null)
		{
			if(info.getType() == ConnectivityManager.TYPE_WIFI)
			{
				result = "NetworkType=wifi";
			}
			else
			{
				result = "NetworkType=other";
			}
			
			if(info.isAvailable())
			{
				result += "|NetworkStatus=true";
			}
			else
			{
				result += "|NetworkStatus=false";
			}
		}
		
		return result;
	}
	
	/**
	 * Base for the relative paths in getStringFromFile, getConfig, the crash files and getLibFile.
	 */
	public static String getWritablePath()
	{
		return Cocos2dxHelper.getCocos2dxWritablePath();
	}

	/**
	 * Returns "1" when an asset named "debug" exists in the APK, otherwise "0"; the asset's
	 * content is never read.
	 */
	public String getConfigDebug()
	{
		String result = "0";
		
		try
		{
			InputStream is = mActivity.getAssets().open("debug");
			if(is != null)
			{
				result = "1";
				is.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Overwrites the whole file with the ASCII bytes of content, and non-ASCII characters become
	 * '?'. Parent folders are not created, so any failure is only printed.
	 */
	public static void saveTxtFile(String path, String content) {
		try {
			FileOutputStream f = new FileOutputStream(new File(path));

			if (f != null) {
				f.write(content.getBytes("ascii"));
				
				f.flush();

				f.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same asset check as getConfigDebug, but from a Context; getLibFile stores the result in
	 * MQHelper.debugModel.
	 */
	public static String getDebugModel(Context context)
	{
		String result = "0";
		
		try
		{
			InputStream is = context.getAssets().open("debug");
			if(is != null)
			{
				result = "1";
				is.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * An empty filepath gets no prefix, so only the asset or the default can supply the value.
	 */
	public static String getStringFromFile(Context context, String filepath, String assetspath, final String defaultstring) {
		
		String fullfilepath = "";
		if(!TextUtils.isEmpty(filepath))
		{
			fullfilepath = getWritablePath() + filepath;
		}
		return getStringFromFileEx(context, fullfilepath, assetspath, defaultstring);
	}

	// filepath   文件路径, 文件优先
	// assetspath   assets文件夹中的文件
	public static String getStringFromFileEx(Context context, String filepath, String assetspath, final String defaultstring) {
		
		String result = defaultstring;

		try
		{
			InputStream is = null;
			File f = new File(filepath);
			
			// 第一优先使用文件
			if(f.exists() == true)
			{
				is = new FileInputStream(f);
			}
			else if(TextUtils.isEmpty(assetspath) == false)
			{
				// 第二优先使用assets文件夹
				is = context.getAssets().open(assetspath);
			}

			// is stays null when the file is absent and no asset name was given, so the default is
			// kept.
			if(is != null)
			{
				try {
					byte[] buf = new byte[is.available()];
					
					is.read(buf);
					
					result = new String(buf, "ascii");
				} finally {
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result == null ? "" : result;
	}
	
	/**
	 * Returns true when the system flags low memory, or when available memory is below twice its
	 * low-memory threshold. With a 200 MB threshold and 350 MB available, 350 < 400 gives true.
	 * Any exception also gives true.
	 */
	public boolean isLowMemory() {
		ActivityManager.MemoryInfo info = null;
		try {
			getMemoryUsed();
			info = new ActivityManager.MemoryInfo();
			((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
			
			boolean result = info.lowMemory;
			
			if(result == false) {
				// 如果可用内存倒于2倍的低内存阀值
				double threshold = 2 * (getMemoryLowValueEx() / 1024);
				double avail = getMemoryAvailEx() / 1024;
				if(avail < threshold) {
					result = true;
				}
			}
			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	public String getMemoryLowValue() {
		String result = Formatter.formatFileSize(mActivity.getApplicationContext(), this.getMemoryLowValueEx());
		
		return result == null ? "" : result;
	}
	
	/**
	 * getMemoryInfo never returns null, so a failed lookup gives 0 here.
	 */
	public long getMemoryLowValueEx() {
		ActivityManager.MemoryInfo info =  getMemoryInfo();
		
		return info.threshold;
	}
	
	public String getMemoryAvail() {
		String result = "";
		try
		{
			result = Formatter.formatFileSize(mActivity.getApplicationContext(), getMemoryAvailEx());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return result == null ? "" : result;
	}
	
	public long getMemoryAvailEx() {
		ActivityManager.MemoryInfo info =  getMemoryInfo();
		
		return info.availMem;
	}

	/**
	 * On any exception this returns a new MemoryInfo with zero fields rather than null, so callers
	 * can read its fields directly.
	 */
	public ActivityManager.MemoryInfo getMemoryInfo() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		
		try {
			ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
			am.getMemoryInfo(info);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return info;
	}

	/**
	 * Returns the total PSS in KB of this process only, found by matching myPid. It returns 0 when
	 * the process is not in the list.
	 */
	public int getMemoryUsedEx() {
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		int memSize = 0;
		List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
		for (Iterator<ActivityManager.RunningAppProcessInfo> i = processList.iterator(); i.hasNext();) {
			ActivityManager.RunningAppProcessInfo runningAppProcessInfo = i.next();
			if(android.os.Process.myPid() == runningAppProcessInfo.pid) {
				memSize += am.getProcessMemoryInfo(new int[]{runningAppProcessInfo.pid})[0].getTotalPss();
				
				break;
			}
		}
		
		return memSize;
	}

	/**
	 * Adds up PSS in KB over every entry the running-process list returns.
	 */
	public long getMemoryUsedTotal() {
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		long memSize = 0;
		List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
		for (Iterator<ActivityManager.RunningAppProcessInfo> i = processList.iterator(); i.hasNext();) {
			ActivityManager.RunningAppProcessInfo runningAppProcessInfo = i.next();
			memSize +=  am.getProcessMemoryInfo(new int[]{runningAppProcessInfo.pid})[0].getTotalPss();
		}
		
		return memSize;
	}
	
	public String getMemoryUsed() {
		// PSS is in KB and formatFileSize takes bytes, hence the factor of 1024. 153600 KB becomes
		// 157286400 bytes, roughly "150 MB".
		String result = Formatter.formatFileSize(mActivity.getApplicationContext(), getMemoryUsedEx() * 1024);
		
		return result == null ? "" : result;
	}
	
	public String getMemoryTotal() {
		// getMemoryTotalEx is in KB as well, so it is scaled the same way.
		String result = Formatter.formatFileSize(mActivity.getApplicationContext(), getMemoryTotalEx() * 1024);
		
		return result;
	}
	
	// 读取 /proc/meminfo 首行的内存总量，单位KB
	public long getMemoryTotalEx() {
		String path = "/proc/meminfo";
		String firstLine = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path), 8);

			firstLine = reader.readLine();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Keeps the text between ':' and the first 'k'. "MemTotal:  3895140 kB" gives "3895140".
		// Text that fails to parse below gives 0.
		firstLine = firstLine.substring(firstLine.indexOf(':') + 1, firstLine.indexOf('k')).trim();
		
		long memoryTotal = 0;
		
		try {
			memoryTotal = Long.parseLong(firstLine);
		} catch (Exception e) {
			e.printStackTrace();
			memoryTotal = 0;
		}
		
		return memoryTotal;
	}

	// 复制单个文件
	public static void copyFile(String oldPath, String newPath) {
		try {
			{
				File fs = new File(oldPath);
					
				File fd = new File(newPath);
					if (fd.exists()) {
						fd.delete();
					}
		
				if (fs.exists()) {
					// try-with-resources closes both streams even when a read or write fails.
					try (InputStream inStream = new FileInputStream(oldPath);
							FileOutputStream fs2 = new FileOutputStream(newPath)) {
						byte[] buffer = new byte[1444];
						int byteread = 0;
						while ((byteread = inStream.read(buffer)) != -1) {
							fs2.write(buffer, 0, byteread);
						}
					}
				} else {
					dumpE("文件不存在: " + oldPath);
				}
			}
		} catch (Exception e) {
			dumpE("复制单个文件操作出错");
			e.printStackTrace();
		}

	}

	// 杀死所有非系统应用的后台进程
	public void killProcesses() {
		List<PackageInfo> packageInfos = mActivity.getPackageManager()
				.getInstalledPackages(0);

		for (PackageInfo pi : packageInfos) {
			int mask = ApplicationInfo.FLAG_SYSTEM; // 1

			// 跳过系统应用
			if ((pi.applicationInfo.flags & mask) != mask) {
				MQUtils.dumpD(pi.packageName);

				ActivityManager am = (ActivityManager) mActivity
						.getSystemService(Context.ACTIVITY_SERVICE);

				am.killBackgroundProcesses(pi.packageName);
			}
		}
	}
	
	// 删除文件夹下的所有文件, 包括文件夹
	public static void deleteFiles(String filepath)
	{
		File file = new File(filepath);
		
		deleteFilesEx(file);
	}
	
	/**
	 * Works depth-first, removing children before their folder, because File.delete fails on a
	 * non-empty folder. A path that is neither a file nor a folder is left alone.
	 */
	public static void deleteFilesEx(File file)
	{
		if(file.isFile())
		{
			file.delete();
		}
		else if(file.isDirectory())
		{
			File[] files = file.listFiles();
			
			// listFiles gives null for an unreadable folder; the folder itself is then deleted
			// directly.
			if(files == null || files.length == 0)
			{
				file.delete();
			}
			else
			{
				for (int i = 0; i < files.length; i++) {
					deleteFilesEx(files[i]);
				}
				
				file.delete();
			}
		}
	}

	
	// 存放log的路径
	public static String getMQLogPath() {
		// When storage is not mounted, getExtStorage returns "", so this becomes "/MQLog".
		String logpath = getExtStorage("") + "/MQLog";

		File f = new File(logpath);
		if (!f.exists()) {
			f.mkdirs();
		}

		return logpath;
	}
	
	/**
	 * Returns the external storage root, and for a non-empty path adds "/.gamesdkD/",
	 * "/.gamesdkT/" or "/.gamesdk/" plus the path. debugModel is checked before testServer. With
	 * path "logs", debugModel "0" and testServer "1" the result is "<root>/.gamesdkT/logs",
	 * created as a folder. Any state other than mounted gives "".
	 */
	public static String getExtStorage(String path) {
		
		String result = "";
		
		String status = Environment.getExternalStorageState();
		
		if (status.equals(Environment.MEDIA_REMOVED) || status.equals(Environment.MEDIA_SHARED)) {
			// 存储不可用
		} else if (status.equals(Environment.MEDIA_MOUNTED)) {
			
			File file = Environment.getExternalStorageDirectory();
			
			if(file != null)
			{
				result = file.getPath();

				if (!TextUtils.isEmpty(path)) {
					if(0 ==MQHelper.debugModel.compareTo("1")) {
						result += "/.gamesdkD/" + path;
					} else if(0 == MQHelper.testServer.compareTo("1")) {
						result += "/.gamesdkT/" + path;
					} else {
						result += "/.gamesdk/" + path;
					}
				}

				result = result.replace("////", "//");

				File f = new File(result);
				if (!f.exists()) {
					f.mkdirs();
				}
			}
		}
		
		return result;
	}
	
	// 隐藏导航条
	public static void hideSystemUI(Context context) {
		// context must be an Activity, since it is cast to one. Below API 19 nothing happens. The
		// sticky immersive flag lets the bars reappear briefly on a swipe.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if(context != null) {
				((Activity) context).getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
	}

	// 初始化调试信息等
	public static void setDebugInfo(boolean enabled) {
		MQUtils.debugEnabled = enabled;
	}
	
	/**
	 * Always writes msg to BuglyLog. A report is sent only when AConfig.json holds a StepGameID
	 * other than "0"; a missing key also reads as "0".
	 */
	public static void postError(Context context, String msg)
	{
		BuglyLog.w(MQUtils.TAG, msg);

		String stepGameID = getConfig(context, "StepGameID");
		if (0 == stepGameID.compareTo("0")) {
			return;
		}
    	
		try 
		{
			JSONObject json = new JSONObject();
			json.put("DeviceIDentifier", TalkingDataGA.getDeviceId(context));
			json.put("Version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			json.put("ExtInfo", msg);
			json.put("GameID", stepGameID);
			json.put("Manufacturer", Build.MANUFACTURER);
			json.put("Model", Build.MODEL);
			
			BuglyLog.i(MQUtils.TAG, json.toString());
			dumpD(json.toString());

			// 发送到服务的错误报告。
			String url = "http://crash-report.example/api/report.ashx";

			// postData drops the report silently when IBase has no activity.
			postData(url, json.toString());
		} 
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
    
	/**
	 * Moves to the UI thread and starts an asynchronous OkHttpUtils request carrying body with a
	 * JSON content type. The outcome is only logged, and nothing is returned to the caller.
	 */
	public static void postData(final String url, final String body)
	{
		final Activity activity = IBase.getInstance().getActivity();
		if(activity!=null)
		{
			activity.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					OkHttpUtils stepUtils = OkHttpUtils.getInstance();
					stepUtils.downloadAsyn(url,
							new OkHttpUtils.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									dumpE(url + ": onError ");
									BuglyLog.e(MQUtils.TAG, url + ": onError ");
								}

								@Override
								public void onResponse(String response) {
									BuglyLog.i(MQUtils.TAG, url + ": " + response);
									dumpD(url + ": " + response);
								}
							}, true, body, "application/json; charset=utf-8");
				}
			});
		}
	}
    
    // 统计上传
	public static void postStepInfo(int step, int subStep, String stepInfo) {
		// Uses the same StepGameID gate and fields as postError, plus Step, SubStep and Channel;
		// the step numbers are sent as strings.
		final Context context = IBase.getInstance().getActivity();
		
		String stepGameID = getConfig(context, "StepGameID");
		if (0 == stepGameID.compareTo("0")) {
			return;
		}

		try {
			JSONObject json = new JSONObject();
			json.put("DeviceIDentifier", TalkingDataGA.getDeviceId(context));
			json.put("Version",
					context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			json.put("Step", String.valueOf(step));
			json.put("SubStep", String.valueOf(subStep));
			json.put("ExtInfo", stepInfo);
			json.put("GameID", stepGameID);
			json.put("Manufacturer", Build.MANUFACTURER);
			json.put("Model", Build.MODEL);
			json.put("Channel", TextUtils.isEmpty(channel) ? "" : channel);
			
			BuglyLog.i(MQUtils.TAG, json.toString());
			dumpD(json.toString());

			String url = "http://crash-report.example/api/stepnew.ashx";

			postData(url, json.toString());
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Loads the MQHelper flags from the JSON file .mqcfg at the storage root, then picks the
	 * native library. A downloaded Download/game.so, copied into the app data folder, is loaded if
	 * present; otherwise the bundled cocos2dlua is loaded. A version change wipes both game.so
	 * copies.
	 */
	public static void getLibFile(Context context, String packageName) {
		// Each flag falls back to "0" when the file or key is missing, because the four-argument
		// getStringFromJsonFileEx defaults to "0".
		MQHelper.testServer = getStringFromJsonFileEx(context, getExtStorage("") + "/.mqcfg", "", "TestServer");
		MQHelper.statusInfo = getStringFromJsonFileEx(context, getExtStorage("") + "/.mqcfg", "", "StatusInfo");
		MQHelper.debugModel = getDebugModel(context);
		MQHelper.logInfo = getStringFromJsonFileEx(context, getExtStorage("") + "/.mqcfg", "", "LogInfo");
		String soPath1 = Cocos2dxHelper.getCocos2dxWritablePath()
				+ "/Download/game.so";
		String gameSoCopyFile = "";
		String gameSoUseFile = "";
		String resIdFile = "";
		// oldVersionCode starts at -1 so that a missing or unreadable VersionCode.txt counts as a
		// mismatch.
		int curVersionCode = 0, oldVersionCode = -1;
		String vcode = Cocos2dxHelper.getCocos2dxWritablePath()
				+ "/VersionCode.txt";

		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					0);

			resIdFile = appInfo.dataDir + "/resId.txt";
			gameSoCopyFile = appInfo.dataDir + "/game.so";
			// The copy target and the file loaded later are the same path inside the app data
			// folder.
			gameSoUseFile = appInfo.dataDir + "/game.so";
			
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_CONFIGURATIONS);

			curVersionCode = packageInfo.versionCode;

			File f = new File(vcode);
			if(f.exists())
			{
				FileInputStream fis = new FileInputStream(vcode);
				byte[] buf = new byte[fis.available()];
				fis.read(buf);
				fis.close();
				
				String temp = new String(buf, "ascii");
				oldVersionCode = Integer.valueOf(temp);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			oldVersionCode = -1;
		}

		dumpD("curCode=" + curVersionCode + " oldCode=" + oldVersionCode);

		// If VersionCode.txt holds "41" and the installed versionCode is 42, both game.so files
		// are deleted and "42" is saved. A library downloaded under the old version is therefore
		// never loaded.
		if (curVersionCode != oldVersionCode) {
			deleteFiles(soPath1);
			deleteFiles(gameSoUseFile);

			saveTxtFile(vcode, String.valueOf(curVersionCode));
		}

		File srcTemp = new File(soPath1);
		File destTemp = new File(resIdFile);

		if (srcTemp.exists() && srcTemp.isFile()) {

			String curResourceId = MQUtils.getResourceID(context);
			String oldResourceId = MQUtils.getStringFromFileEx(context, resIdFile, "", "-1");

			// The copy is skipped only when resId.txt exists and matches. resourceID 7 in
			// UserData.txt with "7" in resId.txt means no copy.
			if (destTemp.exists()
					&& curResourceId.compareTo(oldResourceId) == 0) {
				dumpD("not need copy");
			} else {
				copyFile(soPath1, gameSoCopyFile);

				saveTxtFile(resIdFile, curResourceId);

				dumpD("lib copy end: " + gameSoCopyFile);
			}
		}

		if (TextUtils.isEmpty(gameSoUseFile) == false
				&& new File(gameSoUseFile).exists()) {
			dumpD("load lib: " + gameSoUseFile);
			// System.load takes an absolute path, here the copy in the app data folder.
			System.load(gameSoUseFile);
		} else {
			// resId.txt is removed on fallback, so the next downloaded game.so is always copied.
			if (destTemp.exists()) {
				destTemp.delete();
			}
			dumpD("load lib: default");
			System.loadLibrary("cocos2dlua");
		}
	}
}
