/*
 * Screen built on BaseActivity whose three setup hooks have empty bodies, so its content comes
 * only from the base class. The three TextView fields are declared but never assigned.
 */
package com.vallator.dvr.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.vallator.dvr.BaseActivity;

public class VersionInformationActivity extends BaseActivity{

        private TextView versionNameView;
        private TextView versionCodeView;
        private TextView copyrightView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initParams() {

    }
}
