/*
 * Runs a full-screen camera screen that opens the back camera, or the front one if that fails,
 * once camera permission is granted. A rotation-vector listener turns the control icons to match
 * how the device is held, while the window itself rotates with a jump cut. A shutter tap disables
 * the button and asks the CameraView for a picture. The bytes go to a loader that writes them to
 * the path in the launching intent's data URI, and then a confirmation screen opens with request
 * code 2. A confirmed result goes back to the caller as RESULT_OK with the returned URI, and the
 * gallery button instead ends with result code 1.
 */
package com.solvidor.timetocall.messaging.attachments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.google.android.cameraview.CameraView;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.permissions.PermissionManager;
import com.solvidor.timetocall.ui.MessageDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.loader.LoaderUtils;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class CameraActivity extends AppCompatActivity implements MessageDialogFragment.DismissListener {

    /**
     * These views are turned together by rotateControls whenever the device's quarter-turn
     * orientation changes.
     */
    private final int[] controlIds = new int[]{
            R.id.activity_camera_switch_camera, R.id.activity_camera_open_gallery, R.id.activity_camera_flash_btn
    };

    /**
     * FLASH_MODES and FLASH_ICONS are parallel arrays indexed by flashIndex, so their order must
     * match entry for entry.
     */
    private static final int[] FLASH_MODES = new int[]{
            CameraView.FLASH_AUTO, CameraView.FLASH_OFF, CameraView.FLASH_ON
    };

    private static final int[] FLASH_ICONS = new int[]{
            R.drawable.solvidor_ic_flash_auto_vector,
            R.drawable.ic_flash_off_vector,
            R.drawable.ic_flash_on_vector
    };

    private boolean cameraBlocked = false;

    private CameraView cameraView;

    /**
     * flashIndex starts at 0 and is not reset when the camera is switched. Each tap on the flash
     * button advances it modulo 3, giving 1, 2, 0 in turn.
     */
    private int flashIndex;
    private View flashButton;

    /**
     * Holds the last rotation applied to the camera and controls, in degrees and always a multiple
     * of 90. Null means nothing is applied, so the next sensor reading reapplies the rotation even
     * if it is unchanged.
     */
    private Integer cameraOrientation;

    private ImageView takePictureButton;

    private SensorManager sensorManager;
    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                if (event.values.length > 4) {
                    // Only the first four rotation vector values are used.
                    float[] truncatedRotationVector = new float[4];
                    System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4);
                    handleSensorValues(truncatedRotationVector);
                } else {
                    handleSensorValues(event.values);
                }
            }
        }

        // The remap with AXIS_X and AXIS_Z treats the device as held upright with the screen
        // facing the user, so roll from getOrientation measures turning about the screen's normal.
        private void handleSensorValues(float[] values) {
            float[] rotationMatrix = new float[9];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, values);
            float[] rotationMatrixAdjusted = new float[9];
            SensorManager.remapCoordinateSystem(rotationMatrix,
                    SensorManager.AXIS_X, SensorManager.AXIS_Z,
                    rotationMatrixAdjusted);

            float[] orientation = new float[3];
            SensorManager.getOrientation(rotationMatrixAdjusted, orientation);

            // Multiplying by -57 turns radians into approximate degrees and flips the sign. For
            // example, a roll of 1.5 rad becomes -85.5.
            float pitch = orientation[1] * -57;
            float roll = orientation[2] * -57;
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Pitch: " + pitch + "Roll: " + roll);

            // Snaps the roll to the nearest quarter turn. For example, -85.5 / 90 rounds to -1,
            // giving -90, while 40 gives 0 and 50 gives 90.
            int rotation = Math.round(roll / 90) * 90;

            if (cameraView.isCameraOpened()) {
                // The null check comes first because comparing a null Integer with an int would
                // unbox it and throw. The rotation is reapplied only when it changes, not on every
                // event.
                if (cameraOrientation == null || cameraOrientation != rotation) {
                    cameraOrientation = rotation;
                    cameraView.setCameraOrientation(cameraOrientation);
                    rotateControls(controlIds, cameraOrientation);
                }
            } else {
                // While the camera is closed the stored rotation is dropped, so it is applied
                // afresh once the camera opens.
                resetCameraOrientation();
            }
        }

    };

    /**
     * The shutter is enabled only between onCameraOpened and onCameraClosed.
     */
    private final CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraClosed(CameraView cameraView) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CameraActivity.onCameraClosed()");
            setTakePictureEnabled(false);
        }

        @Override
        public void onCameraOpened(CameraView cameraView) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CameraActivity.onCameraOpened()");
            setTakePictureEnabled(true);
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] imageData) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CameraActivity.onPictureTaken()");
            // The output path comes only from the launching intent's data URI. Without one, the
            // captured bytes are dropped and no loader runs.
            String path = null;
            if (getIntent() != null && getIntent().getData() != null) {
                path = getIntent().getData().getPath();
            }
            if (path != null) {
                Bundle bundle = new Bundle();
                bundle.putString("FILE_PATH", path);
                bundle.putByteArray("PICTURE_DATA", imageData);
                // The bundle keys here must match the keys PictureLoaderCallbacks.onCreateLoader
                // reads back.
                LoaderUtils.restartLoader(getSupportLoaderManager(), 2008, bundle, new PictureLoaderCallbacks());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CameraActivity.onCreate()");
        // This runs before super.onCreate and setContentView so the window attributes are in place
        // before any layout is shown.
        setRotationAnimation();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        cameraView = findViewById(R.id.camera);
        cameraView.addCallback(cameraCallback);

        takePictureButton = findViewById(R.id.activity_camera_take_picture);
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CameraActivity.this.cameraView != null) {
                    // The shutter is disabled before capture so a second tap cannot start another
                    // picture. onLoadFinished enables it again after the save.
                    setTakePictureEnabled(false);
                    CameraActivity.this.cameraView.takePicture();
                }
            }
        });

        // The shutter starts disabled until onCameraOpened reports a live camera.
        setTakePictureEnabled(false);

        findViewById(R.id.activity_camera_switch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CameraActivity.this.cameraView != null) {
                    int facing = CameraActivity.this.cameraView.getFacing();
                    CameraActivity.this.cameraView.setFacing(facing == CameraView.FACING_FRONT ?
                            CameraView.FACING_BACK : CameraView.FACING_FRONT);

                    // After switching cameras the stored rotation is cleared so the new camera
                    // gets it from the next sensor reading. The flash button is also shown again
                    // only for the back camera.
                    resetCameraOrientation();
                    updateFlashVisibility();
                }
            }
        });

        flashButton = findViewById(R.id.activity_camera_flash_btn);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CameraActivity.this.cameraView != null) {
                    flashIndex = (flashIndex + 1) % FLASH_MODES.length;
                    ((ImageView) view).setImageResource(FLASH_ICONS[flashIndex]);
                    CameraActivity.this.cameraView.setFlash(FLASH_MODES[flashIndex]);
                }
            }
        });

        findViewById(R.id.activity_camera_open_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CameraActivity.openGalleryBtn.onClick()");
                // With storage permission the screen ends with result code 1. Otherwise the
                // permission is requested, and case 3 in onActivityResult checks it again and
                // leaves the same way.
                if (hasStoragePermission()) {
                    cancelCapture();
                } else {
                    PermissionManager.getInstance().requestPermission(
                            CameraActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            R.string.camera_activity_gallery_permission_rationale_title,
                            R.string.camera_activity_gallery_permission_rationale_msg,
                            R.string.fragment_gallery_storage_permission_on_hard_deny_title,
                            R.string.fragment_gallery_storage_permission_on_hard_deny_msg,
                            0,
                            3);
                }
            }
        });

        sensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
    }

    @Override
    protected void onPause() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CameraActivity.onPause()");
        // The listener is removed and the camera stopped on every pause. onResume registers and
        // opens them again, so the two calls stay paired.
        sensorManager.unregisterListener(sensorListener);
        cameraView.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CameraActivity.onResume()");

        if (hasCameraPermission()) {
            boolean opened = false;

            int numberOfCamera = Camera.getNumberOfCameras();
            // With fewer than two cameras there is nothing to switch to, so the switch button is
            // hidden.
            if (numberOfCamera < 2) {
                findViewById(R.id.activity_camera_switch_camera).setVisibility(View.GONE);
            }

            // The back camera is tried first and the front camera second. If both throw, the error
            // dialog is shown, and dismissing it finishes the screen through onDismissed because
            // no camera is open.
            opened = openCamera(CameraView.FACING_BACK);
            if (!opened) {
                opened = openCamera(CameraView.FACING_FRONT);
            }
            if (!opened) {
                showCameraErrorDialog();
            }

            resetCameraOrientation();

            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            // This camera permission request carries 1, which matches case 1 in onActivityResult.
            // That case finishes the screen if permission is still missing.
            PermissionManager.getInstance().requestPermission(this,
                    Manifest.permission.CAMERA,
                    R.string.camera_activity_camera_permission_rationale_title,
                    R.string.camera_activity_camera_permission_rationale_msg,
                    R.string.camera_activity_camera_permission_on_hard_deny_title,
                    R.string.camera_activity_camera_permission_on_hard_deny_msg,
                    0,
                    1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoggerProvider.getLogger().logMessage("CameraActivity:onActivityResult(). "
                + "requestCode: " + requestCode + ", resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 is the camera permission, 2 is the confirmation screen started by
        // startConfirmationActivity, and 3 is the storage permission for the gallery.
        switch (requestCode) {
            case 1:
                if (!hasCameraPermission()) {
                    finish();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Passes the URI returned by the confirmation screen straight back to this
                    // screen's caller.
                    setResult(Activity.RESULT_OK, new Intent().setData(data.getData()));
                    finish();
                }
                break;
            case 3:
                if (hasStoragePermission()) {
                    cancelCapture();
                }
                break;
        }
    }

    @Override
    public void onDismissed(String tag) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CameraActivity.onDismiss()");
        // When the error dialog is closed and no camera could be opened, there is nothing left to
        // show, so the screen closes.
        if (!cameraView.isCameraOpened()) {
            finish();
        }
    }

    private boolean hasCameraPermission() {
        return PermissionManager.getInstance().getPermissionState(Manifest.permission.CAMERA).isGranted();
    }

    private boolean hasStoragePermission() {
        return PermissionManager.getInstance().getPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE).isGranted();
    }

    private void cancelCapture() {
        // Result code 1 equals Activity.RESULT_FIRST_USER, which the caller can tell apart from
        // RESULT_OK and RESULT_CANCELED.
        setResult(1);
        finish();
    }

    private void updateFlashVisibility() {
        if (cameraView != null) {
            // Flash controls are offered only for the back-facing camera.
            flashButton.setVisibility(cameraView.getFacing() == CameraView.FACING_BACK ? View.VISIBLE : View.GONE);
        }
    }

    private void resetCameraOrientation() {
        // The reset is posted through the camera view, so it runs on the UI thread after messages
        // already queued there.
        cameraView.post(new Runnable() {
            @Override
            public void run() {
                CameraActivity.this.cameraOrientation = null;
            }
        });
    }

    private void rotateControls(int[] controlIds, int rotation) {
        for (int controlId : controlIds) {
            // View.setRotation takes degrees, so the snapped values such as -90 or 90 can be used
            // directly.
            findViewById(controlId).setRotation(rotation);
        }
    }

    private void setRotationAnimation() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CameraActivity.setRotationAnimation()");
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // ROTATION_ANIMATION_JUMPCUT makes the window switch orientation at once, without the
        // usual rotation animation.
        winParams.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
        window.setAttributes(winParams);
    }

    private void setTakePictureEnabled(final boolean enabled) {
        // Posting lets any thread call this method, because the enabled state is always changed on
        // the button's UI thread.
        takePictureButton.post(new Runnable() {
            @Override
            public void run() {
                takePictureButton.setEnabled(enabled);
            }
        });
    }

    private void showCameraErrorDialog() {
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(
                getString(R.string.camera_activity_error_opening_camera_title),
                getString(R.string.camera_activity_error_opening_camera_message));

        dialogFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Returns true without touching the camera when cameraBlocked is set. A RuntimeException from
     * setFacing or start counts as a failure, which lets onResume try the other camera.
     */
    private boolean openCamera(int facing) {
        try {
            if (!cameraBlocked) {
                cameraView.setFacing(facing);
                cameraView.start();
            }
            updateFlashVisibility();
            return true;
        } catch (RuntimeException ex) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "Error opening camera facing " + facing, ex);
            return false;
        }
    }

    /**
     * Writes the captured JPEG bytes to filePath off the main thread. It returns the File on
     * success or null after an IOException.
     */
    static class PictureSaveLoader extends AsyncTaskLoader<File> {
        private final byte[] pictureData;
        private final String filePath;

        PictureSaveLoader(Context context, byte[] bytes, String path) {
            super(context);

            this.pictureData = bytes;
            this.filePath = path;
        }

        @Override
        public File loadInBackground() {
            File file = new File(filePath);
            // Missing parent directories are created first, because FileOutputStream fails if the
            // directory does not exist.
            file.getParentFile().mkdirs();
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                outputStream.write(pictureData);
                // The stream is closed here so write errors surface inside the try. The second
                // close in finally has no effect on a FileOutputStream that is already closed.
                outputStream.close();
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CameraActivity.onPictureTaken() file:" + file.getPath());
                return file;
            } catch (IOException ex) {
                LoggerProvider.getLogger().logException("CameraActivity.onPictureTaken()", ex);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                        LoggerProvider.getLogger().logException("CameraActivity.onPictureTaken()", ex);
                    }
                }
            }

            // Null tells onLoadFinished that saving failed, so no confirmation screen is started.
            return null;
        }
    }

    /**
     * Builds the save loader from the bundle filled in onPictureTaken and reacts to its result on
     * the main thread.
     */
    private class PictureLoaderCallbacks implements LoaderManager.LoaderCallbacks<File> {

        @Override
        public Loader<File> onCreateLoader(int id, Bundle args) {
            byte[] pictureData = args.getByteArray("PICTURE_DATA");
            String filePath = args.getString("FILE_PATH");

            return new PictureSaveLoader(CameraActivity.this, pictureData, filePath);
        }

        @Override
        public void onLoadFinished(Loader<File> loader, File file) {
            if (file != null) {
                startConfirmationActivity(file);
            }

            // The shutter is enabled again whether or not the save worked, so another picture can
            // be taken.
            setTakePictureEnabled(true);
        }

        @Override
        public void onLoaderReset(Loader<File> loader) {
        }
    }

    private void startConfirmationActivity(File file) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CameraActivity.startConfirmationActivity()");
        // Request code 2 sends the confirmation screen's result to case 2 of onActivityResult.
        PictureViewActivity.startForUri(this, Uri.fromFile(file),
                true, null, null, 2);
    }
}
