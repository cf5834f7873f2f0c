/*
 * Minimal activity that only inflates R.layout.activity_test on top of AbstractActivity's own
 * setup.
 */
package com.miverex.utter.ui.activity;

import android.os.Bundle;

import com.miverex.utter.R;

public class TestActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
