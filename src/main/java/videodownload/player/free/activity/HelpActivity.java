/*
 * Replays the help pages on demand: four HelpReplayFragment pages in a full-screen pager, each
 * given its index and the pager through setup. Unlike FlashActivity, it loads no ad and writes no
 * preference.
 */
package videodownload.player.free.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import java.util.ArrayList;

import videodownload.player.free.R;
import videodownload.player.free.adapter.PageAdapter;
import videodownload.player.free.fragment.HelpReplayFragment;
import videodownload.player.free.view.MyViewPager;

public class HelpActivity extends BaseActivity {

    public MyViewPager viewPager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made full screen, hiding the status bar that BaseActivity styled.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_help);

        viewPager = findViewById(R.id.my_viewpager);
        ArrayList<Fragment> list = new ArrayList<>();

        HelpReplayFragment fragment1 = HelpReplayFragment.newInstance(0);
        // setup gives each page its index, 0 to 3, which matches its position in list, and the
        // pager it belongs to.
        fragment1.setup(0, viewPager);
        list.add(fragment1);

        HelpReplayFragment fragment2 = HelpReplayFragment.newInstance(1);
        fragment2.setup(1, viewPager);
        list.add(fragment2);

        HelpReplayFragment fragment3 = HelpReplayFragment.newInstance(2);
        fragment3.setup(2, viewPager);
        list.add(fragment3);

        HelpReplayFragment fragment4 = HelpReplayFragment.newInstance(3);
        fragment4.setup(3, viewPager);
        list.add(fragment4);

        // Pages are shown in list order, with swiping enabled and an offscreen page limit of 2.
        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(pageAdapter);
        viewPager.setEnableScroll(true);
        viewPager.setOffscreenPageLimit(2);

    }
}
