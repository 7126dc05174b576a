/*
 * Shows the all-courses, my-courses and search screens as three tabs of a TabHost, switched by a
 * RadioGroup of buttons. init builds the tabs and then checks the button named by the intent's
 * checkedId extra. The group's listener maps that button to its tab tag. The back key closes the
 * whole tab host at once.
 */
package com.galmetra.android.defaults.els.view.index;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.BaseTabActivity;
import com.galmetra.android.mc.comp.button.TbcRadioButton;

public class ElsIndexActivity extends BaseTabActivity {
    private static final String TAB_TAG_MY = "tab_tag_my";
    private static final String TAB_TAG_ALL = "tab_tag_all";
    private static final String TAB_TAG_SEARCH = "tab_tag_more";
    private RadioGroup radioGroup;
    private TabHost tabHost;

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.els_index);
        initComponent();
        // Defaults to radio_button2, the my-courses tab. Checking the button fires the listener,
        // which selects the tab; the tabs already exist because initComponent ran setupIntent
        // first.
        int checkedId = getIntent().getIntExtra("checkedId", R.id.radio_button2);
        ((TbcRadioButton) findViewById(checkedId)).setChecked(true);
    }

    private void initComponent() {
        radioGroup = (RadioGroup) findViewById(R.id.main_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button 1 maps to all courses, button 2 to my courses and button 3 to search. Any
                // other id leaves the current tab unchanged.
                if (checkedId == R.id.radio_button1) {
                    tabHost.setCurrentTabByTag(TAB_TAG_ALL);
                } else if (checkedId == R.id.radio_button2) {
                    tabHost.setCurrentTabByTag(TAB_TAG_MY);
                } else if (checkedId == R.id.radio_button3) {
                    tabHost.setCurrentTabByTag(TAB_TAG_SEARCH);
                }
            }
        });
        setupIntent();
    }

    private void setupIntent() {
        // The field must be set here, because buildTabSpec reads this.tabHost rather than a
        // parameter.
        this.tabHost = getTabHost();
        final TabHost localTabHost = this.tabHost;
        Intent allIntent = new Intent(this, AllCoursesActivity.class);
        Intent myIntent = new Intent(this, MyCoursesActivity.class);
        Intent moreIntent = new Intent(this, CourseSearchActivity.class);
        // Tabs are added in the order all, my and search, so tab indexes 0 to 2 follow that order.
        localTabHost.addTab(buildTabSpec(TAB_TAG_ALL, R.string.home_tab_ac_text, allIntent));
        localTabHost.addTab(buildTabSpec(TAB_TAG_MY, R.string.home_tab_mc_text, myIntent));
        localTabHost.addTab(buildTabSpec(TAB_TAG_SEARCH, R.string.home_tab_search_text, moreIntent));
    }

    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, Intent content) {
        return this.tabHost.newTabSpec(tag).setIndicator((CharSequence) getString(resLabel), null)
                .setContent(content);
    }

    /**
     * 设置Tab可见性
     * @param value View.GONE or View.VISIBLE
     */
    public void setTabVisibility(int value) {
        radioGroup.setVisibility(value);
    }

    /**
     * Casts the RadioGroup child at the same index to TbcRadioButton, so any child that is not
     * such a button would fail here. Checking the button also runs the listener, which selects the
     * tab by its tag.
     */
    public void setCurrentTab(int index) {
        tabHost.setCurrentTab(index);
        ((TbcRadioButton) (this.radioGroup.getChildAt(index))).setChecked(true);
    }

    private void backAction() {
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        // Only the key-down of back is consumed and closes the host; the key-up and every other
        // event go to the default dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            backAction();
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

}
