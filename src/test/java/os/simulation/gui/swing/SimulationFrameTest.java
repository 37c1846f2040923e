/*
 * Launches a small application with three auto-created clerk threads and checks its Swing frame
 * end to end. A one-time setup sets the colour and refresh options, launches the shop, maps the
 * toolbar buttons by the simple class name of each button's action, and waits for the clerks to
 * run. The tests read the frame's fields and layers, then drive the toolbar and poll clerk states
 * against five-second deadlines, ending with every clerk stopped.
 */
package os.simulation.gui.swing;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import os.simulation.Application;
import os.simulation.AutoCreate;
import os.simulation.Container;
import os.simulation.LifeCycleRequest;
import os.simulation.LifeCycleState;
import os.simulation.Operation;
import os.simulation.Thread;
import os.simulation.gui.Gui;
import os.simulation.gui.swing.internal.ComponentFactory;

public class SimulationFrameTest {

    public static class Shop extends Application {
        private final Container counter = box("Counter");
        private final Container main = column(counter);
        /**
         * The init operation places each created clerk in the counter, which is where the helpers
         * below look for the clerks.
         */
        private final Operation clerk = init().container(counter);

        /**
         * Three clerks are created at launch, and the setup loop waits until at least this many
         * are present.
         */
        @AutoCreate(3)
        public class Clerk extends Thread {
            @Override
            protected void step() {
                // Each step sleeps 20 ms, so a running clerk is mostly seen in TIMED_WAITING,
                // which the resume check relies on.
                sleep(20);
            }
        }
    }

    private static Shop shop;
    private static SimulationFrame frame;
    private static final Map<String, JButton> buttons = new HashMap<>();

    /**
     * Walks the component tree depth first; a later button whose action has the same simple class
     * name replaces the earlier one in the map.
     */
    private static void findButtons(java.awt.Container parent) {
        for (var child : parent.getComponents()) {
            if (child instanceof JButton button) {
                buttons.put(button.getAction().getClass().getSimpleName(), button);
            } else if (child instanceof java.awt.Container container) {
                findButtons(container);
            }
        }
    }

    private static List<Thread> clerks() {
        return shop.counter.getItems(Thread.class);
    }

    /**
     * Polls every 5 ms and fails the test once five seconds pass without every clerk in the given
     * state.
     */
    private static void awaitEvery(LifeCycleState state) throws InterruptedException {
        var deadline = System.currentTimeMillis() + 5000;
        while (!clerks().stream().allMatch(clerk -> clerk.getState() == state)) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out waiting for " + state);
            java.lang.Thread.sleep(5);
        }
    }

    private static void click(String action) throws Exception {
        // invokeAndWait runs the click on the event thread and returns only after the action
        // handler ends; an unknown name yields a null button, and building the method reference
        // then throws.
        SwingUtilities.invokeAndWait(buttons.get(action)::doClick);
    }

    @BeforeAll
    public static void launch() throws Exception {
        Gui.setOption(Gui.OPTION_BACKGROUND_COLOR, "#336699");
        Gui.setOption(Gui.OPTION_FOREGROUND_COLOR, "#FFFFFF");
        Gui.setOption(Gui.OPTION_REFRESH_RATE, "50");
        shop = (Shop) Application.launch(Shop.class, "Shop");
        frame = (SimulationFrame) Application.getApplicationGui();
        SwingUtilities.invokeAndWait(() -> findButtons(frame));
        var deadline = System.currentTimeMillis() + 5000;
        // Count and liveness are both checked, so the tests start only once three clerks exist and
        // each of them has started.
        while (clerks().size() < 3 || !clerks().stream().allMatch(Thread::isAlive)) {
            assertTrue(System.currentTimeMillis() < deadline);
            java.lang.Thread.sleep(5);
        }
    }

    @Test
    public void opensWithTheOptionsAndTheMainContainerFillingIt() throws Exception {
        assertEquals("Shop", frame.getTitle());
        assertTrue(frame.isShowing());
        assertEquals(new java.awt.Color(0x33, 0x66, 0x99), frame.backgroundPanel.getBackground());
        assertEquals(java.awt.Color.WHITE, frame.backgroundPanel.getForeground());
        assertEquals(50, frame.refreshRate);
        assertTrue(frame.refreshThread.isAlive());

        SwingUtilities.invokeAndWait(() -> {
            // The layers fill the window: the animation on top, the background at the bottom.
            var layers = frame.getContentPane();
            assertSame(frame.animationPanel, layers.getComponent(0));
            assertSame(frame.backgroundPanel, layers.getComponent(layers.getComponentCount() - 1));
            for (var layer : layers.getComponents()) {
                assertEquals(layers.getSize(), layer.getSize());
            }
            var view = ComponentFactory.createComponent(shop.main);
            assertSame(frame.contentPanel, view.getParent());
            var insets = frame.contentPanel.getInsets();
            assertEquals(frame.contentPanel.getWidth() - insets.left - insets.right, view.getWidth());
            assertEquals(frame.contentPanel.getHeight() - insets.top - insets.bottom, view.getHeight());
        });
    }

    @Test
    public void toolbarButtonsActOnEveryThread() throws Exception {
        // Five buttons are expected: the four actions on every thread plus exit.
        assertEquals(5, buttons.size());
        for (var button : buttons.values()) {
            assertNotNull(button.getIcon());
            assertNotNull(button.getPressedIcon());
        }
        assertTrue(buttons.containsKey("ExitAction"));

        click("SuspendAllAction");
        awaitEvery(LifeCycleState.SUSPENDED);
        click("ResumeAllAction");
        // After resuming, the clerks go back to their 20 ms sleep, so TIMED_WAITING shows that the
        // resume took effect.
        awaitEvery(LifeCycleState.TIMED_WAITING);

        click("InterruptAllAction");
        // A plain sleep keeps the interrupt, though it is cleared for a moment at each throw.
        for (var clerk : clerks()) {
            var deadline = System.currentTimeMillis() + 5000;
            while (clerk.getRequest() != LifeCycleRequest.INTERRUPT) {
                assertTrue(System.currentTimeMillis() < deadline, "not interrupted");
            }
        }

        // The list is taken before stopping, so the wait below still holds every clerk even if
        // stopping takes it out of the counter.
        var stopped = clerks();
        click("StopAllAction");
        var deadline = System.currentTimeMillis() + 5000;
        while (stopped.stream().anyMatch(Thread::isAlive)) {
            assertTrue(System.currentTimeMillis() < deadline);
            java.lang.Thread.sleep(5);
        }
        assertTrue(Thread.listActiveThreads().isEmpty());
    }
}
