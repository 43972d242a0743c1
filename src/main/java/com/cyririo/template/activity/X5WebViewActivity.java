package com.cyririo.template.activity;

/** The web page screen for the X5 engine (MyApplication.isX5); there is no X5 engine here, so it is the system web view's. */
public class X5WebViewActivity extends SysWebViewActivity {
}
