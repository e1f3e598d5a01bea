/*
 * Shows a web page listing the signed-in user's ads in a WebView, or a no-network panel when
 * NetWorkUtils reports no connection. checkNet decides which of the two is visible; it runs at
 * creation and again from the refresh button, so the page is rebuilt each time the user retries.
 * The back arrow steps back through the WebView history first and closes the screen only when
 * there is nothing to go back to.
 */
package com.mitaro.aidoor.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mitaro.aidoor.R;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.utils.NetWorkUtils;

import org.json.JSONObject;

public class AdActivity extends AppCompatActivity {

	private WebView webView;
	private RelativeLayout noNetLayout;
	/**加载网页进度条*/
	private ProgressBar progressBar;
	/**刷新按钮*/
	private Button refreshButton;
	/**返回按钮*/
	private ImageView returnButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);

		webView = (WebView)findViewById(R.id.webView);
		noNetLayout = (RelativeLayout)findViewById(R.id.nonet);
		refreshButton = (Button)findViewById(R.id.shuaxin);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkNet();
			}
		});

		returnButton = (ImageView)findViewById(R.id.returnbtn);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()) {
					webView.goBack();
				}else {
					finish();
				}
			}
		});

		checkNet();
	}

	public void checkNet() {
		int netOpt = NetWorkUtils.getAPNType(getBaseContext());
		// A network type of 0 is treated as no connection, so the page is hidden rather than
		// loaded.
		if(netOpt==0) {
			webView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
		}else {
			try {
				JSONObject users = MyApplication.users;
				// getString throws if users has no uid, and the empty catch below then leaves both
				// views as they were before this call.
				final String uid = users.getString("uid");

				webView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);

				webView.loadUrl("http://app.doorcloud.example/api/ad/myadlist.php?uid="+uid);
				webView.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setAppCacheEnabled(true);
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//缓存

				//使用localStorage则必须打开
				webView.getSettings().setDomStorageEnabled(true);
				progressBar = (ProgressBar) findViewById(R.id.progressBar1);
				progressBar.setVisibility(View.VISIBLE);
				// Handling every link inside the WebView keeps navigation in this screen, so the
				// back arrow's canGoBack and goBack path works; this client replaces the one set
				// just above.
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
												String description, String failingUrl) {
					}
				});
				webView.setWebChromeClient(new WebChromeClient (){
					@Override
					public void onProgressChanged(WebView view, int progress) {
						// At 100 the bar is hidden; it is made visible again only when checkNet
						// runs.
						if(progress==100){
							progressBar.setVisibility(View.GONE);//加载完网页进度条消失
						}else{
							progressBar.setProgress(progress);//开始加载网页时显示进度条
						}
						super.onProgressChanged(view, progress);
					}
				}); //设置WebChromeClient类
			}catch(Exception e){

			}
		}
	}

}
