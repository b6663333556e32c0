/*
 * Configures Robolectric so that org.apache.http is loaded from the test classpath instead of
 * being instrumented from android-all, and so that shared app state is reset before every test
 * method. NewProcess clears the AlrafenModel singleton and writes the init JSON with STAMP, so
 * each test begins like a fresh process of the same returning user. Tests that send requests
 * straight to the server use STAMP so that their changes reach that same user.
 */
package ru.alrafen.starlinestore;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.AlrafenUtils;

/**
 * Robolectric with the served httpclient in place of the old org.apache.http classes that
 * android-all carries (the app's DefaultHttpClient requests need the served ones). Each test is
 * a new process of the app run by one returning user, whose stamp is STAMP.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * Written into the init file and sent by tests in their own requests, which makes the
     * server-side data a test creates visible to the app.
     */
    public static final String STAMP = "test-user";

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage leaves these classes to the parent loader, so the classpath versions
        // are used without Robolectric's instrumentation.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return NewProcess.class;
    }

    /** The model starts empty, and the user's stamp lies where initStamp reads it. */
    public static class NewProcess extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            // The super call comes first so the application exists before getApplication is used
            // below.
            super.beforeTest(method);
            try {
                Field instance = AlrafenModel.class.getDeclaredField("instance");
                instance.setAccessible(true);
                // Clearing the static field drops any model state an earlier test left behind; if
                // the field is renamed, every test fails here with a RuntimeException.
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            // Written before any activity is built, so the file is already there when the app
            // starts and reads it.
            AlrafenUtils.writeToFile("{\"stamp\":\"" + STAMP + "\"}", NetConstants.INIT_JSON_FILE, RuntimeEnvironment.getApplication());
        }
    }
}
