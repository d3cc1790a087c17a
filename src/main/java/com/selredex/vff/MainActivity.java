/*
 * Runs a three-tab screen holding an embedded browser, a video list and a download list, switched
 * by refreshTabs posting to tabHandler. BrowserWebViewClient checks each loaded or tapped URL that
 * has a video-like extension on a worker thread by reading its Content-Type header. A video type
 * is stored in videoUrl and signalled to videoHandler, which opens showDownloadDialog on the main
 * thread. Confirming the dialog queues a DownloadItem, starts downloads and increments the
 * download_count preference. onCreate must call initViews before the help check and addBannerAd,
 * which use prefs and adsLayout.
 */
package com.selredex.vff;

import io.fabric.sdk.android.Fabric;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selredex.vff.download.DownloadItem;
import com.selredex.vff.download.DownloadManager;
import com.selredex.vff.ui.DownloadFragment;
import com.selredex.vff.ui.VideoListFragment;
import com.selredex.vff.util.MediaUtils;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

public class MainActivity extends FragmentActivity {
	
	public WebView webView;
	/**
	 * Static tab index (0 browser, 1 videos, 2 downloads) that tabHandler reads; the click
	 * handlers and selectVideoTab set it before calling refreshTabs.
	 */
	public static int currentTab = 0;
	public static TextView titleView;
	
	AudioManager audioManager;
	ProgressBar progressBar;
	
	/**
	 * Builds a standard banner using the ad unit from MediaUtils and appends it to adsLayout, so
	 * it must run after initViews has looked that layout up.
	 */
	private void addBannerAd() {
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(MediaUtils.adUnitId);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adsLayout.addView(adView);
	}
	
	/**
	 * Written by worker threads just before they send message 0 and read later by videoHandler on
	 * the main thread, so a second detection before that message is handled replaces the first
	 * URL.
	 */
	String videoUrl;
	/**
	 * Runs on the main thread. Worker threads set videoUrl first and then send 0 to open the save
	 * dialog. They send 1 to load MediaUtils.lastPageUrl in the WebView instead.
	 */
	final Handler videoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showDownloadDialog(true, videoUrl);
			} else webView.loadUrl(MediaUtils.lastPageUrl);
		}
	};
	
	Dialog exitDialog;
	String fileName;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * The proposed name is "FBV_" plus the current time in milliseconds plus the extension
	 * MediaUtils derives from url, so it reads like FBV_<millis><ext>. If building or showing the
	 * dialog throws, the catch block queues the download at once under that default name and skips
	 * the dialog.
	 */
	public void showDownloadDialog(boolean refresh, final String url) {
		fileName = "FBV_" + System.currentTimeMillis() + MediaUtils.getVideoExtension(url);
		try {
			final Dialog dialog;
			dialog = new Dialog(MainActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			RelativeLayout dialogLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.dialog_download, null);
			final EditText nameInput = (EditText)dialogLayout.findViewById(R.id.edt_save);
			nameInput.setHint(fileName);
			ImageView shareButton = (ImageView)dialogLayout.findViewById(R.id.iv_share);
			RelativeLayout cancelLayout = (RelativeLayout)dialogLayout.findViewById(R.id.layout_cancel);
			RelativeLayout downloadLayout = (RelativeLayout)dialogLayout.findViewById(R.id.layout_download);
			// Back and outside touches cannot close the dialog, so only the cancel or download
			// areas dismiss it.
			dialog.setCancelable(false);
			dialog.setContentView(dialogLayout);
			
			shareButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String text = getResources().getString(R.string.invite);
						Intent i = new Intent(android.content.Intent.ACTION_SEND);
						i.setType("text/*");
						i.putExtra(android.content.Intent.EXTRA_TEXT, text);
						startActivity(i);
					} catch (Exception e) {}
				}
			});
			
			cancelLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Both buttons clear MediaUtils.lastPageUrl, which onPageFinished sets to the
					// last finished page URL.
					MediaUtils.lastPageUrl = "";
					dialog.dismiss();
				}
			});
			
			downloadLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MediaUtils.lastPageUrl = "";
					DownloadItem newItem = new DownloadItem();
					// A typed name replaces only the stem, and the extension is always derived
					// again from url. Example: typing "clip" saves "clip" plus that extension,
					// while an empty field keeps the FBV_ name shown as the hint.
					if (!(nameInput.getText().toString()).equals("")) {
						fileName = nameInput.getText().toString() + MediaUtils.getVideoExtension(url);
					}
					newItem.setFileName(fileName);
					newItem.setUrl(url);
					newItem.setStatus(0);
					DownloadManager.addItem(newItem);
					DownloadManager.startDownloads();
					// The count is read back from prefs before incrementing, so it accumulates
					// across launches; commit writes synchronously before the dialog closes.
					downloadCount = prefs.getInt("download_count", 0) + 1;
					prefsEditor.putInt("download_count", downloadCount);
					prefsEditor.commit();
					dialog.dismiss();
					// videoHandler passes true, which leaves the tabs as they are; passing false
					// re-renders the current tab through refreshTabs after queuing.
					if (refresh == false) refreshTabs();
				}
			});
			
			dialog.show();
		} catch (Exception e) {
			DownloadItem newItem = new DownloadItem();
			newItem.setFileName(fileName);
			newItem.setUrl(url);
			newItem.setStatus(0);
			DownloadManager.addItem(newItem);
			DownloadManager.startDownloads();
		}
	}
	
	// download
	FloatingActionButton moreAppsButton;
	TextView browserTab, videoTab, downloadTab;
	ImageView browserIndicator, videoIndicator, downloadIndicator;
	FrameLayout blackLayer, contentFrame;
	LinearLayout adsLayout, exitAdsLayout;
	RelativeLayout searchLayout, videoLayout;
	
	public void clickEventSearch(View v){
		currentTab = 0;
		// refreshTabs runs only while MediaUtils.tabLoading is false. tabHandler leaves it false
		// only after showing tab 0, and initWebView also sets it false.
		if (MediaUtils.tabLoading == false) refreshTabs();
	}
	public void clickEventVideo(View v){
		currentTab = 1;
		if (MediaUtils.tabLoading == false) refreshTabs();
	}
	
	public void clickEventDownload(View v){
		currentTab = 2;
		if (MediaUtils.tabLoading == false) refreshTabs();
	}
	
	FragmentManager fragmentManager;
	/**
	 * Zoom and JavaScript are enabled before the first load. BrowserWebViewClient handles
	 * navigation and resource loads, and the chrome client feeds page progress (0 to 100) into
	 * progressBar. The final line clears tabLoading so tab clicks are accepted.
	 */
	public void initWebView() {
		webView = (WebView)findViewById(R.id.webview);
		progressBar = (ProgressBar)findViewById(R.id.prg);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new BrowserWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
		    public void onProgressChanged(WebView view, int progress) {
		         progressBar.setProgress(progress);
		         super.onProgressChanged(view, progress);
		    }
		    
		    @Override
		    public void onReceivedTitle(WebView view, String title) {
		        super.onReceivedTitle(view, title);
		    }
		});
		webView.requestFocus();
		webView.loadUrl("https://www.facebook.com");
		MediaUtils.tabLoading = false;
	}
	
	/**
	 * Builds the exit dialog, creates the download folder in the background, stores the screen
	 * width in prefs and looks up every view. It then places a VideoListFragment in content_frame
	 * before refreshTabs renders tab 0, which hides that frame.
	 */
	void initViews() {
		exitDialog = new Dialog(MainActivity.this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout dialogLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
		RelativeLayout exitNo = (RelativeLayout)dialogLayout.findViewById(R.id.layout_no);
		RelativeLayout exitYes = (RelativeLayout)dialogLayout.findViewById(R.id.layout_yes);
		exitAdsLayout = (LinearLayout)dialogLayout.findViewById(R.id.layout_ads);
		exitDialog.setContentView(dialogLayout);
		// Cancelling and both buttons hide blackLayer, which onKeyDown makes visible just before
		// showing this dialog.
		exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				blackLayer.setVisibility(View.GONE);
			}
		});
		exitNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exitDialog.dismiss();
				blackLayer.setVisibility(View.GONE);
			}
		});
		exitYes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exitDialog.dismiss();
				blackLayer.setVisibility(View.GONE);
				finish();
			}
		});
		
		// Folder creation runs off the main thread, and any failure is ignored, so the folder may
		// still be missing afterwards.
		new Thread(new Runnable() {
			public void run() {
				try {
					File mediaFolder = new File(MediaUtils.getDownloadDir(MainActivity.this));
					if (!mediaFolder.exists()) {
						mediaFolder.mkdirs();
					}
				} catch (Exception e) {}
			}
		}).start();
		
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The "bmp" and "width" keys are not read in this class; width holds the display width in
		// pixels at startup.
		prefsEditor.putInt("bmp", 1);
		prefsEditor.putInt("width", metrics.widthPixels);
		prefsEditor.commit();

		blackLayer = (FrameLayout)findViewById(R.id.layout_black);
		contentFrame = (FrameLayout)findViewById(R.id.content_frame);
		searchLayout = (RelativeLayout)findViewById(R.id.layout_search);
		videoLayout = (RelativeLayout)findViewById(R.id.layout_video);
		adsLayout = (LinearLayout)findViewById(R.id.layout_ads);
		browserTab = (TextView)findViewById(R.id.txt_browser);
		videoTab = (TextView)findViewById(R.id.txt_video);
		downloadTab = (TextView)findViewById(R.id.txt_download);
		browserIndicator = (ImageView)findViewById(R.id.line_browser);
		videoIndicator = (ImageView)findViewById(R.id.line_video);
		downloadIndicator = (ImageView)findViewById(R.id.line_download);
		titleView = (TextView)findViewById(R.id.txt_title);
		
		currentTab = 0;
		VideoListFragment videoListFrag = new VideoListFragment();
		fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().
			replace(R.id.content_frame, videoListFrag).
			commit();
		// The tab is drawn only after onCreate returns, because tabHandler's message waits for the
		// main thread; by then initWebView has set webView, which the tab 0 branch uses.
		refreshTabs();
	}
	
	public void selectVideoTab() {
      currentTab = 1;
      if (MediaUtils.tabLoading == false) refreshTabs();
  } 
	 
	int downloadCount;
	/**
	 * A short-lived thread only posts message 0. tabHandler was created on the main thread, so all
	 * view changes run there.
	 */
	void refreshTabs() {
		new Thread(new Runnable() {
			public void run() {
				tabHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	Handler tabHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				MediaUtils.tabLoading = true;
				// Each branch colours the chosen tab white and the other two 0xFF243C6D, shows
				// only the chosen indicator, and toggles between webView and contentFrame. Tabs 1
				// and 2 create a new fragment on every switch.
				if (currentTab == 0) {
					browserTab.setTextColor(Color.WHITE);
					videoTab.setTextColor(0xFF243C6D);
					downloadTab.setTextColor(0xFF243C6D);
					browserIndicator.setVisibility(View.VISIBLE);
					videoIndicator.setVisibility(View.GONE);
					downloadIndicator.setVisibility(View.GONE);
					contentFrame.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					MediaUtils.tabLoading = false;
				} else if (currentTab == 1) {
					browserTab.setTextColor(0xFF243C6D);
					videoTab.setTextColor(Color.WHITE);
					downloadTab.setTextColor(0xFF243C6D);
					browserIndicator.setVisibility(View.GONE);
					videoIndicator.setVisibility(View.VISIBLE);
					downloadIndicator.setVisibility(View.GONE);
					contentFrame.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					VideoListFragment videoListFrag = new VideoListFragment();
					fragmentManager.beginTransaction().replace(R.id.content_frame, videoListFrag).commit();
				} else {
					browserTab.setTextColor(0xFF243C6D);
					videoTab.setTextColor(0xFF243C6D);
					downloadTab.setTextColor(Color.WHITE);
					browserIndicator.setVisibility(View.GONE);
					videoIndicator.setVisibility(View.GONE);
					downloadIndicator.setVisibility(View.VISIBLE);
					contentFrame.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					DownloadFragment downloadFrag = new DownloadFragment();
					fragmentManager.beginTransaction().replace(R.id.content_frame, downloadFrag).commit();
				}
			} catch (Exception e) {}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting starts before any other setup, so failures later in onCreate can be
		// reported.
		Fabric.with(this, new com.crashlytics.android.Crashlytics());
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification posted under MediaUtils.notificationId whenever this activity
		// is created.
		notificationManager.cancel(MediaUtils.notificationId);
		
		// Sets prefs, prefsEditor and adsLayout, which the help check below and addBannerAd depend
		// on.
		initViews();
		// The help screen shows once, on the first launch.
		if (!prefs.getBoolean("help_shown", false)) {
			prefsEditor.putBoolean("help_shown", true);
			prefsEditor.commit();
			startActivity(new Intent(MainActivity.this, HelpActivity.class));
		}
		initWebView();
		DownloadManager.init(this);
		addBannerAd();
		moreAppsButton = (FloatingActionButton)findViewById(R.id.more_apps);	
		moreAppsButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, MoreActivity.class);
				startActivity(intent);	
			}
		});	
	
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Every key is consumed by returning true, including keys not handled here. Back walks WebView
	 * history only on tab 0 while history exists; otherwise it shows blackLayer and the exit
	 * dialog. The volume keys step STREAM_MUSIC by one within 0 to max, and the system volume
	 * panel is shown.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		int currentVolume;
    	int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		switch(keyCode)
    	{
    		case KeyEvent.KEYCODE_BACK:
    			if (currentTab == 0 && webView.canGoBack()) {
    				webView.goBack();
    			} else {
    				blackLayer.setVisibility(View.VISIBLE);
					exitDialog.show();
    			}
    			break;
    		case KeyEvent.KEYCODE_VOLUME_UP:   
    			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    			// Example with a max of 15: a volume of 14 goes to 15, and at 15 nothing changes.
    			if (currentVolume < maxVolume) {
    				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume+1, AudioManager.FLAG_SHOW_UI);
    			}
    			break;
    		case KeyEvent.KEYCODE_VOLUME_DOWN:
    			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    			if (currentVolume > 0) {
    				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume-1, AudioManager.FLAG_SHOW_UI);
    			}
    			break;
    		default:
    			return true;
    	}
        return true;
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private class BrowserWebViewClient extends WebViewClient {
		@Override
	    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
	    }
		
		@Override
		public void onLoadResource(WebView view, final String url) {
			// URLs without a video-like extension are skipped without any network access. For the
			// others, a worker thread opens the connection, because network I/O on the main thread
			// is refused by Android. A missing Content-Type header throws inside the try and is
			// ignored, and a non-video type does nothing here.
			if (MediaUtils.getStrictVideoExtension(url).equals("novideo") == false) {
				new Thread(new Runnable() {
					public void run() {
						try {
							URL urlToCheck = new URL(url);
					        URLConnection connection = urlToCheck.openConnection();
					        String mimeType = connection.getHeaderField("Content-Type");   	
					        // The regex must match the whole header, so "video/mp4" passes and
					        // "application/octet-stream" does not; the match is case-sensitive.
					        if(mimeType.matches("video.*")) {
					        	videoUrl = url;
					        	videoHandler.sendEmptyMessage(0);
					        }
						} catch (Exception e) {}
					}
				}).start();
			}
			super.onLoadResource(view, url);
		}
		
		@Override
		public void onPageCommitVisible(WebView view, String url) {
			super.onPageCommitVisible(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url){
			progressBar.setVisibility(View.INVISIBLE);
			// Stored so that videoHandler's message 1 can reload this page when a tapped candidate
			// turns out not to be a video.
			MediaUtils.lastPageUrl = url;
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			progressBar.setVisibility(View.VISIBLE);
		    super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		    super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
		
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// Returning true means the WebView never navigates on its own. Plain URLs are loaded
			// explicitly. Candidate video URLs either open the dialog or reload lastPageUrl, and if
			// an error is swallowed, nothing loads at all.
			if (MediaUtils.getStrictVideoExtension(url).equals("novideo")) {
				// A plain URL loads in the same WebView, so it joins the history that the back key
				// walks.
				view.loadUrl(url);
			} else {
				new Thread(new Runnable() {
					public void run() {
						try {
							URL urlToCheck = new URL(url);
					        URLConnection connection = urlToCheck.openConnection();
					        String mimeType = connection.getHeaderField("Content-Type");   	
					        if(mimeType.matches("video.*")) {
					        	videoUrl = url;
					        	videoHandler.sendEmptyMessage(0);
					        } else videoHandler.sendEmptyMessage(1);
						} catch (Exception e) {}
					}
				}).start();
			}
		    return true;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
