/*
 * Checks that Application.launch refuses classes it cannot build or initialize, and that those
 * failures leave no application behind. Also checks that the no-argument launch starts the calling
 * class, titles the window with the class's simple name, and runs only once.
 */
package os;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import os.simulation.Application;
import os.simulation.ApplicationException;
import os.simulation.gui.swing.SimulationFrame;

/**
 * Launches this class itself, found from the call stack, as a user's main does.
 */
public class LaunchTest extends Application {

    public static abstract class AbstractApplication extends Application {}

    public static class NoDefaultConstructor extends Application {
        public NoDefaultConstructor(int size) {}
    }

    public static class FailingApplication extends Application {
        public FailingApplication() {
            throw new IllegalStateException("broken");
        }
    }

    public static class FailingInitialize extends Application {
        @Override
        protected void initialize() {
            // An empty range makes randomInt throw IllegalArgumentException, so initialize fails
            // after the instance has been built.
            randomInt(3, 3);
        }
    }

    private static class NotAnApplication {
        /**
         * This is called from a class that is not an Application, so the launch taken from the
         * call stack has nothing to start and fails.
         */
        static Application launch() {
            return Application.launch("title");
        }
    }

    @Test
    public void launchFromTheCallingClassWithTheClassNameAsTitle() {
        assertThrows(ApplicationException.class, () -> Application.launch(AbstractApplication.class, null));
        assertThrows(ApplicationException.class, () -> Application.launch(NoDefaultConstructor.class, null));
        var failure = assertThrows(ApplicationException.class, () -> Application.launch(FailingApplication.class, null));
        assertNotNull(failure.getCause());
        // A failing initialize is reported with its own error, and the launch can be tried again.
        failure = assertThrows(ApplicationException.class, () -> Application.launch(FailingInitialize.class, null));
        assertInstanceOf(IllegalArgumentException.class, failure.getCause());
        assertThrows(ApplicationException.class, NotAnApplication::launch);
        // None of the failed launches above may leave an application registered, or the real
        // launch below would be refused.
        assertNull(Application.getApplication());

        var application = launch();
        assertEquals(LaunchTest.class, application.getClass());
        // No title was given, so the window takes the class's simple name.
        assertEquals("LaunchTest", ((SimulationFrame) getApplicationGui()).getTitle());
        assertThrows(ApplicationException.class, () -> launch("again"));
    }
}
