package com.app.applocker.videolock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.app.applocker.R;
import com.app.applocker.applock.gcm.ToastAdListener;
import com.app.applocker.applock.object.Image;
import com.app.applocker.applock.utils.MediaDB;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.app.applocker.videolock.activity.fragment.VideoLockFragment;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.Timer;

/**
 * Full-screen pager over the vault videos passed in by the launching intent, with previous and
 * next arrows and banner and interstitial ads.
 */
public class FullScreenVideos extends Activity {
    private ViewPager viewPager;
    private int currentPage;
    private int numPages = 0, seekPosition;
    private boolean isFullscreen;
    private DisplayImageOptions options;
    ImageLoader imageLoader;
    ArrayList<Image> objects;
    private Timer timer;
    final long DELAY_MS = 1000;
    final long PERIOD_MS = 6000;
    private ImageView next, previous;
    ImagePagerAdapter pagerAdapter;
    private InterstitialAd interstitialAds;

    public FullScreenVideos() {
        seekPosition = 0;
    }

    @SuppressLint("SetTextI18n")
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagefullscreen);
        loadAd();

        if (savedInstanceState != null) {
            // "pos" is written by onSaveInstanceState only while a video is playing.
            seekPosition = savedInstanceState.getInt("pos");
        }
        viewPager = (ViewPager) findViewById(R.id.pager);
        next = (ImageView) findViewById(R.id.iv_next);
        previous = (ImageView) findViewById(R.id.iv_previous);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().build();
        // The launching intent must carry extras with an ArrayList<Image> under "MediaObjects".
        // getExtras() returning null would throw here, outside the try below.
        objects = (ArrayList<Image>) getIntent().getExtras().getSerializable("MediaObjects");

        try {// set number of pages
            // numPages is one more than the item count, so numPages - 2 is the last adapter
            // index. With 3 videos, numPages is 4 and the next arrow hides on page 2.
            numPages = objects.size() + 1;
            pagerAdapter = new ImagePagerAdapter(FullScreenVideos.this, objects);
            viewPager.setAdapter(pagerAdapter);
            if (getIntent().hasExtra("Position"))
                viewPager.setCurrentItem((getIntent().getExtras().getInt("Position")));

            // One page on each side is kept alive. Each instantiated page creates its own
            // VideoView; only the page shown plays.
            viewPager.setOffscreenPageLimit(1);
            // The page listener is added after setCurrentItem, so the arrows are set here for the
            // page opened at "Position".
            currentPage = viewPager.getCurrentItem();
            if (currentPage == 0) {
                previous.setVisibility(View.GONE);
            } else {
                previous.setVisibility(View.VISIBLE);

            }
            if (currentPage == numPages - 2) {
                next.setVisibility(View.GONE);
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    if (currentPage == 0) {
                        previous.setVisibility(View.GONE);
                    } else {
                        previous.setVisibility(View.VISIBLE);

                    }
                    // Hides next on the last page.
                    if (currentPage == numPages - 2) {
                        next.setVisibility(View.GONE);
                    } else {
                        next.setVisibility(View.VISIBLE);

                    }
                }

            });


            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(getPageAtOffset(+1), true);
                }
            });
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(getPageAtOffset(-1), true);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the pager index the given offset away from the current page.
     */
    private int getPageAtOffset(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    /**
     * Creates the folder and any missing parents. An existing directory is left alone, and failure
     * is only printed.
     */
    public void createdir(String dirpath) {
        File file = new File(dirpath);
        boolean exists = (file.exists() && file.isDirectory());
        if (!exists) {
            try {
                boolean result = file.mkdirs();
                if (result) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Copies src to dst in 1 KB chunks. When both have the same absolute path nothing is done. It
     * returns true in every non-throwing case, so failure shows up only as an IOException.
     */
    private boolean copyFile(File src, File dst) throws IOException {
        if (!src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        return true;
    }

    /**
     * Each call builds a fresh interstitial and shows it as soon as it has loaded.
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
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    public void loadAd() {
        try {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Utility.md5(android_id).toUpperCase();

            // The banner stays in its layout visibility until an ad loads. Any failure here is
            // only logged.
            final AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Log.i("TAG", "loadAd: " + e.getMessage());
        }
    }

    /**
     * Picks the largest 1024-based unit. For 1536, log10(1536)/log10(1024) ≈ 1.06, so digitGroups
     * is 1 and the result is "1.5 KB". Sizes of 0 or less return "0" with no unit, which keeps
     * log10 away from zero and negative values.
     */
    public String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * hh is the 12-hour clock, so the AM/PM marker is needed to tell times apart. Any formatting
     * failure yields "xx".
     */
    private String getDate(long timeStamp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
            return sdf.format(new Date(timeStamp));
        } catch (Exception ex) {
            return "xx";
        }
    }

    /**
     * Provides one page per Image. Each page plays its video and carries the close, info, rename,
     * share, delete, unhide and orientation actions.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        MediaController mediaControls;
        Context mContext = null;
        ArrayList<Image> data = null;
        public VideoView fullScreenVideo;
        View shown;

        public ImagePagerAdapter(Context c, ArrayList<Image> objects) {
            mContext = c;
            this.data = objects;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own root view, which instantiateItem returns.
            return view == object;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View convertView = null;
            // The landscape layout is used only when landscape has been requested, through the
            // orientation toggle. Every other setting uses the portrait layout.
            if (FullScreenVideos.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.videoadapter_land, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.videoadapter, null);
            }

            // This database handle stays open for the info and unhide dialogs of this page.
            final MediaDB db = new MediaDB(mContext);
            db.open();
            // fullScreenVideo holds the VideoView of the page built here until setPrimaryItem sets
            // it back to the page shown.
            fullScreenVideo = (VideoView) convertView.findViewById(R.id.fullScreenVideo);
            ImageButton unlockImagebutton = (ImageButton) convertView.findViewById(R.id.unlockImagebutton);
            final ImageButton info = (ImageButton) convertView.findViewById(R.id.info);
            ImageView ivclose = (ImageView) convertView.findViewById(R.id.ivclose);
            ImageView ivshare = (ImageView) convertView.findViewById(R.id.ivshare);
            ImageView ivrename = (ImageView) convertView.findViewById(R.id.ivrename);
            final TextView tv_filename = (TextView) convertView.findViewById(R.id.tv_filename);
            ImageView ivdelete = (ImageView) convertView.findViewById(R.id.ivdelete);
            ImageView iv_slideshow = (ImageView) convertView.findViewById(R.id.iv_slideshow);
            ImageView iv_slideshow_stop = (ImageView) convertView.findViewById(R.id.iv_slideshow_stop);
            tv_filename.setText(data.get(position).getFilename());
            final String imageUrl = data.get(position).getFilepath();
            Uri uri = Uri.fromFile(new File(data.get(position).getFilepath()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(FullScreenVideos.this, getPackageName() + ".provider", new File(data.get(position).getFilepath()));
            }
            // A single MediaController is shared by all pages and anchored to the first VideoView
            // that created it.
            if (mediaControls == null) {
                mediaControls = new MediaController(mContext);
                mediaControls.setAnchorView(fullScreenVideo);
            }

            // set the media controller for video view
            fullScreenVideo.setMediaController(mediaControls);
            // set the uri for the video view
            fullScreenVideo.setVideoURI(uri);
            // seekPosition is the playback position restored in onCreate. Only the page shown takes
            // it and starts; a neighbour built offscreen starts in setPrimaryItem once it is shown.
            if (position == viewPager.getCurrentItem()) {
                fullScreenVideo.seekTo(seekPosition);
                fullScreenVideo.start();
            }
            fullScreenVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

            fullScreenVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(getApplicationContext(), "Oops An Error Occur While Playing Video...!!!", Toast.LENGTH_LONG).show(); // display a toast when an error is occured while playing an video
                    // Returning false leaves the error to VideoView's own default handling after
                    // the toast.
                    return false;
                }
            });

            ivclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog infoDialog = new Dialog(FullScreenVideos.this);
                    infoDialog.setCanceledOnTouchOutside(true);
                    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    infoDialog.setContentView(R.layout.dialog_info);
                    final TextView okButton = (TextView) infoDialog.findViewById(R.id.alert_btn_ok);
                    final TextView name = (TextView) infoDialog.findViewById(R.id.tv_name);
                    final TextView path = (TextView) infoDialog.findViewById(R.id.tv_path);
                    final TextView originalPath = (TextView) infoDialog.findViewById(R.id.tv_o_path);
                    final TextView size = (TextView) infoDialog.findViewById(R.id.tv_size);
                    final TextView dimen = (TextView) infoDialog.findViewById(R.id.tv_dimen);
                    final TextView date = (TextView) infoDialog.findViewById(R.id.tv_date);
                    final TextView createdDate = (TextView) infoDialog.findViewById(R.id.tv_create_date);

                    Log.d("Original Path", db.originalPathVideo(data.get(position).getFilename()));
                    File videoFile = new File(data.get(position).getFilepath());
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    metaRetriever.setDataSource(String.valueOf(videoFile));

                    String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// this has height info
                    String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); // this has width info
                    try {
                        metaRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    dimen.setText(Html.fromHtml("<b>Picture Dimension:</b>  " + width + " * " + height));
                    path.setText(Html.fromHtml("<b>Path:</b>  " + data.get(position).getFilepath()));
                    // A non-empty added time means the database holds a record for this filename.
                    // Only then is the stored original path shown; otherwise the filename itself
                    // is shown.
                    if(!db.getVideoAddedTime(data.get(position).getFilename()).equalsIgnoreCase("")) {
                        originalPath.setText(Html.fromHtml("<b>Original Path:</b>  " + db.originalPathVideo(data.get(position).getFilename())));
                    }else{
                        originalPath.setText(Html.fromHtml("<b>Original Path:</b>  " + data.get(position).getFilename()));
                    }

                    String fileName = data.get(position).getFilename();
                    // Only the last extension is cut, and only when the dot is not the first
                    // character. "clip.v2.mp4" becomes "clip.v2", while ".mp4" stays as it is.
                    if (fileName.indexOf(".") > 0) {
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    }
                    name.setText(Html.fromHtml("<b>Name:</b>  " + fileName));
                    size.setText(Html.fromHtml("<b>Size:</b>  " + readableFileSize(data.get(position).getSize())));
                    if(!db.getVideoAddedTime(data.get(position).getFilename()).equalsIgnoreCase("")){
                        // The stored added time must be a numeric string of milliseconds since the
                        // epoch. Long.parseLong throws on anything else, and nothing here catches
                        // it.
                        long addTime = Long.parseLong(db.getVideoAddedTime(data.get(position).getFilename()));
                        date.setText(Html.fromHtml("<b>Added Time:</b>  " + getDate(addTime)));
                    }else {
                        // Without a database entry, the Image's own timestamp is used. It must
                        // also parse as a long.
                        date.setText(Html.fromHtml("<b>Added Time:</b>  " +  getDate(Long.parseLong(data.get(position).getTimeStamp()))));
                    }
                    // lastModified() returns 0 for a missing file, which formats as the epoch
                    // date.
                    createdDate.setText(Html.fromHtml("<b>Created Time:</b>  " + getDate(new File(data.get(position).getFilepath()).lastModified())));
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            infoDialog.dismiss();
                        }
                    });

                    infoDialog.show();
                }
            });


            ivrename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog renameDialog = new Dialog(FullScreenVideos.this);
                    renameDialog.setCanceledOnTouchOutside(true);
                    renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    renameDialog.setContentView(R.layout.dialog_rename);
                    final EditText etName = (EditText) renameDialog.findViewById(R.id.et_file);
                    final TextView cancelButton = (TextView) renameDialog.findViewById(R.id.alert_btn_cancel);
                    final TextView okButton = (TextView) renameDialog.findViewById(R.id.alert_btn_ok);
                    String fileName = data.get(position).getFilename();
                    // Same stripping as in the info dialog, so the edit box shows the name without
                    // its last extension.
                    if (fileName.indexOf(".") > 0) {
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    }
                    etName.setText(fileName);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            renameDialog.dismiss();
                        }
                    });
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Blank or whitespace-only names are rejected. The trimmed name always
                            // gets ".mp4", whatever the source extension was.
                            if (!etName.getText().toString().trim().equalsIgnoreCase("")) {
                                try {
                                    // copyFiles needs KITKAT. On older releases the dialog closes
                                    // without renaming anything.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                        File videoFile = new File(data.get(position).getFilepath());
                                        String currentFolder = String.valueOf(new File(videoFile.getAbsolutePath()).getParentFile());
                                        Log.d("currentFolder", currentFolder + " ::");
                                        // A rename is done as copy-then-delete inside the same
                                        // folder, through copyFiles.
                                        copyFiles(new File(data.get(position).getFilepath()), new File(currentFolder + "/" + etName.getText().toString().trim() + ".mp4"));
                                        tv_filename.setText(etName.getText() + ".mp4");
                                        // The record and the list item follow the file, and the
                                        // pages are built again on the new path.
                                        Image old = data.get(position);
                                        File renamed = new File(currentFolder + "/" + etName.getText().toString().trim() + ".mp4");
                                        db.updateFileName(db.getVideoId(old.getFilename()), old.getFilename(), renamed.getPath(), db.originalPathVideo(old.getFilename()), old.getSize(), renamed.getName());
                                        data.set(position, new Image(renamed.getName(), renamed.getPath(), old.getSize(), String.valueOf(System.currentTimeMillis()), old.getCreatedTime()));
                                        pagerAdapter = new ImagePagerAdapter(FullScreenVideos.this, data);
                                        viewPager.setAdapter(pagerAdapter);
                                        viewPager.setCurrentItem(position);
                                        VideoLockFragment.isRefresh = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                renameDialog.dismiss();

                            } else {
                                Toast.makeText(FullScreenVideos.this, "Enter File Name", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    renameDialog.show();
                }
            });

            iv_slideshow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches between landscape and portrait. Any other requested orientation
                    // counts as non-landscape and becomes landscape.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    }
                }
            });

            // A final copy is needed so the share listener can capture the URI chosen above.
            final Uri finalUri = uri;
            ivshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, "Share video");
                    share.putExtra(Intent.EXTRA_STREAM, finalUri);
                    share.setType("video/mp4");
                    startActivity(Intent.createChooser(share, "Choose an app to share with"));
                }
            });


            ivdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Random random = new Random();
                    // nextInt(3) yields 0, 1 or 2, so the interstitial is requested on roughly one
                    // delete in three.
                    int roll = random.nextInt(3);
                    Log.e("newactvitiy", "newactivity" + roll);
                    if (roll == 2) {
                        firsttimeloadad();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(FullScreenVideos.this);
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setMessage("Are you sure?? Do you want to delete it??").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            File fileInVault = new File(imageUrl);
                            MediaDB db = new MediaDB(FullScreenVideos.this);
                            db.open();
                            db.originalPathVideo(fileInVault.getName());
                            db.deletePathVideo(fileInVault.getName());
                            db.close();
                            fileInVault.delete();
                            data.remove(position);
                            notifyDataSetChanged();
                            // finish() does not return, so the adapter reset below still runs on
                            // the empty list before the activity closes.
                            if (data.size() == 0) {
                                finish();
                            }
                            // A new adapter is set instead of relying on notifyDataSetChanged
                            // alone, because the default PagerAdapter getItemPosition reports
                            // POSITION_UNCHANGED, so pages already built would keep showing the
                            // removed video.
                            pagerAdapter = new ImagePagerAdapter(FullScreenVideos.this, data);
                            viewPager.setAdapter(pagerAdapter);
                            // After the removal, the same index points at the following video.
                            // ViewPager clamps it to the last page when the removed item was last.
                            viewPager.setCurrentItem(position);
                            VideoLockFragment.isRefresh = true;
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
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FullScreenVideos.this);
                    builder.setTitle("Unhide to");
                    builder.setMessage(db.originalPathVideo(data.get(position).getFilename())).setPositiveButton("UNHIDE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Random random = new Random();
                            // Same one-in-three chance of requesting an interstitial as for
                            // delete.
                            int roll = random.nextInt(3);
                            Log.e("newactvitiy", "newactivity" + roll);
                            if (roll == 2) {
                                firsttimeloadad();
                            }
                            final ProgressDialog loading = new  ProgressDialog(FullScreenVideos.this);
                            loading.setMessage("Unhiding videos... ");
                            loading.show();
                            File fileInVault = new File(imageUrl);
                            MediaDB db = new MediaDB(FullScreenVideos.this);
                            db.open();
                            String orgPath = db.originalPathVideo(fileInVault.getName());
                            String parentDir;
                            // An empty original path, or one in the vault (camera recordings,
                            // files found in a folder), sends the file to the root of external
                            // storage.
                            if (!TextUtils.isEmpty(orgPath) && !new PreferenceUtils(FullScreenVideos.this).isInVault(orgPath, "Videos")) {
                                File tempFile = new File(orgPath);
                                parentDir = tempFile.getParent();
                            } else {
                                parentDir = Environment.getExternalStorageDirectory().getPath();
                            }
                            // Missing folders on the target path are created first. Failure to
                            // create them is only printed, and the move is still attempted.
                            createdir(parentDir);

                            File restoredFile = new File(parentDir + "/" + fileInVault.getName());
                            // File.renameTo can fail, for example when source and target are on
                            // different mount points. The else branch then copies the file,
                            // registers the copy and deletes the vault file.
                            boolean isSuccess = fileInVault.renameTo(restoredFile);
                            if (isSuccess) {
                                ContentValues values = new ContentValues();
                                // The restored file is inserted into MediaStore so that gallery
                                // apps list it. DATE_TAKEN is taken from the file's last-modified
                                // time.
                                values.put(MediaStore.MediaColumns.DATA, restoredFile.getPath());
                                long lastModifiedDate = restoredFile.lastModified();
                                values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, lastModifiedDate);
                                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                getContentResolver().notifyChange(Uri.parse("file://" + restoredFile.getPath()), null);
                                db.deletePathVideo(fileInVault.getName());
                            } else {
                                try {
                                    copyFile(fileInVault, restoredFile);
                                } catch (IOException e) {
                                    // The vault file and its record stay when the copy fails.
                                    e.printStackTrace();
                                    loading.dismiss();
                                    Toast.makeText(FullScreenVideos.this, "Unhide failed", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DATA, restoredFile.getPath());
                                long lastModifiedDate = restoredFile.lastModified();
                                values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, lastModifiedDate);
                                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                getContentResolver().notifyChange(Uri.parse("file://" + restoredFile.getPath()), null);
                                db.deletePathVideo(fileInVault.getName());
                                fileInVault.delete();

                            }
                            data.remove(position);
                            notifyDataSetChanged();
                            // As with delete, the code below still runs after finish() when the
                            // list is empty.
                            if (data.size() == 0) {
                                finish();
                            }
                            // A new adapter replaces the old one because the default
                            // getItemPosition keeps existing pages in place after data.remove.
                            // Without this, the unhidden video would stay on screen.
                            pagerAdapter = new ImagePagerAdapter(FullScreenVideos.this, data);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setCurrentItem(position);
                            VideoLockFragment.isRefresh = true;
                            if(loading.isShowing())
                                loading.dismiss();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
            container.addView(convertView);
            return convertView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // When another page is shown, the page left is paused and the page shown plays.
            if (object != shown) {
                if (shown != null) ((VideoView) shown.findViewById(R.id.fullScreenVideo)).pause();
                shown = (View) object;
                fullScreenVideo = (VideoView) shown.findViewById(R.id.fullScreenVideo);
                fullScreenVideo.start();
            }
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        /**
         * Copies a file or directory tree. Single files are moved through copyFiles only on KITKAT
         * and later; on older releases they are skipped.
         */
        public void copy(File src, File dst) throws IOException {
            if (src.isDirectory()) {
                copyDirectory(src, dst);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    copyFiles(src, dst);
                }
            }
        }

        /**
         * Creates dst with any missing parents, then recurses into each child. src.list() is only
         * called after isDirectory was checked in copy.
         */
        private void copyDirectory(File src, File dst) throws IOException {
            if (!dst.exists()) {
                dst.mkdirs();
            }

            for (String file : src.list()) {
                File srcFile = new File(src, file);
                File dstFile = new File(dst, file);
                copy(srcFile, dstFile);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)

        private void copyFiles(File src, File dst) throws IOException {
            // Same path: copying would truncate the file and then delete it
            if (src.getAbsolutePath().equals(dst.getAbsolutePath())) {
                return;
            }
            // Another file of the new name would be overwritten and lost.
            if (dst.exists()) throw new IOException(dst + " exists");
            try (InputStream in = new FileInputStream(src)) {
                try (OutputStream out = new FileOutputStream(dst)) {

                    byte[] buf = new byte[1024];
                    int length;

                    while ((length = in.read(buf)) > 0) {
                        out.write(buf, 0, length);
                    }
                    // The source is deleted only after the read loop has finished without
                    // throwing, while the output stream is still open.
                    src.delete();

                    Toast.makeText(FullScreenVideos.this, "File Rename Successfully", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is stored only while the video is playing. Otherwise "pos" is absent and
        // onCreate leaves seekPosition at 0. The VideoView read here is the page shown.
        if (this.pagerAdapter.fullScreenVideo.isPlaying()) {
            outState.putInt("pos", this.pagerAdapter.fullScreenVideo.getCurrentPosition());
        }
    }
}
