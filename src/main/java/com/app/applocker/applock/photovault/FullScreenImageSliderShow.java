/*
 * Full-screen image viewer with an automatic slideshow, for the Image list passed as the
 * serializable extra "MediaObjects", optionally starting at the "Position" extra. A ViewPager
 * shows one Image per page through Universal Image Loader. A Timer ticks every six seconds after a
 * one-second delay and posts a Runnable to a main-thread Handler, which moves the pager to
 * currentPage. Swipes reset currentPage through the page listener, so the slideshow carries on
 * from the page the user chose. Each page can stop or restart the slideshow, close, share, delete
 * or unhide its image. Delete and unhide update MediaDB, remove the entry from the shared list,
 * rebuild the adapter and set PhotoLockFragment.isRefresh.
 */
package com.app.applocker.applock.photovault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.applocker.R;
import com.app.applocker.applock.fragment.PhotoLockFragment;
import com.app.applocker.applock.gcm.ToastAdListener;
import com.app.applocker.applock.object.Image;
import com.app.applocker.applock.utils.MediaDB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FullScreenImageSliderShow extends Activity {
	ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * The same list instance is handed to the adapter, so removals made by the page controls also
	 * shrink this list.
	 */
	ArrayList<Image> objects;
	ImagePagerAdapter pagerAdapter;
	ViewPager viewPager;
	/**
	 * Index of the page the next slideshow tick shows; it is shared by the timer Runnable, the
	 * page listener and the restart handler.
	 */
	private int currentPage;
	/**
	 * Null once the slideshow has been stopped or the activity destroyed.
	 */
	private Timer timer;
	private InterstitialAd interstitialAds;
	private int numPages = 0;
	private ImageView next, previous;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagefullscreen);
		viewPager = (ViewPager) findViewById(R.id.pager);
		next = (ImageView) findViewById(R.id.iv_next);
		previous = (ImageView) findViewById(R.id.iv_previous);
		next.setVisibility(View.GONE);
		previous.setVisibility(View.GONE);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory. Loaded images
		// are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc()
				.build();

		objects = (ArrayList<Image>) this.getIntent().getExtras().getSerializable("MediaObjects");

		// If the extra is missing and objects is null, the first line throws and is caught, which
		// leaves the pager with no adapter and no timer.
		try {
			// With 5 images numPages is 6. The slideshow wraps when currentPage reaches 5, so it
			// shows pages 0 to 4 and then restarts at 0.
			numPages = objects.size() + 1;
			pagerAdapter = new ImagePagerAdapter(FullScreenImageSliderShow.this, objects);
			viewPager.setAdapter(pagerAdapter);
			if (this.getIntent().hasExtra("Position")) {
				// The pager and the counter both start at Position. The listener is added
				// afterwards, so the first tick re-shows that page: with Position 2, the tick
				// shows page 2 and currentPage becomes 3.
				viewPager.setCurrentItem(this.getIntent().getExtras().getInt("Position"));
				currentPage = this.getIntent().getExtras().getInt("Position");
			}
			// Keeps one page on each side of the current one alive.
			viewPager.setOffscreenPageLimit(1);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {

					// The next tick shows the page after the one now selected.
					currentPage = position + 1;
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Slideshow: advance one page on the UI thread at every timer tick
			final Handler handler = new Handler();
			final Runnable update = new Runnable() {
				public void run() {
					if (currentPage == numPages - 1) {
						currentPage = 0;
					}
					// The post-increment hands over the old value and then stores value+1. If the
					// page changes, onPageSelected writes the same position+1, so both updates
					// agree.
					viewPager.setCurrentItem(currentPage++, true);
				}
			};

			long DELAY_MS = 1000;
			long PERIOD_MS = 6000;
			timer = new Timer();
			// TimerTask runs on the Timer's own background thread, so it only posts to the
			// Handler, which was created on the main thread and may touch views.
			timer.schedule(new TimerTask() {
				public void run() {
					handler.post(update);
				}
			}, DELAY_MS, PERIOD_MS);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Stops the slideshow timer, so no tick reaches the closed viewer.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The stop button may already have cancelled and cleared the timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Builds one page view per Image, each with its own controls. The controls act on this
	 * adapter's list and on the activity's pager and timer.
	 */
	public class ImagePagerAdapter extends PagerAdapter {
		Context mContext = null;
		ArrayList<Image> data = null;

		public ImagePagerAdapter(Context context, ArrayList<Image> images) {
			this.mContext = context;
			this.data = images;
		}

		@Override
		public int getCount() {

			// Page count is the list size, while numPages is one larger.
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the inflated view itself, so the view serves as the page
			// key.
			return view == object;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// Inflated without a parent; it is attached to the container just before being
			// returned.
			final View convertView = LayoutInflater.from(mContext).inflate(R.layout.imageadapter, null);
			final RelativeLayout rl_top = (RelativeLayout) convertView.findViewById(R.id.rl_top);
			final ImageViewTouch fullScreenImageView = (ImageViewTouch) convertView.findViewById(R.id.fullScreenImageView);
			final ImageButton unlockImagebutton = (ImageButton) convertView.findViewById(R.id.unlockImagebutton);

			final ImageView ivclose = (ImageView) convertView.findViewById(R.id.ivclose);
			final ImageView ivshare = (ImageView) convertView.findViewById(R.id.ivshare);
			final ImageView ivdelete = (ImageView) convertView.findViewById(R.id.ivdelete);
			final ImageView iv_slideshow = (ImageView) convertView.findViewById(R.id.iv_slideshow);
			final ImageView iv_slideshow_stop = (ImageView) convertView.findViewById(R.id.iv_slideshow_stop);
			final ImageButton info = (ImageButton) convertView.findViewById(R.id.info);
			final ImageView ivrename = (ImageView) convertView.findViewById(R.id.ivrename);
			// Most controls start hidden. rl_top becomes visible only through the touch toggle
			// below.
			ivrename.setVisibility(View.GONE);
			ivdelete.setVisibility(View.GONE);
			ivshare.setVisibility(View.GONE);
			unlockImagebutton.setVisibility(View.GONE);
			iv_slideshow.setVisibility(View.GONE);
			rl_top.setVisibility(View.GONE);
			info.setVisibility(View.GONE);
			final String imagePath = data.get(position).getFilepath();
			Uri uri = Uri.fromFile(new File(data.get(position).getFilepath()));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(FullScreenImageSliderShow.this, getPackageName() + ".provider", new File(data.get(position).getFilepath()));
			}
			// Display goes through the raw file path, whatever the share URI is.
			imageLoader.displayImage("file://" + imagePath, fullScreenImageView, options);
			fullScreenImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						fullScreenImageView.performClick();
					}
				}
			});
			fullScreenImageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						// Toggle the top bar on each touch
						if (rl_top.getVisibility() == View.VISIBLE) {
							rl_top.setVisibility(View.GONE);
						} else {
							rl_top.setVisibility(View.VISIBLE);
						}

						break;
					default:
						break;
					}

					// Returning true consumes every event on the image, so the view's own
					// onTouchEvent handling does not run.
					return true;
				}
			});
			ivclose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			iv_slideshow_stop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					iv_slideshow.setVisibility(View.VISIBLE);
					iv_slideshow_stop.setVisibility(View.GONE);
					if (timer != null) {
						timer.cancel();
						// A cancelled Timer cannot be scheduled again, so it is dropped and the
						// start button makes a new one.
						timer.purge();
						timer = null;
					}
				}
			});

			iv_slideshow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iv_slideshow.setVisibility(View.GONE);
					iv_slideshow_stop.setVisibility(View.VISIBLE);
					// Same tick logic as in onCreate, so a restart continues from the current
					// value of currentPage.
					final Handler handler = new Handler();
					final Runnable update = new Runnable() {
						public void run() {
							if (currentPage == numPages - 1) {
								currentPage = 0;
							}
							viewPager.setCurrentItem(currentPage++, true);
						}
					};

					long DELAY_MS = 1000;
					long PERIOD_MS = 6000;
					timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							handler.post(update);
						}
					}, DELAY_MS, PERIOD_MS);
				}
			});

			// uri is reassigned above, so a final copy is needed for the anonymous listener to
			// capture it.
			final Uri finalUri = uri;
			ivshare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, "Share image");
					intent.putExtra(Intent.EXTRA_STREAM, finalUri);
					intent.setType("image/jpg");
					startActivity(Intent.createChooser(intent, "Choose an app to share with"));
				}

			});
			ivdelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int l = 0;
					l = new Random().nextInt(3);
					Log.e("newactvitiy", "newactivity" + l);
					// Show an interstitial ad roughly one time in three
					if (l == 2) {
						firsttimeloadad();
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(FullScreenImageSliderShow.this);
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage("Are you sure?? Do you want to delete it??")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// After the user confirms, the vault file is deleted and this
									// entry is removed from the shared list.
									File fileInVault = new File(imagePath);
									MediaDB db = new MediaDB(FullScreenImageSliderShow.this);
									db.open();
									db.originalPath(fileInVault.getName());
									db.close();
									fileInVault.delete();
									data.remove(position);
									notifyDataSetChanged();
									if (data.size() == 0) {
										finish();
									}
									// PagerAdapter's default getItemPosition keeps existing pages,
									// so notifyDataSetChanged alone does not redraw them. The
									// adapter is rebuilt instead. ViewPager clamps the index:
									// deleting index 2 of 3 images lands on index 1.
									pagerAdapter = new ImagePagerAdapter(FullScreenImageSliderShow.this, data);
									viewPager.setAdapter(pagerAdapter);
									viewPager.setCurrentItem(position);
									PhotoLockFragment.isRefresh=true;
									dialog.dismiss();
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
			});
			unlockImagebutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int l = 0;
					l = new Random().nextInt(3);
					Log.e("newactvitiy", "newactivity" + l);
					if (l == 2) {
						firsttimeloadad();
					}

					// All file moves and MediaDB work run on the main thread while this dialog is
					// shown.
					final ProgressDialog loading = new ProgressDialog(FullScreenImageSliderShow.this);
					loading.setMessage("Unhiding photos... ");
					loading.show();
					File fileInVault = new File(imagePath);
					MediaDB db = new MediaDB(FullScreenImageSliderShow.this);
					db.open();
					// Restore to the original folder, or to external storage root if unknown
					String orgPath = db.originalPath(fileInVault.getName());
					String parentDir;
					if (!TextUtils.isEmpty(orgPath)) {
						// The restored file goes into the parent folder of the recorded original
						// path and keeps its vault file name.
						parentDir = new File(orgPath).getParent();
					} else {
						parentDir = Environment.getExternalStorageDirectory().getPath();
					}
					createdir(parentDir);
					File newFile = new File(parentDir + "/" + fileInVault.getName());

					boolean renamed = fileInVault.renameTo(newFile);
					if (renamed) {
						// Registers the restored file with MediaStore using its path and
						// last-modified time, then notifies observers of its file URI. The vault
						// record is removed only after that.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, newFile.getPath());
						values.put(MediaStore.Images.Media.DATE_TAKEN, newFile.lastModified());
						getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						getContentResolver().notifyChange(Uri.parse("file://" + newFile.getPath()), null);
						db.deletePath(fileInVault.getName());
					} else {
						// Rename failed (e.g. across storages): copy, then delete the vault copy
						try {
							copyFile(fileInVault, newFile);
						} catch (IOException e) {
							e.printStackTrace();
							loading.dismiss();
							return;
						}
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, newFile.getPath());
						values.put(MediaStore.Images.Media.DATE_TAKEN, newFile.lastModified());
						getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						getContentResolver().notifyChange(Uri.parse("file://" + newFile.getPath()), null);
						db.deletePath(fileInVault.getName());

						// The vault copy is deleted only after the copy has succeeded and the
						// record has been removed.
						fileInVault.delete();
					}

					// Same list removal and adapter rebuild as in delete, so the pager shows the
					// remaining images.
					data.remove(position);
					notifyDataSetChanged();
					if (data.size() == 0) {
						finish();
					}
					pagerAdapter = new ImagePagerAdapter(FullScreenImageSliderShow.this, data);
					viewPager.setAdapter(pagerAdapter);
					viewPager.setCurrentItem(position);
					PhotoLockFragment.isRefresh=true;
					if (loading.isShowing()) {
						loading.dismiss();
					}
				}
			});

			container.addView(convertView);

			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view that instantiateItem returned for this position.
			container.removeView((View) object);
		}
	}

	/**
	 * Returns early only when the path already exists as a directory; in every other case mkdirs
	 * is attempted. Its result is only printed, so callers go on either way.
	 */
	public void createdir(String dirpath) {
		File dir = new File(dirpath);
		if (!dir.exists()) {
		} else {
			if (dir.isDirectory()) {
				return;
			}
		}
		try {
			if (dir.mkdirs()) {
				System.out.println("Directory created");
			} else {
				System.out.println("Directory is not created");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean copyFile(File src, File dst) throws IOException {
		// When source and target are the same file nothing is done. Opening the source for output
		// would truncate it.
		if (!src.getAbsolutePath().equals(dst.getAbsolutePath())) {

			InputStream is = new FileInputStream(src);
			OutputStream os = new FileOutputStream(dst);
			byte[] buff = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1 at end of file.
			while ((len = is.read(buff)) > 0) {
				os.write(buff, 0, len);
			}
			is.close();
			os.close();
			return true;
		}
		// Both paths return true, so callers learn of failure only from the IOException.
		return true;

	}

	/**
	 * Creates a new interstitial on every call, loads it with the ad unit id from resources, and
	 * shows it as soon as the listener reports it loaded.
	 */
	public void firsttimeloadad() {

		interstitialAds = new InterstitialAd(getApplicationContext());
		interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
		interstitialAds.loadAd(new AdRequest.Builder().build());
		interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				if (interstitialAds.isLoaded()) {
					interstitialAds.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}
		});
	}

}
