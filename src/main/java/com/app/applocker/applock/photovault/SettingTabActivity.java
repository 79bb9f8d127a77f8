/*
 * Shows four rows of lock settings, each of which starts another activity for a result. It marks
 * with a selected icon the row that matches the integer stored under "login_type". initView binds
 * the views and click listeners, hides the pattern row before Honeycomb, applies the stored
 * selection and loads a banner ad. onResume applies the selection again, so when a launched screen
 * returns having changed "login_type", the marks follow it. Leaving through the back image or the
 * system back key finishes with RESULT_OK.
 */
package com.app.applocker.applock.photovault;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.applocker.R;
import com.app.applocker.applock.utils.Utils;
import com.app.applocker.gesture.lock.SaveGesturePatternLock;
import com.app.applocker.utils.Utility;
import com.google.android.gms.ads.AdView;

public class SettingTabActivity extends Activity {
	private ImageView rdPass, rdPatter, rdPin, rdgesture;
	private LinearLayout llPassword, llPatter, llPin,llgesturepassword;
	ImageView lay_line;
	/**********************************
	 * Button Back Click Handler
	 *******************************/
	private ImageView imgBack;
	/**
	 * RESULT_OK is set before finish so that the activity that started this screen receives a
	 * success code; any exception here is caught and ignored.
	 */
	private OnClickListener btnBackClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				SettingTabActivity.this.setResult(RESULT_OK);
				SettingTabActivity.this.finish();
			} catch (Exception e) {
			}
		}
	};
	
	private OnClickListener btnPassSelectionClickListener = new OnClickListener() {

		@Override
		public void onClick(View paramView) {
			
		}
	};

	/**
	 * Opens FirstActivity with isFromTab=true in its extras. The row listeners use request code 1
	 * for llPin, 2 for llPatter, 3 for llPassword and 4 for llgesturepassword.
	 */
	OnClickListener onclickListenerPin = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(SettingTabActivity.this,
					FirstActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromTab", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);

		}
	};

	/**
	 * Like the llPin row, this passes isFromTab=true in the extras, here to PasswordLockActivity
	 * under request code 3.
	 */
	OnClickListener onclickListenerPassword = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingTabActivity.this,
					PasswordLockActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromTab", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 3);

		}
	};

	/**
	 * Unlike the llPin and llPassword rows, this row and the gesture row add no isFromTab extra to
	 * the intent.
	 */
	OnClickListener onclickListenerPattern = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingTabActivity.this,
					SetPatternActivity.class);
			startActivityForResult(intent, 2);

		}
	};
	
	OnClickListener onclickListenerGesturelock = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingTabActivity.this,
					SaveGesturePatternLock.class);
			startActivityForResult(intent, 4);

		}
	};

	/**********************************
	 * Activity Life Cycle Methods
	 *******************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView; Android throws an
		// AndroidRuntimeException if it is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingtab);
		initView();

	};


	private void initView() {
		// All lookups and bindings share one try block, so if any of these views is absent from
		// the layout, the remaining setup is skipped without a message, including the selection
		// and the ad.
		try {
			imgBack = (ImageView) findViewById(R.id.imgBack);
			llPassword = (LinearLayout) findViewById(R.id.llPassword);
			llPatter = (LinearLayout) findViewById(R.id.llPatter);
			llPin = (LinearLayout) findViewById(R.id.llPin);
			llgesturepassword = (LinearLayout) findViewById(R.id.llgesturepassword);
			
			llPatter.setOnClickListener(onclickListenerPattern);
			llPassword.setOnClickListener(onclickListenerPassword);
			llPin.setOnClickListener(onclickListenerPin);
			llgesturepassword.setOnClickListener(onclickListenerGesturelock);
			
			lay_line = (ImageView) findViewById(R.id.lay_line);

			rdPass = (ImageView) findViewById(R.id.rdPass);
			rdPatter = (ImageView) findViewById(R.id.rdPatter);
			rdPin = (ImageView) findViewById(R.id.rdPin);
			rdgesture=(ImageView) findViewById(R.id.rdgesture);
			imgBack.setOnClickListener(btnBackClickListener);
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			// The pattern row and its divider lay_line are shown from Honeycomb on, hidden before.
			if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				llPatter.setVisibility(View.VISIBLE);
				lay_line.setVisibility(View.VISIBLE);
			} else {
				llPatter.setVisibility(View.GONE);
				lay_line.setVisibility(View.GONE);
			}

			// login_type 0 selects llPin, 1 selects llPatter, 2 selects llPassword and 3 selects
			// llgesturepassword. Any other value calls setSelected with nothing and leaves the
			// four indicators as the layout defines them.
			if (Utils.getIntegerFromUserDefaults(SettingTabActivity.this,
					"login_type") == 0) {
				setSelected(R.id.llPin);
			} else if (Utils.getIntegerFromUserDefaults(
					SettingTabActivity.this, "login_type") == 1) {
				setSelected(R.id.llPatter);
			} else if (Utils.getIntegerFromUserDefaults(
					SettingTabActivity.this, "login_type") == 2) {
				setSelected(R.id.llPassword);
			}else if (Utils.getIntegerFromUserDefaults(
					SettingTabActivity.this, "login_type") == 3) {
				setSelected(R.id.llgesturepassword);
			}

			// The ad is requested last, after the stored selection is already shown.
			AdView adView = (AdView) this.findViewById(R.id.adView);
			Utility.loadAd(this, adView);

		} catch (Exception e) {

		}

	}

	/**
	 * Sets the selected drawable on the indicator of the given row and the unselected drawable on
	 * the other three, so exactly one indicator is marked. An id that is not one of the four row
	 * ids falls to default and changes nothing.
	 */
	private void setSelected(int idSelected) {
		switch (idSelected) {
		case R.id.llPassword:
			try {

				rdPass.setImageResource(R.drawable.ic_selected_setting);
				rdPatter.setImageResource(R.drawable.ic_un_selected_setting);
				rdPin.setImageResource(R.drawable.ic_un_selected_setting);
				rdgesture.setImageResource(R.drawable.ic_un_selected_setting);

			} catch (Exception e) {
			}
			break;
		case R.id.llPatter:
			try {

				rdPass.setImageResource(R.drawable.ic_un_selected_setting);
				rdPatter.setImageResource(R.drawable.ic_selected_setting);
				rdPin.setImageResource(R.drawable.ic_un_selected_setting);
				rdgesture.setImageResource(R.drawable.ic_un_selected_setting);

			} catch (Exception e) {
			}
			break;

		case R.id.llPin:
			try {

				rdPass.setImageResource(R.drawable.ic_un_selected_setting);
				rdPatter.setImageResource(R.drawable.ic_un_selected_setting);
				rdPin.setImageResource(R.drawable.ic_selected_setting);
				rdgesture.setImageResource(R.drawable.ic_un_selected_setting);

			} catch (Exception e) {
			}
			break;
		case R.id.llgesturepassword:
			try {
				rdgesture.setImageResource(R.drawable.ic_selected_setting);
				rdPass.setImageResource(R.drawable.ic_un_selected_setting);
				rdPatter.setImageResource(R.drawable.ic_un_selected_setting);
				rdPin.setImageResource(R.drawable.ic_un_selected_setting);

			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * This runs again each time the screen returns to the front, for example after a launched
	 * lock-setup activity closes. A changed login_type then shows without recreating the activity.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		if (Utils.getIntegerFromUserDefaults(SettingTabActivity.this,
				"login_type") == 0) {
			setSelected(R.id.llPin);
		} else if (Utils.getIntegerFromUserDefaults(SettingTabActivity.this,
				"login_type") == 1) {
			setSelected(R.id.llPatter);
		} else if (Utils.getIntegerFromUserDefaults(SettingTabActivity.this,
				"login_type") == 2) {
			setSelected(R.id.llPassword);
		} else if (Utils.getIntegerFromUserDefaults(SettingTabActivity.this,
				"login_type") == 3) {
			setSelected(R.id.llgesturepassword);
		}

	}

	@Override
	public void onBackPressed() {
		// The result is set before the default back handling runs, so the caller receives
		// RESULT_OK rather than the default cancel code.
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}
}
