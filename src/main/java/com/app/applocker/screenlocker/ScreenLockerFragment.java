/*
 * Shows a grid whose first cell picks a gallery image and whose other cells open
 * ScreenLockerActivity at a theme, plus a button to the vault. The grid's list comes from
 * ChangeBackgroundFragment.getBackgroundList. setAdapter rebuilds it after a picked image is
 * saved, so the new background appears without reopening the screen. Positions are shifted by one
 * when passed on, because cell 0 is the picker and not a theme.
 */
package com.app.applocker.screenlocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.app.applocker.BaseActivityNew;
import com.app.applocker.R;
import com.app.applocker.applock.adapter.BackgroundListAdapter;
import com.app.applocker.applock.fragment.ChangeBackgroundFragment;
import com.app.applocker.applock.object.BackgroundData;
import com.app.applocker.applock.photovault.FirstActivity;
import com.app.applocker.applock.utils.Constant;
import com.app.applocker.applock.utils.Utils;

import java.util.ArrayList;

/**
 * The screen-locker themes with clock, date and shimmer; a theme opens its preview in
 * ScreenLockerActivity. The vault button opens the vault gate.
 */
public class ScreenLockerFragment extends Fragment {

	GridView gridview;
	Button btn_vault;
	ArrayList<BackgroundData> backgroundList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title is set through BaseActivityNew's tvTitle, so the host activity must be of that
		// class or the cast fails.
		View view = inflater.inflate(R.layout.fragment_screen_locker, container, false);
		((BaseActivityNew) getActivity()).tvTitle.setText("Screen Locker");
		gridview = (GridView) view.findViewById(R.id.gridview);
		btn_vault = (Button) view.findViewById(R.id.btn_vault);
		setAdapter();

		// The banner feed is re-armed by the lock screens once data came in; this arms it first.
		if (Utils.getFromUserDefaults(getActivity(), Constant.IS_DATAADDED).equals("")) {
			Utils.startBannerService(getActivity());
		}

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position == 0) {
					ChangeBackgroundFragment.pickGalleryImage(ScreenLockerFragment.this);
				} else {
					Intent intent = new Intent(getActivity(), ScreenLockerActivity.class);
					intent.putExtra("MediaObjects", ChangeBackgroundFragment.Imageid);
					intent.putExtra("Image", backgroundList);
					// Cell 0 is the picker, so tapping cell 3 opens theme index 2 of the list
					// passed as "Image".
					intent.putExtra("Position", position - 1);
					startActivity(intent);
				}
			}
		});

		btn_vault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FirstActivity.class));
			}
		});
		return view;
	}

	void setAdapter() {
		backgroundList = ChangeBackgroundFragment.getBackgroundList(getActivity());
		gridview.setAdapter(new BackgroundListAdapter(getActivity(), backgroundList));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on the pick request with a confirmed result and non-null data, so a cancelled
		// pick leaves the grid as it was.
		if (requestCode == ChangeBackgroundFragment.PICK_IMAGE && resultCode == Activity.RESULT_OK
				&& data != null) {
			// setAdapter rereads the list so the saved image shows up; a failed save keeps the old
			// grid.
			if (ChangeBackgroundFragment.saveGalleryImage(getActivity(), data.getData())) {
				setAdapter();
			}
		}
	}
}
