package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import org.junit.internal.runners.statements.FailOnTimeout;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts the game in the phone, then runs the test class as MicroEmulator loads the game:
 * through the MIDlet's class loader, so the test sees the running game and its resources.
 * Surefire gives every test class a JVM of its own, hence a fresh game.
 */
public final class EmulatorRunner extends BlockJUnit4ClassRunner {

    private final Class inPhone;

    public EmulatorRunner(Class testClass) throws InitializationError {
        super(testClass);
        // The phone must be running before its MIDlet class loader can be asked for.
        Phone.start();
        MIDletClassLoader loader = (MIDletClassLoader) Phone.loader();
        loader.disableClassPreporcessing(Phone.class);
        try {
            // Loading the test by name through the MIDlet's loader gives a second class, distinct
            // from testClass, whose game references are the running game's classes.
            inPhone = loader.loadClass(testClass.getName());
        } catch (ClassNotFoundException e) {
            throw new InitializationError(e);
        }
    }

    protected Object createTest() throws Exception {
        // The instance comes from the in-phone class, so the JUnit-scanned class is never
        // instantiated.
        return inPhone.newInstance();
    }

    protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
        // Each test method may run for at most four minutes.
        return FailOnTimeout.builder().withTimeout(4, TimeUnit.MINUTES).build(new Statement() {
            public void evaluate() throws Throwable {
                try {
                    // The method is looked up by name on the in-phone class because
                    // FrameworkMethod holds the outer class's method. Test methods take no
                    // arguments.
                    inPhone.getMethod(method.getName()).invoke(test);
                } catch (InvocationTargetException e) {
                    // Unwrapped so an assertion failure is reported as itself.
                    throw e.getTargetException();
                }
            }
        });
    }
}
