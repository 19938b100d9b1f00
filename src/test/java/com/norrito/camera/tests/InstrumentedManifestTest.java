/*
 * Collects ManifestTest's public, no-argument instance methods whose names start with "test",
 * sorts them by name and makes one parameterized case per name. Each case builds a fresh
 * ManifestTest, gives it the method's name and Robolectric's Instrumentation, and runs it with
 * runBare, which runs setUp, the named method and tearDown.
 */
package com.norrito.camera.tests;

import android.app.ActivityThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the instrumentation runner's part: runs each test method of ManifestTest under
 * Robolectric, with Robolectric's Instrumentation injected, each reported on its own.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public final class InstrumentedManifestTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> methods() {
        List<Object[]> names = new ArrayList<>();
        // getMethods returns public methods, inherited ones included, in no set order; the sort
        // below keeps case order stable.
        for (Method method : ManifestTest.class.getMethods()) {
            if (method.getName().startsWith("test") && method.getParameterCount() == 0
                    && !Modifier.isStatic(method.getModifiers())) {
                names.add(new Object[] {method.getName()});
            }
        }
        names.sort((a, b) -> ((String) a[0]).compareTo((String) b[0]));
        return names;
    }

    private final String method;

    public InstrumentedManifestTest(String method) {
        this.method = method;
    }

    @Test
    public void run() throws Throwable {
        ManifestTest test = new ManifestTest();
        // runBare finds the method to invoke through this name.
        test.setName(method);
        test.injectInstrumentation(
                ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        test.runBare();
    }
}
