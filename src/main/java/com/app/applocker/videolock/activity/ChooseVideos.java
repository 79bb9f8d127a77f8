/*
 * Lists the device's videos in a selectable grid and moves the chosen ones into a vault location,
 * recording each one in MediaDB. Setup checks storage permission, loads every MediaStore video
 * path (newest first) into a list that the grid adapter wraps, and wires the lock button. If
 * permission is granted later, the whole setup runs again. The adapter tracks selection by grid
 * position and passes the selected paths to LockAsync. LockAsync renames or copies each file,
 * drops its MediaStore row, stores a record, triggers a media scan, then returns RESULT_OK and
 * finishes. Setup also requests a banner ad, and about one in three creations also loads an
 * interstitial.
 */
package com.app.applocker.videolock.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.R;
import com.app.applocker.applock.gcm.ToastAdListener;
import com.app.applocker.applock.utils.MediaDB;
import com.app.applocker.applock.utils.Utils;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.app.applocker.videolock.activity.fragment.VideoLockFragment;
import com.app.applocker.widget.CatLoadingView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is also the adapter's Context; the click handler casts it back to reach
 * lockImagebutton, so the adapter must be built with this activity.
 */
public class ChooseVideos extends AppCompatActivity {
	private Toolbar toolbar;
    GridView gridView;
	ImageAdapter imageAdapter;
	ImageLoader imageLoader;
	private DisplayImageOptions options;
	ImageButton lockImagebutton;
	/**
	 * Counts only videos moved through the copy branch of LockAsync; each new value is saved under
	 * "videos_count".
	 */
	int count=0;
	/**
	 * The file name is appended directly to this prefix with no separator, so it must end with a
	 * path separator for the video to land inside a folder.
	 */
	public static String folderPath = "";
	/**
	 * Static, and replaced on every onCreate before init() uses it in createVideosDir().
	 */
	private static PreferenceUtils prefs;
	/**
	 * This is the same list object the adapter holds as mList, so appending here changes what the
	 * grid shows.
	 */
	ArrayList<String> videoPaths = new ArrayList<>();
	ArrayList<String> images=new ArrayList<>();
	private String date;
	boolean permission;
	/**
	 * Holds whichever progress dialog is current; onProgressUpdate replaces it, so dismissals
	 * always target the latest one.
	 */
	CatLoadingView loading=null;
	private InterstitialAd interstitialAds;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosefolder);
		prefs = new PreferenceUtils(this);
		init();
		// nextInt(3) yields 0, 1 or 2, so the interstitial is requested on roughly one creation in
		// three.
		Random r = new Random();
		int roll = r.nextInt(3);
		Log.e("newactvitiy","newactivity"+roll);
		if(roll==2){
			firsttimeloadad();
		}
	}

	/**
	 * This runs from onCreate and again from onRequestPermissionsResult once storage access is
	 * granted. A second run rebuilds the adapter and appends the gallery paths to videoPaths.
	 */
	public void init() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);				
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.setNavigationIcon(R.drawable.iv_photo_cancel);
			getSupportActionBar().setDisplayShowHomeEnabled(false);	
			getSupportActionBar().setTitle(getString(R.string.video_text));
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {	 
			@Override
			public void onClick(View v) {			    
				onBackPressed();
			}
		});
	
		lockImagebutton = (ImageButton) findViewById(R.id.lockImagebutton);
		gridView = (GridView) findViewById(R.id.gridview);		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.iv_photo_back)
		.showImageForEmptyUri(R.drawable.iv_photo_back)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory()
		.cacheOnDisc().build();

		 // When this returns false on API 23+, a permission request is pending and the grid starts
		 // empty until the result callback re-runs init().
		 permission = isStoragePermissionGranted();
		if (permission) {
	    getAllGalleryVideos();
		}
		// The adapter is created even with no paths, so the lock button always has an adapter to
		// query.
		imageAdapter = new ImageAdapter(this, R.layout.imagegrid, videoPaths);		
		gridView.setAdapter(imageAdapter);
		loadAd();
		lockImagebutton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (imageAdapter!= null) {					
					ArrayList<String> checkedPaths = imageAdapter.getCheckedItems();
					if (checkedPaths.size()>0) {     							
							// The first lock stores "1" under "videos_hide". Both branches create
							// the folder and start the same task; they differ only in setting that
							// flag.
							String isHidden = Utils.getFromUserDefaults(getApplicationContext(), "videos_hide");
							if (isHidden.equals("")) {
								createVideosDir();
								new LockAsync(checkedPaths).execute();
								Utils.saveToUserDefaults(getApplicationContext(), "videos_hide", "1");

							}else {
								createVideosDir();
								new LockAsync(checkedPaths).execute();
							}
						
					} else {
						Toast.makeText(ChooseVideos.this, "Select at least one video", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	 /**
	  * Queries only the _data (file path) column, ordered by date_modified descending, and appends
	  * each path. A null cursor adds nothing.
	  */
	 public void getAllGalleryVideos()
	  {
	    Cursor cursor = getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" }, null, null, "date_modified DESC");
	    String videoPath ;
	    if (cursor != null) {
	     // Walks by absolute position, so each row is read exactly once; the cursor is closed only
	     // after the loop.
	     for (int i = 0; i < cursor.getCount(); i++)
	     {
	      cursor.moveToPosition(i);
	      videoPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
	      try
	      {
	        videoPaths.add(videoPath);
	      }
	      catch (Exception e)
	      {
	        e.printStackTrace();
	      }
	     }
	     cursor.close();
	   }
	  }
	 /**
	  * Builds "<storage path>/Videos/" from the stored preference and creates it with any missing
	  * parents. The mkdirs result is not checked.
	  */
	 public void createVideosDir() {
	    	File folder;
		 folder = new File(prefs.getString(R.string.pref_def_storage_path) + "/" + "Videos" + "/");
			if(folder.exists() && folder.isDirectory()){
		    	   System.out.println("Directory exist");
		        }else{
		            try {
		            	folder.mkdirs();
		            }catch (Exception e){
		            	e.printStackTrace();		            	
		            }		            
		        }
	    }

	 
	//Image compressor for image quality
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,boolean filter) {
		// The smaller ratio keeps the aspect ratio. For example, a 400x200 image with maxImageSize
		// 100 gives min(0.25, 0.5) = 0.25, which yields 100x50. A max larger than both sides gives
		// a ratio above 1 and enlarges the image.
		float ratio = Math.min(maxImageSize / realImage.getWidth(),	maxImageSize / realImage.getHeight());
		int width = Math.round(realImage.getWidth() * ratio);
		int height = Math.round(realImage.getHeight() * ratio);
		return Bitmap.createScaledBitmap(realImage, width, height, filter);
	}
	
	/**
	 * Copies the file in 1024-byte chunks and leaves the source in place. It does nothing when
	 * both paths resolve to the same absolute path, so it never truncates a file onto itself.
	 */
	private void copyFile(File src, File dst) throws IOException {
		if (!src.getAbsolutePath().equals(dst.getAbsolutePath())) {		
		InputStream inStream = new FileInputStream(src);
		OutputStream outStream = new FileOutputStream(dst);
		byte[] buff = new byte[1024];
		int len;
		while ((len = inStream.read(buff)) > 0) {
			outStream.write(buff, 0, len);
		}
		inStream.close();
		outStream.close();
		}
	}
	
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void copyFiles(File source, File target) throws IOException {
		try (InputStream in = new FileInputStream(source);
				OutputStream out = new FileOutputStream(target)) {
			byte[] buf = new byte[1024];
			int length;
			while ((length = in.read(buf)) > 0) {
				out.write(buf, 0, length);
			}

			// Files are copied successfully. Now delete source file
			source.delete();
		}
	}
	
	/**
	 * An existing destination is deleted first, because renameTo may refuse to overwrite. An
	 * IOException is thrown if that delete or the rename fails.
	 */
	public static void renameFile(String oldName, String newName) throws IOException
    {
		boolean bSucceeded = false;
		File srcFile = new File(oldName);
		try {
        // File (or directory) with new name
        File destFile = new File(newName);

        if (destFile.exists()) {
            if (! destFile.delete()) {
				throw new IOException(oldName + " was not successfully delete to "  +newName);
            }
        }

        // Rename file (or directory)
        if (! srcFile.renameTo(destFile)) {
			throw new IOException(oldName + " was not successfully renamed to "  +newName);
        }
        else {
        	bSucceeded = true;
        }
		} 
		finally 
		{ 
			if (bSucceeded) 
			{
				if (srcFile != null) {
				srcFile.delete();
				}
			}
		}
    }
	
	 /**
	  * Swaps or appends an extension, then renames on disk and returns renameTo's result. For
	  * example, "clip.mp4" with "dat" becomes "clip.dat", and "README" with "txt" becomes
	  * "README.txt". The "$" anchor replaces only a trailing match.
	  */
	 public static boolean renameFileExtension(String source, String newExtension)
	    {
	        String target;
	        String currentExtension = getFileExtension(source);
	        if (currentExtension.equals(""))
	        {
	            target = source + "." + newExtension;
	        }
	        else
	        {
	            target = source.replaceFirst(Pattern.quote("." +
	                    currentExtension) + "$", Matcher.quoteReplacement("." + newExtension));
	        }
	        return new File(source).renameTo(new File(target));
	    }
	    
	    /**
	     * Returns the text after the last dot, or "" when there is no dot, the dot is first, or
	     * the dot is last. So "a.mp4" gives "mp4", while ".hidden" and "a." both give "".
	     */
	    public static String getFileExtension(String f) {
	        String ext = "";
	        int i = f.lastIndexOf('.');
	        if (i > 0 && i < f.length() - 1) {
	            ext = f.substring(i + 1);
	        }
	        return ext;
	    }
	
	
	
	/**
	 * Cached child views of one grid cell, stored as the cell's tag so recycled cells skip
	 * findViewById.
	 */
	public class ViewHolder {
		ImageView folderpicture, picture1;		
		ImageButton mCheckBox;
	
	}
	public class ImageAdapter extends ArrayAdapter<String> {
		ArrayList<String> mList;
		LayoutInflater mInflater;
		Context mContext;
		/**
		 * Maps grid position to selected; get() returns false for positions never touched.
		 */
		SparseBooleanArray booleanArray;
		public ImageAdapter(Context context, int resourceId,ArrayList<String> imageList) {
			super(context, resourceId,imageList);
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mList = imageList;
			booleanArray = new SparseBooleanArray();
		
		}
		
		public int getCount() {
			return mList.size();
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Collects the selected paths in grid order for LockAsync.
		 */
		public ArrayList<String> getCheckedItems() {
			ArrayList<String> checkedPaths = new ArrayList<>();
			for (int i = 0; i < mList.size(); i++) {
				// Checked state is keyed by grid position, so the list must keep its order while a
				// selection exists. mList is the same list object as videoPaths.
				if (booleanArray.get(i)) {
					checkedPaths.add(mList.get(i));
					
				}
			}
			return checkedPaths;
		}
		public Integer getCheckedcounts() {
			Integer checkedCount = 1;
			for (int i = 0; i < mList.size(); i++) {
				if (booleanArray.get(i)) {
					checkedCount = checkedCount + 1;

				}
			}
			return checkedCount;
		}
    /**
     * Counts selected positions; the click handler uses it to pick the lock button icon.
     */
    public Integer getCheckedCountForTextView(){
    	Integer checkedCount = 0;
		for (int i = 0; i < mList.size(); i++) {
		 if (booleanArray.get(i)) {
			checkedCount = checkedCount + 1;
		}
		}
		return checkedCount;
	}
		/**
		 * Uses the view holder pattern. A recycled cell keeps the previous item's visuals, so
		 * check state, thumbnail and click listener are all re-applied on every bind.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;	
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.videogrid, null);							
				 holder = new ViewHolder();
				holder.folderpicture = (ImageView) convertView.findViewById(R.id.picture);				
				holder.mCheckBox= (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
				holder.picture1 = (ImageView) convertView.findViewById(R.id.picture1);
				convertView.setTag(holder);			
			} else {						
				holder = (ViewHolder) convertView.getTag();
			}											
			// Restores the overlay and check icon from booleanArray, because a recycled cell may
			// show another position's state.
			boolean checkState = booleanArray.get(position);
			if (checkState) {			
				holder.mCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
				holder.picture1.setBackgroundColor(Color.parseColor("#55000000"));

			} else {				
				holder.mCheckBox.setBackgroundResource(0);
				holder.picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));

			}																
			String videoPath = mList.get(position);			
			try {
				// Glide loads a still frame from the local video file. Any Throwable is caught so
				// one unreadable file does not break the grid.
				Glide.with(getContext())
                .load(Uri.fromFile(new File(videoPath)))
                .asBitmap()
                .into(holder.folderpicture);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
						
			// The listener is replaced on each bind, so the captured position always matches the
			// item the cell currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {				
				
				public void onClick(View v) {
					
					boolean checked = booleanArray.get(position);					
					ImageButton btn = (ImageButton)v.findViewById(R.id.rememberMeCheckBox);
					ImageView picture1 = (ImageView) v.findViewById(R.id.picture1);
					if (checked) {
						btn.setBackgroundResource(0);
						picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));

					}
					if (!checked) {
						btn.setBackgroundResource(R.drawable.iv_check_selected);
						picture1.setBackgroundColor(Color.parseColor("#55000000"));
					}
									
					// Flips and stores the state after the visuals, so the count below already
					// includes this tap.
					booleanArray.put(position, !checked);	
					// The lock icon switches to its selected look when at least one video is
					// picked and reverts when none are.
					if (getCheckedCountForTextView() > 0  ) {
						ChooseVideos choosevideos = (ChooseVideos)mContext;
						choosevideos.lockImagebutton.setImageResource(R.drawable.iv_selected_hide);
					}else {
						ChooseVideos choosevideos = (ChooseVideos)mContext;
						choosevideos.lockImagebutton.setImageResource(R.drawable.iv_hide);
					}
					
				}
			});
			return convertView;
		}				
	}
		/**
		 * Shows a progress dialog, moves the selected files off the UI thread, then closes the
		 * activity with RESULT_OK.
		 */
		public class LockAsync extends AsyncTask<Void, String, Void> {
			ArrayList<String> checkedPaths;

			public LockAsync(ArrayList<String> checkedPaths) {
				this.checkedPaths = checkedPaths;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
				// Showing the dialog can throw, for example if fragment state is already saved;
				// the task still runs without it.
				loading = new CatLoadingView(ChooseVideos.this,"Encrypt videos... ");
				loading.show(getSupportFragmentManager(), "Encrypt videos... ");
				} catch (Exception e) {
				}
				}

			@Override
			protected Void doInBackground(Void... params) {

				// totalFilesToMove forms the denominator of the "n/total" progress label.
				int filesmoved = 0, totalFilesToMove = checkedPaths.size();
				MediaDB db = new MediaDB(ChooseVideos.this);
				db.open();
				for (int i = 0; i < checkedPaths.size(); i++) {
                    Log.e("old path",""+checkedPaths.get(i));
					File galleryFile = new File(checkedPaths.get(i));
					File originalPath = new File(checkedPaths.get(i));
					// The vault path keeps only the file name, so two selected videos with the
					// same name in different folders map to one vault path.
					File vaultFile = new File(folderPath+galleryFile.getName());
					Log.e("new path",""+folderPath+galleryFile.getName());
					// renameTo is a cheap move but can fail, for example across file systems; a
					// failure falls through to the copy branch.
					boolean response = galleryFile.renameTo(vaultFile);
					if (response){
						try {
							// Removes the gallery's MediaStore row by its old _data path so the
							// moved video stops showing in other apps. It has to use galleryFile's
							// path, not vaultFile's.
							getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{galleryFile.getPath()});

							// Integer division gives whole kilobytes, rounded down; for example,
							// 2,560,000 bytes gives 2500 and a 900-byte file gives 0.
							int sizeKb=Integer.parseInt(String.valueOf((vaultFile.length() / 1024)));

							Log.d("path>> ",galleryFile.getName());
							Log.d("original_path>> ", originalPath.getPath());
							Log.d("name>> ", vaultFile.getPath());
							Log.d("size>> ", sizeKb+"");
							Log.d("timestamp>> ", String.valueOf(System.currentTimeMillis()));

							// The record keeps the display name, the vault path and the original
							// path.
							db.insertVideo(galleryFile.getName(),vaultFile.getPath(),originalPath.toString(), sizeKb);

						} catch (Exception e) {
							e.printStackTrace();
						}
						filesmoved++;
						publishProgress((filesmoved) + "/" + totalFilesToMove);
					} else
					{
						try {
							// From API 19, copyFiles also deletes the source; below that, copyFile
							// leaves it, and galleryFile.delete() further down removes it.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
								copyFiles(new File(checkedPaths.get(i)), new File(folderPath + galleryFile.getName()));
							else
								copyFile(galleryFile, vaultFile);
						} catch (IOException e) {
							// The video was not copied, so it keeps its place and gets no record.
							e.printStackTrace();
							continue;
						}
						try {
							getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{galleryFile.getPath()});
						    int sizeKb=Integer.parseInt(String.valueOf((vaultFile.length() / 1024)));

							Log.d("name",galleryFile.getName());
							Log.d("path", folderPath+galleryFile.getName());
							Log.d("original_path", originalPath.getPath());
							Log.d("size", sizeKb+"");
							Log.d("timestamp", String.valueOf(System.currentTimeMillis()));

							// This branch stores the same fields as the rename branch and
							// publishes no progress. It updates count and "videos_count" instead.
							db.insertVideo(galleryFile.getName(), folderPath+galleryFile.getName(),originalPath.toString(), sizeKb);
							galleryFile.delete();
							Log.e("rename",""+response);
							count++;
							Utils.saveIntegerToUserDefaults(getApplicationContext(),"videos_count",count);

						} catch (Exception e) {
							e.printStackTrace();
						}
					
				   }
				}
				db.close();
				
				// Asks the media scanner to rescan external storage so gallery apps drop the moved
				// videos; before API 19, a MEDIA_MOUNTED broadcast is sent instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
					mediaScanIntent.setData(contentUri);
					sendBroadcast(mediaScanIntent);
				} else {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}


				
				return null;
			}
			
			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				// The label is prefixed with the progress count. For example, "2/5Encrypt
				// videos... ". The dialog of the previous count is dismissed first.
				if (loading != null) loading.dismiss();
				loading = new CatLoadingView(ChooseVideos.this, values[0]+"Encrypt videos... ");
				loading.show(getSupportFragmentManager(), "Encrypt videos... ");
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					if (loading != null) {
						loading.dismiss();
					}
				} catch (Exception e) {
				} 

				// Sets a static flag on VideoLockFragment before finishing, so it is in place when
				// the previous screen resumes.
				VideoLockFragment.isRefresh = true;
				setResult(RESULT_OK);
				finish();
				Toast.makeText(ChooseVideos.this, "Videos Encryption Done", Toast.LENGTH_LONG).show();
			
			}
		}
		
		//DialogAlert 
		private void addMessageDialog(final ArrayList<String> checkedPaths) {
			// Shows a title-less dialog on a transparent window. Its OK action dismisses the
			// dialog, creates the folder and starts the same LockAsync as the lock button.
			final Dialog dialog = new Dialog(ChooseVideos.this);
			Window window = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(R.layout.dailogue_hidden);
			TextView tvOK = (TextView) dialog.findViewById(R.id.tvOK);
			tvOK.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {							
					dialog.dismiss();
					createVideosDir();
					new LockAsync(checkedPaths).execute();					
				}
			});
		dialog.show();
			
		}
		  /**
		   * Below API 23, storage access is granted at install. On newer versions, a missing grant
		   * triggers a request with code 1 and a false return; the answer arrives in
		   * onRequestPermissionsResult.
		   */
		  public boolean isStoragePermissionGranted() {
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		                    == PackageManager.PERMISSION_GRANTED) {
		                Log.v("sdcard","Permission is granted");
		                return true;
		            } else {

		                Log.v("sdcard","Permission is revoked");
		                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		                return false;
		            }
		        }
		        else { //permission is automatically granted on sdk<23 upon installation
		            Log.v("sdcard","Permission is granted");
		            return true;
		        }
		    }

		    /**
		     * Only the first result is checked. A grant for request code 1 re-runs init() to load
		     * the videos; a denial leaves the grid empty.
		     */
		    @Override
		    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
		            Log.e("result","Permission: "+permissions[0]+ "was "+grantResults[0]);
		            //resume tasks needing this permission
					if(requestCode==1)
					{
						init();
					}

		        }
		    }
	/**
	 * Creates the interstitial and shows it as soon as its load succeeds; a failed load only
	 * reaches the parent listener.
	 */
	public void firsttimeloadad()
	{
		interstitialAds = new InterstitialAd(getApplicationContext());

		interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));

		interstitialAds.loadAd(new AdRequest.Builder().build());
		interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (interstitialAds.isLoaded()) {
					interstitialAds.show();

				}

			}
			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
			}
		});
	}
/**
 * Requests a banner ad for the adView in this layout; the view is made visible only after an ad
 * loads. Any exception is logged, such as a null view.
 */
public void loadAd()
{

	///banner add integation.
	try {

		String android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Utility.md5(android_id).toUpperCase();

		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});
	}
	catch(Exception ex)
	{
		Log.i("TAG", "loadAd: "+ex.getMessage());
	}

}
	}
