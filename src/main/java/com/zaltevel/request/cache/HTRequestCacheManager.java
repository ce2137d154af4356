/*
 * Keeps outgoing HTTP requests in a SQLite table and replays them one at a time until each
 * succeeds or runs out of retries. The queue mRequestCaches is rebuilt from the table by
 * refreshCache, leaving out ids already tried in this instance (mRequestedCaches). start retries
 * the head of that queue, and the request callback goes to doRequestFinish. doRequestFinish
 * deletes the row on success, or raises its retry count and appends to a daily error log on
 * failure, then calls start again. init must run first, because every database method goes through
 * isValidDataBase and returns false or null without it.
 */
package com.zaltevel.request.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.zaltevel.common.HTJSONHelper;
import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTUtils;
import com.zaltevel.listener.HTRequestListener;
import com.zaltevel.model.HTError;
import com.zaltevel.request.HTRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求缓存管理器
 *
 */
public class HTRequestCacheManager {

	/**
	 * Created on first use by getInstance.
	 */
	private static HTRequestCacheManager mInstance;
	/**
	 * Null until init runs; isValidDataBase checks it before every query.
	 */
	private SQLiteOpenHelper mSQLiteOpenHelper;
	private final String DB_NAME = "ht_game_proxy_request_cache.db";
	private final int DB_VERSION = 1;
	private final String TBL_HISTORY = "history";
	/**
	 * A failed row is deleted once its count goes above this. Counts start at 0, so the 11th
	 * failure takes it to 11 and removes the row.
	 */
	private final int MAX_RETRY_COUNT = 10;
	private final String mLogFilePath = Environment.getExternalStorageDirectory() + "/HTSpadeSDK/log/";
	/**
	 * Rows still to be tried by this instance, in table order; start always takes index 0.
	 */
	private List<HTRequestCache> mRequestCaches = new ArrayList<>();
	/**
	 * Ids already attempted since this instance was created. Entries are added but never cleared,
	 * so refreshCache skips each id for the rest of the instance's life, even if its row stays in
	 * the table.
	 */
	private List<HTRequestCache> mRequestedCaches = new ArrayList<>();
	/**
	 * Holds every failure logged by this instance. The whole buffer is rewritten to the current
	 * day's file on each failure.
	 */
	private String mLogContent;
	
	public HTRequestCacheManager() {
		//创建log文件夹
		File file = new File(mLogFilePath);
		if(!file.exists()){
			file.mkdirs();
		}
		
		mLogContent = "";
	}

	/**
	 * 判断初始化状态
	 * 
	 * @return
	 */
	private boolean isValidDataBase() {

		boolean ret = true;

		// getReadableDatabase opens or creates the database file, so the first call here also runs
		// onCreate.
		if (null == mSQLiteOpenHelper || null == mSQLiteOpenHelper.getReadableDatabase()) {

			HTLog.e("HTRequestCacheManager 未初始化");
			ret = false;
		}

		return ret;
	}

	/**
	 * 数据库中是否存在记录
	 * 
	 * @param reqId
	 * @return
	 */
	private boolean isExist(String reqId) {

		boolean ret = false;

		if (isValidDataBase()) {

			SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();

			// Only the presence of a matching row matters; the first moveToNext tells whether one
			// exists.
			Cursor cursor = db.query(TBL_HISTORY, new String[] { "req_id" }, "req_id = ?", new String[] { reqId }, null, null,
					null);

			if (cursor.moveToNext()) {
				ret = true;
			}
			cursor.close();
		}

		return ret;
	}

	/**
	 * 更新重试次数
	 * 
	 * @param requestCache
	 */
	private boolean updateRetryCount(HTRequestCache requestCache) {

		boolean ret = true;

		if (isValidDataBase()) {

			SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();

			ContentValues values = new ContentValues();
			// Only the retry_count column of the rows matching req_id is written.
			values.put("retry_count", requestCache.getRetryCount());

			if (-1 == db.update(TBL_HISTORY, values, "req_id = ?", new String[] { requestCache.getReqId() })) {
				ret = false;
			}

		} else {
			ret = false;
		}

		return ret;
	}
	
	//从请求缓存列表中移除缓存数据
	private void removeFromRequestCaches(HTRequestCache requestCache) {
		
		if(!mRequestCaches.isEmpty()) {
			// Moves the matching entry to the attempted list. The break right after remove stops
			// the for-each from continuing over a changed list, which would throw
			// ConcurrentModificationException.
			for(HTRequestCache cache : mRequestCaches) {
				if(requestCache.getReqId().equals(cache.getReqId())) {
					mRequestedCaches.add(cache);
					mRequestCaches.remove(cache);
					break;
				}
			}
		}
	}
	
    //重置本地缓存数据
	private void refreshCache() {
		
        mRequestCaches.clear();
        
        List<HTRequestCache> caches = getRequestCaches();
        if(null != caches && 0 < caches.size()) {
    		// With nothing attempted yet, the freshly read list becomes the queue as is.
    		if(mRequestedCaches.isEmpty()) {
    			mRequestCaches = caches;
    		}else {
    			// Otherwise only unattempted ids are queued. For example, table A, B, C with A
    			// already tried gives queue B, C.
    			for(HTRequestCache cache : caches) {
    				boolean requested = false;
    				for(HTRequestCache requestedCache : mRequestedCaches) {
    					if(cache.getReqId().equals(requestedCache.getReqId())) {
    						requested = true;
    						break;
    					}
    				}
    				if(!requested) {
    					mRequestCaches.add(cache);
    				}
    			}
    		}
    	}
	}
	
	//完成一次网络请求
	private void doRequestFinish(HTError error, HTRequestCache requestCache) {
		// Marks the entry as attempted first, so the refresh inside the start call at the end will
		// not pick it again in this instance.
		removeFromRequestCaches(requestCache);
		
		if(null == error) {
			remove(requestCache.getReqId());
		}else {
			// The new count is set on the in-memory object and then either persisted or the row is
			// dropped.
			requestCache.setRetryCount(requestCache.getRetryCount() + 1);
			
			//超过一定次数不再请求，并从本地缓存移除之
			if(MAX_RETRY_COUNT < requestCache.getRetryCount()) {
				remove(requestCache.getReqId());
			}else {
				updateRetryCount(requestCache);
			}
			
			HTLog.e("请求失败，error:" + error.toString() + " requestCache:" + requestCache.toString());
			writeToLog(error, requestCache);
		}
		
		//继续请求其它网络请求
		start();
	}

	//记录失败日志
	private void writeToLog(HTError error, HTRequestCache requestCache) {
		
		String log = "requestCache:" + requestCache.toString() + "\n";
		log += "error:" + error.toString() + "\n";
		log += "date:" + System.currentTimeMillis();
		
		if(mLogContent.length() > 0) {
			mLogContent += "\n\n";
			mLogContent += log;
		}else {
			mLogContent = log;
		}
		
		// The yyyy-MM-dd pattern gives one log file name per calendar day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		String date = sdf.format(new Date());
		
		String filePath = mLogFilePath + date + "_network_error.txt";
		
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}

			// The stream opens without append, so the file is replaced with the full buffer each
			// time.
			try (FileOutputStream fos = new FileOutputStream(filePath)) {
				fos.write(mLogContent.getBytes());
				fos.flush();
			}

			HTLog.i("写入网络错误日志成功");

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			HTLog.e("写入网络错误日志异常(FileNotFoundException)，" + ex);
		} catch (IOException e) {
			e.printStackTrace();
			HTLog.e("写入网络错误日志异常(IOException)，" + e);
		}
	}
	
	// ==================================== public method ========================================

	public static HTRequestCacheManager getInstance() {

		if (null == mInstance) {
			mInstance = new HTRequestCacheManager();
		}

		return mInstance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {

		// Does not open the database. The table is made lazily by onCreate on the first
		// getReadableDatabase call.
		mSQLiteOpenHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}

			@Override
			public void onCreate(SQLiteDatabase db) {

				// The column order matters because getRequestCaches reads by index 0 to 4. There
				// is no key on req_id; add keeps ids unique by deleting first.
				String sql = "CREATE TABLE IF NOT EXISTS " + TBL_HISTORY + " (req_id CHAR(30), http_mode INTEGER, url TEXT, params TEXT, retry_count INTEGER)";
				db.execSQL(sql);
			}
		};
	}

	/**
	 * 添加一条数据
	 * 
	 * @param reqId
	 * @param httpMode
	 * @param url
	 * @param params
	 */
	public boolean add(String reqId, HTRequestCache.HttpMode httpMode, String url, Map<String, String> params) {

		boolean ret = false;

		if (isValidDataBase()) {
			//保存新的请求时，同样请求对应的本地请求缓存会移除
			remove(reqId);
			
			// The earlier remove(reqId) means a new request replaces any stored row with the same
			// id.
			SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();

			ContentValues values = new ContentValues();
			values.put("req_id", reqId);
			values.put("http_mode", HTRequestCache.httpModeToInt(httpMode));
			values.put("url", url);
			values.put("params", null != params ? HTUtils.mapToParsString(params, false) : "");
			// Every new row starts with zero retries.
			values.put("retry_count", 0);

			if (-1 != db.insert(TBL_HISTORY, null, values)) {
				ret = true;
			}
			
			if(ret) {
				// The new row joins the queue unless its id was already attempted by this
				// instance; add does not start sending.
				refreshCache();
			}
		}

		return ret;
	}

	/**
	 * 删除一条数据
	 * 
	 * @param reqId
	 * @return
	 */
	public boolean remove(String reqId) {

		// Returns true only when a matching row existed and delete did not return -1. A missing
		// row or an uninitialised database gives false.
		if (isValidDataBase()) {

			SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();

			if (isExist(reqId)) {

				if (-1 != db.delete(TBL_HISTORY, "req_id = ?", new String[] { reqId })) {
					return true;
				} else {
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * 获取所有请求缓存
	 * 
	 */
	public List<HTRequestCache> getRequestCaches() {

		// Stays null when the database is not ready; an empty table gives an empty list.
		List<HTRequestCache> requestCaches = null;

		if (isValidDataBase()) {

			requestCaches = new ArrayList<HTRequestCache>();
			SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
			Cursor cursor = db.query(TBL_HISTORY, null, null, null, null, null, null);

			while (cursor.moveToNext()) {
				
				HTRequestCache requestCache = new HTRequestCache();
				// A null projection returns every column, so indexes follow the CREATE TABLE
				// order.
				requestCache.setReqId(cursor.getString(0).trim());
				requestCache.setHttpMode(HTRequestCache.intToHttpMode(cursor.getInt(1)));
				requestCache.setUrl(cursor.getString(2).trim());
				requestCache.setParams(HTUtils.parsStringToMap(cursor.getString(3).trim(), false));
				requestCache.setRetryCount(cursor.getInt(4));
				requestCaches.add(requestCache);
			}
			cursor.close();
		}
		
		return requestCaches;
    }

	/**
	 * 重新请求网络数据
	 * 
	 */
	public void retry(final HTRequestCache requestCache) {

		HTRequest request = new HTRequest();
		request.setAddPubPars(false); // 不重复添加公共参数
		request.setShowProgressDialog(false); // 不需要显示进度框

		HTRequestListener listener = new HTRequestListener() {

			@Override
			public void onSuccess(String response) {

				try {

					JSONObject json = new JSONObject(response);

					int errCode = HTJSONHelper.getInt(json, "errno");
					String errStr = HTJSONHelper.getString(json, "errmsg");

					// Success needs errno present and equal to 0. {"errno":3,"errmsg":"x"} becomes
					// error "3" with message "x", and a missing errno counts as failure.
					if (0 != errCode || json.isNull("errno")) {
						
						doRequestFinish(new HTError("" + errCode, errStr), requestCache);

					} else {
						doRequestFinish(null, requestCache);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A response that is not JSON counts as a failed attempt.
					doRequestFinish(HTError.getCustomError(e.getMessage()), requestCache);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				doRequestFinish(HTError.getCustomError(error.getMessage()), requestCache);
			}
		};

		switch (requestCache.getHttpMode()) {

		// GET sends the stored URL without the saved params. Any mode besides Get and Post sends
		// nothing, so doRequestFinish is never reached for that entry.
		case Get:
			request.getWithURL(requestCache.getUrl(), null, listener);
			break;

		case Post:
			request.postWithURL(requestCache.getUrl(), requestCache.getParams(), listener);
			break;

		default:
			break;
		}

		HTLog.d("retry:" + requestCache.toString());
	}

	/**
	 * 开始重试缓存里的网络请求
	 * 
	 */
	public void start() {

		//刷新缓存
		refreshCache();
		
		// Only one request is in flight at a time; the next comes from the start call at the end
		// of doRequestFinish.
		if (!mRequestCaches.isEmpty()) {
			HTRequestCache cache = mRequestCaches.get(0);
			retry(cache);
		}

		HTLog.i("request cache count:" + mRequestCaches.size());
	}
}
