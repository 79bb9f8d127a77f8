/*
 * Shows a swipeable pager of video pages built from the serialized list in the starting intent,
 * opened at the requested index. FragmentStatePagerAdapter creates pages on demand and may destroy
 * and re-create them, so getItem builds each fragment only from its arguments.
 */
package com.app.applocker.videolock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.app.applocker.R;
import com.app.applocker.applock.object.Image;
import com.app.applocker.videolock.activity.fragment.VideoFragment;

import java.util.ArrayList;

/**
 * Plays the vault videos one page each: a VideoFragment per item of the "MediaObjects" list,
 * opened at "Position".
 */
public class VideoViewActivity extends AppCompatActivity {
    public ViewPager viewPager;
    private ArrayList<Image> objects;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        // Unchecked cast: the sender must put an ArrayList of Image under this key, and the extra
        // must be present, because getCount reads objects.size().
        objects = (ArrayList<Image>) getIntent().getSerializableExtra("MediaObjects");
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its own copy of the list, as it would after the arguments are
                // parcelled; a page edits only its copy.
                Bundle args = new Bundle();
                args.putSerializable("imageList", new ArrayList<>(objects));
                // The page index tells the fragment which item of its list to show.
                args.putInt("pos", position);
                VideoFragment fragment = new VideoFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return objects.size();
            }
        });
        // Defaults to the first page when no position was given; the adapter is set first so that
        // this index can take effect.
        viewPager.setCurrentItem(getIntent().getIntExtra("Position", 0));
    }
}
