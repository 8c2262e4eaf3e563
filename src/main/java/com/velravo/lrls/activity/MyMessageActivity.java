package com.velravo.lrls.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.PushHandler;
import com.velravo.lrls.activity5.view.DynamicMsgFragment;
import com.velravo.lrls.activity5.view.SystemMsgFragment;
import com.velravo.lrls.adapter.MyPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心：系统消息与互动消息两页，可全部设为已读
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView systemTab, dynamicTab;
    private View dynamicDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        viewPager = (ViewPager) findViewById(R.id.my_message_pager);
        systemTab = (TextView) findViewById(R.id.my_message_system);
        dynamicTab = (TextView) findViewById(R.id.my_message_dynamic);
        dynamicDot = findViewById(R.id.my_message_dynamic_dot);
        findViewById(R.id.my_message_back).setOnClickListener(this);
        findViewById(R.id.my_message_read_all).setOnClickListener(this);
        systemTab.setOnClickListener(this);
        dynamicTab.setOnClickListener(this);

        DynamicMsgFragment.getFragment().setGetDynamicMsgHandle(new DynamicMsgFragment.GetDynamicMsgHandle() {
            @Override
            public void finish(boolean b) {
                dynamicDot.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(SystemMsgFragment.getFragment());
        fragments.add(DynamicMsgFragment.getFragment());
        viewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
    }

    private void selectTab(int position) {
        systemTab.setSelected(position == 0);
        dynamicTab.setSelected(position == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_message_back:
                finish();
                break;
            case R.id.my_message_system:
                viewPager.setCurrentItem(0);
                break;
            case R.id.my_message_dynamic:
                viewPager.setCurrentItem(1);
                break;
            case R.id.my_message_read_all:
                PushHandler.readAllPush(this);
                SystemMsgFragment.getFragment().readAll();
                DynamicMsgFragment.getFragment().setRead();
                dynamicDot.setVisibility(View.GONE);
                break;
        }
    }
}
