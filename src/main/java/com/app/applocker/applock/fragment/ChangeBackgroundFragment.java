package com.app.applocker.applock.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.app.applocker.BaseActivityNew;
import com.app.applocker.R;
import com.app.applocker.applock.adapter.BackgroundListAdapter;
import com.app.applocker.applock.object.BackgroundData;
import com.app.applocker.applock.utils.Constant;
import com.app.applocker.applock.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Grid of lock-screen backgrounds: tile 0 imports a gallery picture, any other tile becomes the
 * background of the lock screens ("valid_background", Base64) and gets the check mark.
 */
public class ChangeBackgroundFragment extends Fragment {

	public static final int PICK_IMAGE = 301;

	/** The import tile and the 15 bundled backgrounds, in BackgroundListAdapter's order. */
	public static final int[] Imageid = { R.drawable.img_plus, R.drawable.background1,
			R.drawable.background2, R.drawable.background3,
			R.drawable.background4, R.drawable.background5,
			R.drawable.background6, R.drawable.background7,
			R.drawable.background8, R.drawable.background9,
			R.drawable.background10, R.drawable.background11,
			R.drawable.background12, R.drawable.background13,
			R.drawable.background14, R.drawable.background15 };

	GridView gridview;
	ArrayList<BackgroundData> backgroundList;
	BackgroundListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_background, container, false);
		((BaseActivityNew) getActivity()).tvTitle.setText("Change Background");
		gridview = (GridView) view.findViewById(R.id.gridview);
		setAdapter();

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position == 0) {
					pickGalleryImage(ChangeBackgroundFragment.this);
				} else {
					BackgroundData data = backgroundList.get(position);
					String background;
					if (data.getType().equals(Constant.GALLARY_IMAGE)) {
						background = data.getUrl();
					} else {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
								Imageid[Integer.parseInt(data.getUrl())]);
						background = bitmapToString(bitmap, Bitmap.CompressFormat.PNG);
					}
					Utils.saveToUserDefaults(getActivity(), Constant.PARAM_VALID_BACKGROUND, background);
					Utils.saveToUserDefaults(getActivity(), Constant.PARAM_VALID_IVDONE, data.getType());
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "Theme applied", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}

	void setAdapter() {
		backgroundList = getBackgroundList(getActivity());
		adapter = new BackgroundListAdapter(getActivity(), backgroundList);
		gridview.setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
			if (saveGalleryImage(getActivity(), data.getData())) {
				setAdapter();
			}
		}
	}

	/**
	 * Url "0" is the import tile and "1".."15" the bundled backgrounds; a saved gallery image
	 * (Base64) is put at position 1.
	 */
	public static ArrayList<BackgroundData> getBackgroundList(Context context) {
		ArrayList<BackgroundData> list = new ArrayList<>();
		list.add(new BackgroundData("0", "0"));
		String gallery = Utils.getFromUserDefaults(context, Constant.GALLARY_IMAGE);
		if (!gallery.equals("")) {
			list.add(new BackgroundData(gallery, Constant.GALLARY_IMAGE));
		}
		for (int i = 1; i < Imageid.length; i++) {
			list.add(new BackgroundData(String.valueOf(i), String.valueOf(i)));
		}
		return list;
	}

	public static void pickGalleryImage(Fragment fragment) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, PICK_IMAGE);
	}

	/**
	 * Stores the picked picture as "gallary_image" (Base64), scaled down to about the screen
	 * width. Returns false when it cannot be read.
	 */
	public static boolean saveGalleryImage(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int maxSize = Math.max(context.getResources().getDisplayMetrics().widthPixels, 720);
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= maxSize) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null) {
				return false;
			}
			Utils.saveToUserDefaults(context, Constant.GALLARY_IMAGE, bitmapToString(bitmap, Bitmap.CompressFormat.JPEG));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Could not load the image", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/** Base64 of the bitmap: PNG for the bundled backgrounds, JPEG for photos. */
	public static String bitmapToString(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}
