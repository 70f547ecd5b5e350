/*
 * Drives a camera2 preview into a TextureView. Once the view's surface exists, openCamera opens
 * the first listed camera, and the state callback keeps the device and starts a capture session
 * with one preview surface. A repeating request then keeps frames flowing. The owner must call
 * onPause and onResume in step with its lifecycle, and a device that finishes opening after
 * onPause is closed at once. The camera permission is checked before each open; if it is missing,
 * it is requested and that open is skipped.
 */
package com.mivarex.barcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;



public class CamManager {

    private static final String TAG = "MainActivity";
    private TextureView textureView;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder captureRequestBuilder;
    private String cameraId;
    private Button flashlightButton;
    private boolean isFlashlightOn = false;
    private CameraManager cameraManager;
    /**
     * Cleared only by onResume and read by onOpened, since opening the device completes
     * asynchronously.
     */
    private boolean isPaused = false;
    Activity mActivity;
    Context mContext;
    public CamManager(Activity activity, Context context){
        mActivity = activity;
        mContext = context;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }


    /**
     * This is the deferred path from onResume: the camera opens as soon as the surface becomes
     * available.
     */
    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera();
        }


        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // An open that completes after onPause is closed again rather than kept.
            if (isPaused) {
                camera.close();
                return;
            }
            cameraDevice = camera;
            startCameraPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            cameraDevice.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Closing and clearing the device makes startCameraPreview and a pending onConfigured
            // return early.
            cameraDevice.close();
            cameraDevice = null;
        }
    };

    private void startCameraPreview() {
        if (cameraDevice == null) {
            return;
        }

        System.out.println(">>>>>>Hi inside CamManager startCameraPreview");

        try {
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            // The buffer takes the view's current width and height, so preview frames are sized to
            // the view.
            surfaceTexture.setDefaultBufferSize(textureView.getWidth(), textureView.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);

            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(previewSurface);

            // The session has a single output, the preview surface. With a null handler, its
            // callbacks run on the calling thread's looper.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed by onPause or onError while the session was
                    // being configured.
                    if (cameraDevice == null) {
                        return;
                    }

                    captureSession = session;

                    try {
                        // The repeating request keeps producing preview frames until the session
                        // or device is closed.
                        captureSession.setRepeatingRequest(captureRequestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                            @Override
                            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                                super.onCaptureCompleted(session, request, result);
                            }
                        }, null);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Toast.makeText(mActivity, "Configuration change", Toast.LENGTH_SHORT).show();
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private static final int CAMERA_REQUEST_CODE = 101;

    private void openCamera() {

        try {
            // The first ID in the list is used, with no check of which way that camera faces.
            cameraId = cameraManager.getCameraIdList()[0];
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // CameraManager.openCamera throws without this permission, so it is requested here and
            // this attempt ends; the next onResume tries again.
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                return;
            }

            cameraManager.openCamera(cameraId, stateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    protected void onPause() {
        System.out.println(">>>>>>>> in CamManager onPause >>" + cameraDevice);
        // The flag is set before closing, so an open still in flight is closed by onOpened rather
        // than kept.
        isPaused = true;
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    protected void onResume() {
        isPaused = false;
        System.out.println(textureView.isAvailable() + " >>>>>>>> in CamManager onResume >>" + cameraDevice);
        // Opens at once if the surface already exists, as after a pause; otherwise it waits for
        // the listener's onSurfaceTextureAvailable.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(textureListener);
        }
    }

}
