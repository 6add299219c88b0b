package com.fenvilix.framework.hub;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base class for the app's activities.
 */
public abstract class BaseActivity extends AppCompatActivity
{
}
