/*
 * Builds the shared shell for these screens: the toolbar takes the place of the action bar with
 * its own title hidden, a drawer toggle links the drawer to the toolbar, and a RecyclerView lists
 * nine menu entries through MenuListAdapter. Subclasses must call super.onCreate first and only
 * then inflate into frameLayout and set tvTitle, because those fields are assigned only here. A
 * back-stack listener shows or hides frameLayout whenever the fragment held in R.id.container
 * changes.
 */
package com.app.applocker;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.applocker.adapter.MenuListAdapter;
import com.app.applocker.model.Menu;

import java.util.ArrayList;

/**
 * Base of the screens with the toolbar and the drawer menu. Subclasses inflate their content into
 * frameLayout; fragments opened from the menu or the tiles go into R.id.container, which covers
 * the content while it holds one.
 */
public class BaseActivityNew extends AppCompatActivity {

    public ViewGroup frameLayout;
    public TextView tvTitle;
    public DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The theme's title is switched off, and tvTitle shows the screen title instead;
        // subclasses set it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        frameLayout = (ViewGroup) findViewById(R.id.frameLayout);
        drawer = (DrawerLayout) findViewById(R.id.drawer);

        // Registering the toggle as a drawer listener keeps the icon in step while the drawer
        // slides, and syncState draws it for the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The ids 1 to 9 follow the display order and are passed to MenuListAdapter with each
        // title and icon.
        ArrayList<Menu> menus = new ArrayList<>();
        menus.add(new Menu(1, getString(R.string.menu_home), R.drawable.ic_menu_home));
        menus.add(new Menu(2, getString(R.string.menu_app_lock), R.drawable.ic_menu_app_lock));
        menus.add(new Menu(3, getString(R.string.menu_photos), R.drawable.ic_image_folder));
        menus.add(new Menu(4, getString(R.string.menu_videos), R.drawable.ic_video_thumb));
        menus.add(new Menu(5, getString(R.string.menu_screen_locker), R.drawable.ic_menu_screen_locker));
        menus.add(new Menu(6, getString(R.string.menu_change_background), R.drawable.ic_menu_background));
        menus.add(new Menu(7, getString(R.string.menu_settings), R.drawable.ic_selected_setting));
        menus.add(new Menu(8, getString(R.string.menu_share), R.drawable.ic_menu_share));
        menus.add(new Menu(9, getString(R.string.menu_rate), R.drawable.ic_menu_rate));

        RecyclerView rvMenu = (RecyclerView) findViewById(R.id.rv_menu);
        rvMenu.setLayoutManager(new LinearLayoutManager(this));
        rvMenu.setAdapter(new MenuListAdapter(this, menus));

        // The content stays hidden while a fragment fills the container.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The check runs only when the back stack changes, so the visibility follows
                // fragments that are added or popped through the back stack.
                boolean empty = getSupportFragmentManager().findFragmentById(R.id.container) == null;
                frameLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home click to open or close the drawer; every other item gets
        // the default handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
