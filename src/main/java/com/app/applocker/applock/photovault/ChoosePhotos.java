package com.app.applocker.applock.photovault;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.applocker.R;
import com.app.applocker.applock.fragment.PhotoLockFragment;
import com.app.applocker.applock.utils.MediaDB;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lists the device's images (MediaStore) for multi-select and hides the chosen ones: each is
 * moved into folderPath, its MediaStore row is deleted and MediaDB keeps its original path so
 * that unhide can put it back.
 */
public class ChoosePhotos extends AppCompatActivity {

	/**
	 * The vault folder the photos go into. Set by PhotoLockFragment; it ends with "/".
	 */
	public static String folderPath = "";

	GridView gridView;
	ImageAdapter imageAdapter;
	Button lockImagebutton;
	ArrayList<String> imagesPaths = new ArrayList<>();
	ProgressDialog loading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosephotos);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getIntent().getStringExtra("folder"));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		gridView = (GridView) findViewById(R.id.gridview);
		lockImagebutton = (Button) findViewById(R.id.lockImagebutton);
		imageAdapter = new ImageAdapter(this, R.layout.imagegrid, imagesPaths);
		gridView.setAdapter(imageAdapter);
		if (isStoragePermissionGranted()) {
			getAllGalleryImages();
		}

		lockImagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> checkedPaths = imageAdapter.getCheckedItems();
				if (checkedPaths.size() > 0) {
					new LockAsync(checkedPaths).execute();
				} else {
					Toast.makeText(ChoosePhotos.this, "Select at least one photo", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Reads the file path of every image MediaStore knows, newest first.
	 */
	public void getAllGalleryImages() {
		imagesPaths.clear();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				imagesPaths.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
			}
			cursor.close();
		}
		imageAdapter.notifyDataSetChanged();
	}

	public boolean isStoragePermissionGranted() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			getAllGalleryImages();
		}
	}

	private void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	static class ViewHolder {
		ImageView picture;
		ImageView picture1;
		ImageButton mCheckBox;
	}

	/**
	 * Grid of gallery images; checks are kept by position in booleanArray.
	 */
	public class ImageAdapter extends ArrayAdapter<String> {
		ArrayList<String> mList;
		LayoutInflater mInflater;
		SparseBooleanArray booleanArray = new SparseBooleanArray();

		public ImageAdapter(Context context, int resourceId, ArrayList<String> imageList) {
			super(context, resourceId, imageList);
			mInflater = LayoutInflater.from(context);
			mList = imageList;
		}

		public ArrayList<String> getCheckedItems() {
			ArrayList<String> checkedPaths = new ArrayList<>();
			for (int i = 0; i < mList.size(); i++) {
				if (booleanArray.get(i)) {
					checkedPaths.add(mList.get(i));
				}
			}
			return checkedPaths;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.imagegrid, null);
				holder = new ViewHolder();
				holder.picture = (ImageView) convertView.findViewById(R.id.picture);
				holder.mCheckBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
				holder.picture1 = (ImageView) convertView.findViewById(R.id.picture1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			showCheck(holder, booleanArray.get(position));
			try {
				Glide.with(ChoosePhotos.this).load(Uri.fromFile(new File(mList.get(position)))).into(holder.picture);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					booleanArray.put(position, !booleanArray.get(position));
					showCheck(holder, booleanArray.get(position));
					lockImagebutton.setText(getCheckedItems().size() > 0 ? "Hide (" + getCheckedItems().size() + ")" : "Hide");
				}
			});
			return convertView;
		}

		private void showCheck(ViewHolder holder, boolean checked) {
			holder.mCheckBox.setBackgroundResource(checked ? R.drawable.iv_check_selected : 0);
			holder.picture1.setBackgroundColor(checked ? Color.parseColor("#55000000") : Color.TRANSPARENT);
		}
	}

	/**
	 * Moves the checked images into folderPath (rename, or copy and delete across storages),
	 * deletes their MediaStore rows and records name, vault path, original path and size in KB.
	 */
	public class LockAsync extends AsyncTask<Void, String, Void> {
		ArrayList<String> checkedPaths;

		public LockAsync(ArrayList<String> checkedPaths) {
			this.checkedPaths = checkedPaths;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = new ProgressDialog(ChoosePhotos.this);
			loading.setMessage("Hiding photos... ");
			loading.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			MediaDB db = new MediaDB(ChoosePhotos.this);
			db.open();
			new File(folderPath).mkdirs();
			for (int i = 0; i < checkedPaths.size(); i++) {
				File original = new File(checkedPaths.get(i));
				File inVault = new File(folderPath + original.getName());
				if (!original.renameTo(inVault)) {
					try {
						copyFile(original, inVault);
						original.delete();
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					}
				}
				getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media.DATA + "=?", new String[]{original.getPath()});
				db.insertImage(original.getName(), inVault.getPath(), original.getPath(), inVault.length() / 1024);
				publishProgress((i + 1) + "/" + checkedPaths.size());
			}
			db.close();
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
			sendBroadcast(mediaScanIntent);
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			loading.setMessage(values[0] + " Hiding photos... ");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (loading.isShowing()) {
				loading.dismiss();
			}
			PhotoLockFragment.isRefresh = true;
			setResult(RESULT_OK);
			finish();
			Toast.makeText(ChoosePhotos.this, "Photos hidden", Toast.LENGTH_LONG).show();
		}
	}
}
