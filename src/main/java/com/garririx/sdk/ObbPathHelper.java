package com.garririx.sdk;

import android.content.Context;

import java.io.File;

/**
 * Paths of the main and patch expansion files in the OBB folder; "" when a file is not there.
 */
class ObbPathHelper {

	final Context context;
	
	ObbPathHelper(Context instance) {
		context = instance;
	}
	
	static ObbPathHelper getInstance(Context context) {
		// A new helper on every call; nothing is cached.
		return new ObbPathHelper(context);
	}
	
	String getMainPath() {
		return getPath("main");
	}
	
	String getPatchPath() {
		return getPath("patch");
	}
	
	private String getPath(String kind) {
		String name = context.getPackageName();
		// For example "main.12.com.example.game.obb" in the OBB folder: kind, versionCode, then
		// package name.
		File f = new File(context.getObbDir() + "/" + kind + "." + MQUtils.getPackageInfoEx(context, name).versionCode + "." + name + ".obb");
		return f.exists() ? f.getPath() : "";
	}
}
