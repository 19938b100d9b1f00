/*
 * Stand-in for the platform's android.test.InstrumentationTestCase, which android-all does not
 * hold: a JUnit 3 TestCase that keeps the Instrumentation it is handed, so that ManifestTest runs
 * under Robolectric. Nothing more of the platform class is written.
 */
package android.test;

import android.app.Instrumentation;

import junit.framework.TestCase;

public class InstrumentationTestCase extends TestCase {

    private Instrumentation instrumentation;

    public void injectInstrumentation(Instrumentation instrumentation) {
        this.instrumentation = instrumentation;
    }

    public Instrumentation getInstrumentation() {
        return instrumentation;
    }
}
