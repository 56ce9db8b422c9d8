/*
 * Bare screen that inflates act_test with immersive mode on, uses title_layout as its immersive
 * view and sets up no content.
 */
package com.zalnolia.screenshot.activity.main;

import android.os.Bundle;
import android.view.View;

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.common.MyBaseActivity;

public class TestActvity extends MyBaseActivity {


    @Override
    public void initContentView(Bundle bundle) {

    }

    @Override
    public View getImmersiveView() {
        return findViewById(R.id.title_layout);
    }

    @Override
    public int getLayoutResId() {
        this.immersiveEnabled = true;
        return R.layout.act_test;
    }
}
