/*
 * Shows the vault's image folders, the subdirectories of the preference storage path plus
 * "/Images/", in one grid and the files of the selected folder in a second grid. It lets the user
 * add folders, bring in photos from a picker or the camera, move checked photos between folders
 * and restore them out of the vault. Loading runs in two stages: GetHidenFolderPhotos lists the
 * folders into folderNames, then starts GetHidenPhotos for the first one, which fills photosPaths,
 * records unknown files in MediaDB and builds the ImageAdapter. Tapping a folder repeats the
 * second stage and points the static ChoosePhotos.folderPath, where camera captures are written,
 * at that folder. Creating, moving, restoring and deleting end in init, which re-reads the views,
 * empties the lists and, once the guide has been seen, restarts the scan; a camera capture instead
 * sets the static isRefresh so onStart does the same rebuild.
 */
package com.app.applocker.applock.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.view.Menu;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.BaseActivityNew;
import com.app.applocker.R;
import com.app.applocker.applock.adapter.FolderListAdapter;
import com.app.applocker.applock.fivestar.FiveStarsDialog;
import com.app.applocker.applock.fivestar.NegativeReviewListener;
import com.app.applocker.applock.fivestar.ReviewListener;
import com.app.applocker.applock.object.Image;
import com.app.applocker.applock.photovault.ChoosePhotos;
import com.app.applocker.applock.photovault.FullScreenImageSliderShow;
import com.app.applocker.applock.utils.Constant;
import com.app.applocker.applock.utils.MediaDB;
import com.app.applocker.applock.utils.Utils;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

/**
 * Fragment which displays the images hidden in the vault folders.
 */

public class PhotoLockFragment extends Fragment implements NegativeReviewListener, ReviewListener {

    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";


    private static final String SP_NUM_OF_ACCESS = "numOfAccess";
    private static final String SP_DISABLED = "disabled";


    /**
     * Title given to the rating dialog that the unlock button builds before starting the restore.
     */
    private static final String DEFAULT_TITLE = "Rate this app";
    private static final String DEFAULT_TEXT = "How much do you love our app?";
    private static final String DEFAULT_NEGATIVE = "Not Now";

    /**
     * Root view inflated in onCreateView; init and loadAd look up every child through it, so
     * neither may run before onCreateView has set it.
     */
    View view;
    GridView gridView;
    /**
     * Adapter for the photo grid, replaced by each GetHidenPhotos run; it stays null until a
     * folder holding at least one file has loaded, and the unlock, move, sort and context menu
     * code all read it.
     */
    ImageAdapter imageAdapter;
    ImageLoader imageLoader;

    /**
     * True while the photo grid is in selection mode: a long press sets it, and a tap that
     * unchecks the last item clears it. While it is false, tapping a photo opens the full-screen
     * viewer instead of toggling its check.
     */
    public boolean enableSelectionMode = false;
    Button unlockImagebutton;

    /**
     * Image list of the folder last loaded, swapped for a new list by GetHidenPhotos. The
     * ImageAdapter holds this same list object, which is why the sort methods can reorder it in
     * place and then just notify the adapter.
     */
    ArrayList<Image> photosPaths;
    SharedPreferences sharedPrefs;
    private PreferenceUtils preferenceUtils;

    private DisplayImageOptions options;

    RelativeLayout lay_nodata;
    RelativeLayout layout;


    /**
     * Separate preferences file that remembers whether storage and camera permission have been
     * asked for before; the camera button sets both flags after any request route and later uses
     * them to choose the settings-screen route.
     */
    private SharedPreferences permissionStatus;
    /**
     * Request code for the app details settings screen; onActivityResult rescans the folders when
     * that screen returns RESULT_CANCELED.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Request code of the camera capture, matched in onActivityResult together with RESULT_OK.
     */
    private static final int CAMERA_PIC_REQUEST = 111;
    /**
     * Images directory under the preference storage path; both the folder scan and the move dialog
     * reassign it before listing its entries.
     */
    private File imagesDir;
    private FloatingActionButton fab_camera, fabFolder, fabGallery;
    FloatingActionMenu addButton;

    /**
     * Request code for the joint request of storage then camera permission;
     * onRequestPermissionsResult reads grantResults in that same order.
     */
    private static final int EXTERNAL_STORAGE_CAMERA_PERMISSION_CONSTANT = 200;
    /**
     * Result of the last isStoragePermissionGranted call made from init or from the guide.
     */
    boolean permission;
    /**
     * Folder most recently handed to GetHidenPhotos, set in its constructor; the gallery button
     * passes it to ChoosePhotos under the "folder" extra.
     */
    private String folderName;
    private PreferenceUtils prefs;
    private Button moveImagebutton;
    private List<String> myList;
    private ImageView ivHideShow;
    private GridView gridViewFolder;
    /**
     * Menu.NONE is 0, so the two context menu ids are 1 for delete and 2 for the count entry.
     */
    final int CONTEXT_MENU_DELETE = Menu.NONE + 1;

    final int CONTEXT_MENU_FOLDERS = Menu.NONE + 2;

    /**
     * fileUri is kept across recreation because the camera result is matched to its file only
     * through this field; onCreateView reads it back under the same "file_uri" key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_photo, container, false);
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }
        permissionStatus = getActivity().getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
        prefs = new PreferenceUtils(getActivity());
        // Lets the fragment add items to, and receive selections from, the host's options menu.
        setHasOptionsMenu(true);
        init();
        return view;
    }

    /**
     * Static, so it is shared by every instance and outlives the fragment's view; createdir and a
     * finished camera capture set it, onStart reads it and init clears it.
     */
    public static boolean isRefresh = false;

    /**
     * Builds the screen state from scratch and is called again after folder creation, moves,
     * restores and deletes. It re-finds every view, gives photosPaths and folderNames new empty
     * lists, hides the selection buttons, attaches the listeners and the ad, and starts a folder
     * scan, either at once or after the first-run guide. Because the lists start empty, the
     * gallery and camera buttons report that no folder exists until the scan has refilled
     * folderNames.
     */
    public void init() {

        ((BaseActivityNew) getActivity()).tvTitle.setText("Image Locker");
        // The loader singleton is set up with the default configuration here; the photo grid in
        // this class loads its thumbnails through Glide instead.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        // One placeholder drawable covers loading, empty and failed loads; RGB_565 stores two
        // bytes per pixel instead of four, halving bitmap memory at the cost of transparency.
        options = new DisplayImageOptions.Builder()

                .showImageOnLoading(R.drawable.iv_photo_back) // resource or drawable
                .showImageForEmptyUri(R.drawable.iv_photo_back) // resource or drawable
                .showImageOnFail(R.drawable.iv_photo_back) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Cleared here so that a rebuild already done by this call is not repeated by the next
        // onStart.
        isRefresh = false;

        lay_nodata = (RelativeLayout) view.findViewById(R.id.lay_nodata);

        layout = (RelativeLayout) view.findViewById(R.id.layout);
        // The add menu's three buttons share clickListener, which dispatches on the view id.
        addButton = (FloatingActionMenu) view.findViewById(R.id.addImageButton);
        fabGallery = (FloatingActionButton) view.findViewById(R.id.fab_gallery);
        fab_camera = (FloatingActionButton) view.findViewById(R.id.fab_camera);
        fabFolder = (FloatingActionButton) view.findViewById(R.id.fab_folder);

        fabFolder.setOnClickListener(clickListener);
        fabGallery.setOnClickListener(clickListener);
        fab_camera.setOnClickListener(clickListener);
        unlockImagebutton = (Button) view.findViewById(R.id.unlockImagebutton);

        moveImagebutton = (Button) view.findViewById(R.id.moveImagebutton);
        ivHideShow = (ImageView) view.findViewById(R.id.hide);


        gridView = (GridView) view.findViewById(R.id.gridview);
        gridViewFolder = (GridView) view.findViewById(R.id.gridview_folder);
        // Fresh lists: any adapter built earlier keeps pointing at the old list objects until the
        // scan replaces it.
        photosPaths = new ArrayList<>();
        folderNames = new ArrayList<>();
        // Same state the photo grid sets when the last check is removed: selection buttons hidden,
        // add menu shown.
        unlockImagebutton.setVisibility(View.GONE);
        moveImagebutton.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);

        // The first time, the add menu opens and the three-step guide runs; its dismiss handlers
        // set the flag and start the scan. On later runs the scan starts right here through
        // isStoragePermissionGranted, which also requests the permission when it is missing.
        if (!prefs.getBoolean(R.string.pref_key_guide_image, false)) {
            addButton.open(true);
            showGuide();
        } else {
            permission = isStoragePermissionGranted();
        }
        preferenceUtils = new PreferenceUtils(getActivity());

        // Shows or hides the folder grid; the arrow is turned 180 degrees while the grid is hidden
        // and back to 0 while it shows.
        ivHideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridViewFolder.getVisibility() == View.VISIBLE) {
                    gridViewFolder.setVisibility(View.GONE);
                    ivHideShow.setRotation(180);

                } else {
                    ivHideShow.setRotation(0);
                    gridViewFolder.setVisibility(View.VISIBLE);

                }
            }
        });

        // Opens the folder picker, whose OK button moves the checked photos into the chosen
        // folder.
        moveImagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFolderSelectDialog();
            }
        });

        // Restores the checked photos out of the vault. The checked paths are read first, then the
        // rating dialog is built and shown, and only after that is an empty selection answered
        // with a toast instead of a restore task.
        unlockImagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (imageAdapter != null) {
                    ArrayList<String> checkedPaths = imageAdapter.getCheckedItems();


                    FiveStarsDialog.OnEventListener onEventListener = new FiveStarsDialog.OnEventListener() {
                        @Override
                        public void click() {
                        }
                    };

                    FiveStarsDialog fiveStarsDialog;
                    // The dialog gets the email stored under "valid_email" in the user defaults,
                    // and this fragment as both of its rating listeners, whose callbacks below do
                    // nothing.
                    fiveStarsDialog = new FiveStarsDialog(getActivity(), Utils.getFromUserDefaults(getActivity(), "valid_email"), onEventListener)
                            .setRateText("Calculator Vault")
                            .setTitle(DEFAULT_TITLE)
                            .setForceMode(false)
                            .setUpperBound(2)
                            .setNegativeReviewListener(PhotoLockFragment.this)
                            .setReviewListener(PhotoLockFragment.this);

                    fiveStarsDialog.showAfter(0);


                    if (checkedPaths.size() > 0) {
                        new Unlockphotos(checkedPaths).execute();
                    } else {
                        Toast.makeText(getActivity(), "Select at least one photo", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Runs last; any failure inside loadAd is caught and only logged, so it does not stop the
        // setup above.
        loadAd();


    }

    /**
     * Full reload: lists the folders, then loads the photos of the first one.
     */
    public void refreshList() {
        new GetHidenFolderPhotos().execute();
    }

    /**
     * Runs three guide bubbles in sequence, pointing at the folder, gallery and camera buttons;
     * each next bubble is built and shown inside the previous one's dismiss callback. The seen
     * flag is written at the first dismiss, so leaving after one step still counts as seen. A
     * folder scan is started after the first step and again after the last, each through
     * isStoragePermissionGranted.
     */
    protected void showGuide() {
        GuideView.Builder builder = new GuideView.Builder(getActivity())
                .setContentText("Press this button to add new folder")
                .setTargetView(fabFolder)
                .setContentTextSize(12)
                .setTitleTextSize(14)
                .setDismissType(GuideView.DismissType.outside)
                .setGuideListener(new GuideView.GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        prefs.put(R.string.pref_key_guide_image, true).apply();

                        GuideView.Builder builder = new GuideView.Builder(getActivity())
                                .setContentText("Press this button to hide images from gallery")
                                .setTargetView(fabGallery)
                                .setContentTextSize(12)
                                .setTitleTextSize(14)
                                .setDismissType(GuideView.DismissType.outside)
                                .setGuideListener(new GuideView.GuideListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                        prefs.put(R.string.pref_key_guide_image, true).apply();
                                        GuideView.Builder builder = new GuideView.Builder(getActivity())
                                                .setContentText("Press this button to open camera")
                                                .setTargetView(fab_camera)
                                                .setContentTextSize(12)
                                                .setTitleTextSize(14)
                                                .setDismissType(GuideView.DismissType.outside)
                                                .setGuideListener(new GuideView.GuideListener() {
                                                    @Override
                                                    public void onDismiss(View view) {
                                                        prefs.put(R.string.pref_key_guide_image, true).apply();
                                                        // Closes the add menu that init opened for the
                                                        // guide.
                                                        addButton.close(true);
                                                        permission = isStoragePermissionGranted();
                                                    }
                                                });
                                        builder.build().show();

                                    }
                                });
                        builder.build().show();

                        permission = isStoragePermissionGranted();
                    }
                });
        builder.build().show();
    }

    /**
     * Orders the current folder's images by size in KB, smallest first, in place; sizes 30, 5 and
     * 12 are shown as 5, 12, 30. An empty list is left alone, which also avoids touching an
     * adapter that is only created once a folder with files has loaded.
     */
    public void setSortBySize() {

        if (photosPaths.size() > 0) {
            Collections.sort(photosPaths, new Comparator<Image>() {
                @Override
                public int compare(Image first, Image second) {
                    // ## Ascending order
                    return Long.valueOf(first.getSize()).compareTo(second.getSize());
                }
            });

            imageAdapter.notifyDataSetChanged(); // Notify the adapter
        }
    }

    /**
     * Requests a banner for the adView in the layout and makes it visible only once an ad has
     * loaded. Every exception in here, for example from a missing view, is logged under "TAG" and
     * swallowed.
     */
    public void loadAd() {
        try {
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            Utility.md5(android_id).toUpperCase();

            // Declared final so the listener below can make it visible.
            final AdView adView=(AdView)view.findViewById(R.id.adView);

            AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Log.i("TAG", "loadAd: "+e.getMessage());
        }
    }

    /**
     * Case-insensitive, ascending by file name: "b.jpg", "A.jpg", "c.jpg" become "A.jpg", "b.jpg",
     * "c.jpg".
     */
    public void setSortByName() {

        if (photosPaths.size() > 0) {
            Collections.sort(photosPaths, new Comparator<Image>() {
                @Override
                public int compare(Image first, Image second) {
                    // ## Ascending order
                    return first.getFilename().compareToIgnoreCase(second.getFilename());
                }
            });
            imageAdapter.notifyDataSetChanged(); // Notify the adapter
        }
    }

    /**
     * Newest first: the comparison takes second before first, so timestamps 100, 300, 200 become
     * 300, 200, 100.
     */
    public void setSortByDate() {

        if (photosPaths.size() > 0) {
            Collections.sort(photosPaths, new Comparator<Image>() {
                @Override
                public int compare(Image first, Image second) {
                    // ## Descending order
                    return Long.valueOf(second.getTimeStamp()).compareTo(Long.valueOf(first.getTimeStamp()));
                }
            });
            imageAdapter.notifyDataSetChanged(); // Notify the adapter
        }
    }


    /*UNLOCK PHOTOS*/
    ProgressDialog loading = null;

    /**
     * Moves a file or a whole tree from src to dst. Directories are recreated and walked through
     * copyDirectory; single files go through copyFiles, which deletes each source after copying,
     * but only from API 19 on, so on older versions files stay where they are.
     */
    public void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dst);

        } else {

            if (Build.VERSION.SDK_INT >= 19) {
                copyFiles(src, dst);
            }
        }
    }

    /**
     * Creates the target directory if needed, then hands each entry back to copy, so nested
     * folders recurse to any depth. Source directories themselves are not deleted here; only their
     * files go, through copyFiles.
     */
    private void copyDirectory(File sourceLocation, File targetLocation) throws IOException {

        if (!targetLocation.exists()) {
            targetLocation.mkdirs();
        }

        for (String f : sourceLocation.list()) {
            copy(new File(sourceLocation, f), new File(targetLocation, f));
        }
    }

    /**
     * Works as a move: the source is deleted only when the copy loop finishes without throwing. A
     * failed read or write leaves the source in place and may leave a partial destination. When
     * both paths are the same, nothing is done: opening the output stream would truncate the file
     * before it is read. Marked KITKAT because try-with-resources needs API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void copyFiles(File src, File dst) throws IOException {
        if (src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            return;
        }
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of file; a 2500-byte
                // file takes reads of 1024, 1024 and 452 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                src.delete();
            }
        }
    }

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
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            // delete the original file
            new File(inputPath).delete();

        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }


    /**
     * Capture target set just before the camera starts; onActivityResult finds the new file
     * through this field, not through the result intent.
     */
    private Uri fileUri;

    /**
     * Starts the camera app with a target file in the selected vault folder,
     * ChoosePhotos.folderPath, named by the current time as fourteen digits from year down to
     * second, plus ".jpg".
     */
    private void proceedAfterPermission() {


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss",
                Locale.ENGLISH);
        File destination = new File(ChoosePhotos.folderPath, dateFormat.format(new Date()) + ".jpg");
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", destination);
        } else {
            fileUri = Uri.fromFile(destination);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // under CAMERA_PIC_REQUEST.
        startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);

    }

    /**
     * Asks for a folder name and creates it under the Images directory. A name that is empty after
     * trimming only shows a toast and keeps the dialog open; otherwise the text as typed, without
     * trimming, becomes the folder name.
     */
    private void addFolderDialog() {


        final Dialog folderDialog = new Dialog(getActivity());
        folderDialog.setCanceledOnTouchOutside(true);
        folderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        folderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        folderDialog.setContentView(R.layout.dialog_folder);


        final EditText etName = (EditText) folderDialog.findViewById(R.id.et_folder);
        final TextView cancelText = (TextView) folderDialog.findViewById(R.id.alert_btn_cancel);
        final TextView okText = (TextView) folderDialog.findViewById(R.id.alert_btn_ok);


        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                folderDialog.dismiss();

            }
        });

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!etName.getText().toString().trim().equalsIgnoreCase("")) {
                    folderDialog.dismiss();

                    // createdir makes the folder and rebuilds the screen through init, whose
                    // rescan then shows the new folder.
                    createdir(prefs.getString(R.string.pref_def_storage_path) + "/Images/" + etName.getText().toString());
                } else {
                    Toast.makeText(getActivity(), "Enter Folder Name", Toast.LENGTH_SHORT).show();
                }
            }
        });

        folderDialog.show();

    }

    /**
     * Lets the user pick the target folder for the checked photos. Entries are read from disk each
     * time the dialog opens, and the first entry is the target until an item is tapped.
     */
    private void addFolderSelectDialog() {

        final Dialog selectDialog = new Dialog(getActivity());
        selectDialog.setCanceledOnTouchOutside(true);
        selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        selectDialog.setContentView(R.layout.dialog_select_folder);

        final TextView cancelText = (TextView) selectDialog.findViewById(R.id.alert_btn_cancel);
        final TextView okText = (TextView) selectDialog.findViewById(R.id.alert_btn_ok);
        RecyclerView folderListView = (RecyclerView) selectDialog.findViewById(R.id.rv_folder);
        folderListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDialog.dismiss();

            }
        });


        // Folder names are read directly from disk here, separately from the folderNames field.
        final ArrayList<Object> folderNames = new ArrayList<>();
        String root_sd = prefs.getString(R.string.pref_def_storage_path) + "/Images/";
        imagesDir = new File(root_sd);
        File list[] = imagesDir.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                folderNames.add(list[i].getName());
            }
        }

        // A one-element array so the anonymous listener can change the chosen folder, since
        // captured locals must be effectively final; with no folders it holds the empty string.
        final String path[] = {folderNames.isEmpty() ? "" : folderNames.get(0).toString()};

        FolderListAdapter folderListAdapter = new FolderListAdapter((AppCompatActivity) getActivity(), folderNames, new FolderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (path[0].equalsIgnoreCase("")) {
                    path[0] = folderNames.get(0).toString();
                }

                path[0] = item.toString();
            }
        });

        folderListView.setAdapter(folderListAdapter);


        // Starts the move with the checked paths and the chosen folder name, then closes the
        // dialog at once while the task runs in the background.
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                new movePhotos(imageAdapter.getCheckedItems(), path[0]).execute();


                selectDialog.dismiss();

            }
        });

        selectDialog.show();

    }

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment from
     * saved state.
     */
    public PhotoLockFragment() {

    }

    /**
     * The screen is rebuilt only when isRefresh was set while the fragment was away.
     */
    @Override
    public void onStart() {
        // Always call the superclass method first
        super.onStart();

        Log.e("onstart", "true");
        if (isRefresh) {
            init();
            isRefresh = false;
        }


    }

    /**
     * Handles the three buttons of the add menu and closes the menu after each one.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab_folder:
                    // isStoragePermissionGranted also starts a folder scan when the permission is
                    // held, and requests it with code 1 when it is not; in that second case the
                    // dialog below is shown as well, pointing to the settings screen.
                    if (isStoragePermissionGranted()) {
                        addFolderDialog();
                    } else {
                        android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        alertBuilder.setCancelable(true);
                        alertBuilder.setTitle("Permission necessary");
                        alertBuilder.setMessage("This app needs storage permission");
                        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(16)
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                // When the user comes back from the settings screen with
                                // RESULT_CANCELED, onActivityResult reloads the folders.
                                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                Toast.makeText(getActivity(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                            }
                        });
                        android.support.v7.app.AlertDialog alert = alertBuilder.create();
                        alert.show();
                    }
                    addButton.close(true);
                    break;
                case R.id.fab_gallery:

                    // The picker needs a folder to fill; it is started from the activity with
                    // request code 12, so its result goes to the activity's onActivityResult, not
                    // to this fragment's.
                    if (folderNames.size() > 0) {

                        Intent intent = new Intent(getActivity(), ChoosePhotos.class);
                        intent.putExtra("folder", folderName);

                        getActivity().startActivityForResult(intent, 12);
                    } else {
                        Toast.makeText(getActivity(), "Please add folder first", Toast.LENGTH_SHORT).show();
                    }

                    addButton.close(true);
                    break;
                case R.id.fab_camera:

                    if (folderNames.size() > 0) {
                        // Both permissions held: go straight to the capture.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            proceedAfterPermission();
                        } else {
                            // Three routes when a permission is missing: if the system would show
                            // a rationale for both, explain and then request; if both were asked
                            // before, as flagged in permissionStatus, and no rationale is due now,
                            // send the user to the settings screen; otherwise request directly.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Need Permission");
                                builder.setMessage("This app needs storage and Camera permission.");
                                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, EXTERNAL_STORAGE_CAMERA_PERMISSION_CONSTANT);
                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            } else if (permissionStatus.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false) && permissionStatus.getBoolean(Manifest.permission.CAMERA, false)) {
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
                            } else {
                                //just request the permission
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, EXTERNAL_STORAGE_CAMERA_PERMISSION_CONSTANT);
                            }


                            // Both flags are set after whichever route ran, so a later attempt
                            // that gets no rationale takes the settings route.
                            SharedPreferences.Editor editor = permissionStatus.edit();
                            editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                            editor.putBoolean(Manifest.permission.CAMERA, true);
                            editor.apply();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please add folder first", Toast.LENGTH_SHORT).show();
                    }
                    addButton.close(true);
                    break;
            }
        }
    };


    @Override
    public void onNegativeReview(int stars) {

    }

    @Override
    public void onReview(int stars) {


    }


    /**
     * An existing directory is left alone, without a refresh. Otherwise the folder is created,
     * isRefresh is set and the screen is rebuilt.
     */
    public void createdir(String dirpath) {
        File dir = new File(dirpath);
        if (dir.exists() && dir.isDirectory()) {
            Log.e("is directory", "true");
        } else {
            try {
                dir.mkdirs();


                if (dir.mkdirs()) {
                    System.out.println("Directory created");
                } else {

                    System.out.println("Directory is not created");
                }
                isRefresh = true;
                init();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Copies src to dst and, unlike copyFiles, leaves the source in place; the restore task
     * deletes it itself. A src equal to dst returns true without opening any stream, since opening
     * the output would truncate the very file being read.
     */
    private boolean copyFile(File src, File dst) throws IOException {

        if (!src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            InputStream is = new FileInputStream(src);
            OutputStream os = new FileOutputStream(dst);
            byte[] buff = new byte[1024];
            int len;
            while ((len = is.read(buff)) > 0) {
                os.write(buff, 0, len);
            }
            is.close();
            os.close();
            return true;
        } else {
            return true;
        }
    }

    /**
     * Returns true below API 23, where storage access is granted at install, and when the
     * permission is held; in both cases it also starts a folder scan. Otherwise it requests the
     * permission with request code 1 and returns false, and the scan starts later from
     * onRequestPermissionsResult if it is granted. Calling it is thus also the usual way this
     * class starts a scan.
     */
    public boolean isStoragePermissionGranted() {
        boolean returnValue = true;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");

                new GetHidenFolderPhotos().execute();
            } else {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                Log.v("sdcard", "Permission is revoked");
                returnValue = false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("sdcard", "Permission is granted");

            new GetHidenFolderPhotos().execute();
        }
        return returnValue;
    }


    private static final String TAG = PhotoLockFragment.class.getSimpleName();

    /**
     * Request code 200 covers camera plus storage; both results must be granted.
     * Request code 1 is the storage-only request from isStoragePermissionGranted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == EXTERNAL_STORAGE_CAMERA_PERMISSION_CONSTANT) {
            // Two results are needed because two permissions were requested; a cancelled request
            // arrives with empty arrays and falls to the else branch.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                //The External Storage Write Permission is granted to you... Continue your left job...
                proceedAfterPermission();
            } else {
                // After a denial, if a rationale is due for both permissions the user may retry
                // from a dialog; otherwise, for this request code, the toast below is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Need Storage and Camera Permission");
                    builder.setMessage("This app needs storage permission");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, EXTERNAL_STORAGE_CAMERA_PERMISSION_CONSTANT);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else if (requestCode == 1) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //permission granted
                        new GetHidenFolderPhotos().execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Storage-only request from isStoragePermissionGranted: on grant, the folder scan that
            // was skipped there starts now.
            if (requestCode == 1) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
                    //resume tasks needing this permission

                    new GetHidenFolderPhotos().execute();

                }
            }
        }


    }

    /**
     * For a camera result, the new photo is recorded in MediaDB with its size in KB. For example,
     * 250,000 bytes is stored as 244. isRefresh is set so the next onStart reloads the grid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_PIC_REQUEST) {
            Log.d("image", ">> " + fileUri);
            Log.e("old path", "" + fileUri);
            File fileinDirectory = new File(ChoosePhotos.folderPath, fileUri.getLastPathSegment());
            try {
                /**
                 * Delete File from store
                 */

                MediaDB db = new MediaDB(getActivity());
                db.open();
                // Removes any MediaStore row whose DATA column is this path, so the capture is not
                // listed by the system gallery.
                getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{fileinDirectory.getPath()});
                int file_size = Integer.parseInt(String.valueOf(fileinDirectory.length() / 1024));
                Log.d("path", fileinDirectory.getName());
                Log.d("name", fileinDirectory.getPath());
                Log.d("size", "" + file_size);
                Log.d("timestamp", String.valueOf(System.currentTimeMillis()));
                // The vault path goes into both path arguments, the same way GetHidenPhotos
                // registers files it finds without a record.
                db.insertImage(fileinDirectory.getName(), fileinDirectory.getPath(), (fileinDirectory.getPath()),
                        file_size);
                db.close();

                isRefresh = true;
                // Only redraws the current grid; the new file shows up once the list is reloaded.
                imageAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_PERMISSION_SETTING) {
            // Back from the settings screen with RESULT_CANCELED: the folder scan is retried.
            new GetHidenFolderPhotos().execute();
            //start code when canceled external storage permission
        }
    }


    /**
     * The second entry only shows the number of rows in the photo grid; choosing it does nothing
     * beyond closing the menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Image Locker");
        menu.add(0, CONTEXT_MENU_DELETE, 0, "Delete");
        menu.add(0, CONTEXT_MENU_FOLDERS, 0, "Images: " + imageAdapter.getCount());


    }

    /**
     * The delete entry asks for confirmation and then removes the whole Images directory, with
     * every vault folder and photo in it, not just one folder.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case CONTEXT_MENU_DELETE:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage("Are you sure?? Do you want to delete it??").setPositiveButton("OK", new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("FolderName", prefs.getString(R.string.pref_def_storage_path) + "/Images/");
                        deleteRecursive(new File(prefs.getString(R.string.pref_def_storage_path) + "/Images/"));
                        dialog.dismiss();


                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                    }
                }).show();


                break;

            default:
                break;
        }


        return super.onContextItemSelected(item);
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete removes a directory
     * only when it is empty.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }


        fileOrDirectory.delete();
        Toast.makeText(getActivity(), "Delete Folder Successfully", Toast.LENGTH_SHORT).show();

        init();
    }


    @Override
    public void onResume() {
        super.onResume();


        // Makes the root view focusable and focused so its key listener receives the back key; on
        // release, back pops the fragment back stack and the event is consumed. Each resume
        // installs a new listener in place of the old one.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {


                    // handle back button
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    fm.popBackStack();
                    return true;
                }
                return false;
            }


        });
    }

    /**
     * Sizes here are in KB, which is why the units start at KB. digitGroups is the floor of the
     * base-1024 logarithm: 500 gives 0 and "500 KB", 1536 gives 1 and 1536 / 1024 = "1.5 MB". Zero
     * or negative input returns "0" with no unit.
     */
    public String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Moves the checked photos into another vault folder in the background, then rebuilds the
     * screen. Records in MediaDB, looked up by bare file name elsewhere in this class, are not
     * changed by the move.
     */
    public class movePhotos extends AsyncTask<Void, String, Void> {
        ArrayList<String> checkedPaths = new ArrayList<>();
        String dest;

        public movePhotos(ArrayList<String> checkedPaths, String item) {
            this.checkedPaths = checkedPaths;
            this.dest = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Errors while creating or showing the progress dialog are ignored, and
                // onPostExecute guards its dismiss the same way, so the move does not depend on
                // the dialog.
                loading = new ProgressDialog(getActivity());
                loading.setMessage("Moving Photos... ");
                loading.show();
            } catch (Exception ignore) {
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            int totalFilesToMove = checkedPaths.size();
            MediaDB db = new MediaDB(getActivity());
            db.open();

            for (int i = 0; i < checkedPaths.size(); i++) {
                File fileInVault = new File(checkedPaths.get(i));

                Log.d("path", fileInVault.getAbsolutePath());
                String orgPath = new File(fileInVault.getName()).getParent();

                try {
                    // On API levels below 19 this call is skipped and the file stays where it is.
                    if (Build.VERSION.SDK_INT >= 19) {
                        // Target is <storage path>/Images/<dest>/<name>; copyFiles truncates any
                        // file of that name already there and deletes the source only after a full
                        // copy. An IOException skips that file and the loop goes on.
                        copyFiles(fileInVault, new File(prefs.getString(R.string.pref_def_storage_path) + "/Images/" + dest + "/" + fileInVault.getName()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
            db.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // loading is the field shared with the restore task; the try absorbs a null dialog
                // left by a failed creation.
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (Exception ignore) {
            }
            // The rebuild rescans, so moved photos show under their new folder.
            init();
            Toast.makeText(getActivity(), "Moving Photos Done", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restores the checked photos out of the vault in the background, showing "k/n" progress. Each
     * file is renamed to its target when possible and otherwise copied and deleted; either way it
     * gets a MediaStore row and loses its MediaDB record. A media scan of the external storage
     * root is requested at the end, and onPostExecute rebuilds the screen.
     */
    public class Unlockphotos extends AsyncTask<Void, String, Void> {
        ArrayList<String> checkedPaths = new ArrayList<>();

        public Unlockphotos(ArrayList<String> checkedPaths) {
            this.checkedPaths = checkedPaths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading = new ProgressDialog(getActivity());
                loading.setMessage("Decrypt Photos... ");
                loading.show();
            } catch (Exception ignore) {
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            int totalFilesToMove = checkedPaths.size();
            int filesMoved = 0;
            MediaDB db = new MediaDB(getActivity());
            db.open();

            for (int i = 0; i < checkedPaths.size(); i++) {
                File fileInVault = new File(checkedPaths.get(i));
                Log.e("old path", "" + checkedPaths.get(i));

                // Looked up by bare file name, the key under which camera captures and scanned
                // files are recorded; an empty result means no location is known for it.
                String orgPath = db.originalPath(fileInVault.getName());
                Log.e("orgPath", "" + orgPath);
                String parentDir;
                // A file with no recorded original path, or one in the vault (camera photos, files
                // found in a folder), goes back to the root of external storage.
                if (!TextUtils.isEmpty(orgPath) && !prefs.isInVault(orgPath, "Images")) {
                    parentDir = new File(orgPath).getParent();
                } else {
                    parentDir = Environment.getExternalStorageDirectory().getPath();
                }
                Log.e("parentDir", "" + parentDir);
                // Makes sure the target directory exists before the rename or copy.
                createdir(parentDir);
                File newFile = new File(parentDir + "/" + fileInVault.getName());
                // renameTo moves without copying but returns false, for example, when source and
                // target lie on different file systems; the else branch then copies instead.
                boolean renamed = fileInVault.renameTo(newFile);
                if (renamed) {

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, newFile.getPath());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, newFile.lastModified());

                    getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    getActivity().getContentResolver().
                            notifyChange(Uri.parse("file://" + newFile.getPath()), null);
                    // The record is dropped only after a successful rename, so a file that fails
                    // here keeps its recorded path for a later attempt.
                    db.deletePath(fileInVault.getName());

                    filesMoved++;
                    // Progress text such as "2/5"; onProgressUpdate shows it in the dialog.
                    publishProgress((filesMoved) + "/" + checkedPaths.size());


                } else {
                    // Copy fileInVault to newFile


                    try {
                        copyFile(fileInVault, newFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy leaves the vault file and its record untouched and moves
                        // on to the next file.
                        continue;
                    }
                    ContentValues values = new ContentValues();

                    values.put(MediaStore.Images.Media.DATA, newFile.getPath());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, newFile.lastModified());

                    getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    getActivity().getContentResolver().
                            notifyChange(Uri.parse("file://" + newFile.getPath()), null);
                    filesMoved++;

                    publishProgress((filesMoved) + "/" + totalFilesToMove);

                    // Delete fileInVault
                    db.deletePath(fileInVault.getName());
                    // Deleted only after the copy returned normally.
                    fileInVault.delete();
                }
            }
            db.close();


            // Apps may send ACTION_MEDIA_MOUNTED this way only before API 19, so newer versions
            // ask the scanner for the external storage root instead.
            if (Build.VERSION.SDK_INT >= 19) {
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                getActivity().sendBroadcast(mediaScanIntent);
            } else {
                getActivity()
                        .sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_MOUNTED,
                                        Uri.parse("file://"
                                                + Environment
                                                .getExternalStorageDirectory())));

            }


            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the "k/n" text from doInBackground, giving for example "3/7 Decrypt
            // Photos... ".
            loading.setMessage(values[0] + " Decrypt Photos... ");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (Exception ignore) {
            }
            // The rebuild rescans, so restored photos drop out of the grid.
            init();
            Toast.makeText(getActivity(), "Photos Decryption Done", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Entry names of the Images directory from the last scan. The scan task assigns a new list
     * here in the background, the folder adapter is built on that list, and the gallery and camera
     * buttons act only when it is non-empty.
     */
    private ArrayList<String> folderNames = new ArrayList<>();


    /**
     * First stage of loading. In the background it moves the files of a fixed hidden directory at
     * the external storage root, if present, into Constant.strStoragePath plus "/Images", then
     * lists the entries of the preference Images directory into folderNames. On the UI thread it
     * shows the folder grid, selects the first folder and starts GetHidenPhotos for it, or hides
     * the folder grid when there are none.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetHidenFolderPhotos extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (new File(Environment.getExternalStorageDirectory() + "/.PixnArt12/").exists()) {
                File oldFile = new File(Environment.getExternalStorageDirectory() + "/.PixnArt12/");
                try {
                    if (Build.VERSION.SDK_INT >= 19) {
                        copy(oldFile, new File(Constant.strStoragePath + "/Images"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String root_sd = prefs.getString(R.string.pref_def_storage_path) + "/Images/";
            imagesDir = new File(root_sd);

            File list[] = imagesDir.listFiles();
            // A new list object per scan, assigned from the background thread; adapters built
            // earlier keep the old one.
            folderNames = new ArrayList<>();
            if (list != null) {
                // Every entry is taken, files as well as directories, in the order listFiles
                // returns them, which is not guaranteed to be sorted.
                for (int i = 0; i < list.length; i++) {
                    folderNames.add(list[i].getName());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (folderNames.size() > 0) {
                gridViewFolder.setVisibility(View.VISIBLE);
                // The folder adapter is built on the list just assigned to folderNames, so a
                // position in it is also a position in folderNames.
                gridViewFolder.setAdapter(new FolderAdapter(getActivity(), R.layout.foldergrid, folderNames));
                gridViewFolder.performItemClick(getView(), 0, 1L);
                // Camera captures go to the first folder until another folder is tapped; the path
                // ends with "/".
                ChoosePhotos.folderPath = prefs.getString(R.string.pref_def_storage_path, "") + "/Images/" + folderNames.get(0) + "/";
                new GetHidenPhotos(folderNames.get(0)).execute();

            } else {
                gridViewFolder.setVisibility(View.GONE);


            }
        }
    }

    /**
     * Grid of vault folders. selectedPosition starts at 0, which matches the first folder chosen
     * automatically after a scan.
     */
    public class FolderAdapter extends ArrayAdapter<String> {

        Context mContext;
        LayoutInflater mInflater;
        SparseBooleanArray booleanArray;
        ArrayList<String> mList = new ArrayList<>();
        int selectedPosition = 0;

        public FolderAdapter(Context context, int resourceId, ArrayList<String> list) {
            super(context, resourceId, list);
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            booleanArray = new SparseBooleanArray();
            mList = list;
        }

        public ArrayList<String> getCheckedItems() {
            ArrayList<String> checkedNames = new ArrayList<>();

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    checkedNames.add(mList.get(i));
                }
            }
            return checkedNames;

        }

        public Integer getCheckedcounts() {
            Integer count = 1;

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    count++;
                }
            }
            return count;

        }

        public Integer getCheckedCountForTextView() {
            Integer count = 0;

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    count++;
                }
            }
            return count;

        }


        public int getCount() {
            return mList.size();
        }

        public long getItemId(int position) {
            return position;
        }


        /**
         * Rows are recycled through the ViewHolder kept in the tag, so the icon is set on every
         * bind: the filled folder icon for selectedPosition, the outline one for the rest.
         */
        public View getView(final int position, final View convertView, ViewGroup parent) {
            ViewHolder holder;

            View convertview = convertView;
            if (convertview == null) {

                convertview = mInflater.inflate(R.layout.foldergrid, null);

                holder = new ViewHolder();
                holder.folderpicture = (ImageView) convertview.findViewById(R.id.picture);
                holder.picture1 = (ImageView) convertview.findViewById(R.id.picture1);
                holder.thumbnail = (ImageView) convertview.findViewById(R.id.thumbnail);
                holder.folderName = (TextView) convertview.findViewById(R.id.folder_name);

                convertview.setTag(holder);
            } else {
                holder = (ViewHolder) convertview.getTag();

            }
            holder.thumbnail.setImageResource(R.drawable.ic_thumbnail);
            holder.folderName.setText(mList.get(position));
            if (selectedPosition == position) {
                holder.folderpicture.setImageResource(R.drawable.ic_image_folder);
            } else {
                holder.folderpicture.setImageResource(R.drawable.ic_unselect_image_folder);

            }

            // A tap marks this row selected, points camera captures at the folder, loads its
            // photos and redraws so the highlight moves.
            convertview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectedPosition = position;

                    // folderNames is the same list this adapter was built with, until the next
                    // folder scan replaces the field.
                    ChoosePhotos.folderPath = prefs.getString(R.string.pref_def_storage_path, "") + "/Images/" + folderNames.get(position) + "/";
                    Log.d("ImageLocker", prefs.getString(R.string.pref_def_storage_path) + "/Images/");
                    new GetHidenPhotos(folderNames.get(position)).execute();

                    notifyDataSetChanged();
                }
            });

            final View finalConvertView = convertview;
            // Long press first selects the folder and starts its photo load through performClick,
            // then opens the folder menu after 1000 ms. The count in that menu is photoCount as
            // read when the menu is built, so it is this folder's count only if the load has
            // finished by then.
            convertview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    finalConvertView.performClick();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final Dialog menuDialog = new Dialog(getActivity());
                            menuDialog.setCanceledOnTouchOutside(true);
                            menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            menuDialog.setContentView(R.layout.dialog_menu);

                            final TextView title = (TextView) menuDialog.findViewById(R.id.tv_title);
                            final TextView ok = (TextView) menuDialog.findViewById(R.id.alert_btn_ok);
                            LinearLayout ll_delete = (LinearLayout) menuDialog.findViewById(R.id.ll_delete);
                            TextView tv_count = (TextView) menuDialog.findViewById(R.id.tv_count);
                            menuDialog.show();
                            title.setText("Folder " + "(" + mList.get(position) + ")");
                            tv_count.setText("Images: " + photoCount);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    menuDialog.dismiss();
                                }
                            });
                            ll_delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(getResources().getString(R.string.app_name));
                                    builder.setMessage("Are you sure?? Do you want to delete it??").setPositiveButton("OK", new DialogInterface.OnClickListener() {


                                        public void onClick(DialogInterface dialog, int id) {
                                            Log.d("FolderName", prefs.getString(R.string.pref_def_storage_path) + "/Images/");
                                            // Deletes only this folder's directory and its
                                            // contents; deleteRecursive then rebuilds the screen.
                                            deleteRecursive(new File(prefs.getString(R.string.pref_def_storage_path) + "/Images/" + mList.get(position)));
                                            dialog.dismiss();


                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.dismiss();

                                        }
                                    }).show();

                                }
                            });

                        }
                    }, 1000);

                    return false;
                }
            });


            return convertview;
        }
    }

    /**
     * Holder shared by both adapters: folder rows fill folderpicture, picture1, thumbnail and
     * folderName, while photo rows fill folderpicture, mCheckBox, picture1, fileName and fileSize.
     */
    static class ViewHolder {
        ImageView folderpicture;
        ImageView thumbnail;
        ImageButton mCheckBox;
        ImageView picture1;
        TextView fileName;
        TextView fileSize;
        TextView folderName;

    }

    /**
     * Photo grid over photosPaths. Checks are kept in booleanArray by list position, so they refer
     * to whatever image sits at that position; each folder load builds a new adapter that starts
     * with none checked.
     */
    public class ImageAdapter extends ArrayAdapter<Image> {

        Context mContext;
        LayoutInflater mInflater;
        SparseBooleanArray booleanArray;
        ArrayList<Image> mList = new ArrayList<>();

        public ImageAdapter(Context context, int resourceId, ArrayList<Image> list) {
            super(context, resourceId, list);
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            booleanArray = new SparseBooleanArray();
            mList = list;
        }

        /**
         * Returns the file paths of the checked items in list order, the input of both the move
         * and the restore tasks.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> checkedPaths = new ArrayList<>();

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    checkedPaths.add(mList.get(i).getFilepath());
                }
            }
            return checkedPaths;

        }

        public Integer getCheckedcounts() {
            Integer count = 1;

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    count++;
                }
            }
            return count;

        }

        public Integer getCheckedCountForTextView() {
            Integer count = 0;

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    count++;
                }
            }
            return count;

        }


        public int getCount() {
            return mList.size();
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(final int position, final View convertView, ViewGroup parent) {
            ViewHolder holder;

            View convertview = convertView;
            if (convertview == null) {

                convertview = mInflater.inflate(R.layout.imagegridnew, null);

                holder = new ViewHolder();
                holder.folderpicture = (ImageView) convertview.findViewById(R.id.picture);
                holder.mCheckBox = (ImageButton) convertview.findViewById(R.id.rememberMeCheckBox);
                holder.picture1 = (ImageView) convertview.findViewById(R.id.picture1);
                holder.fileName = (TextView) convertview.findViewById(R.id.tv_name);
                holder.fileSize = (TextView) convertview.findViewById(R.id.tv_size);
                convertview.setTag(holder);
            } else {
                holder = (ViewHolder) convertview.getTag();

            }
            // A recycled row keeps the previous row's look, so the checked or unchecked look is
            // set on every bind from booleanArray.
            boolean checkState = booleanArray.get(position);

            if (checkState) {

                holder.mCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
                holder.picture1.setBackgroundColor(Color.parseColor("#55000000"));
            } else {
                holder.mCheckBox.setBackgroundResource(0);

                holder.picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            }
            String path = mList.get(position).getFilepath();
            try {
                holder.fileName.setText(mList.get(position).getFilename());
                // Size is in KB and formatted by readableFileSize, so 244 shows as "244 KB".
                holder.fileSize.setText(readableFileSize(mList.get(position).getSize()) + "");

                // Glide loads the file from its path and keeps the source data in its disk cache;
                // errors in this row setup are only printed.
                Glide.with(getActivity()).load("file://" + path).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.folderpicture);

            } catch (Exception e) {
                e.printStackTrace();

            }


            // In selection mode a tap flips this item's check and its look; otherwise it opens the
            // full-screen viewer at this position with the whole list.
            convertview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (enableSelectionMode) {
                        boolean value = booleanArray.get(position);
                        ImageButton btn = (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
                        ImageView picture1 = (ImageView) view.findViewById(R.id.picture1);
                        if (value) {
                            btn.setBackgroundResource(0);
                            picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }
                        if (!value) {
                            btn.setBackgroundResource(R.drawable.iv_check_selected);
                            picture1.setBackgroundColor(Color.parseColor("#55000000"));
                        }
                        // Stored after the look is updated; the counts below are taken over this
                        // array.
                        booleanArray.put(position, !value);

                        // When the last check is removed, selection mode ends, so the next tap
                        // opens the viewer again.
                        int count = getCheckedCountForTextView();
                        if (count == 0) {
                            enableSelectionMode = false;
                        }
                        // With any item checked, restore and move replace the add menu; with none,
                        // the add menu returns.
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
                        Intent intent = new Intent(mContext, FullScreenImageSliderShow.class);

                        intent.putExtra("MediaObjects", mList);
                        intent.putExtra("Position", position);
                        // Request code 1 matches neither branch of onActivityResult, so the
                        // viewer's result reaches only super.
                        startActivityForResult(intent, 1);
                    }


                }
            });

            // Turns selection mode on and lets the click handler toggle this item, so a long press
            // is what starts a selection.
            convertview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    enableSelectionMode = true;
                    view.performClick();
                    return false;
                }
            });


            return convertview;
        }
    }

    /**
     * Size of the list last loaded by GetHidenPhotos, read by the long-press folder menu.
     */
    private int photoCount = 0;


    /**
     * Second stage of loading: lists one folder's files into a new photosPaths, records in MediaDB
     * every file that has no recorded path yet, then shows the grid with a fresh adapter or the
     * empty view.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetHidenPhotos extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the caller's thread, so folderName names the new folder as soon as the task is
         * created, before it executes.
         */
        public GetHidenPhotos(String folder) {
            PhotoLockFragment.this.folderName = folder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            MediaDB db = new MediaDB(getActivity());
            db.open();
            File folder = new File(prefs.getString(R.string.pref_def_storage_path) + "/Images/" + folderName);

            File list[] = folder.listFiles();
            if (list != null) {
                photosPaths = new ArrayList<>();
                for (int i = 0; i < list.length; i++) {
                    File photoFile = list[i];
                    Date lastModDate = new Date(photoFile.lastModified());
                    // Size is the file length in KB by integer division, so 5,000 bytes becomes 4;
                    // the scan time in milliseconds and the last-modified date text fill the
                    // remaining fields.
                    photosPaths.add(new Image(photoFile.getName(), photoFile.getPath(), photoFile.length() / 1024, String.valueOf(System.currentTimeMillis()),
                            lastModDate.toString()));
                    // An empty result means the name has no record yet; such a file is registered
                    // with its vault path in both path slots, which the restore task sends to the
                    // external storage root.
                    if (db.originalPath(photoFile.getName()).equalsIgnoreCase("")) {
                        db.insertImage(photoFile.getName(), photoFile.getPath(), (photoFile.getPath()),
                                photoFile.length() / 1024);
                    }
                    Log.d("path", photoFile.getName());
                    Log.d("name", photoFile.getPath());
                    Log.d("size", "" + photoFile.length() / 1024);
                    Log.d("timestamp", String.valueOf(System.currentTimeMillis()));
                }

            }
            db.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // photoCount and the grid are updated on the UI thread after the background listing.
            photoCount = photosPaths.size();
            Log.d("photo count", "" + photosPaths.size());
            if (photosPaths.size() > 0) {
                lay_nodata.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                // A new adapter per load, so checks from the folder shown before are dropped.
                imageAdapter = new ImageAdapter(getActivity(), R.layout.imagegrid, photosPaths);
                gridView.setAdapter(imageAdapter);

            } else {
                gridView.setVisibility(View.GONE);
                lay_nodata.setVisibility(View.VISIBLE);

            }
        }
    }


}
