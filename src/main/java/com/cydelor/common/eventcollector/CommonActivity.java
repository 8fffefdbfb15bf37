package com.cydelor.common.eventcollector;

import android.support.v7.app.AppCompatActivity;

/**
 * Base activity of the app's screens.
 */
public class CommonActivity extends AppCompatActivity {
}
