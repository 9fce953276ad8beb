package com.valnoro.android.dialog;
public abstract class ConfirmSignoutDialog extends android.app.Dialog {}
