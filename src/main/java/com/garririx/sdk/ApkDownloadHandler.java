/*
 * Receives the downloaded package file from the async HTTP client and, on success, asks the system
 * to open it for installation through an ACTION_VIEW intent. On either outcome it ends the utils'
 * loading state and cancels the progress dialog it was given. A 404 status gets its own message;
 * any other failure gets a generic retry message.
 */
package com.garririx.sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

class ApkDownloadHandler extends FileAsyncHttpResponseHandler {

	final MQHandler handler;
	final MQUtils    utils;
	final ProgressDialog dialog;
	
	ApkDownloadHandler(MQHandler handler_, File destFile, MQUtils utils_, ProgressDialog dialog_) {
		super( destFile );
		handler = handler_;
		utils   = utils_;
		dialog  = dialog_;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, File response) {
		utils.loadEnd();
		MQUtils.dumpI( "下载完成" );
		Intent intent = new Intent( Intent.ACTION_VIEW );
		// A file URI together with the Android package MIME type is what routes the intent to the
		// system package installer.
		intent.setDataAndType( Uri.parse("file://" + response.getPath()), "application/vnd.android.package-archive" );
		handler.activity.startActivity( intent );
		dialog.cancel();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,	Throwable throwable, File errorResponse) {
		utils.loadEnd();
		dialog.cancel();
		throwable.printStackTrace();
	
		if (statusCode == 404) {
			utils.showMessage( "远程文件不存在" );
		}
		else {
			utils.showMessage( "下载失败，请重试" );
		}
	}
}
