package com.valnoro.android.activity;
public abstract class WhatIsNewActivity extends com.valnoro.android.activity.base.GoodAppCompatActivity {}
