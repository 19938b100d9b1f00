/*
 * Instrumented tests that check the installed camera package and a few of its core helpers. Most
 * tests fetch one PackageInfo through packageInfo() and assert on its permissions, activities and
 * services, with name matches done by suffix. Other tests call the storage and math helpers
 * directly on small hand-built inputs. One test resets a preferences file before it checks the
 * metadata-privacy toggle, so its default can be observed.
 */
package com.norrito.camera.tests;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.provider.MediaStore;
import android.test.InstrumentationTestCase;

import com.norrito.camera.storage.MetadataPrivacy;
import com.norrito.camera.storage.MotionPhotoAssembler;
import com.norrito.camera.util.BestShotMath;
import com.norrito.camera.util.LongExposureMath;
import com.norrito.camera.util.ProMonitorMath;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Instrumented checks. Validates the shipped manifest via its runtime view plus a set of
 * assertions about the privacy/capability posture: no networking permission, and ZXing
 * present for the offline barcode fallback.
 */
public final class ManifestTest extends InstrumentationTestCase {

    /**
     * Reads the target app's manifest as installed, not the test APK's. Each GET_ flag fills one
     * of the arrays the tests read, so dropping GET_SERVICES or GET_ACTIVITIES would leave
     * services or activities null.
     */
    private PackageInfo packageInfo() throws Exception {
        PackageManager pm = getInstrumentation().getTargetContext().getPackageManager();
        return pm.getPackageInfo("com.norrito.camera",
                PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS
                        | PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
    }

    /** The privacy invariant: the camera never asks for network, broad storage or location. */
    public void testPrivacyPermissions() throws Exception {
        PackageInfo p = packageInfo();
        // requestedPermissions is null when the package requests nothing, which counts as passing
        // here.
        if (p.requestedPermissions != null) {
            for (String perm : p.requestedPermissions) {
                assertFalse("android.permission.INTERNET".equals(perm));
                assertFalse("android.permission.MANAGE_EXTERNAL_STORAGE".equals(perm));
                assertFalse("android.permission.ACCESS_FINE_LOCATION".equals(perm));
            }
        }
    }

    public void testCameraPackageInstalled() throws Exception {
        PackageInfo p = packageInfo();
        assertEquals("com.norrito.camera", p.packageName);
    }

    public void testCaptureIntentResolvable() {
        PackageManager pm = getInstrumentation().getTargetContext().getPackageManager();
        // setPackage limits resolution to this app, so another installed camera cannot satisfy the
        // check. MATCH_DEFAULT_ONLY further requires each filter to carry the default category.
        Intent image = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .setPackage("com.norrito.camera");
        Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .setPackage("com.norrito.camera");
        Intent motion = new Intent("android.provider.action.MOTION_PHOTO_CAPTURE")
                .setPackage("com.norrito.camera");
        Intent motionSecure = new Intent("android.provider.action.MOTION_PHOTO_CAPTURE_SECURE")
                .setPackage("com.norrito.camera");
        Intent secure = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)
                .setPackage("com.norrito.camera");
        Intent camera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
                .setPackage("com.norrito.camera");

        assertNotNull(pm.resolveActivity(image, PackageManager.MATCH_DEFAULT_ONLY));
        assertNotNull(pm.resolveActivity(video, PackageManager.MATCH_DEFAULT_ONLY));
        assertNotNull(pm.resolveActivity(motion, PackageManager.MATCH_DEFAULT_ONLY));
        assertNotNull(pm.resolveActivity(motionSecure, PackageManager.MATCH_DEFAULT_ONLY));
        assertNotNull(pm.resolveActivity(secure, PackageManager.MATCH_DEFAULT_ONLY));
        assertNotNull(pm.resolveActivity(camera, PackageManager.MATCH_DEFAULT_ONLY));
    }

    public void testPrewarmServicePresent() throws Exception {
        PackageInfo p = packageInfo();
        assertNotNull(p.services);
        boolean found = false;
        for (ServiceInfo s : p.services) {
            // Matching by suffix accepts the service whatever package prefix its class name has.
            if (s.name.endsWith("NorritoCameraPrewarmService")) {
                found = true;
            }
        }
        assertTrue("CameraPrewarmService missing", found);
    }

    /** The offline QR fallback must be bundled in the APK. */
    public void testOfflineZxingBundledInTarget() throws Exception {
        ClassLoader cl = getInstrumentation().getTargetContext().getClassLoader();
        assertNotNull(cl.loadClass("com.google.zxing.MultiFormatReader"));
        assertNotNull(cl.loadClass("com.google.zxing.qrcode.QRCodeReader"));
    }

    public void testMotionPhotoContainerCore() throws Exception {
        byte[] still = new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        // The ftyp tag starts at index 4 of this 20-byte video. Index 4 of 20 sits 16 bytes from
        // the end, so the checks below pass only if the video bytes end the assembled output. The
        // length check adds that the output holds more than the two inputs joined.
        byte[] video = new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p',
                'i', 's', 'o', 'm', 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] assembled = MotionPhotoAssembler.assemble(still, video);
        assertTrue(assembled.length > still.length + video.length);
        assertEquals('f', assembled[assembled.length - 16]);
        assertEquals('t', assembled[assembled.length - 15]);
        assertEquals('y', assembled[assembled.length - 14]);
        assertEquals('p', assembled[assembled.length - 13]);
    }

    public void testProMonitorAnalysisCore() {
        // A 32x24 luma frame whose left half is 24 and right half 250. The test expects at least
        // one zebra flag, which only the bright half could plausibly raise.
        byte[] y = new byte[32 * 24];
        for (int row = 0; row < 24; row++) {
            for (int col = 0; col < 32; col++) {
                y[row * 32 + col] = (byte) (col < 16 ? 24 : 250);
            }
        }

        ProMonitorMath.Result result = ProMonitorMath.analyze(y, 32, 24, true, true, true);
        assertEquals(ProMonitorMath.HISTOGRAM_BINS, result.histogram.length);
        int zebra = 0;
        for (byte value : result.zebraMask) {
            if (value != 0) {
                zebra++;
            }
        }
        assertTrue(zebra > 0);
    }

    public void testBestShotAndLongExposureCore() {
        int[] flat = new int[8 * 8];
        int[] sharp = new int[8 * 8];
        Arrays.fill(flat, 0xFF808080);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // A hard edge down the middle, 0x20 on the left and 0xE0 on the right, against the
                // flat 0x80 image. The flat image should score lower.
                sharp[y * 8 + x] = x < 4 ? 0xFF202020 : 0xFFE0E0E0;
            }
        }
        assertTrue(BestShotMath.score(sharp, 8, 8) > BestShotMath.score(flat, 8, 8));
        // 2,000,000,000 lies between the other two arguments, so it is expected back unchanged.
        assertEquals(2_000_000_000L,
                LongExposureMath.clampExposure(2_000_000_000L, 1_000L, 4_000_000_000L));
    }

    public void testOnlyExpectedDangerousPermissionsDeclared() throws Exception {
        PackageInfo p = packageInfo();
        Set<String> actual = new HashSet<>();
        if (p.requestedPermissions != null) {
            // Collecting into a set removes duplicates, so the size check counts distinct
            // permissions. Exactly two means any permission beyond CAMERA and RECORD_AUDIO fails
            // this test.
            Collections.addAll(actual, p.requestedPermissions);
        }

        assertTrue(actual.contains("android.permission.CAMERA"));
        assertTrue(actual.contains("android.permission.RECORD_AUDIO"));
        assertEquals("Unexpected permissions declared: " + actual, 2, actual.size());
    }

    public void testSecureCameraContractIsHardened() throws Exception {
        PackageInfo p = packageInfo();
        boolean found = false;
        // Every activity is scanned, and the hardening asserts run on each one whose name ends
        // with the suffix.
        for (ActivityInfo a : p.activities) {
            if (a.name.endsWith("SecureCameraActivity")) {
                found = true;
                assertTrue("Secure camera must be exported for SystemUI", a.exported);
                assertTrue("Secure camera must be excluded from recents",
                        (a.flags & ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS) != 0);
                // A separate task affinity keeps the secure camera out of the main app's task.
                assertEquals("com.norrito.camera.secure", a.taskAffinity);
            }
        }
        assertTrue("SecureCameraActivity missing", found);
    }

    public void testPrewarmServiceExported() throws Exception {
        PackageInfo p = packageInfo();
        boolean found = false;
        // Only the exported flag is checked here; presence is also covered by
        // testPrewarmServicePresent.
        for (ServiceInfo service : p.services) {
            if (service.name.endsWith("NorritoCameraPrewarmService")) {
                found = true;
                assertTrue("Camera prewarm service must be exported for the framework",
                        service.exported);
            }
        }
        assertTrue("CameraPrewarmService missing", found);
    }

    public void testMetadataPrivacyDefaultsOnAndCanBeChanged() {
        Context c = getInstrumentation().getTargetContext();
        // Clears every stored value so the next read sees only the default, which the test expects
        // to be on. commit() writes synchronously, so the clear is done before isEnabled runs.
        c.getSharedPreferences("norrito_camera_privacy", Context.MODE_PRIVATE).edit()
                .clear().commit();
        assertTrue(MetadataPrivacy.isEnabled(c));
        // Switching off then back on shows that setEnabled takes effect in both directions.
        MetadataPrivacy.setEnabled(c, false);
        assertFalse(MetadataPrivacy.isEnabled(c));
        MetadataPrivacy.setEnabled(c, true);
        assertTrue(MetadataPrivacy.isEnabled(c));
    }
}
