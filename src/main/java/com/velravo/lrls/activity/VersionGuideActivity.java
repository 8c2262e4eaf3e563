/*
 * First-run guide shown as four swipeable pages, with four indicator images beneath them. On
 * creation it checks a boolean flag in its own preferences file: if the flag is already set it
 * goes straight to LoginActivity, otherwise it sets the flag so later launches skip the guide.
 * Swiping dims every indicator and brightens the one for the selected page. The skip text appears
 * only on the last page, and both it and the skip view lead to the login screen and close the
 * guide.
 */
package com.velravo.lrls.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.adapter.GuidePageAdapter;
import com.velravo.lrls.util.AppManager;

public class VersionGuideActivity extends AppCompatActivity {

    private ImageView guideOne;
    private ImageView guideTwo;
    private ImageView guideThree;
    private ImageView guideFour;
    private ViewPager viewPager;
    private GuidePageAdapter guidePageAdapter;
    private TextView guideSkipText;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    /**
     * Mirrors the stored isShow flag: true means the guide has already been shown once.
     */
    private boolean isShow=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.fullScreen(VersionGuideActivity.this);
        setContentView(R.layout.activity_version_guide);
        guideSkipText = (TextView) findViewById(R.id.guide_skip_text);
        guideOne = (ImageView) findViewById(R.id.guide_one_img);
        guideTwo = (ImageView) findViewById(R.id.guide_two_img);
        guideThree = (ImageView) findViewById(R.id.guide_three_img);
        guideFour = (ImageView) findViewById(R.id.guide_four_img);
        sp=getSharedPreferences("version 4.2.0", MODE_PRIVATE);
        isShow=sp.getBoolean("isShow",false);
        // toLogin() calls finish(), but the rest of onCreate still runs, so the pager and
        // listeners are set up before the activity is torn down.
        if (isShow){
            toLogin();
        }else {
            // The flag is written on the first visit itself, so even if the user leaves mid-guide,
            // the next launch goes directly to login.
            editor=sp.edit();
            editor.putBoolean("isShow",true);
            editor.commit();
        }
        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toLogin();
            }
        });
        guideSkipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLogin();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.guide_pager);
        // The page count of 4 must match the four indicators and the cases 0 to 3 below; a higher
        // count would select pages that change no indicator.
        guidePageAdapter = new GuidePageAdapter(this, 4);
        viewPager.setAdapter(guidePageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every indicator to 0.3 alpha first, so only the newly selected one ends
                // up at full opacity. For example, moving from page 0 to page 2 dims guideOne and
                // lights guideThree.
                initCircle();
                switch (position) {
                    case 0:
                        guideSkipText.setVisibility(View.GONE);
                        guideOne.setAlpha(1f);
                        break;
                    case 1:
                        guideSkipText.setVisibility(View.GONE);
                        guideTwo.setAlpha(1f);
                        break;
                    case 2:
                        guideSkipText.setVisibility(View.GONE);
                        guideThree.setAlpha(1f);
                        break;
                    case 3:
                        // Only the final page, index 3, shows the skip text.
                        guideSkipText.setVisibility(View.VISIBLE);
                        guideFour.setAlpha(1f);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void initCircle() {
        guideOne.setAlpha((float) 0.3);
        guideTwo.setAlpha((float) 0.3);
        guideThree.setAlpha((float) 0.3);
        guideFour.setAlpha((float) 0.3);
    }

    /**
     * Shared exit for the first-run check and both skip controls. finish() removes the guide from
     * the back stack, so Back from the login screen does not return here.
     */
    private void toLogin() {
        startActivity(new Intent(VersionGuideActivity.this, LoginActivity.class));
        finish();
    }
}
