/*
 * Drives a navigation drawer's menu list: each row shows a Menu's name and drawable, and a tap
 * closes the host activity's drawer and acts on the Menu's numeric id. Ids 3 to 6 swap a fragment
 * into R.id.container on the back stack. Ids 1 and 2 leave or restart screens, depending on the
 * current activity or fragment and on stored preferences. Ids 7 to 9 open settings or the share
 * and rate dialogs. The adapter keeps the activity it was built with and reads preferences through
 * PreferenceUtils.
 */
package com.app.applocker.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.applocker.ApplockSettingsActivity;
import com.app.applocker.BaseActivityNew;
import com.app.applocker.DefaultApplicationLockActivity;
import com.app.applocker.MainActivity;
import com.app.applocker.R;
import com.app.applocker.SecureApplicationActivity;
import com.app.applocker.applock.fragment.ChangeBackgroundFragment;
import com.app.applocker.applock.fragment.PhotoLockFragment;
import com.app.applocker.model.Menu;
import com.app.applocker.screenlocker.ScreenLockerFragment;
import com.app.applocker.service.SecureApplicationService;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.app.applocker.videolock.activity.fragment.VideoLockFragment;

import java.util.ArrayList;

public class MenuListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor stores the caller's list reference, so changes to that list appear here once
     * the adapter is notified.
     */
    ArrayList<Menu> menus = new ArrayList<>();
    private AppCompatActivity context;
    /**
     * Shared by the click handlers of all rows; each branch that uses it assigns a fresh Intent
     * before starting it.
     */
    private Intent intent;
    private int mItemHeight = 0;
    private int mNumColumns = 0;
    private int imageWidth;
    private PreferenceUtils prefs;
    /**
     * Both hold the last fragment created or found by a click; no handler reads a value left by an
     * earlier click.
     */
    private Fragment newContent;
    private Fragment currentFragment;

    /**
     * Every click casts the activity to BaseActivityNew to reach drawer and tvTitle, so any other
     * activity type throws ClassCastException on the first tap.
     */
    public MenuListAdapter(AppCompatActivity context, ArrayList<Menu> menus) {
        this.menus = menus;
        this.context = context;
        prefs = new PreferenceUtils(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Any exception while binding is printed, and the row keeps whatever was set before the
        // failure.
        try {
            MyViewHolder menuItemHolder = (MyViewHolder) holder;
            final Menu menu = menus.get(position);

            menuItemHolder.tvName.setText(menu.getName());
            menuItemHolder.ivMenu.setBackgroundResource(menu.getDrawable());

            menuItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivityNew) context).drawer.closeDrawer(Gravity.START);

                    // Ids outside 1 to 9 do nothing beyond closing the drawer.
                    switch (menu.getId()) {
                        case 1:
                            // If the container shows the background, video or photo fragment, this
                            // pops the back stack, resets the title to the app name and removes
                            // that fragment. Otherwise MainActivity or ApplockSettingsActivity
                            // finishes; on any other activity the tap only closes the drawer.
                            currentFragment = context.getSupportFragmentManager().findFragmentById(R.id.container);
                            if (currentFragment instanceof ChangeBackgroundFragment || currentFragment instanceof VideoLockFragment || currentFragment instanceof PhotoLockFragment) {
                                FragmentManager fm = context.getSupportFragmentManager();
                                fm.popBackStack();
                                ((BaseActivityNew) context).tvTitle.setText(context.getString(R.string.app_name));
                                Utility.removeFragment(context, currentFragment);

                            } else if (context instanceof MainActivity) {
                                context.finish();
                            } else if (context instanceof ApplockSettingsActivity) {
                                context.finish();
                            }
                            break;
                        case 2:
                            // Finishing MainActivity before starting anything means the activity
                            // started below replaces it rather than stacking on top of it.
                            if (context instanceof MainActivity) {
                                context.finish();
                            }
                            // With no password set, the user goes to SecureApplicationActivity
                            // with ACTION_APP_FIRST. With a password, pref_default_get_apps
                            // chooses between reopening MainActivity and restarting the service,
                            // or opening DefaultApplicationLockActivity with ACTION_APP_FIRST.
                            boolean empty = prefs.isCurrentPasswordEmpty();
                            if (empty) {
                                intent = new Intent(context, SecureApplicationActivity.class);
                                // FLAG_ACTIVITY_NO_USER_ACTION keeps the activity being left from
                                // getting onUserLeaveHint for this launch.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.putExtra("ACTION", Utility.ACTION_APP_FIRST);
                                context.startActivity(intent);
                            } else {

                                if (prefs.getBoolean(R.string.pref_default_get_apps, false)) {
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    context.startActivity(intent);
                                    SecureApplicationService.restart(context);

                                } else {

                                    intent = new Intent(context, DefaultApplicationLockActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    intent.putExtra("ACTION", Utility.ACTION_APP_FIRST);
                                    context.startActivity(intent);
                                }
                            }
                            break;

                        case 3:
                            // Ids 3 to 6 each create a new fragment and replace the container with
                            // it. addToBackStack(null) lets back return to the previous content,
                            // and id 1 relies on this when it pops.
                            newContent = new PhotoLockFragment();
                            if (newContent != null) {
                                FragmentManager fragmentManager = context.getSupportFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.container, newContent)
                                        .addToBackStack(null)
                                        .commit();
                            }
                            break;
                        case 4:
                            newContent = new VideoLockFragment();
                            if (newContent != null) {
                                FragmentManager fragmentManager = context.getSupportFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.container, newContent)
                                        .addToBackStack(null)
                                        .commit();
                            }
                            break;
                        case 5:
                            newContent = new ScreenLockerFragment();
                            if (newContent != null) {
                                FragmentManager fragmentManager = context.getSupportFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.container, newContent)
                                        .addToBackStack(null)
                                        .commit();
                            }
                            break;
                        case 6:
                            newContent = new ChangeBackgroundFragment();
                            if (newContent != null) {
                                FragmentManager fragmentManager = context.getSupportFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.container, newContent)
                                        .addToBackStack(null)
                                        .commit();
                            }
                            break;
                        case 7:
                            intent = new Intent(context, ApplockSettingsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            context.startActivity(intent);
                            break;
                        case 8:
                            Utility.shareDialog(context);
                            break;

                        case 9:
                            Utility.rateUsDialog(context);
                            break;

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    /**
     * Only stores the count; nothing in this adapter reads it apart from getNumColumns.
     */
    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    /**
     * Caches the name text and menu image views; a lookup exception is printed and leaves the
     * field unset, and the NullPointerException binding then hits is caught in onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView ivMenu;

        public MyViewHolder(View itemView) {
            super(itemView);
            try {
                tvName = (TextView) itemView.findViewById(R.id.textViewName);
                ivMenu = (ImageView) itemView.findViewById(R.id.iv_menu);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
