/*
 * Runs a three-page swipeable help tour with one button that advances or closes it.
 * HelpPagerAdapter inflates a layout for each position and adds it to the pager. The page-change
 * listener records the selected index in currentPage and relabels the button. clickEventNext reads
 * currentPage to either move forward or finish. currentPage starts at its default of 0, which
 * matches the pager's first page before any selection event arrives.
 */
package com.selredex.vff;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class HelpActivity extends Activity {
	
	ViewPager viewPager;
	HelpPagerAdapter pagerAdapter;
	int currentPage;
	TextView nextButton;

	/**
	 * On page index 2 the activity finishes; on any other page it animates one page forward, and
	 * onPageSelected then updates currentPage and the label. Example: currentPage 1 calls
	 * setCurrentItem(2, true), and the label becomes "DONE".
	 */
	public void clickEventNext(View v) {
		if (currentPage == 2) {
			finish();
		} else viewPager.setCurrentItem(currentPage + 1, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		
		nextButton = (TextView) findViewById(R.id.txt_next);
		
		pagerAdapter = new HelpPagerAdapter(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	
			public void onPageScrolled(int position,
					float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}

			public void onPageSelected(int position) {
				currentPage = position;
				if (position == 2) {
					nextButton.setText("DONE");
				} else nextButton.setText("NEXT");
			}
        });
	}
	
	public class HelpPagerAdapter extends PagerAdapter {
		
		private LayoutInflater inflater;
		
		public HelpPagerAdapter(Context context) {
	        inflater = LayoutInflater.from(context);
	    }

	    @Override
	    public int getCount() {
	        // Fixed at three pages, so positions 0 to 2 must stay in step with the switch in
	        // instantiateItem and the index 2 checks in clickEventNext and onPageSelected.
	        return 3;
	    }
	    
		@Override
	    public Object instantiateItem(View pager, int position) {
	        View view = null;

	        switch(position) {
	        case 0:
	            view = inflater.inflate(R.layout.help_a, null);
	            break;

	        case 1:
	            view = inflater.inflate(R.layout.help_b, null);
	            break;

	        case 2:
	            view = inflater.inflate(R.layout.help_c, null);
	            break;
	        }

	        ((ViewPager)pager).addView(view, null);

	        // The inflated view is itself the page key, which lets isViewFromObject compare by
	        // identity and destroyItem cast the key back to a View.
	        return view;
	    }
		
		@Override
	    public void destroyItem(ViewGroup pager, int position, Object view) {
	        pager.removeView((View)view);
	    }
		
		@Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }
	}
}
