package com.cyririo.template;

import android.support.v4.app.FragmentActivity;

/** The base of the app's screens: a support FragmentActivity. */
public class BaseActivity extends FragmentActivity {
}
