/*
 * Opens the first camera that the CameraManager lists when prewarm is called and the CAMERA
 * permission is held, and keeps the device in a field. onCooldown sets a flag and closes any
 * device still held. The open finishes asynchronously, so the flag also covers a device that
 * arrives after cooldown: it is closed at once instead of stored. Disconnect and error callbacks
 * close the device through the same release path.
 */
package com.norrito.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.service.media.CameraPrewarmService;

/**
 * Bound by the lock screen through the activities' prewarm meta-data: opens the camera ahead of
 * the camera activity, and closes it again on cooldown.
 */
public class NorritoCameraPrewarmService extends CameraPrewarmService {

    /**
     * Set only when the open callback runs before cooldown; null while opening, after release, or
     * when nothing was opened.
     */
    private CameraDevice camera;
    /**
     * Never reset, so once cooled down this instance keeps no later open.
     */
    private boolean cooledDown;

    @Override
    public void onPrewarm() {
        // openCamera throws SecurityException without the grant, which the catch below does not
        // cover.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        CameraManager manager = getSystemService(CameraManager.class);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length > 0) {
                // A null handler makes the callbacks run on the calling thread's looper.
                manager.openCamera(ids[0], new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice device) {
                        if (cooledDown) {
                            device.close();
                        } else {
                            camera = device;
                        }
                    }

                    @Override
                    public void onDisconnected(CameraDevice device) {
                        release(device);
                    }

                    @Override
                    public void onError(CameraDevice device, int error) {
                        release(device);
                    }
                }, null);
            }
        } catch (CameraAccessException e) {
            // The camera is busy or disabled: the camera activity opens it itself.
        }
    }

    @Override
    public void onCooldown(boolean cameraIntentFired) {
        cooledDown = true;
        if (camera != null) {
            release(camera);
        }
    }

    private void release(CameraDevice device) {
        device.close();
        // Clears the field only when it holds this device, so closing some other device leaves the
        // held one in place.
        if (camera == device) {
            camera = null;
        }
    }
}
