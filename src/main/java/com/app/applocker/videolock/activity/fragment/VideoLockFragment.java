/*
 * Shows videos kept as plain files in per-folder directories under a storage path read from
 * preferences (<path>/Videos/<folder>), and lets the user create folders, add videos from a picker
 * activity or the camera, and restore or move selected videos. onCreateView calls init, which
 * rebuilds every view and listener; once the first-run guide has been seen,
 * isStoragePermissionGranted starts GetHidenFoldervideos, which lists the folders, and that in
 * turn starts GetHidenvideos for the first folder, which fills videosPaths and a new VideoAdapter.
 * A long press turns on selection mode, and the checked paths feed Unlockvideos (back to the path
 * recorded in MediaDB) or movevideos (into another folder). State is shared through videosPaths,
 * folderNames, folderName, the static ChooseVideos.folderPath and the static isRefresh flag, and
 * every operation ends by calling init again so the screen is rebuilt from disk.
 */
package com.app.applocker.videolock.activity.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.BaseActivityNew;
import com.app.applocker.R;
import com.app.applocker.applock.adapter.FolderListAdapter;
import com.app.applocker.applock.adapter.StorageListAdapter;
import com.app.applocker.applock.fivestar.FiveStarsDialog;
import com.app.applocker.applock.fivestar.NegativeReviewListener;
import com.app.applocker.applock.fivestar.ReviewListener;
import com.app.applocker.applock.object.Image;
import com.app.applocker.applock.utils.Constant;
import com.app.applocker.applock.utils.MediaDB;
import com.app.applocker.applock.utils.Utils;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.app.applocker.videolock.activity.ChooseVideos;
import com.app.applocker.videolock.activity.VideoViewActivity;
import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

public class VideoLockFragment extends Fragment implements NegativeReviewListener, ReviewListener {
    /**
     * When true, a tap on a video toggles its check mark instead of opening the player. A long
     * press sets it, and unchecking the last checked video clears it.
     */
    public boolean enableSelectionMode = false;
    /**
     * Item ids used by onCreateContextMenu. Only CONTEXT_MENU_DELETE has a case in
     * onContextItemSelected; the FOLDERS entry only displays a count.
     */
    final int CONTEXT_MENU_DELETE = 1;
    final int CONTEXT_MENU_FOLDERS = 2;
    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final String DEFAULT_TITLE = "Rate this app";
    private static final String DEFAULT_TEXT = "How much do you love our app?";
    private static final String DEFAULT_POSITIVE = "Ok";
    private static final String DEFAULT_NEGATIVE = "Not Now";
    private static final String DEFAULT_NEVER = "Never";
    private static final String TAG = VideoLockFragment.class.getSimpleName();
    /**
     * Request code for the combined storage and camera request made from the camera button. It is
     * the only code that onRequestPermissionsResult has a case for.
     */
    private static final int EXTERNAL_STORAGE_CAMERA_PERMISSION_CONSTANT = 200;
    private boolean isForceMode = false;
    private String title = null;
    private String rateText = null;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;
    GridView gridView;
    View view;
    /**
     * Videos of the folder currently shown. GetHidenvideos replaces it, and VideoAdapter holds the
     * same list instance, so the sort methods can reorder it in place and just notify the adapter.
     */
    ArrayList<Image> videosPaths;
    /**
     * Names of the entries under the Videos root, refilled by GetHidenFoldervideos. The gallery
     * and camera buttons refuse to act while it is empty, which is how "no folder yet" is
     * detected.
     */
    private ArrayList<String> folderNames = new ArrayList<>();
    private View.OnClickListener clickListener;
    VideoAdapter videoAdapter;
    private StorageListAdapter storageAdapter;
    RelativeLayout layout;
    RelativeLayout lay_nodata;
    Button unlockImagebutton;
    private boolean mFabIsShown;
    private View mFab;
    private int mFlexibleSpaceImageHeight;
    private int mFlexibleSpaceHeight;
    private int mFabMargin;
    private int mActionBarSize;
    private int mFlexibleSpaceShowFabOffset;
    private View mFlexibleSpaceView;
    private TextView mTitleView;
    private Button moveImagebutton;
    private ImageView ivHideShow;
    private GridView gridViewFolder;
    private File videosDir;
    private PreferenceUtils prefs;
    private DisplayImageOptions options;
    ImageLoader imageLoader;
    private List<String> myList;
    /**
     * Size of the last folder listing, set in GetHidenvideos.onPostExecute and shown in the folder
     * long-press dialog.
     */
    private int videoCount = 0;
    /**
     * Uri given to the camera app as output target. onActivityResult uses only its last path
     * segment, the file name, and rebuilds the full path from ChooseVideos.folderPath.
     */
    private Uri fileUri;
    private static final int CAMERA_VIDEO_REQUEST = 111;
    /**
     * Folder currently shown, written by the GetHidenvideos constructor and handed to ChooseVideos
     * as the "folder" extra by the gallery button.
     */
    private String folderName;
    private String supportEmail;
    private View dialogView;
    private TextView contentTextView;
    private RatingBar ratingBar;
    private AlertDialog alertDialog;
    /**
     * Private preferences file holding one boolean per permission name, set to true after the
     * camera button has asked for storage and camera; it decides when the settings-screen dialog
     * is shown instead of a request.
     */
    private SharedPreferences permissionStatus;
    boolean permission;
    /**
     * Static, so it is shared by every instance of this fragment. createdir and a camera result
     * set it, and onStart rebuilds the screen through init while it is set; init itself clears it.
     */
    public static boolean isRefresh = false;
    private PreferenceUtils preferenceUtils;
    SharedPreferences sharedPrefs;
    private static final String SP_DISABLED = "disabled";
    private static final String SP_NUM_OF_ACCESS = "numOfAccess";
    private int upperBound = 4;
    /**
     * Progress dialog shared by Unlockvideos and movevideos; each creates a fresh one in
     * onPreExecute and dismisses it in onPostExecute.
     */
    ProgressDialog loading = null;

    FloatingActionMenu addButton;
    private FloatingActionButton fabGallery, fabFolder, fabCamera;

    /**
     * Pairs with onCreateView, which reads the "file_uri" entry back when the fragment is
     * recreated while the camera app is in front.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keep the capture Uri across recreation
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * Holder shared by both grid adapters. FolderAdapter fills folderpicture, picture1, thumbnail
     * and folderName, while VideoAdapter fills folderpicture, mCheckBox, picture1, tv_name,
     * tv_dimen and tv_time; the fields a layout lacks stay null.
     */
    static class ViewHolder {
        ImageButton mCheckBox;
        ImageView picture1;
        TextView tv_name, tv_time;
        TextView tv_dimen;
        TextView folderName;
        ImageView folderpicture;
        ImageView thumbnail;
    }

    /**
     * Restores fileUri before init runs, so a capture that finishes after the fragment was
     * recreated still knows which file name was requested.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video, container, false);
        permissionStatus = getActivity().getSharedPreferences("permissionStatus", getActivity().MODE_PRIVATE);
        prefs = new PreferenceUtils(getActivity());
        if (savedInstanceState != null) fileUri = savedInstanceState.getParcelable("file_uri");
        setHasOptionsMenu(true);
        init();
        return view;

    }


    /**
     * Rebuilds the whole screen: views, listeners, lists and ad. It runs again after a folder is
     * created, after unlocking, moving or deleting, and from onStart while isRefresh is set.
     */
    public void init() {
        ((BaseActivityNew) getActivity()).tvTitle.setText("Video Locker");
        // init runs on every rebuild, so this initialisation of the image loader singleton is
        // repeated each time.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // The same placeholder drawable covers loading, an empty Uri and a failed load. RGB_565
        // stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory at the
        // cost of alpha.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.iv_photo_back) // resource or
                // drawable
                .showImageForEmptyUri(R.drawable.iv_photo_back) // resource or
                // drawable
                .showImageOnFail(R.drawable.iv_photo_back) // resource or
                // drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Cleared at the start so that a rebuild that was just triggered does not make onStart
        // rebuild a second time.
        isRefresh = false;
        lay_nodata = view.findViewById(R.id.lay_nodata);
        layout = view.findViewById(R.id.layout);
        addButton = (FloatingActionMenu) view.findViewById(R.id.addImageButton);
        fabGallery = view.findViewById(R.id.fab_gallery);
        fabCamera = view.findViewById(R.id.fab_camera);
        fabFolder = view.findViewById(R.id.fab_folder);

        // One listener serves all three floating buttons and dispatches on the view id; each
        // branch closes the floating menu with animation afterwards.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The picker is started through the activity with request code 12, so its
                    // result is delivered to the activity's onActivityResult, not to this
                    // fragment's.
                    case R.id.fab_gallery:
                        if (folderNames.size() > 0) {
                            Intent intent = new Intent(getActivity(), ChooseVideos.class);
                            intent.putExtra("folder", folderName);
                            getActivity().startActivityForResult(intent, 12);
                        } else {
                            Toast.makeText(getActivity(), "Please add folder first", Toast.LENGTH_SHORT).show();
                        }
                        addButton.close(true);
                        break;


                    case R.id.fab_camera:
                        if (folderNames.size()>0) {

                            // The capture starts directly only when both storage and camera are
                            // already granted; otherwise one of the three branches below runs.
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
                                    &&  ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED){
                                if (folderNames.size()>0)
                                proceedAfterPermission();
                                else
                                    Toast.makeText(getActivity(),"Please add folder first",Toast.LENGTH_SHORT).show();

                            } else {
                                // The explanatory dialog appears only when the system asks for a
                                // rationale for both permissions; if only one needs it, the next
                                // branch is tried.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Need Permission");
                                    builder.setMessage("This app needs storage and Camera permission.");
                                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                                    EXTERNAL_STORAGE_CAMERA_PERMISSION_CONSTANT);


                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                }
                                else if(permissionStatus.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE,false) && permissionStatus.getBoolean(Manifest.permission.CAMERA,false)){
                                    // Permissions were asked before; send the user to the app settings
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Need Permissions");
                                    builder.setMessage("This app needs storage and Camera permission.");
                                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                            intent.setData(uri);
                                            // onActivityResult here only acts on
                                            // CAMERA_VIDEO_REQUEST, so returning from settings does
                                            // not start the capture.
                                            startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                            Toast.makeText(getActivity(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                }

                                else {
                                    //just request the permission
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                            EXTERNAL_STORAGE_CAMERA_PERMISSION_CONSTANT);
                                }


                                // Written after each of the three branches, including when only a
                                // dialog was shown, so a later press where the system shows no
                                // rationale leads to the settings dialog instead of a plain
                                // request.
                                SharedPreferences.Editor permissionStatusEditor = permissionStatus.edit();
                                permissionStatusEditor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                                permissionStatusEditor.putBoolean(Manifest.permission.CAMERA,true);
                                permissionStatusEditor.apply();
                            }
                        }


                        else{
                            Toast.makeText(getActivity(),"Please add folder first",Toast.LENGTH_SHORT).show();
                        }
                        addButton.close(true);


                        break;

                    // Creating a folder is the one action that works with no folders present;
                    // createdir then rebuilds the screen so the new folder is listed.
                    case R.id.fab_folder:
                        addFolderDialog();
                        addButton.close(true);

                        break;

                }
            }
        };
        fabFolder.setOnClickListener(clickListener);
        fabGallery.setOnClickListener(clickListener);
        fabCamera.setOnClickListener(clickListener);



        unlockImagebutton = (Button) view.findViewById(R.id.unlockImagebutton);
        moveImagebutton = (Button) view.findViewById(R.id.moveImagebutton);
        ivHideShow = (ImageView) view.findViewById(R.id.hide);
        gridView = (GridView) view.findViewById(R.id.gridview);
        gridViewFolder = (GridView) view.findViewById(R.id.gridview_folder);



        // Both lists start empty on each rebuild and are filled again asynchronously by
        // GetHidenFoldervideos and GetHidenvideos; until those finish, the gallery and camera
        // buttons see no folders.
        videosPaths = new ArrayList<Image>();

        folderNames = new ArrayList<String>();


        // Each rebuild starts with the selection buttons hidden and the add menu shown; the new
        // VideoAdapter created later also starts with no checks.
        unlockImagebutton.setVisibility(View.GONE);
        moveImagebutton.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);

        // On first run the guide is shown instead of loading, and loading starts from the guide's
        // dismiss callbacks. Otherwise isStoragePermissionGranted both checks the permission and,
        // when it is granted, starts GetHidenFoldervideos.
        if (!prefs.getBoolean(R.string.pref_key_guide_video,false)) {
            addButton.open(true);
            showGuide();
        } else {
            permission = isStoragePermissionGranted();

            if (!permission) {
            }
        }

        preferenceUtils = new PreferenceUtils(getActivity());


        // Toggles the folder strip; the arrow image is turned 180 degrees while the strip is
        // hidden and reset to 0 when shown.
        ivHideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridViewFolder.getVisibility() == View.VISIBLE) {
                    gridViewFolder.setVisibility(View.GONE);
                    ivHideShow.setRotation(180);
                } else {
                    gridViewFolder.setVisibility(View.VISIBLE);
                    ivHideShow.setRotation(0);
                }
            }
        });


        moveImagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addFolderSelectDialog();
            }
        });


        // Unlock builds the rating dialog first and then restores the checked videos. Its star
        // callbacks land in onNegativeReview and onReview below.
        unlockImagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (videoAdapter != null) {
                    ArrayList<String> checkedPaths = videoAdapter.getCheckedItems();

                    FiveStarsDialog.OnEventListener onEventListener = new FiveStarsDialog.OnEventListener() {


                        @Override
                        public void click() {
                        }


                    };


                    // The dialog gets the value stored under "valid_email" and is configured with
                    // an upper bound of 2 and showAfter(0); how these are used is up to
                    // FiveStarsDialog.
                    FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(getActivity(),
                            Utils.getFromUserDefaults(getActivity(), "valid_email"),
                            onEventListener);
                    fiveStarsDialog.setRateText("Calculator Vault")
                            .setTitle("Rate this app")
                            .setForceMode(false)
                            .setUpperBound(2)
                            .setNegativeReviewListener(VideoLockFragment.this)
                            .setReviewListener(VideoLockFragment.this).showAfter(0);

                    // An empty selection only shows a toast; nothing is moved.
                    if (checkedPaths.size()>0){
                        new Unlockvideos(checkedPaths).execute();
                    } else{
                        Toast.makeText(getActivity(),"Select at least one video",Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        // The banner is requested again at the end of every rebuild.
        loadAd();

    }

    /**
     * Chains three guide overlays, each shown from the previous one's onDismiss: folder button,
     * then gallery button, then camera button. The preference flag is written on the first
     * dismissal, so a run interrupted after it does not show the guide again. The folder list is
     * loaded after the first overlay closes and again after the third.
     */
    protected void showGuide() {
        new GuideView.Builder(getActivity())
                .setContentText("Press this button to add new folder")
                .setTargetView(fabFolder)
                .setContentTextSize(12)
                .setTitleTextSize(14)
                .setDismissType(GuideView.DismissType.outside)
                .setGuideListener(new GuideView.GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        prefs.put(R.string.pref_key_guide_video, true).apply();
                        new GuideView.Builder(getActivity())
                                .setTargetView(fabGallery)
                                .setContentText("Press this button to hide videos from gallery")
                                .setContentTextSize(12)
                                .setTitleTextSize(14)
                                .setDismissType(GuideView.DismissType.outside)
                                .setGuideListener(new GuideView.GuideListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                        prefs.put(R.string.pref_key_guide_video, true).apply();

                                        new GuideView.Builder(getActivity())
                                                .setTargetView(fabCamera)
                                                .setContentText("Press this button to open camera")
                                                .setContentTextSize(12)
                                                .setTitleTextSize(14)
                                                .setDismissType(GuideView.DismissType.outside)
                                                .setGuideListener(new GuideView.GuideListener() {
                                                    @Override
                                                    public void onDismiss(View view) {
                                                        prefs.put(R.string.pref_key_guide_video, true).apply();
                                                        addButton.close(true);
                                                        permission = isStoragePermissionGranted();

                                                        if (!permission) {

                                                        }
                                                    }
                                                })
                                                .build()
                                                .show();
                                    }
                                })
                                .build()
                                .show();

                        permission = isStoragePermissionGranted();

                        if (!permission) {

                        }
                    }
                })
                .build()
                .show();
    }


    /**
     * Sorts ascending by size in kilobytes (file length / 1024, as stored by GetHidenvideos). The
     * size check also keeps videoAdapter untouched before any non-empty folder has created it.
     */
    public void setSortBySize() {
        if (videosPaths.size() > 0) {
            Collections.sort(videosPaths, new Comparator<Image>() {

                public int compare(Image first, Image second) {
                    Long firstSize = first.getSize();
                    Long secondSize = second.getSize();
                    return firstSize.compareTo(secondSize);

                }

            });
            videoAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Loads a banner into the adView of the layout. The view is made visible only from onAdLoaded,
     * so a failed request leaves it as the layout declares it; any exception here, such as a
     * missing view, is logged and swallowed.
     */
    public void loadAd() {
        try {
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            Utility.md5(android_id).toUpperCase();
            AdView adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);

                }
            });

        } catch (Exception ex) {
            Log.i("TAG", "loadAd: " + ex.getMessage());

        }
    }


    /**
     * Ascending, case-insensitive order on the full file name including extension, so "b.mp4"
     * comes before "C.mp4".
     */
    public void setSortByName() {
        if (videosPaths.size() > 0) {
            Collections.sort(videosPaths, new Comparator<Image>() {

                public int compare(Image first, Image second) {
                    // ## Ascending order
                    return first.getFilename().compareToIgnoreCase(
                            second.getFilename()); // To compare string values
                }

            });
            videoAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Newest first: timeStamp holds lastModified in milliseconds as a string, and the comparison
     * is second against first. With stamps "1000" and "2000", the "2000" video is listed first.
     * GetHidenvideos always stores String.valueOf of a long, so Long.valueOf parses it.
     */
    public void setSortByDate() {
        if (videosPaths.size() > 0) {
            Collections.sort(videosPaths, new Comparator<Image>() {

                public int compare(Image first, Image second) {
                    Long firstTime = Long.valueOf(first.getTimeStamp());
                    Long secondTime = Long.valueOf(second.getTimeStamp());
                    return secondTime.compareTo(firstTime);
                }

            });
            videoAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Moves a file, or every file of a folder tree, to another location using {@link InputStream} and
     * {@link OutputStream}. Single files are only moved on API 19 and above.
     *
     * @param sourceLocation Original source file or folder
     * @param targetLocation target location of the file or folder
     * @throws IOException
     */
    public void copy(File sourceLocation, File targetLocation)
            throws IOException {
        // Directories recurse through copyDirectory; for a single file on an API level below 19
        // nothing happens and no error is raised.
        if (sourceLocation.isDirectory()) {
            copyDirectory(sourceLocation, targetLocation);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                copyFiles(sourceLocation, targetLocation);
        }

    }

    /**
     * Creates the target, then passes each child back through copy, so nested folders recurse to
     * any depth. copyFiles deletes each source file, but the emptied source directories themselves
     * stay in place.
     */
    private void copyDirectory(File source, File target) throws IOException {
        if (!target.exists()) {
            target.mkdirs();
        }

        for (String f : source.list()) {
            copy(new File(source, f), new File(target, f));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void copyFiles(File source, File target) throws IOException {
        // Both streams are closed by try-with-resources. The source is deleted only if the whole
        // copy loop finished without an exception; a failed read or write leaves it in place.
        try (
                InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(target);
        ) {
            byte[] buf = new byte[1024];
            int length;
            // read returns -1 at end of file, and a FileInputStream read into a non-empty buffer
            // does not return 0 before that, so the > 0 test ends the loop only at the end of the
            // file.
            while ((length = in.read(buf)) > 0) {
                out.write(buf, 0, length);
            }
            source.delete();
        }
    }


    /**
     * Copies inputPath byte by byte to outputPath + inputFile (plain string concatenation, so
     * outputPath must end with a separator), then deletes the source. Any exception is logged, and
     * the source is then kept.
     */
    private void moveFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;
        try {

            //create output directory if it doesn't exist
            File dir = new File(outputPath + inputFile);
            if (!dir.exists()) {
                dir.mkdirs();
            }


            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            // The source is deleted only after the output has been flushed and closed.
            out.close();

            // delete the original file
            new File(inputPath).delete();
        } catch (FileNotFoundException fnfe) {
            Log.e("tag", fnfe.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

    }


    /**
     * Restores the checked vault files to the folder their original path points to, updates the
     * media store, and reports progress as "moved/total" before rebuilding the screen.
     */
    @SuppressLint("StaticFieldLeak")
    public class Unlockvideos extends AsyncTask<Void, String, Void> {
        ArrayList<String> checkedPaths = new ArrayList<String>();

        public Unlockvideos(ArrayList<String> checkedPaths) {
            this.checkedPaths = checkedPaths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // If creating or showing the dialog throws, for example because the activity is
                // gone, the exception is ignored and the restore still runs.
                loading = new ProgressDialog(getActivity());
                loading.setMessage("Decrypt videos... ");
                loading.show();
            } catch (Exception ignored) {

            }

        }


        @Override
        protected Void doInBackground(Void... arg0) {
            int totalFilesToMove = checkedPaths.size();
            int filesmoved = 0;
            // A single database connection serves all lookups and deletions of this run.
            MediaDB db = new MediaDB(getActivity());
            db.open();
            for (int i = 0; i < checkedPaths.size(); i++) {
                File fileInVault = new File(checkedPaths.get(i));

                Log.e("old path", "" + checkedPaths.get(i));

                // Vault files are looked up in MediaDB by file name alone. If no original path was
                // recorded, or it lies in the vault (camera recordings, files found in a folder),
                // the video goes to the root of external storage.
                String orgPath = db.originalPathVideo(fileInVault.getName());

                Log.e("orgPath", "" + orgPath);
                String parentDir;
                if (!TextUtils.isEmpty(orgPath) && !prefs.isInVault(orgPath, "Videos"))
                    parentDir = new File(orgPath).getParent();
                else
                    parentDir = Environment.getExternalStorageDirectory().getPath();

                Log.e("parentDir", "" + parentDir);

                // Makes sure the destination directory exists before the move.
                createdir(parentDir);

                // For example, an original path /storage/emulated/0/DCIM/a.mp4 that is outside the
                // vault gives parent /storage/emulated/0/DCIM, and the file comes back as
                // /storage/emulated/0/DCIM/a.mp4.
                File restoredFile = new File(parentDir + "/" + fileInVault.getName());
                // renameTo is the fast path, but it fails when the source and target are on
                // different mount points; the else branch then copies the bytes and deletes the
                // vault file.
                if (fileInVault.renameTo(restoredFile)) {
                    // Registers the restored file with MediaStore, using its path and lastModified
                    // as date taken, and sends a change notification for its file Uri so gallery
                    // apps list it again.
                    ContentValues values = new ContentValues();

                    values.put(MediaStore.Video.Media.DATA, restoredFile.getPath());

                    values.put(MediaStore.Video.Media.DATE_TAKEN, restoredFile.lastModified());


                    getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                    getActivity().getContentResolver().notifyChange(
                            Uri.parse("file://" + restoredFile.getPath()), null);

                    filesmoved++;
                    publishProgress(filesmoved + "/" + totalFilesToMove);
                    // The MediaDB record is dropped only after a successful rename, so the lookup
                    // above no longer finds this name.
                    db.deletePathVideo(fileInVault.getName());
                } else {
                    try {
                        copyFile(fileInVault, restoredFile);

                    } catch (IOException e) {
                        // A failed copy skips this video: the counter, the MediaDB record and the
                        // vault file are all left as they were.
                        e.printStackTrace();
                        continue;
                    }
                    ContentValues values = new ContentValues();

                    values.put(MediaStore.Video.Media.DATA, restoredFile.getPath());

                    values.put(MediaStore.Video.Media.DATE_TAKEN, restoredFile.lastModified());


                    getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                    getActivity().getContentResolver().notifyChange(
                            Uri.parse("file://" + restoredFile.getPath()), null);

                    filesmoved++;
                    publishProgress(filesmoved + "/" + totalFilesToMove);
                    db.deletePathVideo(fileInVault.getName());
                    // The vault copy is deleted last, after the copy, the media store insert and
                    // the record removal.
                    fileInVault.delete();

                }

            }

            // On API 19 and above the scan request names the external storage root; below that, a
            // MEDIA_MOUNTED broadcast for the same root is sent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri
                        .parse("file://"
                                + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                getActivity().sendBroadcast(mediaScanIntent);

            } else {
                getActivity().sendBroadcast(
                        new Intent(
                                Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://"
                                        + Environment.getExternalStorageDirectory())));
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // values[0] is the "moved/total" string, so with 2 of 5 done the dialog reads "2/5
            // Decrypt videos... ".
            loading.setMessage(values[0] + " Decrypt videos... ");

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if (loading.isShowing())
                    loading.dismiss();
            } catch (Exception ignored) {

            }
            // The rebuild reloads the folder list and the first folder, so restored videos drop
            // out of the grid.
            init();
            Toast.makeText(getActivity(), "Videos Decryption Done", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Moves the checked videos into folder dest under the Videos root by copying and deleting each
     * file through copyFiles. MediaDB lookups elsewhere here use only the file name, so a moved
     * file is still found under its name.
     */
    public class movevideos extends AsyncTask<Void, String, Void> {
        ArrayList<String> checkedPaths = new ArrayList<String>();
        String dest;

        public movevideos(ArrayList<String> checkedPaths, String dest) {
            this.checkedPaths = checkedPaths;
            this.dest = dest;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                loading = new ProgressDialog(getActivity());
                loading.setMessage("Moving videos... ");
                loading.show();
            } catch (Exception ignored) {

            }

        }


        @Override
        protected Void doInBackground(Void... arg0) {
            MediaDB db = new MediaDB(getActivity());
            db.open();
            for (int i = 0; i < checkedPaths.size(); i++) {
                File fileInVault = new File(checkedPaths.get(i));
                Log.d("path", fileInVault.getAbsolutePath());

                try {
                    // With storage path /sdcard/V, dest "Trips" and file a.mp4, the string is
                    // /sdcard/V/Videos//Trips/a.mp4; java.io.File collapses the double separator,
                    // so the equality test below compares /sdcard/V/Videos/Trips/a.mp4.
                    File target = new File(prefs.getString(R.string.pref_def_storage_path) + "/Videos/" + "/" + dest + "/" + fileInVault.getName());
                    // Copying a file onto itself would truncate it, so a video already in dest stays.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !target.equals(fileInVault))
                        copyFiles(fileInVault, target);
                } catch (IOException e) {
                    // A failure on one file is printed and the loop goes on with the next.
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (loading.isShowing())
                    loading.dismiss();
            } catch (Exception ignored) {

            }
            // The rebuild relists the folders and reloads the first one, so moved videos appear in
            // their new folder once it is opened.
            init();
            Toast.makeText(getActivity(), "Moving Videos Done", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Grid adapter for the folder strip. selectedPosition starts at 0, matching
     * GetHidenFoldervideos, which loads the first folder; clicking a folder moves it and loads
     * that folder.
     */
    public class FolderAdapter extends ArrayAdapter<String> {
        int selectedPosition = 0;
        Context mContext;
        LayoutInflater mInflater;
        SparseBooleanArray booleanArray;
        ArrayList<String> mList = new ArrayList<>();

        public FolderAdapter(Context context, int resourceId, ArrayList<String> list) {
            super(context, resourceId, list);
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            booleanArray = new SparseBooleanArray();
            mList = list;

        }

        public ArrayList<String> getCheckedItems() {
            ArrayList<String> checkedNames = new ArrayList<String>();

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    checkedNames.add(mList.get(i));
                }
            }

            return checkedNames;
        }

        /**
         * Counts from 1, so the result is the number of checked items plus one: two checked gives
         * 3. getCheckedCountForTextView below returns the plain count.
         */
        public Integer getCheckedcounts() {
            Integer i = 1;

            for (int j = 0; j < mList.size(); j++) {
                if (booleanArray.get(j)) {
                    i++;
                }
            }

            return i;
        }

        public Integer getCheckedCountForTextView() {
            Integer i = 0;

            for (int j = 0; j < mList.size(); j++) {
                if (booleanArray.get(j)) {
                    i++;
                }
            }

            return i;
        }

        @Override
        public int getCount() {
            return mList.size();
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.foldergrid, null);
                holder = new ViewHolder();


                holder.folderpicture = (ImageView) convertView.findViewById(R.id.picture);
                holder.picture1 = (ImageView) convertView.findViewById(R.id.picture1);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.folderName = convertView.findViewById(R.id.folder_name);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }


            // The folder icon is chosen from selectedPosition on every bind, because recycled
            // cells carry the previous folder's icon.
            holder.folderName.setText(mList.get(position));
            if (selectedPosition == position) {
                holder.folderpicture.setImageResource(R.drawable.ic_image_folder);
            } else {

                holder.folderpicture.setImageResource(R.drawable.ic_unselect_image_folder);
            }

            holder.thumbnail.setImageResource(R.drawable.ic_video_thumb);

            // Selecting a folder sets the static ChooseVideos.folderPath, which
            // proceedAfterPermission and onActivityResult use as the capture folder, loads the
            // folder's videos, and redraws the strip so the highlight moves.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    ChooseVideos.folderPath = prefs.getString(R.string.pref_def_storage_path) + "/Videos/" + folderNames.get(position) + "/";
                    Log.d("ImageLocker", prefs.getString(R.string.pref_def_storage_path) + "/Videos/");
                    new VideoLockFragment.GetHidenvideos(folderNames.get(position)).execute();
                    notifyDataSetChanged();
                }
            });

            // The long press first runs the normal click, selecting and loading the folder, then
            // builds the info dialog one second later; videoCount is read only then, so it shows
            // this folder's count if the load has finished by that time.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.performClick();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            final Dialog menuDialog = new Dialog(getActivity());
                            menuDialog.setCanceledOnTouchOutside(true);
                            menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            menuDialog.setContentView(R.layout.dialog_menu);

                            TextView titleView = (TextView) menuDialog.findViewById(R.id.tv_title);
                            TextView ok = (TextView) menuDialog.findViewById(R.id.alert_btn_ok);
                            LinearLayout ll_delete = menuDialog.findViewById(R.id.ll_delete);
                            TextView tv_count = menuDialog.findViewById(R.id.tv_count);


                            menuDialog.show();

                            titleView.setText("Folder (" + mList.get(position) + ")");
                            // videoCount is whatever the last finished GetHidenvideos set.
                            tv_count.setText("Videos: " + videoCount);


                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    menuDialog.dismiss();
                                }
                            });

                            ll_delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(getResources().getString(R.string.app_name));
                                    builder.setMessage("Are you sure?? Do you want to delete it??")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    Log.d("FolderName", prefs.getString(R.string.pref_def_storage_path) + "/Videos/");
                                                    // Deletes the folder and everything in it;
                                                    // deleteRecursive also rebuilds the screen.
                                                    deleteRecursive(new File(prefs.getString(R.string.pref_def_storage_path) + "/Videos/" + mList.get(position)));

                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();

                                                }
                                            }).show();
                                }
                            });

                        }
                    }, 1000);

                    // The long press is not consumed, so releasing the finger also delivers a
                    // click, which selects and loads the same folder again.
                    return false;
                }
            });


            return convertView;
        }


    }


    /**
     * Dialog for a new folder under the Videos root. createdir acts only when the directory is
     * missing, so an existing name changes nothing, and a new one triggers a rebuild that lists
     * it.
     */
    private void addFolderDialog() {
        final Dialog folderDialog = new Dialog(getActivity());
        folderDialog.setCanceledOnTouchOutside(true);
        folderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        folderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        folderDialog.setContentView(R.layout.dialog_folder);
        final EditText etName = (EditText) folderDialog.findViewById(R.id.et_folder);

        TextView cancelText = (TextView) folderDialog.findViewById(R.id.alert_btn_cancel);
        TextView addText = (TextView) folderDialog.findViewById(R.id.alert_btn_ok);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                folderDialog.dismiss();
            }
        });
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the emptiness check trims the text; the path uses the text as typed, so "
                // Trips " creates a folder named " Trips " with the spaces.
                if (!etName.getText().toString().trim().equalsIgnoreCase("")) {
                    folderDialog.dismiss();
                    createdir(prefs.getString(R.string.pref_def_storage_path) + "/Videos/" + etName.getText().toString());
                } else {
                    Toast.makeText(getActivity(), "Enter Folder Name", Toast.LENGTH_SHORT).show();
                }

            }
        });


        folderDialog.show();
    }

    /**
     * Lists the entries under the Videos root for choosing the target of a move, then starts
     * movevideos with the paths checked in videoAdapter.
     */
    private void addFolderSelectDialog() {
        final Dialog selectDialog = new Dialog(getActivity());
        selectDialog.setCanceledOnTouchOutside(true);
        selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        selectDialog.setContentView(R.layout.dialog_select_folder);

        TextView cancelText = (TextView) selectDialog.findViewById(R.id.alert_btn_cancel);
        TextView addText = (TextView) selectDialog.findViewById(R.id.alert_btn_ok);

        RecyclerView folderListView = (RecyclerView) selectDialog.findViewById(R.id.rv_folder);
        folderListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDialog.dismiss();
            }
        });


        // This local list shadows the folderNames field; the field used by the gallery and camera
        // buttons is not changed here.
        ArrayList<Object> folderNames = new ArrayList<>();
        String videosRoot = prefs.getString(R.string.pref_def_storage_path) + "/Videos/";
        videosDir = new File(videosRoot);
        File[] list = videosDir.listFiles();

        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                folderNames.add(list[i].getName());
            }
        }


        // A one-element array, because the anonymous click listener can capture only an
        // effectively final local yet must update the choice.
        final String[] selectedFolder = {""};

        folderListView.setAdapter
                (new FolderListAdapter((AppCompatActivity) getActivity(), folderNames,
                new FolderListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(String item) {
                        selectedFolder[0] = item;
                    }

                })
        );


        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing tapped, the first entry returned by listFiles is used, and
                // listFiles does not guarantee any order.
                if (selectedFolder[0].equalsIgnoreCase(""))
                    selectedFolder[0] = folderNames.get(0).toString();

                new movevideos(videoAdapter.getCheckedItems(), selectedFolder[0]).execute();
                selectDialog.dismiss();
            }
        });

        selectDialog.show();
    }


    /**
     * Loads the files of one folder into videosPaths and registers files MediaDB does not yet
     * know, then shows them or the no-data layout.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetHidenvideos extends AsyncTask<Void, Void, Void> {


        /**
         * The shared folderName field is set as soon as the task is created, before any loading,
         * so the gallery button sees the new folder at once.
         */
        public GetHidenvideos(String folder) {
            folderName = folder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            MediaDB db = new MediaDB(getActivity());
            db.open();
            // The doubled separator is collapsed by java.io.File, giving <path>/Videos/<folder>.
            File folderDir = new File(prefs.getString(R.string.pref_def_storage_path) + "/Videos//" + folderName);
            File[] list = folderDir.listFiles();

            // When listFiles returns null (missing folder or not a directory), videosPaths is left
            // as it was.
            if (list != null) {
                videosPaths = new ArrayList<>();
                for (int i = 0; i < list.length; i++) {
                    File subfile = list[i];
                    Date lastModDate = new Date(subfile.lastModified());
                    // Size is in kilobytes: a 5,242,880-byte file is stored as 5120. The timestamp
                    // is lastModified in milliseconds as a string, which setSortByDate parses
                    // back.
                    videosPaths.add(new Image(subfile.getName(), subfile.getPath(),
                            subfile.length() / 1024, String.valueOf(subfile.lastModified()), lastModDate.toString()));


                    // An empty-string result counts as "no record". Such files are recorded with
                    // their own vault path as both paths, which sends them to the external storage
                    // root when restored.
                    if (db.originalPathVideo(list[i].getName()).equalsIgnoreCase("")) {
                        db.insertVideo(list[i].getName(), list[i].getPath(), list[i].getPath(), list[i].length() / 1024);

                    }

                    Log.d("path", list[i].getName());
                    Log.d("name", list[i].getPath());
                    Log.d("size", "" + list[i].length() / 1024);
                    Log.d("timestamp", String.valueOf(System.currentTimeMillis()));


                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // videoCount is written here on the main thread, after the listing has completed.
            videoCount = videosPaths.size();

            Log.d("video count", "" + videosPaths.size());


            // A new adapter is built only when there is something to show, which also clears all
            // checks. An empty folder just swaps the grid for the no-data layout and leaves the
            // old videoAdapter in the field.
            if (videosPaths.size() > 0) {
                lay_nodata.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                videoAdapter = new VideoAdapter(getActivity(), R.layout.imagegrid, videosPaths);
                gridView.setAdapter(videoAdapter);
            } else {
                gridView.setVisibility(View.GONE);
                lay_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Grid adapter for the videos of one folder. Check state lives in booleanArray keyed by
     * position, not by file, so after a reorder the checks stay on the same positions.
     */
    public class VideoAdapter extends ArrayAdapter<Image> {
        Context mContext;
        LayoutInflater mInflater;
        SparseBooleanArray booleanArray;
        ArrayList<Image> mList = new ArrayList<>();


        public VideoAdapter(Context context, int resourceId, ArrayList<Image> list) {

            super(context, resourceId, list);
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            booleanArray = new SparseBooleanArray();
            mList = list;
        }

        /**
         * Returns the file paths of the checked entries in list order; Unlockvideos and movevideos
         * consume this list.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> checkedPaths = new ArrayList<String>();
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    checkedPaths.add(mList.get(i).getFilepath());

                }
            }
            return checkedPaths;
        }

        /**
         * Counts from 1, so the result is the number of checked items plus one;
         * getCheckedCountForTextView returns the plain count.
         */
        public Integer getCheckedcounts() {
            Integer i = 1;

            for (int j = 0; j < mList.size(); j++) {
                if (booleanArray.get(j)) {
                    i++;
                }
            }

            return i;
        }

        public Integer getCheckedCountForTextView() {
            Integer i = 0;

            for (int j = 0; j < mList.size(); j++) {
                if (booleanArray.get(j)) {
                    i++;
                }
            }

            return i;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.videogridnew, null);
                holder = new ViewHolder();


                holder.folderpicture = (ImageView) convertView
                        .findViewById(R.id.picture);

                holder.mCheckBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                holder.picture1 = (ImageView) convertView
                        .findViewById(R.id.picture1);
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tv_dimen = (TextView) convertView
                        .findViewById(R.id.tv_dimen);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);


                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            // Check visuals are reapplied on every bind because a recycled cell may still show
            // another position's state.
            boolean checked = booleanArray.get(position);
            if (checked) {
                holder.mCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
                holder.picture1.setBackgroundColor(Color.parseColor("#55000000"));
            } else {
                holder.mCheckBox.setBackgroundResource(0);
                holder.picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }


            String path = mList.get(position).getFilepath();


            try {

                  /* Putting Valus on UI Widgets */
                String displayName = mList.get(position).getFilename();

                // Cuts at the last dot, so "clip.final.mp4" shows as "clip.final". A name with no
                // dot, or with its first dot at index 0 such as ".hidden", is shown whole.
                if (displayName.indexOf(".") > 0) {
                    displayName = displayName.substring(0, displayName.lastIndexOf("."));
                }

                holder.tv_name.setText(displayName);


                File videoFile = new File(mList.get(position).getFilepath());


                // The first retriever reads width and height from the path, shown as for example
                // "1920 * 1080"; a missing key yields null and shows as "null".
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(String.valueOf(videoFile));
                String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                metaRetriever.release();

                holder.tv_dimen.setText(width + " * " + height);

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mContext, Uri.fromFile(new File(mList.get(position).getFilepath())));
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                // The duration is split into whole minutes and leftover seconds: 125000 ms gives
                // toMinutes 2 and 125 - 120 = 5, shown as "2 min, 5 sec". A missing duration makes
                // parseLong throw, which skips to the catch.
                long timeInMillisec = Long.parseLong(time);

                String videoTime = String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(timeInMillisec),
                        TimeUnit.MILLISECONDS.toSeconds(timeInMillisec) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillisec))
                );
                holder.tv_time.setText(videoTime);


                // Glide decodes the video file as a bitmap into the picture view.
                Glide.with(getContext())
                        .load(Uri.fromFile(new File(path)))
                        .asBitmap()
                        .into(holder.folderpicture);

            } catch (final Throwable th) {
                // Any failure is printed and the remaining steps for this cell are skipped, so a
                // recycled cell can keep text or a picture from its previous position.
                th.printStackTrace();
            }

            // In selection mode a tap toggles the check for this position and swaps the add menu
            // for the unlock and move buttons; otherwise it opens the player.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (enableSelectionMode) {
                        boolean checked = booleanArray.get(position);


                        ImageButton btn = (ImageButton) v.findViewById(R.id.rememberMeCheckBox);
                        ImageView picture1 = (ImageView) v.findViewById(R.id.picture1);
                        if (checked) {
                            btn.setBackgroundResource(0);
                            picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                        }
                        if (!checked) {
                            btn.setBackgroundResource(R.drawable.iv_check_selected);
                            picture1.setBackgroundColor(Color.parseColor("#55000000"));


                        }


                        // The new state is stored after the visuals, and the counts below read it.
                        booleanArray.put(position, !checked);

                        int checkedCount = getCheckedCountForTextView();

                        // Unchecking the last video ends selection mode, so the next tap plays a
                        // video again.
                        if (checkedCount == 0) {
                            enableSelectionMode = false;
                        }


                        if (getCheckedCountForTextView() > 0) {

                            addButton.setVisibility(View.GONE);
                            unlockImagebutton.setVisibility(View.VISIBLE);
                            moveImagebutton.setVisibility(View.VISIBLE);


                        } else {
                            unlockImagebutton.setVisibility(View.GONE);
                            moveImagebutton.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The player gets the whole list and the tapped position. Request code 1
                        // has no case in onActivityResult here.
                        Intent intent = new Intent(mContext, VideoViewActivity.class);
                        intent.putExtra("MediaObjects", mList);
                        intent.putExtra("Position", position);
                        startActivityForResult(intent, 1);
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Selection mode is turned on before the click runs, so the long-pressed item
                    // becomes the first one checked. The press is consumed so that no click
                    // follows on release.
                    enableSelectionMode = true;
                    v.performClick();
                    return true;
                }
            });
            return convertView;
        }


    }


    /**
     * Moves an older hidden folder, if present, into the current storage layout, then lists the
     * folders under the Videos root and loads the first one.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetHidenFoldervideos extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            // If .VaultVideos exists under external storage, its files are moved (copy deletes
            // each source) into Constant.strVideoStoragePath + "/Videos"; failures are only
            // printed.
            if (new File(Environment.getExternalStorageDirectory() + "/.VaultVideos/").exists()) {
                final File oldFile = new File(Environment.getExternalStorageDirectory() + "/.VaultVideos/");
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        copy(oldFile, new File(Constant.strVideoStoragePath + "/Videos"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The listing uses the storage path from preferences, the same root every other task
            // here reads.
            String videosRoot = prefs.getString(R.string.pref_def_storage_path) + "/Videos/";
            videosDir = new File(videosRoot);
            File[] list = videosDir.listFiles();

            // A new list replaces folderNames, and each entry of the root, file or directory
            // alike, becomes a folder name.
            folderNames = new ArrayList<String>();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    folderNames.add(list[i].getName());
                }
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // With at least one folder, the strip gets a new FolderAdapter over this list and the
            // first folder is selected and loaded.
            if (folderNames.size() > 0) {
                gridViewFolder.setVisibility(View.VISIBLE);
                gridViewFolder.setAdapter(new FolderAdapter(getActivity(), R.layout.foldergrid, folderNames));
                // Marks the first folder as clicked. This matches FolderAdapter's initial selected
                // position of 0 and the load of folderNames.get(0) that follows.
                gridViewFolder.performItemClick(getView(), 0, 1);
                // Sets the capture and picker folder to the first folder, matching the folder
                // being loaded.
                ChooseVideos.folderPath = prefs.getString(R.string.pref_def_storage_path) + "/Videos/" + folderNames.get(0) + "/";
                new GetHidenvideos(folderNames.get(0)).execute();


            } else {
                // With no folders only the strip is hidden; the video grid keeps whatever state it
                // had.
                gridViewFolder.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Starts the system video camera with output into the selected folder under a time-stamped
     * .mp4 name; onActivityResult registers the file on success.
     */
    private void proceedAfterPermission() {
        // hh is the 12-hour clock, so 15:04:05 is written 030405, the same as 03:04:05 on that
        // day.
        SimpleDateFormat stampFormat = new SimpleDateFormat("yyyyMMddhhmmss", Locale.ENGLISH);
        File videoFile = new File(ChooseVideos.folderPath, stampFormat.format(new Date()) + ".mp4");
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", videoFile);
        } else {
            fileUri = Uri.fromFile(videoFile);
        }

        // EXTRA_OUTPUT tells the camera app where to write the recording.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the video capture Intent
        startActivityForResult(captureIntent, CAMERA_VIDEO_REQUEST);

    }


    /**
     * Creates the directory if needed. init() runs whenever a directory was missing, even when
     * mkdirs fails, and isRefresh asks onStart to rebuild again.
     */
    public void createdir(String dirpath) {
        // An existing directory needs nothing; a regular file at that path falls into the creation
        // branch.
        File dir = new File(dirpath);
        if (dir.exists() && dir.isDirectory()) {
            Log.e("is directory", "true");
        } else {
            try {


                // Creation failure is only printed; the rebuild below runs either way.
                if (dir.mkdirs()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }

                // The flag makes onStart rebuild once more, in addition to the direct init call.
                isRefresh = true;

                init();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * Star callbacks from the rating dialog opened by the unlock button; both take no action.
     */
    @Override
    public void onNegativeReview(int stars) {

    }

    @Override
    public void onReview(int stars) {

    }


    /**
     * Byte copy through a 1 KB buffer, with both streams closed in finally. It returns true in
     * both branches, so failure is reported only by an IOException.
     */
    private boolean copyFile(File src, File dst) throws IOException {
        // Identical absolute paths would make the output stream truncate the source before
        // reading, so that case skips the copy.
        if (!src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            InputStream is = new FileInputStream(src);
            OutputStream os = null;
            try {
                os = new FileOutputStream(dst);
                byte[] buff = new byte[1024];
                int len;
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                }
            } finally {
                is.close();
                if (os != null) os.close();
            }
            return true;
        }
        return true;
    }

    /**
     * Besides answering, this starts the folder load when storage permission is granted. Below API
     * 23 permissions are granted at install time, so it always loads and returns true there.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
                new VideoLockFragment.GetHidenFoldervideos().execute();
                return true;
            } else {

                Log.v("sdcard", "Permission is revoked");
                // Request code 1 has no case in onRequestPermissionsResult here, so granting does
                // not start the load; the next init does.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("sdcard", "Permission is granted");

            new VideoLockFragment.GetHidenFoldervideos().execute();
            return true;
        }
    }

    /**
     * The requests here go through ActivityCompat with the activity, so this callback runs only if
     * the hosting activity passes the result on to the fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case EXTERNAL_STORAGE_CAMERA_PERMISSION_CONSTANT: {
                // Only the first result decides, which is the storage permission in the requested
                // order; the camera result is not checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    proceedAfterPermission();

                } else {

                    // After a denial, the explanatory dialog comes back only if the system still
                    // asks for a rationale for both permissions; otherwise a toast reports the
                    // failure.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.CAMERA)) {



                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Need Storage and Camera Permission");
                        builder.setMessage("This app needs storage permission");
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                        EXTERNAL_STORAGE_CAMERA_PERMISSION_CONSTANT);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        });
                        builder.show();

                    } else {
                        Toast.makeText(getActivity(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Handles only a successful camera capture; every other request code and result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_VIDEO_REQUEST) {


            Log.d("image", ">> " + fileUri);


            Log.e("old path", "" + fileUri);
            // The recorded file is rebuilt from the current folder path and the file name of
            // fileUri, so changing the selected folder before the camera returns changes where the
            // file is looked for.
            File recordedFile = new File(ChooseVideos.folderPath, fileUri.getLastPathSegment());


            try {

                MediaDB db = new MediaDB(getActivity());
                db.open();
                // Deletes any MediaStore video row for this path so the file is not listed by
                // gallery apps.
                getActivity().getContentResolver().delete(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{recordedFile.getPath()});
                // Size in kilobytes: 3,145,728 bytes becomes 3072.
                int fileSize = Integer.parseInt(String.valueOf(recordedFile.length() / 1024));
                Log.d("path", recordedFile.getName());
                Log.d("name", recordedFile.getPath());
                Log.d("size", "" + fileSize);
                Log.d("timestamp", String.valueOf(System.currentTimeMillis()));
                // The recording is stored with its own path as both original and vault path, so a
                // later restore sends it to the external storage root.
                db.insertVideo(recordedFile.getName(), recordedFile.getPath(), recordedFile.getPath(), fileSize);
                isRefresh = true;
                // This runs after the record is stored. An exception here, including a null
                // videoAdapter when no non-empty folder has been shown yet, is only printed, and
                // isRefresh is already set by then.
                videoAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Fills the context menu with a delete entry and a count entry built from
     * videoAdapter.getCount().
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Image Locker");

        menu.add(0, CONTEXT_MENU_DELETE, 0, "Delete");

        menu.add(0, CONTEXT_MENU_FOLDERS, 0, "Images: " + videoAdapter.getCount());
    }


    /**
     * Only the delete entry has an action; every selection is passed on to the superclass
     * afterwards.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case CONTEXT_MENU_DELETE:


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage("Are you sure?? Do you want to delete it??")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Log.d("FolderName", prefs.getString(R.string.pref_def_storage_path) + "/Videos/");
                                // This deletes the whole Videos root with every folder and video
                                // in it, not a single item.
                                deleteRecursive(new File(prefs.getString(R.string.pref_def_storage_path) + "/Videos/"));

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        }).show();
                break;

        }
        return super.onContextItemSelected(item);
    }


    /**
     * Deletes depth first, because File.delete fails on a directory that still has children. The
     * toast and the rebuild run once per deleted entry: a folder holding three videos gives four
     * toasts and four init calls.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
        Toast.makeText(getActivity(), "Delete Folder Successfully", Toast.LENGTH_SHORT).show();
        init();
    }

    /**
     * Back key handling through the root view, which must be focusable in touch mode and hold
     * focus to receive key events.
     */
    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button's click listener
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    fm.popBackStack();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("onstart", "true");
        // Rebuilds once when createdir or a camera result has asked for it, then clears the flag.
        if (isRefresh) {
            init();
            isRefresh = false;
        }
    }



}
