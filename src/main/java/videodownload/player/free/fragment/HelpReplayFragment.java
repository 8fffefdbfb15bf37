/*
 * Shows one step of the help walkthrough inside HelpActivity's pager. setup must supply the step
 * and the pager before onCreateView runs. onCreateView inflates the layout, starts the first frame
 * animation, builds four indicator dots, and then calls updateStep to swap the animation and texts
 * for this step. Previous and Next move the pager by one item, and Next on the last item or the
 * close button finishes the activity. Every instance registers with the pager, so each keeps its
 * own dot row in step with page selection.
 */
package videodownload.player.free.fragment;

import android.content.Context;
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
import videodownload.player.free.activity.HelpActivity;
import videodownload.player.free.util.ScreenUtil;
import videodownload.player.free.view.MyViewPager;
import videodownload.player.free.view.ScalingImageView;

/**
 * One page of the help pager. The step shown comes from pageIndex, and the dot row follows
 * whichever page the pager selects.
 */
public class HelpReplayFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Set by setup or, when that was null, filled lazily from helpActivity.viewPager by
     * getViewPager.
     */
    private MyViewPager viewPager;
    /**
     * numberText shows pageIndex + 1; forbidText is made visible only by step 3.
     */
    private TextView titleText, numberText, forbidText;
    /**
     * Carries the step animation as its background drawable, not as its image source.
     */
    private ScalingImageView helpImage;
    /**
     * Made visible only by step 3, which puts the static forbid image in it.
     */
    private ScalingImageView youtubeForbidImage;
    private LinearLayout bottomLayout;
    /**
     * Set hidden for step 0 and shown for steps 1 and 2; step 3 leaves it as inflated.
     */
    private RelativeLayout previousLayout;
    /**
     * Labelled help_next on steps 0 to 2 and help_gotit on step 3. The click handler decides by
     * pager position, not by this label.
     */
    private Button nextButton;
    /**
     * Holds exactly the four dots built in onCreateView, indexed by pager position.
     */
    private LinearLayout dotLayout;
    /**
     * Index of the enabled dot. It starts at 0 to match the dot enabled in onCreateView, and
     * onPageSelected moves it.
     */
    private int currentPage;
    /**
     * Assigned in onAttach and again in onCreateView; it is where the fallback pager comes from.
     */
    private HelpActivity helpActivity;

    /**
     * Always refers to the AnimationDrawable currently set as helpImage's background, so stop and
     * start act on the running animation.
     */
    private AnimationDrawable animation;
    /**
     * Written only by setup; if setup was never called it stays 0 and step 0 is shown.
     */
    private int pageIndex;

    // Shows the image, animation and texts of the current help page
    private void updateStep() {

        // A pageIndex outside 0 to 3 matches no case, so help_anim1 keeps running, the inflated
        // texts stay, and only bottomLayout changes.
        switch (pageIndex) {
            // Page 0 keeps the help_anim1 animation that onCreateView already started, so there is
            // nothing to stop or swap.
            case 0:

                helpImage.setVisibility(View.VISIBLE);
                titleText.setText(R.string.help_gopage);
                previousLayout.setVisibility(View.GONE);
                nextButton.setText(R.string.help_next);
                bottomLayout.setVisibility(View.GONE);

                break;
            case 1:
                // The running animation is the old background's AnimationDrawable, so stop it
                // before the background is replaced.
                animation.stop();
                helpImage.setVisibility(View.VISIBLE);
                helpImage.setBackgroundResource(R.drawable.help_anim2);
                // This cast only holds while help_anim2 is an animation-list drawable; any other
                // drawable throws ClassCastException here.
                animation = (AnimationDrawable) helpImage.getBackground();
                animation.start();
                titleText.setText(R.string.help_playvideo);
                previousLayout.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.help_next);
                bottomLayout.setVisibility(View.GONE);

                break;
            case 2:
                // Same order as step 1: stop, replace the background, read the new drawable, start
                // it.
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

                // Page 3 shows a static image in place of the animated one. The animation is
                // stopped before helpImage is hidden.
                animation.stop();
                forbidText.setVisibility(View.VISIBLE);
                helpImage.setVisibility(View.GONE);
                youtubeForbidImage.setVisibility(View.VISIBLE);
                youtubeForbidImage.setImageResource(R.drawable.yutube_forbid);
                ViewGroup.LayoutParams layoutParams = helpImage.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                titleText.setText(R.string.help_forbid);
                nextButton.setText(R.string.help_gotit);

                break;
        }
        // Runs after the switch for every pageIndex, so bottomLayout ends up visible on every
        // step.
        bottomLayout.setVisibility(View.VISIBLE);

    }

    /**
     * pageIndex is only assigned in setup, never read from these arguments, so setup must still be
     * called after this.
     */
    public static HelpReplayFragment newInstance(int index) {
        HelpReplayFragment fragment = new HelpReplayFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public HelpReplayFragment() {

    }

    /**
     * Falls back to the host activity's pager when setup was not given one. Returns null if
     * neither is available.
     */
    public MyViewPager getViewPager() {

        // The result is stored in the field, so later calls return the same pager without another
        // lookup.
        if (viewPager == null && helpActivity != null) {
            viewPager = helpActivity.viewPager;
        }

        return viewPager;
    }

    /**
     * Call this before the view is created, because onCreateView reads pageIndex and registers on
     * the pager.
     */
    public void setup(int pageIndex, MyViewPager viewPager) {
        this.pageIndex = pageIndex;
        this.viewPager = viewPager;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host is not a HelpActivity.
        helpActivity = (HelpActivity) getActivity();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous_layout:


                // At item 0 this asks for -1, which ViewPager clamps to 0; the Previous row is
                // hidden on step 0 anyway.
                getViewPager().setCurrentItem(getViewPager().getCurrentItem() - 1, true);

                break;
            case R.id.next:
                // On the last page Next closes the activity rather than advancing. For example,
                // with 4 pages this happens at item 3.
                if (getViewPager().getCurrentItem() == getViewPager().getAdapter().getCount() - 1) {
                    getActivity().finish();
                } else {
                    // A smooth scroll that fires onPageSelected on every registered page fragment,
                    // which updates all dot rows.
                    getViewPager().setCurrentItem(getViewPager().getCurrentItem() + 1, true);

                }


                break;
            case R.id.close:
                // Stop the animation before finishing so it does not keep running while the
                // activity closes.
                animation.stop();
                getActivity().finish();

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the layout_* attributes on the layout's root are not applied.
        View view = inflater.inflate(R.layout.fragment_help, null);

        // The instanceof guard means a host that is not a HelpActivity leaves helpActivity
        // unchanged here.
        if (getActivity() != null && getActivity() instanceof HelpActivity) {
            helpActivity = (HelpActivity) getActivity();
        }

        numberText = view.findViewById(R.id.number);
        titleText = view.findViewById(R.id.title);
        helpImage = view.findViewById(R.id.help_image);
        youtubeForbidImage = view.findViewById(R.id.youtube_forbid);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        dotLayout = view.findViewById(R.id.dot_layout);
        forbidText = view.findViewById(R.id.forbid_tv);

        // Every page starts with help_anim1 running. updateStep then replaces it for steps 1 and 2
        // or stops it for step 3.
        helpImage.setBackgroundResource(R.drawable.help_anim1);
        animation = (AnimationDrawable) helpImage.getBackground();
        animation.start();
        // Four dots, one per help page. Each is 7dp square, and every dot after the first gets a
        // 16dp left gap.
        for (int i = 0; i < 4; i++) {
            View v = new View(getActivity());
            v.setBackgroundResource(R.drawable.point_selector);
            // A disabled dot draws the unselected state of point_selector; the enabled one marks
            // the current page.
            v.setEnabled(false);
            // Sets up ScreenUtil's metrics from the activity before dpToPx converts the dot sizes;
            // this runs once per dot.
            ScreenUtil.initMetrics(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ScreenUtil.dpToPx(7.0f), ScreenUtil.dpToPx(7.0f));

            if (i != 0) {

                lp.leftMargin = ScreenUtil.dpToPx(16.0f);
            }
            // Example: dots 0 to 3 get left margins of 0, 16, 16 and 16 dp, so the row is 4 × 7 +
            // 3 × 16 = 76 dp wide.
            dotLayout.addView(v, lp);
        }

        // The first page starts selected, which matches the initial value 0 of currentPage.
        dotLayout.getChildAt(0).setEnabled(true);

        previousLayout = view.findViewById(R.id.previous_layout);
        nextButton = view.findViewById(R.id.next);

        view.findViewById(R.id.close).setOnClickListener(this);
        previousLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The displayed number is 1-based: pageIndex 0 shows "1".
        numberText.setText("" + (pageIndex + 1));


        // This must run after the animation field is set, because steps 1 to 3 call stop on it.
        updateStep();

        // Every page fragment registers itself, so each one keeps its own dot row in step with the
        // pager.
        getViewPager().addOnPageChangeListener(this);

        return view;
    }


    /**
     * Scroll progress is ignored; dots change only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // position must be below 4, the number of dots added. Otherwise getChildAt returns null
        // and this throws.
        dotLayout.getChildAt(currentPage).setEnabled(false);
        // The old dot is disabled first. When position equals currentPage, both calls hit the same
        // dot and it ends enabled.
        dotLayout.getChildAt(position).setEnabled(true);
        currentPage = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
