/*
 * Shows four full-screen intro slides in a ViewPager, then opens BeforeLoginActivity and finishes.
 * Skip leaves at once, and next moves forward one slide, leaving from the last one, index 3.
 * IntroPagerAdapter creates an IntroFragment for each position and passes the index as an
 * argument, which the fragment uses to pick its background image.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Intro activity displays information about the app to the user before
 * letting him move onto the BeforeLoginActivity.
 */
public class IntroActivity extends FragmentActivity {

    private IntroPagerAdapter pagerAdapter;
    private ViewPager pager;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature and fullscreen flag are requested before setContentView, because
        // window features must be set before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_intro);

        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        Button skip = (Button) findViewById(R.id.skip);
        Button next = (Button) findViewById(R.id.next);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Clicked from INTRO","Yes Before Login");
                Intent intent = new Intent(IntroActivity.this, BeforeLoginActivity.class);
                startActivity(intent);
                // Finishing removes the intro from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3 is the last index of the 4 slides that getCount reports, so the two values
                // must change together.
                if (pager.getCurrentItem() == 3) {
                    Intent intent = new Intent(IntroActivity.this, BeforeLoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
    }

    /**
     * A pager adapter for the intro screens. Each intro screen is an individual
     * IntroFragment.
     */
    public class IntroPagerAdapter extends FragmentPagerAdapter {

        /**
         * Constructor for the IntroPagerAdapter class.
         *
         * @param fm    The fragment manager.
         */
        IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * {@inheritDoc}
         * @return  The {@link com.soldazo.soldazo.IntroActivity.IntroFragment}
         * corresponding to the position.
         */
        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment with its position in the arguments; FragmentPagerAdapter calls
            // getItem only when it holds no fragment for that position.
            Fragment fragment = new IntroFragment();
            Bundle args = new Bundle();
            args.putInt(IntroFragment.ARG_OBJECT, position);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // Must match the length of introImages and the last-slide check in the next button.
            return 4;
        }
    }

    /**
     * An intro fragment displays one image of the intro. To specify
     * which slide the fragment corresponds to, specify the ARG_OBJECT field
     * in the fragment's argument.
     */
    public static class IntroFragment extends Fragment {
        public static final String ARG_OBJECT = "object";
        /**
         * Keeps the inflated view, so onCreateView on the same fragment reuses it rather than
         * inflating again.
         */
        public View rootView;

        /**
         * {@inheritDoc}
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int[] introImages = new int[] {
                    R.mipmap.intro1,
                    R.mipmap.intro2,
                    R.mipmap.intro3,
                    R.mipmap.intro4
            };
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.intro_fragment, container, false);
            }
            Bundle args = getArguments();
            RelativeLayout content = (RelativeLayout)rootView.findViewById(R.id.intro_image);
            // Positions 0 to 3 select intro1 to intro4; any other position throws
            // ArrayIndexOutOfBoundsException.
            content.setBackgroundResource(introImages[args.getInt(ARG_OBJECT)]);
            return rootView;
        }
    }
}
