package com.norrito.camera;

import android.app.Activity;

/** The camera's entry point: the launcher and the capture intents reach it. */
public class CameraActivity extends Activity {
}
