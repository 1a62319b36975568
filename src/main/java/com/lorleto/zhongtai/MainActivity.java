/*
 * Hosts the three main pages, cashier, bills and personal centre, in a ViewPager and keeps the
 * pager in step with a RadioGroup tab bar and the header title. Fragments are kept in list and the
 * buttons in tabBtnList at matching positions, and MenuAdapter serves list by index. Checking a
 * tab moves the pager to that button's index, and selecting a page checks its button and sets its
 * title, so either control drives the other.
 */
package com.lorleto.zhongtai;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 *
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    public static final String SHOW_OF_FIRST_TAG = "first";
    public static final String SHOW_OF_SECOND_TAG = "second";
    public static final String SHOW_OF_THREE_TAG = "three";

    RelativeLayout title_bar = null;
    TextView tv_header_title = null;

    private RadioGroup rg; // 切换按钮
    private RadioButton rb_cashier, rb_bills, rb_personalCenter;
    /**
     * The position in this list is the page index, and it must stay aligned with tabBtnList.
     */
    private List<Fragment> list = new ArrayList<Fragment>(); // 各页面的Fragment集合
    private List<RadioButton> tabBtnList = new ArrayList<RadioButton>(); // 切换按钮的集合
    private ViewPager mViewPager; // 页面切换
    boolean islogin = false;
    ImageView top_back = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mains);
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void initView() {
        title_bar = (RelativeLayout) findViewById(R.id.tv_titles);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        top_back = (ImageView) findViewById(R.id.top_back);
        rg = (RadioGroup) findViewById(R.id.tab_rg_menu);
        rb_cashier = (RadioButton) findViewById(R.id.rb_notused);
        rb_bills = (RadioButton) findViewById(R.id.rb_hasbeenused);
        rb_personalCenter = (RadioButton) findViewById(R.id.rb_expired);
        // This order fixes the tab-to-page mapping used by TabCheckedChangeListener: index 0 is
        // cashier, 1 is bills and 2 is personal centre.
        tabBtnList.add(rb_cashier); // 将按钮添加到集合中，按位置对应页面
        tabBtnList.add(rb_bills);
        tabBtnList.add(rb_personalCenter);

        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    protected void initData() {
        tv_header_title.setText("收银台");
        // The back icon is hidden here, and onPageSelected hides it again after each page switch.
        top_back.setVisibility(View.GONE);
        mViewPager.setAdapter(new MenuAdapter(getSupportFragmentManager()));
        MoneyFragment moneyFragment = new MoneyFragment();
        BillingManageFragment billingManageFragment = new BillingManageFragment();
        PersonalCenterFragment personalCenterFragment = new PersonalCenterFragment();

        list.add(moneyFragment);
        list.add(billingManageFragment);
        list.add(personalCenterFragment);

        // MenuAdapter reads list on every call rather than holding its own copy, so this adapter,
        // set after the three fragments are added, reports a count of 3.
        mViewPager.setAdapter(new MenuAdapter(getSupportFragmentManager())); // 适配器
        mViewPager.setOnPageChangeListener(new ViewPagerListener()); // 页面监听
    }

    @SuppressLint("ResourceAsColor")
    protected void setListener() {
        rg.setOnCheckedChangeListener(new TabCheckedChangeListener()); // 添加选中改变监听
        // Replaces the page listener set in initData with a new instance of the same class.
        mViewPager.setOnPageChangeListener(new ViewPagerListener());
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // Reached only through the top_back view, which this screen keeps hidden.
                finish();
                break;
            default:
                break;
        }
    }

    class MenuAdapter extends FragmentPagerAdapter {

        public MenuAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same Fragment instance for a position each time; FragmentPagerAdapter
            // calls this only when it holds no fragment for that position yet.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

    }

    class ViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Checking the button fires TabCheckedChangeListener, which calls setCurrentItem with
            // this same index, so the round trip lands on the page already shown. An index outside
            // 0 to 2 only hides the back icon.
            if (index == 0) {
                rb_cashier.setChecked(true);
                title_bar.setVisibility(View.VISIBLE);
                tv_header_title.setText("收银台");
            } else if (index == 1) {
                rb_bills.setChecked(true);
                title_bar.setVisibility(View.VISIBLE);
                tv_header_title.setText("账单管理");
            } else if (index == 2) {
                rb_personalCenter.setChecked(true);
                title_bar.setVisibility(View.VISIBLE);
                tv_header_title.setText("个人中心");
            }
            top_back.setVisibility(View.GONE);
        }

    }

    class TabCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Searches tabBtnList in order for the checked id, and that button's index is the page
            // to show. An id not in the list leaves the pager unchanged.
            for (int i = 0; i < tabBtnList.size(); i++) {
                RadioButton rb = tabBtnList.get(i);
                if (rb.getId() == checkedId) {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

}
