/*
 * One page of the help pager hosted by FlashActivity, with its title, image and buttons chosen by
 * its page index. setup supplies the index and the pager before the view is built. onCreateView
 * finds the views, starts the first frame animation, builds four indicator dots and calls
 * showHelpStep to tailor the page. It then registers for page changes so the dots follow the
 * selected page. Next moves forward, or on the last page opens MainActivity and finishes the host,
 * while close does that at once.
 */
package videodownload.player.free.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import videodownload.player.free.R;
import videodownload.player.free.activity.FlashActivity;
import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.util.ScreenUtil;
import videodownload.player.free.view.MyViewPager;
import videodownload.player.free.view.ScalingImageView;

public class HelpFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TextView titleText;
    private ScalingImageView helpImage;
    private ScalingImageView youtubeForbidImage;
    private TextView forbidText;
    /**
     * The position of the dot currently enabled. It starts at 0, matching the first dot that
     * onCreateView enables.
     */
    private int currentPage;
    /**
     * The frame animation currently playing on helpImage's background. Each step stops it before
     * replacing the background.
     */
    private AnimationDrawable animation;
    private RelativeLayout previousLayout;

    private Button nextButton;
    private TextView numberText;
    private LinearLayout dotLayout;
    private LinearLayout bottomLayout;
    private MyViewPager viewPager;
    /**
     * This page's position. showHelpStep handles 0 through 3, and any other value changes nothing
     * in its switch.
     */
    private int index;
    private FlashActivity flashActivity;

    public static HelpFragment newInstance(int index) {
        HelpFragment fragment = new HelpFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Sets up this page for its index. Page 0 keeps the first animation started in onCreateView
     * and hides the previous button. Pages 1 and 2 stop the running animation, load their own
     * drawable, read it back from the background and start it. Page 3 shows a static image with
     * its note, and the next button reads "got it".
     */
    private void showHelpStep() {
        switch (index) {
            case 0:
                helpImage.setVisibility(View.VISIBLE);
                titleText.setText(R.string.help_gopage);
                previousLayout.setVisibility(View.GONE);
                nextButton.setText(R.string.help_next);
                bottomLayout.setVisibility(View.GONE);
                break;
            case 1:
                animation.stop();
                helpImage.setVisibility(View.VISIBLE);
                helpImage.setBackgroundResource(R.drawable.help_anim2);
                animation = (AnimationDrawable) helpImage.getBackground();
                animation.start();
                titleText.setText(R.string.help_playvideo);
                previousLayout.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.help_next);
                bottomLayout.setVisibility(View.GONE);
                break;
            case 2:
                animation.stop();
                helpImage.setVisibility(View.VISIBLE);
                helpImage.setBackgroundResource(R.drawable.help_anim3);
                animation = (AnimationDrawable) helpImage.getBackground();
                animation.start();
                titleText.setText(R.string.help_clickdownload);
                previousLayout.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.help_next);
                bottomLayout.setVisibility(View.GONE);
                break;
            case 3:
                animation.stop();
                forbidText.setVisibility(View.VISIBLE);
                helpImage.setVisibility(View.GONE);
                youtubeForbidImage.setVisibility(View.VISIBLE);
                youtubeForbidImage.setImageResource(R.drawable.yutube_forbid);
                ViewGroup.LayoutParams params= helpImage.getLayoutParams();
                params.width=ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height= ViewGroup.LayoutParams.WRAP_CONTENT;
                titleText.setText(R.string.help_forbid);
                nextButton.setText(R.string.help_gotit);
                break;
            default:
                break;
        }

        bottomLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Falls back to the host's pager and caches it when setup gave none. It returns null if
     * neither is available.
     */
    public MyViewPager getViewPager() {
        if (viewPager == null && flashActivity != null) {
            viewPager = flashActivity.viewPager;
            return viewPager;
        }
        return viewPager;
    }

    /**
     * Must run before onCreateView, since the number text, showHelpStep and the page-change
     * registration all depend on these values.
     */
    public void setup(int mIndex, MyViewPager helpViewpager) {
        this.index = mIndex;
        this.viewPager = helpViewpager;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires FlashActivity as the host; any other activity throws
        // ClassCastException here.
        flashActivity= (FlashActivity) getActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.previous_layout:
                // Moves back one page with animation. Page 0 hides this button.
                getViewPager().setCurrentItem(getViewPager().getCurrentItem() - 1, true);
                break;
            case R.id.next:
                // Checks for the last page. With 4 pages, next on item 3 matches 4 - 1, so it
                // opens MainActivity and finishes the host.
                if (getViewPager().getCurrentItem() == getViewPager().getAdapter().getCount() - 1) {
                    /** 完成帮助
                     * 跳转主功能
                     * */
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    getViewPager().setCurrentItem(getViewPager().getCurrentItem() + 1, true);
                }
                break;
            case R.id.close:
                // The animation is stopped before leaving for MainActivity.
                animation.stop();
                Intent intent=new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;
            default:
                break;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, null);

        if(getActivity()!=null&&getActivity() instanceof FlashActivity){
            flashActivity= (FlashActivity) getActivity();
        }
        numberText = view.findViewById(R.id.number);
        titleText = view.findViewById(R.id.title);
        helpImage = view.findViewById(R.id.help_image);
        youtubeForbidImage= view.findViewById(R.id.youtube_forbid);
        bottomLayout= view.findViewById(R.id.bottom_layout);

        dotLayout = view.findViewById(R.id.dot_layout);
        forbidText = view.findViewById(R.id.forbid_tv);


        helpImage.setBackgroundResource(R.drawable.help_anim1);
        animation = (AnimationDrawable) helpImage.getBackground();
        animation.start();

        // Builds four 7 dp dots, each with a 16 dp left gap except the first. All start disabled,
        // and the first is enabled after the loop.
        for (int i = 0; i < 4; i++) {
            View dotView = new View(getActivity());
            dotView.setBackgroundResource(R.drawable.point_selector);
            dotView.setEnabled(false);
            ScreenUtil.initMetrics(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ScreenUtil.dpToPx(7.0F), ScreenUtil.dpToPx(7.0F));
            if (i != 0) {
                layoutParams.leftMargin = ScreenUtil.dpToPx(16.0F);
            }
            dotLayout.addView(dotView, layoutParams);
        }
        dotLayout.getChildAt(0).setEnabled(true);
        previousLayout = view.findViewById(R.id.previous_layout);
        nextButton = view.findViewById(R.id.next);


        view.findViewById(R.id.close).setOnClickListener(this);
        previousLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Shows the page number counting from 1, so index 2 displays "3".
        numberText.setText("" + (index + 1));
        showHelpStep();
        // Each page registers its own listener, so every page's dots follow the pager's selection.
        getViewPager().addOnPageChangeListener(this);

        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Disables the old dot and enables the new one. The position must be 0 to 3, since only
        // four dots exist.
        dotLayout.getChildAt(currentPage).setEnabled(false);
        dotLayout.getChildAt(position).setEnabled(true);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
