package com.norrito.camera;

/**
 * The camera opened over the lock screen: its manifest entry shows it when locked, keeps it out of
 * recents and in its own task.
 */
public class SecureCameraActivity extends CameraActivity {
}
