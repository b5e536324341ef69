/*
 * Shows a web page in a WebView, with back, forward, reload and close buttons. The URL comes from
 * the "key_share_url" intent extra. A progress dialog is shown at creation and dismissed when a
 * page finishes loading. After every finished page the back and forward buttons are enabled only
 * if the WebView has history in that direction. A screen-off receiver is registered in onCreate
 * and unregistered in onDestroy. getHTMLContent separately fetches a URL into a string with a
 * blocking HTTP GET.
 */
package com.nornedex.pp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.nornedex.pp.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShreadActivity extends Activity implements View.OnClickListener{
	
	public  void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		Log.d(TAG, "onCreate const = " + createConst);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share);

		Intent intent = getIntent();
		// If the extra is missing, httpPath keeps its null default.
		if (intent != null) {
			String path = intent.getStringExtra("key_share_url");
			if (path != null)
			{
				httpPath = path;
			}
		}
		// The buttons and webView must be found before initWebView runs, because it loads the page
		// and its callbacks use these fields.
		backButton	 = (Button) findViewById(R.id.bank);
		forwardButton = (Button) findViewById(R.id.forward);
		reloadButton = (Button) findViewById(R.id.updata);
		closeButton = (Button) findViewById(R.id.close);

		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.shareweb);
		mDialog = new ProgressDialog(this);
		mDialog.setProgress(0);
		mDialog.setMessage("请稍候...");
		Window mwindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = mwindow.getAttributes();
		// Moves the dialog window 100 pixels down from its gravity position.
		lp.x = 0;
		lp.y = 100;
		mwindow.setAttributes(lp);
		mDialog.show();
		
		initWebView();
		// The receiver is kept in a field so onDestroy can unregister the same instance; its
		// onReceive does nothing.
		registerReceiver(screenOffReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) {


			}}, new IntentFilter("android.intent.action.SCREEN_OFF"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(screenOffReceiver);
	}
    private void initWebView()
    {
    	WebSettings setting = webView.getSettings();
		setting.setUseWideViewPort(true);
		setting.setJavaScriptEnabled(true);
		setting.setPluginsEnabled(true);
		setting.setAllowFileAccess(false);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			// Runs for every finished page, so the button states follow each navigation; only the
			// first finish has the dialog showing, since show is called only in onCreate.
			public void onPageFinished(WebView view, String url) {
				updateButtonState();
				mDialog.dismiss();
				super.onPageFinished(view, url);

			}

		});

		webView.canGoBack();
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Back closes the activity instead of going back in web history; both branches
				// return false, so the key event is not consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					finish();
					return false;
				} else
					return false;

			}
		});
		// Loaded only after both clients are set, so the first page's finish reaches
		// onPageFinished and dismisses the dialog.
		webView.loadUrl(httpPath);
    }
	@Override  
	   public void onConfigurationChanged(Configuration newConfig)  
	   {  
	       super.onConfigurationChanged(newConfig);  
	       int config = newConfig.orientation; 
	       // Each orientation is only logged; no layout or state changes here.
	       switch (config) {
		case  Configuration.ORIENTATION_LANDSCAPE:
		{
			Log.d(TAG, "ORIENTATION_LANDSCAPE");
			break;
		}
		case  Configuration.ORIENTATION_PORTRAIT:
		{
			Log.d(TAG, "ORIENTATION_PORTRAIT");
			break;
		}case  Configuration.ORIENTATION_SQUARE:
		{
			Log.d(TAG, "ORIENTATION_SQUARE");
			break;
		}
	       case  Configuration.ORIENTATION_UNDEFINED:
		{
			Log.d(TAG, "ORIENTATION_UNDEFINED");
			break;
		}
	       default:
			break;
		}
	       Log.d(TAG, "onConfigurationChanged");
	   }  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.bank:
			// Guarded by canGoBack and canGoForward, so at either end of the history the button
			// does nothing.
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.forward:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.updata:
			webView.reload();
			break;
		default:
			break;
		}
	}

	private void updateButtonState() {
		// invalidate after setEnabled requests a redraw so the enabled look updates at once.
		backButton.setEnabled(webView.canGoBack());
		forwardButton.setEnabled(webView.canGoForward());
		backButton.invalidate();
		forwardButton.invalidate();
	}

    private BroadcastReceiver screenOffReceiver;
    private String httpPath;
    private WebView webView;
    private ProgressDialog mDialog;
    private Button closeButton;
    private Button backButton;
    private Button  forwardButton;
    private Button  reloadButton;
    private final String  TAG  = "tag.example";
    
    private int  createConst = 0;
    /**
     * Reads the response body in 1024-byte chunks until read returns -1; for example, 2500 bytes
     * arrive as 1024, 1024 and 452. The text is decoded with the platform default charset. On any
     * exception s stays null, because it is set only after the whole body is read. The connection
     * manager is shut down on both paths.
     */
    String getHTMLContent(String url)  {
		
    	HttpClient httpClient	= new DefaultHttpClient();
        HttpGet request =	new HttpGet(url);
        String	s =	null;
    	try {
			HttpResponse  httpResponse  = httpClient.execute(request);
			HttpEntity  entity	=	httpResponse.getEntity();

			InputStream  ls = entity.getContent();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int b=0;
			byte[] array = new byte[1024];
			b = ls.read(array);

			while(b != -1){
				os.write(array,0,b);

				b = ls.read(array);

			}
			s = new String(os.toByteArray());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		httpClient.getConnectionManager().shutdown();
		 return  s;
    }
}
