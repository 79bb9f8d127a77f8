/*
 * Handles the home item by calling onBackPressed and returning true so the click is consumed;
 * every other menu item falls through to AppCompatActivity's own handling.
 */
package com.app.applocker;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the simple screens that show the action bar of their theme. The Up arrow acts as Back.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
