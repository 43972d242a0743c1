/*
 * Hosts three story pages (main plot, people, story events) in a ViewPager and keeps a row of
 * three indicator images in step with the page on screen. The starting page comes from the
 * intent's "position" extra. Tapping an indicator moves the pager, and the pager's onPageSelected
 * callback then swaps the indicator images and records the tab, so mCurrentTab is written both by
 * taps and by swipes. Resume and pause are also reported to MobclickAgent.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.moegr.escn.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.adapter.MyFragmentAdapter;
import com.cyririo.template.fragment.StoryActiveFragment;
import com.cyririo.template.fragment.StoryMainFragment;
import com.cyririo.template.fragment.StoryPersonFragment;
import com.cyririo.template.modules.FragmentTabs;
import com.cyririo.template.views.imageview.CommunityMenuImageview;

import java.util.ArrayList;

public class StoryActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Index of the page on screen, 0 to 2; it defaults to 0 when the intent carries no position
     * extra.
     */
    protected int mCurrentTab = 0;
    /**
     * Copied from mCurrentTab after a tap, at creation and whenever scrolling settles; it holds -1
     * until onCreate runs.
     */
    protected int mLastTab = -1;
    private ViewPager viewpager;
    private TextView head_title;
    private FrameLayout head_back_btn;
    private CommunityMenuImageview iv_indicator1; // 主线剧情
    private CommunityMenuImageview iv_indicator2; // 人物关系
    private CommunityMenuImageview iv_indicator3; // 剧情活动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_layout);
        // ViewPager clamps a requested item to the adapter's page range, so an out-of-range extra
        // still opens a valid page.
        mCurrentTab = getIntent().getIntExtra("position", 0);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTypeface(Typeface.MONOSPACE);
        head_title.setText("剧 情");
        head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewpager = (ViewPager) findViewById(R.id.pager);
        iv_indicator1 =(CommunityMenuImageview) findViewById(R.id.iv_indicator1);
        iv_indicator2 =(CommunityMenuImageview) findViewById(R.id.iv_indicator2);
        iv_indicator3 =(CommunityMenuImageview) findViewById(R.id.iv_indicator3);
        iv_indicator1.setOnClickListener(this);
        iv_indicator2.setOnClickListener(this);
        iv_indicator3.setOnClickListener(this);



        // Indices 0, 1 and 2 must match the pager positions and the cases in onClick and
        // onPageSelected, so reordering this list means updating both methods.
        FragmentTabs libTabInfo1 = new FragmentTabs(0, "主线", StoryMainFragment.class);
        FragmentTabs libTabInfo2 = new FragmentTabs(1, "人物", StoryPersonFragment.class);
        FragmentTabs libTabInfo3 = new FragmentTabs(2, "剧情", StoryActiveFragment.class);
        ArrayList<FragmentTabs> tabs = new ArrayList<FragmentTabs>();
        tabs.add(libTabInfo1);
        tabs.add(libTabInfo2);
        tabs.add(libTabInfo3);

        MyFragmentAdapter libFragmentAdapter = new MyFragmentAdapter(this, getSupportFragmentManager(), tabs);
        // With three pages, a limit of 2 keeps every fragment alive, so switching tabs never
        // recreates one.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(libFragmentAdapter);
        // The listener is attached before setCurrentItem, so a starting position other than 0 goes
        // through onPageSelected and sets the indicator images.
        viewpager.addOnPageChangeListener(this);
        viewpager.setCurrentItem(mCurrentTab);
        mLastTab = mCurrentTab;

    }

    @Override
    public void onClick(View v) {
        // Only the three indicators are registered here. For example, a tap on iv_indicator2 sets
        // 1, and setCurrentItem(1) then fires onPageSelected, which highlights that icon.
        switch (v.getId()) {
            case R.id.iv_indicator1:
                mCurrentTab = 0;
                break;

            case R.id.iv_indicator2:
                mCurrentTab = 1;
                break;

            case R.id.iv_indicator3:
                mCurrentTab = 2;
                break;
        }
        viewpager.setCurrentItem(mCurrentTab);
        mLastTab = mCurrentTab;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only a settled pager copies the tab, so mLastTab keeps the previous page while a swipe
        // is still dragging or settling.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mLastTab = mCurrentTab;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each branch sets all three icons so that exactly one shows its pressed image; a position
        // outside 0 to 2 changes no icon but is still stored below.
        if (position == 0) {
            iv_indicator1.setImageResource(R.mipmap.story_main_press);
            iv_indicator2.setImageResource(R.mipmap.story_person);
            iv_indicator3.setImageResource(R.mipmap.story_active);
        } else if (position == 1) {
            iv_indicator1.setImageResource(R.mipmap.story_main);
            iv_indicator2.setImageResource(R.mipmap.story_person_press);
            iv_indicator3.setImageResource(R.mipmap.story_active);
        } else if (position == 2) {
            iv_indicator1.setImageResource(R.mipmap.story_main);
            iv_indicator2.setImageResource(R.mipmap.story_person);
            iv_indicator3.setImageResource(R.mipmap.story_active_press);
        }
        mCurrentTab = position;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics agent sees when this screen becomes
        // visible and when it stops being visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
