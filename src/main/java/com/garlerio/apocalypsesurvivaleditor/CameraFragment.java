package com.garlerio.apocalypsesurvivaleditor;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Live preview of the device camera. Shoot writes the picture to BASE_PATH and reports 2, the
 * gallery button 1 and back 0, through OnSelectedButtonListener.onCameraFragment. The camera is
 * opened on resume and released on pause, so that it opens again the next time.
 */
public class CameraFragment extends Fragment implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * The fixed picture file that a photo or a saved crop overwrites, beside GameFragment.BASE_PATH.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/ApocalypsesEditor/photo.jpg";

    Camera camera;
    SurfaceHolder surfaceHolder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera, container, false);
        SurfaceView surfaceView = (SurfaceView) v.findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        v.findViewById(R.id.buttonBack).setOnClickListener(this);
        v.findViewById(R.id.buttonGallery).setOnClickListener(this);
        v.findViewById(R.id.buttonShoot).setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        camera.release();
        camera = null;
    }

    // (re)starts the preview on the surface, opening the camera when it was released
    public void refreshCamera() {
        if (camera == null) {
            camera = Camera.open();
        }
        try {
            camera.stopPreview();
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("3201", "preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceChanged always follows, and starts the preview
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        refreshCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View view) {
        OnSelectedButtonListener onSelectedButtonListener = (OnSelectedButtonListener) getActivity();
        switch (view.getId()) {
            case R.id.buttonBack:
                onSelectedButtonListener.onCameraFragment(0);
                break;
            case R.id.buttonGallery:
                onSelectedButtonListener.onCameraFragment(1);
                break;
            case R.id.buttonShoot:
                camera.takePicture(null, null, jpegCallback);
                break;
        }
    }

    // keeps the photo in BASE_PATH and opens the game on it
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            File pic = new File(BASE_PATH);
            try {
                pic.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(pic);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                Toast.makeText(getActivity().getApplicationContext(), "Save ERROR", Toast.LENGTH_SHORT).show();
            }
            ((OnSelectedButtonListener) getActivity()).onCameraFragment(2);
        }
    };
}
