/*
 * Shows one hidden video from a vault list as a page of the VideoViewActivity pager. It plays the
 * video in a UniversalVideoView with a media controller, and offers info, rename, share, delete
 * and unhide actions on a bottom bar that appears while playback is paused. The Image list and
 * this page's index come from the fragment arguments, and every action works on
 * imageArrayList.get(pos). Actions that change files also update MediaDB and set
 * VideoLockFragment.isRefresh so the list screen reloads. Delete and unhide drop the entry from
 * the list, move the pager, and finish the activity once the list is empty.
 */
package com.app.applocker.videolock.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.R;
import com.app.applocker.applock.gcm.ToastAdListener;
import com.app.applocker.applock.object.Image;
import com.app.applocker.applock.utils.MediaDB;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.videolock.activity.VideoViewActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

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

/**
 * A pager page whose only input is the "imageList" and "pos" arguments. It also receives playback
 * callbacks from the video view: start and pause toggle the bottom bar, and scale changes track
 * fullscreen.
 */
@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment implements UniversalVideoView.VideoViewCallback{
    private static final String TAG = "VideoFragment";
    /**
     * Bundle key under which onSaveInstanceState stores mSeekPosition.
     */
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";

    /**
     * This page's own video path, set in onViewCreated and played once the layout is measured.
     */
    private String videoPath = "";

    /**
     * Bottom action bar: made visible by the player's pause callback and hidden by its start
     * callback.
     */
    private RelativeLayout mBottom;

    UniversalMediaController mMediaController;
    UniversalVideoView mVideoView;
    /**
     * Container of the video view, resized by setVideoAreaSize and onScaleChange.
     */
    View mVideoLayout;

    /**
     * Height for a 16:9 area at the measured width; for example, a width of 1080 gives 1080 * 405
     * / 720 = 607.
     */
    private int cachedHeight;
    /**
     * Set by onScaleChange; when true, the back key leaves fullscreen instead of finishing the
     * activity.
     */
    private boolean isFullscreen;
    private ImageButton unlockImagebutton, info;
    private ImageView ivrename, ivshare, ivdelete;

    /**
     * Records the last hint passed to setUserVisibleHint.
     */
    private boolean isFragmentVisible = false;
    /**
     * Playback position captured in onPause, and only if the video was playing then.
     */
    private int mSeekPosition;
    /**
     * Index of this page's video in imageArrayList; every button handler reads it.
     */
    private int pos;
    private boolean flag=false;
    /**
     * Replaced by a new instance on each firsttimeloadad call.
     */
    private InterstitialAd interstitialAds;
    ArrayList<Image> imageArrayList = new ArrayList<>();
    /**
     * Opened in init and closed in onDestroyView. The delete and unhide handlers open their own
     * short-lived instances instead.
     */
    private MediaDB db;
    /** What the share button sends: this page's file, moved on by a rename. */
    private Uri uri;
    /**
     * Empty; all state comes from the arguments bundle, read in onViewCreated.
     */
    @SuppressLint("ValidFragment")
    public VideoFragment() {
    }

    /**
     * Only inflates the layout; binding waits for onViewCreated, where the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_fragment, container, false);
    }

    /**
     * Loads the list and index from the arguments, then binds the page. Any exception, such as
     * missing arguments or an index outside the list, is only logged. In that case the page has no
     * listeners and plays nothing.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            imageArrayList = (ArrayList<Image>) getArguments().getSerializable("imageList");
            pos = getArguments().getInt("pos",0);
            // videoPath has to be set before init, because the runnable posted by setVideoAreaSize
            // reads it.
            videoPath = imageArrayList.get(pos).getFilepath();
            Log.d(TAG, videoPath);
            init(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, starts playback, builds the share Uri and attaches the listeners for every
     * button. It needs imageArrayList and pos to be set first.
     */
    private void init(View v) {
        db = new MediaDB(getActivity());
        db.open();
        unlockImagebutton = v.findViewById(R.id.unlockImagebutton);
        info = v.findViewById(R.id.info);
        ivshare = v.findViewById(R.id.ivshare);
        ivrename = v.findViewById(R.id.ivrename);
        ivdelete = v.findViewById(R.id.ivdelete);
        mVideoLayout = v.findViewById(R.id.video_layout);
        mVideoView = v.findViewById(R.id.videoView);
        mMediaController = v.findViewById(R.id.media_controller);
        mBottom = v.findViewById(R.id.rl_bottom);
        // The controller must be attached before the posted runnable sets the path and starts
        // playback.
        mVideoView.setMediaController(mMediaController);

        // Only posts work to the view's queue; the video path is applied after layout, not here.
        setVideoAreaSize();

        mVideoView.setVideoViewCallback(this);

        mMediaController.setOnLoadingView(new ProgressBar(getActivity()));
        mMediaController.setOnErrorView(new ProgressBar(getActivity()));
        // The video path is still unset at this point. The posted runnable sets it and calls start
        // again, and that is where the file begins playing.
        mVideoView.start();
        mMediaController.setTitle(imageArrayList.get(pos).getFilename());
        uri = Uri.fromFile(new File(imageArrayList.get(pos).getFilepath()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(imageArrayList.get(pos).getFilepath()));
        }

        // When playback ends, the pager advances to the next page unless this is the last one.
        // With three videos, pos 0 and 1 advance and pos 2 stays.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion ");
                if( pos != imageArrayList.size() - 1)
                {
                    ((VideoViewActivity) getActivity()).viewPager
                            .setCurrentItem(pos + 1);
                }


            }
        });
        // Pauses playback and fills an info dialog from the file, its metadata and the MediaDB
        // records.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.pause();
                final Dialog infoDialog = new Dialog(getActivity());
                infoDialog.setCanceledOnTouchOutside(true);
                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                infoDialog.setContentView(R.layout.dialog_video_info);
                TextView okButton = (TextView) infoDialog.findViewById(R.id.alert_btn_ok);
                TextView   name = (TextView) infoDialog.findViewById(R.id.tv_name);
                TextView   path = (TextView) infoDialog.findViewById(R.id.tv_path);
                TextView   originalPath = (TextView) infoDialog.findViewById(R.id.tv_o_path);
                TextView   size = (TextView) infoDialog.findViewById(R.id.tv_size);
                TextView   dimen = (TextView) infoDialog.findViewById(R.id.tv_dimen);
                TextView   date = (TextView) infoDialog.findViewById(R.id.tv_date);
                TextView   createdDate = (TextView) infoDialog.findViewById(R.id.tv_create_date);

                Log.d("Original Path ", db.originalPathVideo(imageArrayList.get(pos).getFilename()));
                Log.d("Path ", imageArrayList.get(pos).getFilepath());
                File file = new File(imageArrayList.get(pos).getFilepath());
                // Reads the stored width and height from the file's metadata; they are shown as
                // "width * height".
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(String.valueOf(file));
                String height = metaRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = metaRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // release is wrapped in a try because it is declared to throw IOException here.
                try {
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                dimen.setText(Html.fromHtml("<b>Video Dimension:</b>  " + width+" * "+height));
                path.setText(Html.fromHtml("<b>Path:</b>  " + imageArrayList.get(pos).getFilepath()));
                // An empty string from originalPathVideo means no stored path; the dialog then
                // shows the file name instead.
                if (!db.originalPathVideo(imageArrayList.get(pos).getFilename()).equalsIgnoreCase("")) {
                    originalPath.setText(Html.fromHtml("<b>Original Path:</b>  " + db.originalPathVideo(imageArrayList.get(pos).getFilename())));
                }
                else
                {
                    originalPath.setText(Html.fromHtml("<b>Original Path:</b>  " + imageArrayList.get(pos).getFilename()));

                }
                // Strips the extension only when the first dot is not at index 0. "clip.v1.mp4"
                // becomes "clip.v1", while ".hidden" stays unchanged.
                String fileName = imageArrayList.get(pos).getFilename();
                if (fileName.indexOf(".") > 0) {
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                }
                name.setText(Html.fromHtml("<b>Name:</b>  " +fileName));
                size.setText(Html.fromHtml("<b>Size:</b>  " + readableFileSize(imageArrayList.get(pos).getSize())));

                // The added time is a millisecond string from MediaDB, or else the Image
                // timestamp. Long.parseLong throws NumberFormatException for any non-numeric
                // value.
                if (!db.getVideoAddedTime(imageArrayList.get(pos).getFilename()).equalsIgnoreCase("")) {
                    long addTime = Long.parseLong(db.getVideoAddedTime(imageArrayList.get(pos).getFilename()));
                    date.setText(Html.fromHtml("<b>Added Time:</b>  " + getDate(addTime)));
                }
                else
                {
                    date.setText(Html.fromHtml("<b>Added Time:</b>  " + getDate(Long.parseLong(imageArrayList.get(pos).getTimeStamp()))));

                }
                // The "Created Time" line shows the file's last-modified time.
                createdDate.setText(Html.fromHtml("<b>Created Time:</b>  " + getDate(new File(imageArrayList.get(pos).getFilepath()).lastModified())));
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        infoDialog.dismiss();
                    }
                });
                infoDialog.show();
            }
        });
        // Pauses playback and opens a dialog prefilled with the current name minus its extension.
        ivrename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.pause();
                final Dialog renameDialog = new Dialog(getActivity());
                renameDialog.setCanceledOnTouchOutside(true);
                renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                renameDialog.setContentView(R.layout.dialog_rename);
                final EditText etName=(EditText)renameDialog.findViewById(R.id.et_file);
                TextView    cancelButton = (TextView) renameDialog.findViewById(R.id.alert_btn_cancel);
                TextView okButton = (TextView) renameDialog.findViewById(R.id.alert_btn_ok);
                String fileName = imageArrayList.get(pos).getFilename();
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
                        // A blank or whitespace-only name only shows a toast; the dialog stays
                        // open.
                        if (!etName.getText().toString().trim().equalsIgnoreCase("")) {
                            try {
                                // copyFiles needs KitKat. On older versions nothing is renamed,
                                // but the dialog still closes.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    File file = new File(imageArrayList.get(pos).getFilepath());
                                    String currentFolder = String.valueOf(new File(file.getAbsolutePath()).getParentFile()); // to show current folder
                                    // The original path is read under the old name, before the
                                    // record is changed, so it can be passed on unchanged.
                                    String originalPath=  db.originalPathVideo(imageArrayList.get(pos).getFilename());
                                    Log.d("currentFolder", currentFolder + " ::");
                                    Log.d("originalFile", originalPath + " ::");

                                    // Copies into the same folder under the typed name plus
                                    // ".mp4", whatever the old extension was. For example, "trip"
                                    // in /vault becomes /vault/trip.mp4. copyFiles deletes the
                                    // source afterwards, and it throws if the target exists, which
                                    // skips every step below.
                                    copyFiles(new File(imageArrayList.get(pos).getFilepath()), new File(currentFolder + "/" + etName.getText().toString().trim() + ".mp4"));
                                    mMediaController.setTitle(etName.getText().toString().trim() + ".mp4");

                                    //DB Update
                                    int videoId = db.getVideoId(imageArrayList.get(pos).getFilename());
                                    Log.d("vID ",""+videoId);
                                    db.updateFileName(videoId, imageArrayList.get(pos).getFilename(),   currentFolder + "/" + etName.getText().toString().trim() + ".mp4", originalPath, imageArrayList.get(pos).getSize(),   etName.getText().toString().trim() + ".mp4");

                                    // The new entry keeps the size and created time, and takes the
                                    // current time as its timestamp.
                                    imageArrayList.set(pos, new Image(etName.getText().toString().trim() + ".mp4", currentFolder + "/" + etName.getText().toString().trim() + ".mp4",imageArrayList.get(pos).getSize(), String.valueOf(System.currentTimeMillis()), imageArrayList.get(pos).getCreatedTime()));
                                    File renamed = new File(imageArrayList.get(pos).getFilepath());
                                    // The share button must send the renamed file, so the Uri is
                                    // rebuilt the same way init builds it.
                                    uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", renamed) : Uri.fromFile(renamed);
                                    VideoLockFragment.isRefresh = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            renameDialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "Enter File Name", Toast.LENGTH_SHORT).show();

                        }

                    }
                });
                renameDialog.show();
            }
        });
        // Sends the current uri as an mp4 stream through the system chooser.
        ivshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share video");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("video/mp4");
                startActivity(Intent.createChooser(intent, "Choose an app to share with"));
            }
        });

        ivdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // nextInt(3) returns 0, 1 or 2, and only 2 loads an interstitial, so about one
                // press in three shows an ad.
                Random random = new Random();
                int roll = random.nextInt(3);
                Log.e("newactvitiy", "newactivity" + roll);
                if (roll == 2) {
                    firsttimeloadad();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage("Are you sure?? Do you want to delete it??")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The record is removed under the file's name, then the file
                                // itself is deleted.
                                File fileInVault = new File(imageArrayList.get(pos).getFilepath());
                                MediaDB db = new MediaDB(getActivity());
                                db.open();
                                db.originalPathVideo(fileInVault.getName());
                                db.deletePathVideo(fileInVault.getName());
                                db.close();
                                fileInVault.delete();

                                // Removes the entry at the pager's current index, not at pos.
                                imageArrayList.remove(((VideoViewActivity) getActivity()).viewPager.getCurrentItem());
                                // An empty list ends the activity. Otherwise the pager moves back
                                // a page; for example, deleting pos 2 of five moves it to index 1.
                                if( imageArrayList.size() == 0)
                                    getActivity().finish();
                                else {
                                    if(imageArrayList.size() == 1) {
                                        ((VideoViewActivity) getActivity()).viewPager
                                                .setCurrentItem(0);
                                    }
                                    ((VideoViewActivity) getActivity()).viewPager
                                            .setCurrentItem(pos - 1);
                                }
                                // Tells the list screen to reload its contents.
                                VideoLockFragment.isRefresh = true;

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        // Shows the stored original path as the destination and moves the file out of the vault on
        // confirmation.
        unlockImagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Unhide to");
                builder.setMessage(db.originalPathVideo(imageArrayList.get(pos).getFilename()))
                        .setPositiveButton("UNHIDE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Same one-in-three chance of loading an interstitial as the
                                // delete button.
                                Random random = new Random();
                                int roll = random.nextInt(3);
                                Log.e("newactvitiy", "newactivity" + roll);
                                if (roll == 2) {
                                    firsttimeloadad();
                                }
                                // The move runs on the main thread while this progress dialog is
                                // showing.
                                ProgressDialog loading = new ProgressDialog(getActivity());
                                loading.setMessage("Unhiding videos... ");
                                loading.show();

                                File fileInVault = new File(imageArrayList.get(pos).getFilepath());


                                MediaDB db = new MediaDB(getActivity());
                                db.open();
                                // Looked up by the vault file's own name, which is also the name
                                // the restored file keeps.
                                String orgPath = db.originalPathVideo(fileInVault.getName());
                                String parentDir;
                                // The file goes back into the folder it originally came from; with
                                // no stored path, or one in the vault (camera recordings, files
                                // found in a folder), it goes to the root of external storage.
                                if (!TextUtils.isEmpty(orgPath) && !new PreferenceUtils(getActivity()).isInVault(orgPath, "Videos")) {

                                    File tempFile = new File(orgPath);
                                    parentDir = tempFile.getParent();
                                }
                                else {
                                    parentDir = Environment.getExternalStorageDirectory()
                                            .getPath();
                                }


                                // Makes sure the destination folder exists; a failure there is
                                // only printed.
                                createdir(parentDir);

                                File restoredFile = new File(parentDir + "/" + fileInVault.getName());


                                // renameTo moves the file without copying, but it fails across
                                // filesystems. The else branch then falls back to
                                // copy-then-delete.
                                boolean moved = fileInVault.renameTo(restoredFile);
                                if (moved) {
                                    getActivity().getContentResolver().notifyChange(Uri
                                            .parse("file://" + restoredFile.getPath()), null);
                                    // Removes the vault record, then drops the entry and moves the
                                    // pager as the delete button does.
                                    db.deletePathVideo(fileInVault.getName());
                                    imageArrayList.remove(((VideoViewActivity) getActivity()).viewPager.getCurrentItem());
                                    if (imageArrayList.size() == 0)
                                        getActivity().finish();
                                    else {
                                        if(imageArrayList.size() == 1) {
                                            ((VideoViewActivity) getActivity()).viewPager
                                                    .setCurrentItem(0);
                                        }
                                        ((VideoViewActivity) getActivity()).viewPager
                                                .setCurrentItem(pos - 1);
                                    }


                                } else {
                                    try {
                                        copyFile(fileInVault, restoredFile);

                                    } catch (IOException e) {
                                        // The vault file and its record stay when the copy fails.
                                        e.printStackTrace();
                                        loading.dismiss();
                                        Toast.makeText(getActivity(), "Unhide failed", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // Runs only after a full copy. It notifies observers, removes
                                    // the record, and only then deletes the vault file.
                                    getActivity().getContentResolver().notifyChange(Uri
                                            .parse("file://" + restoredFile.getPath()), null);

                                    db.deletePathVideo(fileInVault.getName());

                                    fileInVault.delete();
                                    // Same list and pager update as the successful-move branch,
                                    // with pos also changed to follow the pager.
                                    imageArrayList.remove(((VideoViewActivity) getActivity()).viewPager.getCurrentItem());
                                    if (imageArrayList.size() == 0)
                                        getActivity().finish();
                                    else {
                                        if(imageArrayList.size() == 1)
                                        {
                                            ((VideoViewActivity) getActivity()).viewPager
                                                    .setCurrentItem(0);
                                            pos =0;
                                        }
                                        ((VideoViewActivity) getActivity()).viewPager
                                                .setCurrentItem(pos - 1);
                                        pos = pos -1;

                                    }
                                }
                                // Set on both successful paths; the failed copy returns before
                                // reaching it.
                                VideoLockFragment.isRefresh = true;
                                if(loading.isShowing())
                                {
                                    loading.dismiss();
                                }

                                dialog.dismiss();

                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();


                            }
                        })
                        .show();
            }
        });


    }


    /**
     * Always passes true to the superclass, whatever the argument, and keeps the real value in
     * isFragmentVisible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(true);
        isFragmentVisible = isVisibleToUser;
        if (!isVisible() && isFragmentVisible) {

        }
    }

    /**
     * Saves the position and pauses only when the video is playing; a paused video keeps its
     * earlier mSeekPosition.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause ");
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            Log.d(TAG, "onPause mSeekPosition=" + mSeekPosition);
            mVideoView.pause();
        }
    }

    /**
     * Closes the database opened in init. db stays null if onViewCreated failed before init ran.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (db != null) db.close();
    }

    /**
     * Stores the position captured in the last onPause, not the current one that is logged.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    /**
     * Scales by powers of 1024, with at most one decimal. 1536 gives log10(1536)/log10(1024) =
     * 1.06, truncated to group 1, so "1.5 KB". 1048576 gives "1 MB", and zero or negative sizes
     * give "0".
     */
    public String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Creates the directory and any missing parents when the path is absent or is not a directory.
     * Failure is only printed, and callers continue either way.
     */
    public void createdir(String dirpath) {

        File dir = new File(dirpath);
        if (!dir.exists() || !dir.isDirectory()) {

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
    }
    /**
     * Copies in 1 KB chunks, and skips the copy when both files have the same absolute path. It
     * returns true whenever it returns; failures surface only as IOException.
     */
    private boolean copyFile(File src, File dst) throws IOException {

        if (!src.getAbsolutePath()
                .equals(dst.getAbsolutePath())) {
            InputStream is = new FileInputStream(src);
            OutputStream os = new FileOutputStream(dst);
            byte[] buff = new byte[1024];
            int len;
            while ((len = is.read(buff)) > 0) {
                os.write(buff, 0, len);
            }
            is.close();
            os.close();
        }
        return true;
    }

    /**
     * Builds a new interstitial each time, requests an ad and shows it as soon as it has loaded.
     * Failure is passed only to the ToastAdListener base.
     */
    public void firsttimeloadad() {

        interstitialAds = new InterstitialAd(getActivity());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        interstitialAds.loadAd(new AdRequest.Builder().build());
        interstitialAds.setAdListener(new ToastAdListener(getActivity()) {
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
     * Try-with-resources needs API 19, hence KitKat. The source is deleted only after every byte
     * has been written, followed by a success toast.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void copyFiles(File source, File target) throws IOException {
        // An existing target, the source itself included, would be truncated and then lost.
        if (target.exists()) throw new IOException(target + " exists");
        try (InputStream in = new FileInputStream(source)) {
            try (OutputStream out = new FileOutputStream(target)) {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int length;
                while ((length = in.read(buf)) > 0) {
                    out.write(buf, 0, length);
                }
                // Runs inside the output block, before the target stream is closed.
                source.delete();
                Toast.makeText(getActivity(),"File Rename Successfully",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Formats epoch milliseconds as day-month-year with a 12-hour clock and AM/PM, in the default
     * time zone. It returns "xx" if formatting throws.
     */
    private String getDate(long timeStamp){

        String formatted="xx";
        try{
            SimpleDateFormat   sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
            formatted=sdf.format(new Date(timeStamp));
        }
        catch(Exception ex){
        }
        return formatted;
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
    }

    /**
     * Posting defers the work until the container has been laid out, so getWidth returns its real
     * width. For example, a width of 720 gives cachedHeight 405. The layout is then set to full
     * width with wrapped height, and the video path is set and started.
     */
    private void setVideoAreaSize() {

        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {

                int width = mVideoLayout.getWidth();
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                // The page's video starts only here, so every page in the pager starts playing
                // once it is laid out.
                mVideoView.setVideoPath(videoPath);
                mVideoView.requestFocus();
                mVideoView.start();

            }
        });
    }

    /**
     * Records the fullscreen state for the back key. Both branches set the container to match its
     * parent in both directions.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
        }

    }

    /**
     * Pausing reveals the action bar so its buttons can be used.
     */
    @Override
    public void onPause(MediaPlayer mediaPlayer) {

        mBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Playback hides the action bar.
     */
    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        mBottom.setVisibility(View.GONE);
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    /**
     * The root view takes focus so it receives key events. Back leaves fullscreen when it is
     * active, and otherwise finishes the activity.
     */
    @Override
    public void onResume() {
        super.onResume();


        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (isFullscreen) {
                            mVideoView.setFullscreen(false);

                        } else {
                            getActivity().finish();
                        }
                        return true;
                    }
                }
                // Returns true for every key and action, so each key event reaching this view is
                // consumed here.
                return true;
            }
        });

    }

}
