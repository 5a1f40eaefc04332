package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric as the app's host, with the system's part it leaves out by default: the manifest's
 * content providers are created before the Application, as on a device (Firebase and Picasso
 * start from theirs). The device's EGL, which the framework's EGLImpl calls outside the sandbox,
 * comes from the host's library (jni/egl.c): a phone with no display.
 */
public class HostRunner extends RobolectricTestRunner {

    static {
        System.loadLibrary("hostegl");
    }

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
