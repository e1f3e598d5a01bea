/*
 * Displays the page named by pageUrl in a WebView with the logged-in user's uid and roomno
 * appended as a query string, or a no-network panel when there is no connection. onCreate wires
 * the refresh button to checkNet and the back button to walk back through WebView history before
 * finishing, then calls checkNet once. Each checkNet call re-applies the settings and clients and
 * shows the progress bar, which the chrome client fills and hides at 100.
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

public class ShoppingActivity extends AppCompatActivity{
	
	private WebView webView;
	private ProgressBar pg1;
	private RelativeLayout nonetiv;
	private Button shuaxinbtn;
	private ImageView returnbtn;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping);
		
        webView = (WebView)findViewById(R.id.webView);
		
		nonetiv = (RelativeLayout)findViewById(R.id.nonet);
		shuaxinbtn = (Button)findViewById(R.id.shuaxin);
		shuaxinbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				checkNet();
			}
		});
		
		returnbtn = (ImageView)findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					finish();
				}
			}
		});
		
		checkNet();
	}
	
	/**
	 * Base address without a query string; checkNet appends the parameters, so a uid of 7 and
	 * roomno 101 load this address followed by ?uid=7&roomno=101. Being protected, a subclass can
	 * return another address.
	 */
	protected String pageUrl(){
		return "http://app.doorservice.example/api/shopping/myshop.php";
	}

	public void checkNet(){
		// A network type of 0 counts as offline and shows the panel instead of the WebView; if
		// reading uid or roomno throws, the catch skips loading and leaves the views unchanged.
		if(NetWorkUtils.getAPNType(this.getBaseContext()) ==0 ){
				//没网络时现实空页
				webView.setVisibility(View.GONE);
				nonetiv.setVisibility(View.VISIBLE);
		}else{
			try{
				String uid = MyApplication.users.getString("uid");
				String roomno = MyApplication.users.getString("roomno");
				
				webView.setVisibility(View.VISIBLE);
				nonetiv.setVisibility(View.GONE);
				
				webView.loadUrl(pageUrl()+"?uid="+uid+"&roomno="+roomno);
				webView.setWebViewClient(new WebViewClient() {
					   @Override
					   public boolean shouldOverrideUrlLoading(WebView view, String url) {
						   view.loadUrl(url);
						   return true;
					   }
				});
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setAppCacheEnabled(true);
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				webView.getSettings().setDomStorageEnabled(true);
				pg1 = (ProgressBar) findViewById(R.id.progressBar1);
        		pg1.setVisibility(View.VISIBLE);
				// This client replaces the one set just above; returning true after loading the
				// URL in the same view keeps followed links inside this WebView.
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
					   public void onReceivedError(WebView view, int errorCode, String description,
							   String failingUrl) {
					   }

				});
				webView.setWebChromeClient(new WebChromeClient() {    
		           @Override    
		           public void onProgressChanged(WebView view, int newProgress) {// 载入进度改变而触发   
		        	   // The bar hides at 100; a later checkNet call, such as a refresh tap, makes
		        	   // it visible again.
		        	   if (newProgress == 100) {
		        		   pg1.setVisibility(View.GONE);//加载完网页进度条消失  
		        	   }else{  
		                   pg1.setProgress(newProgress);//设置进度值    
		               }
		               super.onProgressChanged(view, newProgress);  
		           }    
		        });
				
			}catch(Exception e){
				
			}
		}
	}
	
}
