/*
 * Main screen shown after login: a tab bar switches between a record tab backed by NoteFragment
 * and a tools tab backed by SecurityFragment.
 */
package com.me.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.me.app.Fragment.NoteFragment;
import com.me.app.Fragment.SecurityFragment;
import com.me.app.R;
import com.me.app.model.CustomTabEntityImpl;

import java.util.ArrayList;

/**
 * 登录成功后的主页面
 */

public class MainActivity extends AppCompatActivity {

    private CommonTabLayout tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initData();
    }

    private void initView() {
        tab = (CommonTabLayout) findViewById(R.id.tab_ctl);
    }

    /**
     * tabList and flist are parallel lists, so the tab at index 0 shows the fragment at index 0;
     * both must be filled in the same order.
     */
    private void initData() {
        ArrayList<CustomTabEntity> tabList = new ArrayList<>();
        ArrayList<Fragment> flist = new ArrayList<>();
        CustomTabEntityImpl noteTab = new CustomTabEntityImpl("记录", R.drawable.cassette, R.drawable.edit_line);
        tabList.add(noteTab);
        NoteFragment noteFragment = new NoteFragment();
        flist.add(noteFragment);
        CustomTabEntityImpl toolTab = new CustomTabEntityImpl("工具", R.drawable.home_all, R.drawable.edit_line);
        tabList.add(toolTab);
        SecurityFragment securityFragment = new SecurityFragment();
        flist.add(securityFragment);


        // The fragments are placed in the container_view layout and switched by the tab bar.
        tab.setTabData(tabList, this, R.id.container_view, flist);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
