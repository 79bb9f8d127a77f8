package com.app.applocker.applock.photovault;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;

import com.app.applocker.applock.utils.MediaDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Started after a wrong entry on a lock screen (extra "package", the app that was attacked): takes
 * a photo with the front camera without showing a preview, saves it as
 * .PixnArt12/.hackImages/frontPic<N>.jpg on external storage, adds the Hacks row and finishes.
 */
public class ImageCapture extends Activity {
    private Camera camera;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra("package");
        if (packageName == null) {
            packageName = getPackageName();
        }
        int cameraId = findFrontCamera();
        if (cameraId < 0) {
            finish();
            return;
        }
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, pictureCallback);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseCamera();
            finish();
        }
    }

    private int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            try {
                savePicture(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
            releaseCamera();
            finish();
        }
    };

    private void savePicture(byte[] data) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory() + "/.PixnArt12/.hackImages/");
        dir.mkdirs();
        int n = 1;
        File file = new File(dir, "frontPic" + n + ".jpg");
        while (file.exists()) {
            n++;
            file = new File(dir, "frontPic" + n + ".jpg");
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        MediaDB db = new MediaDB(this);
        db.open();
        db.insertHackRow(file.getAbsolutePath(), String.valueOf(System.currentTimeMillis()), packageName);
        db.close();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }
}
