/*
 * Runs a paged onboarding walkthrough of five images, then leaves for the next screen. onCreate
 * fills the image list, hands it to the inner pager adapter, and wires the three buttons to one
 * click listener. A page-change listener swaps Skip and Next for Get Started on the last page.
 * Skip, Get Started and Back all go through startIntent(): it returns to About when that was the
 * last recorded activity, otherwise it opens NewEntryView, and then it finishes this screen.
 */
package com.torvifen.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvifen.application.LorentzApplication;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;
import java.util.List;

public class Introduction extends AppCompatActivity {

    private static final String TAG = Introduction.class.getSimpleName();
    /**
     * The adapter receives this same list, so the page count and the last-page test in
     * onPageSelected always agree.
     */
    private List<Integer> drawableResourceList;
    private ViewPager viewPager;
    private Button skipButton;
    private Button nextButton;
    private Button getStartedButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.introduction_layout);
        BaseUtils.logMintEventOnCreate(TAG);

        viewPager = findViewById(R.id.introduction_vp);

        // The order of the adds is the order of the pages; adding or removing an entry also moves
        // which page counts as last.
        drawableResourceList = new ArrayList<>();
        drawableResourceList.add(R.drawable.onboarding_1);
        drawableResourceList.add(R.drawable.onboarding_2);
        drawableResourceList.add(R.drawable.onboarding_3);
        drawableResourceList.add(R.drawable.onboarding_4);
        drawableResourceList.add(R.drawable.onboarding_5);

        IntroductionPagerAdapter introductionPagerAdapter = new IntroductionPagerAdapter(this, drawableResourceList);

        viewPager.setAdapter(introductionPagerAdapter);

        skipButton = findViewById(R.id.introduction_skip_btn);
        skipButton.setOnClickListener(buttonOnClickListener);

        nextButton = findViewById(R.id.introduction_next_btn);
        nextButton.setOnClickListener(buttonOnClickListener);

        getStartedButton = findViewById(R.id.introduction_get_started_btn);
        getStartedButton.setOnClickListener(buttonOnClickListener);

        // Button visibility changes only when a page is selected, so the state of the first page
        // comes from the layout.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // With five images the last index is 4. Selecting page 4 shows only Get Started,
                // and selecting any of pages 0 to 3 brings back Skip and Next.
                if (position == drawableResourceList.size() - 1) {
                    skipButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    getStartedButton.setVisibility(View.VISIBLE);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    getStartedButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * One listener serves all three buttons and branches on the clicked view's id; Skip and Get
     * Started lead to the same place.
     */
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.introduction_skip_btn:
                    startIntent();
                    break;
                case R.id.introduction_next_btn:
                    // From page 3 this selects page 4, the last page, which then triggers the
                    // button swap in onPageSelected.
                    if (viewPager.getCurrentItem() < drawableResourceList.size()) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                    break;
                case R.id.introduction_get_started_btn:
                    startIntent();
                    break;
            }
        }
    };

    /**
     * Returns to About only when the application's last recorded activity has About's simple name;
     * any other value, null included, leads to NewEntryView.
     */
    private void startIntent() {
        String lastActivity = LorentzApplication.getLastActivitySimpleName();
        Log.i(TAG, "startIntent: lastActivity >> " + lastActivity);
        if (About.class.getSimpleName().equals(lastActivity)) {
            startIntent(About.class);
        } else {
            startIntent(NewEntryView.class);
        }
    }

    private void startIntent(Class<?> classToStart) {
        Intent intent = new Intent(this, classToStart);
        // NO_HISTORY keeps the started activity out of the back stack once it is left.
        // REORDER_TO_FRONT reuses an existing instance instead of creating another. finish() then
        // removes the introduction itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the walkthrough by the same route as Skip rather than only closing the
        // screen.
        startIntent();
        super.onBackPressed();
    }

    /**
     * Builds one page per drawable id, using the list shared with the activity.
     */
    private class IntroductionPagerAdapter extends PagerAdapter {

        private List<Integer> drawableResourceList;
        private LayoutInflater layoutInflater;

        public IntroductionPagerAdapter(Context context, List<Integer> list) {
            drawableResourceList = list;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The item is inflated unattached and then added explicitly, as PagerAdapter requires.
            // The returned layout is also the key that the pager passes back to destroyItem and
            // isViewFromObject.
            RelativeLayout introductionItemLayout = (RelativeLayout) layoutInflater.inflate(R.layout.introduction_item, container, false);

            ImageView imageView = introductionItemLayout.findViewById(R.id.introduction_item_iv);
            imageView.setImageResource(drawableResourceList.get(position));

            container.addView(introductionItemLayout);
            return introductionItemLayout;
        }

        @Override
        public int getCount() {
            return drawableResourceList.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }
}
