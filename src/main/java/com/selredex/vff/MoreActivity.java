/*
 * Shows a fixed remote page in the WebView from activity_more. JavaScript is switched on before
 * the load, so page scripts run from the first request.
 */
package com.selredex.vff;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MoreActivity extends Activity {

        
        private WebView webView; 
        private WebSettings webSettings;
    

        public void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              setContentView(R.layout.activity_more);
              
              webView = (WebView) findViewById(R.id.more_apps);
              
              webSettings = webView.getSettings();
              webSettings.setJavaScriptEnabled(true);
              webView.loadUrl("http://moreapps.example/apps/");
  
        }
        
}
