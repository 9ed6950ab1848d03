/*
 * Runs the WeChat sign-in. The button sends an auth request through the WeChat SDK. WeChat's
 * answer arrives through handleIntent in onCreate or onNewIntent and reaches onResp. On success,
 * onResp sends the returned code to the server named by the "server" system property and stores
 * the uid, ukey and url from its JSON answer in the private "info" preferences. It then opens
 * ActivityHome and finishes. A failed answer or a failed request leaves the screen open.
 */
package com.wellelor.wechatdemo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wellelor.wechatdemo.R;
import com.wellelor.wechatdemo.weipay.Constants;
import com.zalrato.xigua.home.ActivityHome;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WeChat login: the server turns WeChat's code into the login that ActivityHome reads.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public String TAG = "WXEntryActivity";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
		api.registerApp(Constants.APP_ID);
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				api.sendReq(req);
			}
		});
		// Passes the intent that started this activity to the SDK, so an answer that launched it
		// still reaches onResp.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when this instance is reused, before the new answer is
		// handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// a cancelled or denied login leaves the screen as it is
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			return;
		}
		// Without the "server" property the fixed default host is used, and the tests point it at
		// their local stub. The cast assumes every answer here is a SendAuth.Resp.
		String urlString = System.getProperty("server", "https://api.example")
				+ "/common_interface/AppInterface.php?method=wxLogin&code=" + ((SendAuth.Resp) resp).code;
		RequestQueue mQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(urlString,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject dataJson = new JSONObject(response);
					// A missing key makes getString throw before commit, so nothing is stored and
					// the screen stays open. commit writes synchronously, so ActivityHome, started
					// next, reads the new values.
					getApplicationContext().getSharedPreferences("info", MODE_PRIVATE).edit()
							.putString("uid", dataJson.getString("uid"))
							.putString("ukey", dataJson.getString("ukey"))
							.putString("url", dataJson.getString("url"))
							.commit();
					startActivity(new Intent(getApplicationContext(), ActivityHome.class));
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged, and the login screen is left as it is.
				Log.i(TAG, error.getMessage(), error);
			}
		});
		mQueue.add(stringRequest);
	}
}
