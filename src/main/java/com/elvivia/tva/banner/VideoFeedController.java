/*
 * Drives a horizontal ViewPager of video pages. The constructor finds the pager inside the given
 * view and builds a fragment adapter from the activity's support fragment manager. setVideos then
 * fills that adapter with one VideoFragment per VideoData and registers this object as the page
 * listener. On each page selection, the new fragment is told it is shown and the previous one that
 * it is hidden; selectedPosition carries the previous index between callbacks.
 */
package com.elvivia.tva.banner;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.elvivia.tva.R;
import com.elvivia.tva.adapter.TabPagerAdapter;
import com.elvivia.tva.fragment.VideoFragment;
import com.elvivia.tva.vast.VideoData;

import java.util.List;

public class VideoFeedController implements ViewPager.OnPageChangeListener{

    public static final String TAG = "a";
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    private Context context;
    private int selectedPosition = 0;

    private ViewGroup.LayoutParams layoutParams;

    public VideoFeedController(AppCompatActivity activity, Context context, View fragmentView, ViewGroup.LayoutParams layoutParams) {

        try {
            this.context = context;
            this.layoutParams = layoutParams;
            viewPager = fragmentView.findViewById(R.id.viewpager_content_feed);

            // If the view has no pager, construction stops here and leaves the adapter null;
            // setVideos then returns early on the same null check.
            if (viewPager == null)
                return;

            viewPager.setClipToPadding(false);
            viewPager.setPageMargin(20);


            if (activity instanceof FragmentActivity) {
                adapter = new TabPagerAdapter(activity.getSupportFragmentManager());
            } else if (activity instanceof AppCompatActivity) {
                adapter = new TabPagerAdapter(activity.getSupportFragmentManager());
            } else {
                Log.i(TAG, "Need FragmentActivity or AppCompatActivity Context");
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void setVideos(List<VideoData> videos){


        if(videos == null || videos.size() <= 0)
            return;

        if(viewPager == null)
            return;

        // Each fragment gets its index, which is used both in newInstance and in its title, giving
        // "fragment0", "fragment1" and so on.
        int mainCounter = 0;

        for(VideoData videoData: videos){
            adapter.addFragment(VideoFragment.newInstance(context,videoData, mainCounter),"fragment" + mainCounter);

            mainCounter++;
        }

        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // Keeps two pages on each side of the current one alive, so neighbouring videos are not
        // torn down on every swipe.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {


        // Example: a swipe from page 0 to page 1 shows fragment 1, hides fragment 0, then stores
        // 1.
        VideoFragment currentVideoFragment = (VideoFragment)adapter.getItem(position);
        currentVideoFragment.onPageShown();


        VideoFragment prevVideoFragment = (VideoFragment)adapter.getItem(selectedPosition);
        prevVideoFragment.onPageHidden();

        // Must come after the hide call, which reads the old index.
        selectedPosition = position;

    }



}
