/*
 * Checks Gui, which keeps a static option table read through typed getters that convert the stored
 * value. create builds a Gui.Main implementation, named directly or by OPTION_GUI_CLASS, through
 * its (String, Item) constructor, and wraps any failure in ApplicationException. The options are
 * shared static state, so the last test restores the GUI class option in a finally block.
 */
package os.simulation.gui;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import os.simulation.ApplicationException;
import os.simulation.Color;
import os.simulation.Container;
import os.simulation.Item;
import os.simulation.gui.swing.SimulationFrame;

public class GuiTest {

    /**
     * Lacks a (String, Item) constructor, so create refuses it.
     */
    public static class NoSuitableConstructor implements Gui.Main {
        public void openGui() {}
        public void closeGui() {}
    }

    /**
     * Has the right constructor but cannot be instantiated because it is abstract.
     */
    public static abstract class AbstractGui implements Gui.Main {
        public AbstractGui(String title, Item content) {}
    }

    /**
     * Its constructor throws, so create's exception should carry that as its cause.
     */
    public static class FailingGui extends NoSuitableConstructor {
        public FailingGui(String title, Item content) {
            throw new IllegalStateException("broken");
        }
    }

    @Test
    public void optionsAndTheirTypedGetters() throws Exception {
        // These are the defaults: SimulationFrame as the GUI class, gray background and a refresh
        // rate of 100, which reads as the number 100 or the text "100".
        assertEquals(SimulationFrame.class, Gui.getClassFromOption(Gui.OPTION_GUI_CLASS, Gui.Main.class));
        assertEquals(Color.GRAY, Gui.getColorFromOption(Gui.OPTION_BACKGROUND_COLOR));
        assertEquals(100, Gui.getIntegerFromOption(Gui.OPTION_REFRESH_RATE));
        assertEquals("100", Gui.getStringFromOption(Gui.OPTION_REFRESH_RATE));

        // setOption returns the previous value, null for a new key; "42" and 7L both read as
        // integers, while "fast" reads as null rather than throwing.
        assertNull(Gui.setOption("size", "42"));
        assertEquals(42, Gui.getIntegerFromOption("size"));
        assertEquals("42", Gui.setOption("size", 7L));
        assertEquals(7, Gui.getIntegerFromOption("size"));
        Gui.setOption("size", "fast");
        assertNull(Gui.getIntegerFromOption("size"));
        // removeOption returns the removed value, and every getter then gives null for the missing
        // key.
        assertEquals("fast", Gui.removeOption("size"));
        assertNull(Gui.getStringFromOption("size"));
        assertNull(Gui.getIntegerFromOption("size"));
        assertNull(Gui.getColorFromOption("size"));
        assertNull(Gui.getClassFromOption("size"));

        // A hex string reads as a Color and prints back as the same hex text.
        Gui.setOption("tint", "#336699");
        assertEquals("#336699", Gui.getColorFromOption("tint").toHex());
        Gui.setOption("type", String.class);
        assertEquals(String.class, Gui.getClassFromOption("type"));
        // A stored class that does not fit the expected type throws ClassCastException, a null
        // expected type throws IllegalArgumentException, and an unknown class name throws
        // ClassNotFoundException without being wrapped.
        assertThrows(ClassCastException.class, () -> Gui.getClassFromOption("type", Gui.Main.class));
        assertThrows(IllegalArgumentException.class, () -> Gui.getClassFromOption("type", null));
        Gui.setOption("type", "no.such.Type");
        assertThrows(ClassNotFoundException.class, () -> Gui.getClassFromOption("type"));
    }

    @Test
    public void createByClassOrByOption() {
        var content = Container.box("Content");
        // create passes the title through and leaves the frame hidden.
        var frame = (SimulationFrame) Gui.create(SimulationFrame.class, "By class", content);
        assertEquals("By class", frame.getTitle());
        assertFalse(frame.isVisible());

        Gui.setOption(Gui.OPTION_GUI_CLASS, SimulationFrame.class.getName());
        assertEquals("By option", ((SimulationFrame) Gui.create("By option", content)).getTitle());
    }

    @Test
    public void aMissingUnloadableOrUnsuitableClassIsRefused() {
        var content = Container.box("Content");
        assertThrows(ApplicationException.class, () -> Gui.create(null, "t", content));
        assertThrows(ApplicationException.class, () -> Gui.create(NoSuitableConstructor.class, "t", content));
        assertThrows(ApplicationException.class, () -> Gui.create(AbstractGui.class, "t", content));
        assertNotNull(assertThrows(ApplicationException.class, () -> Gui.create(FailingGui.class, "t", content)).getCause());

        // The option's old value is saved here and put back in the finally block, so other tests
        // keep their setting.
        var previous = Gui.removeOption(Gui.OPTION_GUI_CLASS);
        try {
            // With no class option, create fails; an unknown name fails with
            // ClassNotFoundException as the cause, and a class that is not a GUI is refused.
            assertThrows(ApplicationException.class, () -> Gui.create("t", content));
            Gui.setOption(Gui.OPTION_GUI_CLASS, "no.such.Gui");
            var unloadable = assertThrows(ApplicationException.class, () -> Gui.create("t", content));
            assertInstanceOf(ClassNotFoundException.class, unloadable.getCause());
            Gui.setOption(Gui.OPTION_GUI_CLASS, String.class);
            assertThrows(ApplicationException.class, () -> Gui.create("t", content));
        } finally {
            Gui.setOption(Gui.OPTION_GUI_CLASS, previous);
        }
    }
}
