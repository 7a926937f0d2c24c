/*
 * Shows a four-page swipeable intro and then sends the user on to the main page or to
 * registration. onCreate builds the four image pages with initViews, inflates the layout, wires
 * its widgets in resourseMap and attaches MyPagerAdapter, which serves the prebuilt pages from the
 * shared views list. Each page change checks the matching radio button and shows the enter button
 * only on the last page. Tapping that button records in the hupoz_params preferences that the
 * intro has been seen, then calls checkInfoAndJumpView, which picks the next screen from whether
 * SQLite already holds user info.
 */
package com.cyvenor.hupoz.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvenor.hupoz.login.RegisterActivity;
import com.cyvenor.hupoz.mainpage.MainPageActivity;

import java.util.ArrayList;

import cyvenor.hupoz.R;
import cyvenor.hupoz.SQLiteManager;

public class GuideActivity extends Activity {
    private ViewPager guideViewPager;
    private RadioGroup guideRadioGroup;
    private ImageView guide1View, guide2View, guide3View, guide4View;
    /**
     * Pages in display order; the adapter's count and positions come straight from this list, so
     * adding a page means adding a view here and a case in onPageSelected.
     */
    private ArrayList<View> views;
    private RadioButton guide1RadioButton, guide2RadioButton, guide3RadioButton,
            guide4RadioButton;
    private ImageButton enterImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews can run before setContentView because the pages are inflated without a parent
        // and only attached later by the adapter; resourseMap must follow setContentView, since
        // findViewById only finds views of the layout already set.
        initViews();
        setContentView(R.layout.guide_page);
        resourseMap();
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
        guideViewPager.setAdapter(myPagerAdapter);
    }

    private void resourseMap() {
        guideViewPager = (ViewPager) findViewById(R.id.guideViewpager);
        guideRadioGroup = (RadioGroup) findViewById(R.id.guideRadioGroup);
        guide1RadioButton = (RadioButton) findViewById(R.id.guide1RadioButton);
        guide2RadioButton = (RadioButton) findViewById(R.id.guide2RadioButton);
        guide3RadioButton = (RadioButton) findViewById(R.id.guide3RadioButton);
        guide4RadioButton = (RadioButton) findViewById(R.id.guide4RadioButton);

        enterImageButton = (ImageButton) findViewById(R.id.enterImageButton);
        guideViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int arg0) {
                        // Keeps the indicator in step with the pager: positions 0 to 3 check radio
                        // buttons 1 to 4, and the enter button is visible only at position 3, the
                        // last page; any other position changes nothing.
                        switch (arg0) {
                        case 0:
                            enterImageButton.setVisibility(View.GONE);
                            guide1RadioButton.setChecked(true);
                            break;
                        case 1:
                            enterImageButton.setVisibility(View.GONE);
                            guide2RadioButton.setChecked(true);
                            break;
                        case 2:
                            enterImageButton.setVisibility(View.GONE);
                            guide3RadioButton.setChecked(true);
                            break;
                        case 3:
                            enterImageButton.setVisibility(View.VISIBLE);
                            guide4RadioButton.setChecked(true);
                            break;
                        default:
                            break;
                        }

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });

        enterImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "hupoz_params", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Stores false under isFirstToSetUpApp; commit writes synchronously, so the flag
                // is saved before the screen changes.
                editor.putBoolean("isFirstToSetUpApp", false);
                editor.commit();
                checkInfoAndJumpView();

            }
        });

    }

    private void initViews() {
        // Each page is its own inflation of guide_item with its own drawable; passing a null
        // parent leaves attaching the view to the ViewPager.
        views = new ArrayList<View>();
        LayoutInflater layoutInflater = LayoutInflater.from(this
                .getApplicationContext());
        guide1View = (ImageView) layoutInflater.inflate(R.layout.guide_item,
                null);
        guide2View = (ImageView) layoutInflater.inflate(R.layout.guide_item,
                null);
        guide3View = (ImageView) layoutInflater.inflate(R.layout.guide_item,
                null);
        guide4View = (ImageView) layoutInflater.inflate(R.layout.guide_item,
                null);

        guide1View.setImageResource(R.drawable.guide1);
        guide2View.setImageResource(R.drawable.guide2);
        guide3View.setImageResource(R.drawable.guide3);
        guide4View.setImageResource(R.drawable.guide4);

        views.add(guide1View);
        views.add(guide2View);
        views.add(guide3View);
        views.add(guide4View);

    }

    class MyPagerAdapter extends PagerAdapter {

        /**
         * Detaches the page's view when the pager drops that position; the view stays in views, so
         * instantiateItem can add it again later.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(views.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Adds the prebuilt view for the position and returns that same view as the page key,
         * which is why isViewFromObject can compare by identity.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(views.get(arg1));
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

    }

    private final void checkInfoAndJumpView() {

        // Existing user info sends the user to the main page, otherwise to registration; both
        // branches play the same transition and finish, so Back does not return to the intro.
        boolean dataIsOk = (new SQLiteManager(this)).isExistUserInfo();
        if (dataIsOk) {
            // 这里只需要finish GuideActivity就OK了
            startActivity(new Intent(this, MainPageActivity.class));
            overridePendingTransition(R.anim.enter_from_right_animation,
                    R.anim.exit_fade_below);
            finish();
        } else {
            startActivity(new Intent(this, RegisterActivity.class));
            overridePendingTransition(R.anim.enter_from_right_animation,
                    R.anim.exit_fade_below);
            finish();
        }
    }

}
