package com.valnoro.android.authenticator;
public abstract class WhatsYourSiteActivity extends com.valnoro.android.activity.base.GoodAppCompatActivity {}
