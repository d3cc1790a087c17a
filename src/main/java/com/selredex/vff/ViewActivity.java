/*
 * Shows swipeable pages of video thumbnails from the shared list MediaUtils.viewList, opening at
 * the index passed as the "position" extra, and offers play, share and delete for the page shown.
 * The position field tracks the current page and is read by every button handler and by the page
 * click listener. Delete removes the file on a worker thread, then sends message 0 to handler,
 * which broadcasts a media-mounted intent for the download folder and finishes with a result
 * holding "dir" and "saved". If the extras or the list are missing, the activity opens
 * MainActivity and finishes instead.
 */
package com.selredex.vff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selredex.vff.model.FileItem;
import com.selredex.vff.util.MediaUtils;

import java.io.File;
import java.util.LinkedList;

public class ViewActivity extends Activity {
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Index into videos of the page shown; set from the intent, updated by onPageSelected, and
	 * read by play, share, delete and the page click listener.
	 */
	int position;
	boolean saved = false;
	LinkedList<FileItem> videos;
	VideoPagerAdapter pagerAdapter;
	ViewPager pager;
	TextView titleView;
	String extension = ".png";
	/**
	 * Download folder from MediaUtils.getDownloadDir; returned to the caller as "dir" and used as
	 * the path of the media-mounted broadcast after a delete.
	 */
	String dir;

	/**
	 * Needs non-null extras, which onCreate checks before calling this; reads the start index and
	 * the shared list, then builds the pager.
	 */
	void setupViews() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		position = getIntent().getExtras().getInt("position");
		titleView = (TextView) findViewById(R.id.title);
		videos = MediaUtils.viewList;
		// A null list or out-of-range index throws here, so the title falls back to "Video" and
		// the null check below still runs.
		try {
			titleView.setText(videos.get(position).getName());
		} catch (Exception e) {
			titleView.setText("Video");
		}

		dir = MediaUtils.getDownloadDir(this);
		pager = (ViewPager) findViewById(R.id.pager);
		// With no list there is nothing to page through, so control returns to MainActivity.
		if (videos == null) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			pagerAdapter = new VideoPagerAdapter(this, videos);
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int page) { // keeps track of the shown page
					position = page;
					titleView.setText(videos.get(page).getName());
				}

				@Override
				public void onPageScrolled(int page, float offset, int offsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int value) {
				}
			});
			// Runs after the adapter is set so the pager opens on the requested page; position 3
			// shows the fourth video.
			pager.setCurrentItem(position);
		}
	}

	/**
	 * Hands the file to any app accepting ACTION_VIEW with type video/mp4; if none is installed
	 * the ActivityNotFoundException is caught and a short toast is shown.
	 */
	public void playVideo(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getBaseContext(), "Failed...", Toast.LENGTH_SHORT).show();
		}
	}

	public void clickEventBack(View view) {
		finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	/**
	 * Asks for confirmation; on yes the file at the current position is deleted off the UI thread,
	 * and the worker signals handler with what 0 so finishing happens on the main thread. The list
	 * itself is left unchanged.
	 */
	public void clickEventDelete(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.ru_del));
		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {
							public void run() {
								new File(videos.get(position).getPath()).delete();
								handler.sendEmptyMessage(0);
							}
						}).start();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.no), null);
		builder.show();
	}

	public void clickEventPlay(View view) {
		playVideo(videos.get(position).getPath());
	}

	/**
	 * Shares the current file as a file Uri, typed with the MIME type the platform maps to the
	 * extension "mp4".
	 */
	public void clickEventShare(View view) {
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String type = mime.getMimeTypeFromExtension("mp4");
		Uri uri = Uri.fromFile(new File(videos.get(position).getPath()));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Closing animation pair, the reverse of the pair set in onCreate.
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		setContentView(R.layout.activity_view);
		// handle data
		if (getIntent().getExtras() == null) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			setupViews();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the back key, RESULT_OK with "dir" and "saved" is set before finishing; other keys go
		// straight to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("dir", dir);
			intent.putExtra("saved", saved);
			setResult(RESULT_OK, intent);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds one page per entry of the activity's videos field; the constructor keeps only the
	 * context and ignores its list argument.
	 */
	private class VideoPagerAdapter extends PagerAdapter {
		private Context context;

		/**
		 * The page view is its own key object (see isViewFromObject), so removing it from the
		 * pager releases the page.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public void startUpdate(View view) {

		}

		@Override
		public int getCount() {
			// The adapter exists only when setupViews found a non-null list, so this count is
			// taken from that list.
			return videos.size();
		}

		/**
		 * Neighbouring pages are built too, so the title uses the selected index, not this page's
		 * index, and a click plays the selected video, which is the page on screen.
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			RelativeLayout pageView = (RelativeLayout) ((LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view, null);
			final ImageView imageView = (ImageView) pageView.findViewById(R.id.iv_video);
			final ImageView overlay = (ImageView) pageView.findViewById(R.id.play);
			if (videos == null) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				titleView.setText(videos.get(ViewActivity.this.position).getName());
				overlay.setVisibility(View.VISIBLE);
				// Decoded synchronously on the UI thread; if extraction fails the result is null
				// and the image stays empty.
				Bitmap bitmap = ThumbnailUtils
						.createVideoThumbnail(videos.get(position).getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
				imageView.setImageBitmap(bitmap);
				pageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVideo(videos.get(ViewActivity.this.position).getPath());
					}
				});
				((ViewPager) view).addView(pageView, 0);
			}
			return pageView;
		}

		public VideoPagerAdapter(Context context, LinkedList<FileItem> videos) {
			this.context = context;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void finishUpdate(View view) {

		}
	}
    /**
     * Created with the activity, so it runs on the main thread; handles only what 0, sent by the
     * delete worker.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    // Asks the system to rescan the download folder so the deleted file drops out
                    // of media listings; any exception is swallowed so the activity still
                    // finishes.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + dir)));
                } catch (Exception ex) {
                }
                Intent intent = new Intent();
                intent.putExtra("dir", dir);
                intent.putExtra("saved", saved);
                setResult(RESULT_OK, intent);
                finish();

            }
        }
    };


}
