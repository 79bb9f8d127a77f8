/*
 * Sends the user to SettingTabActivity for a result, choosing the request code from the stored
 * login_type. When that activity returns RESULT_OK, it asks the hosting MainActivity to show
 * category 1.
 */
package com.app.applocker.applock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.applocker.applock.photovault.MainActivity;
import com.app.applocker.applock.photovault.SettingTabActivity;
import com.app.applocker.applock.utils.AlertMessages;
import com.app.applocker.applock.utils.Utils;

public class ChangePassFragment extends Fragment {
	EditText oldpass,newpass;
	AlertMessages message;
    TextView tvforgotpass;
	String url="http://mail-service.example/email/index.php/email/send_email/";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(false);
		
		// login_type values 0, 1, 2 and 3 map to request codes 1, 2, 3 and 4. Only type 1 adds the
		// isFromTab extra, and any other value launches nothing.
		if (Utils.getIntegerFromUserDefaults(
				getActivity(), "login_type") == 0) {
			Intent i = new Intent(getActivity(),
					SettingTabActivity.class);
			startActivityForResult(i, 1);
		} else if (Utils.getIntegerFromUserDefaults(
				getActivity(), "login_type") == 1) {
			Intent i = new Intent(getActivity(),
					SettingTabActivity.class);
			i.putExtra("isFromTab",true);
			startActivityForResult(i, 2);
		} else if (Utils.getIntegerFromUserDefaults(
				getActivity(), "login_type") == 2) {
			Intent i = new Intent(getActivity(),
					SettingTabActivity.class);
			startActivityForResult(i, 3);
		} else if (Utils.getIntegerFromUserDefaults(
				getActivity(), "login_type") == 3) {
			Intent i = new Intent(getActivity(),
					SettingTabActivity.class);
			startActivityForResult(i, 4);
		}
		// No layout is inflated, so the fragment has no view of its own and exists only to start
		// the activity and receive its result.
		return null;
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onactivity result fo",requestCode+"");
		// With only a default branch, every request code is handled the same way. The cast
		// requires the host activity to be a MainActivity.
		switch (requestCode) {
		default:
			if (resultCode == Activity.RESULT_OK) {
				
				((MainActivity)getActivity()).showCategoryData(1);
				
			}
		}
	}


	

}
