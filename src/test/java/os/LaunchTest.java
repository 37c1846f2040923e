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

    private static class NotAnApplication {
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
        assertThrows(ApplicationException.class, NotAnApplication::launch);
        assertNull(Application.getApplication());

        var application = launch();
        assertEquals(LaunchTest.class, application.getClass());
        assertEquals("LaunchTest", ((SimulationFrame) getApplicationGui()).getTitle());
        assertThrows(ApplicationException.class, () -> launch("again"));
    }
}
