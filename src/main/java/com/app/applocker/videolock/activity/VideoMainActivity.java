/*
 * Empty activity that adds nothing to AppCompatActivity.
 */
package com.app.applocker.videolock.activity;

import android.support.v7.app.AppCompatActivity;

public class VideoMainActivity extends AppCompatActivity {
}
