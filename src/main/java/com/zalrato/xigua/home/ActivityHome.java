/*
 * Runs a version check on launch and routes the user from its answer. onCreate calls update, which
 * sends the app's versionName to the checkNeedUpdate endpoint through a Volley string request, and
 * the response listener reads the JSON code. Code 0 leads, after one second, either to
 * ActivityWebViewHome with the stored uid, ukey and url, or to WXEntryActivity. Any other code
 * opens an update dialog whose buttons end the process. A failed request shows a toast and
 * finishes the activity.
 */
package com.zalrato.xigua.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.wellelor.wechatdemo.R;
import com.wellelor.wechatdemo.util.LogUtils;
import com.wellelor.wechatdemo.wxapi.WXEntryActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHome extends Activity {
	
	public String TAG = "ActivityHome";
	public String uid;
	public String ukey;
	public String url;
	private ImageView ivHome;
	public String urlString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		update();
	}
	 
	private void update(){
		if (getVersion() != null) {
			// The server comes from the system property "server", with a built-in default; for
			// versionName 1.2 the query ends in method=checkNeedUpdate&vnum=1.2.
			urlString = System.getProperty("server", "https://api.example") + "/common_interface/AppInterface.php?method=checkNeedUpdate&vnum="+getVersion();
		}
		// A new request queue is created on each call, and Volley delivers both listeners on the
		// main thread.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(urlString,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject dataJson;
				try {
					dataJson = new JSONObject(response);
					LogUtils.i("xxxxxxxxxxxxxxx11111111", dataJson.toString());
					if (dataJson!=null) {
						// url and desc come only with an update, so a code 0 answer may lack them.
						int code = dataJson.getInt("code");
						final String updateUrl = dataJson.optString("url");
						final String desc = dataJson.optString("desc");
						// code 0: no update needed, continue with stored login or WeChat login
						if (code == 0) {
							SharedPreferences sp = getApplicationContext().getSharedPreferences("info", MODE_PRIVATE);
							uid = sp.getString("uid", null);
							ukey = sp.getString("ukey", null);
							url = sp.getString("url", null);
							// All three stored values must be present; if any one is missing, the
							// user goes to WeChat login even when the others exist.
							if (uid != null && ukey != null && url != null) {
								// The one-second delay runs on the Timer's own thread, and finish
								// closes this screen so Back does not return to it.
								new Timer().schedule(new TimerTask() {
									public void run() {
								        Intent it = new Intent (getApplicationContext(), ActivityWebViewHome.class);
										Bundle bundle = new Bundle();
								        bundle.putString("uid", uid);
								        bundle.putString("ukey", ukey);
								        LogUtils.i("url2222222222222", url);
								        bundle.putString("url", url);
								        it.putExtras(bundle);
								        startActivity(it);
										finish();
									}
								}, 1000);
							}else{
								new Timer().schedule(new TimerTask() {
									public void run() {
								        Intent it = new Intent (getApplicationContext(), WXEntryActivity.class);
								        startActivity(it);
								        finish();
									}
								}, 1000);
							}
						}else {
							// Any code other than 0, negative ones included, reaches the dialog,
							// and a missing url or desc arrives as an empty string from optString.
							showNormalDialog(updateUrl, desc);
						}
					}else {
						Toast.makeText(getApplicationContext(), "\ufffd", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Unparseable text, or an answer without code, lands here; the error is only
					// printed, so the screen stays open with no navigation.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed check is logged and shown, and the screen closes.
				Log.i(TAG, error.getMessage(), error);
				Toast.makeText(getApplicationContext(), "检查更新失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		mQueue.add(stringRequest);
	}
	
	/**
	 * Returns the installed versionName, or null when the package lookup fails.
	 */
	public String getVersion() {
		String version = null;
		try
		{
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
			return version;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return version;
	}
	 /**
	  * Only logs each message's what value and changes no state.
	  */
	 private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e(TAG, "------------> msg.what = " + msg.what);
		};
	};
	/**
	 * Both buttons end the whole process with System.exit, so the app never continues past this
	 * dialog.
	 */
	private void showNormalDialog(final String url, String desc){
		final AlertDialog.Builder normalDialog =
			new AlertDialog.Builder(ActivityHome.this);
		normalDialog.setTitle("更新");
		normalDialog.setMessage(desc);
		normalDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download link opens in whatever app handles ACTION_VIEW for it, just before
				// the process exits.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        startActivity(i);
		        System.exit(0);
			}
		});
		normalDialog.setNegativeButton("关闭",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		// 显示
		normalDialog.show();
	}
}
