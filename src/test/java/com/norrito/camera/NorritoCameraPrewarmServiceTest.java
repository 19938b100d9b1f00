/*
 * Runs the service under Robolectric with one camera, "0", registered before each test, and calls
 * onPrewarm and onCooldown directly. It reads the opened device from the shadow manager's static
 * last-opened field. A device counts as closed when createCaptureRequest throws
 * IllegalStateException. The cases cover a missing grant, cooldown after the open, and cooldown
 * before the open callback has run.
 */
package com.norrito.camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NorritoCameraPrewarmServiceTest {

    private Application application;
    private NorritoCameraPrewarmService service;

    @Before
    public void addCamera() {
        application = RuntimeEnvironment.getApplication();
        shadowOf(application.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // create() runs onCreate; the service is driven by direct calls, not by binding.
        service = Robolectric.buildService(NorritoCameraPrewarmService.class).create().get();
    }

    /** The camera that the service last opened, as ShadowCameraManager records it. */
    private static CameraDevice openedCamera() {
        // Runs the queued main-looper work, so the open callback has run before the device is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The field is private and static in the shadow, so it is read by reflection.
        return ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
    }

    @Test
    public void opensNothingWithoutCameraGrant() {
        service.onPrewarm();
        // Without the grant onPrewarm returns before openCamera, so no device is recorded.
        assertNull(openedCamera());
    }

    @Test
    public void opensCameraOnPrewarmAndClosesItOnCooldown() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        service.onPrewarm();
        CameraDevice camera = openedCamera();
        assertNotNull(camera);
        // A request is refused only by a closed camera.
        assertNotNull(camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));

        // The device is held by now, so cooldown closes it through release.
        service.onCooldown(false);
        assertThrows(IllegalStateException.class,
                () -> camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
    }

    @Test
    public void closesCameraThatOpensAfterCooldown() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        service.onPrewarm();
        // Cooldown runs before the looper is idled, so when openedCamera idles it, onOpened
        // already sees the flag and closes the device itself.
        service.onCooldown(false);
        CameraDevice camera = openedCamera();
        assertThrows(IllegalStateException.class,
                () -> camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
    }
}
