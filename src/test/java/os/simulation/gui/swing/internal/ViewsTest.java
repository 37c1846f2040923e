/*
 * Launches a garden application with a box, a circle and a column laid out in a row, then checks
 * through the Swing views how items and threads are placed, painted and given right-click menus.
 * ComponentFactory.createComponent acts as a lookup that returns the same view for an item each
 * time. The tests compare view positions only after settle has flushed pending updates and
 * revalidated the window. Menus are read from the private menu field of Component, opened with a
 * synthetic right-button press and turned into text with a disabled marker.
 */
package os.simulation.gui.swing.internal;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import os.simulation.Action;
import os.simulation.Application;
import os.simulation.Container;
import os.simulation.Item;
import os.simulation.LifeCycleRequest;
import os.simulation.LifeCycleState;
import os.simulation.Operation;
import os.simulation.Thread;

public class ViewsTest {

    public static class Garden extends Application {
        private final Container bed = box("Bed");
        private final Container ring = circle("Ring");
        private final Container path = column();
        private final Container main = row(bed, ring, path);
        /**
         * Each gardener made by this operation is named from the pattern, coloured green and
         * placed in the bed; the paint test expects that green near the top of its view.
         */
        private final Operation gardener = init().name("Gardener %d").color(GREEN).container(bed);

        public class Gardener extends Thread {
            volatile boolean watered = false;
            volatile int nap = 20;

            {
                // The daemon flag is one of the three markers the thread view paints.
                setDaemon(true);
            }

            @Override
            protected void step() {
                sleep(nap);
            }

            @Action("Water the plants")
            public void water() {
                watered = true;
            }

            /**
             * The menu test expects the water entry to be disabled once watered is set, so this
             * check governs that entry.
             */
            public boolean canWater() {
                return !watered;
            }

            @Action
            public void rest() {}

            /**
             * The menu test expects neither count nor plant in the menu, only water and rest after
             * the life-cycle entries.
             */
            @Action
            public int count() {
                return 0;
            }

            @Action
            public void plant(String name) {}
        }

        public static class Flower extends Item {
            @Action
            public void bloom() {
                setText("blooming");
            }
        }
    }

    private static Garden garden;

    @BeforeAll
    public static void launch() {
        garden = (Garden) Application.launch(Garden.class, "Garden");
    }

    /**
     * Lets the queued view updates and the layout run.
     */
    private static void settle() throws Exception {
        // Each empty invokeAndWait waits for everything queued before it, including updates queued
        // by earlier tasks.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> {});
        }
        // Validating the root pane of the main view makes the positions checked afterwards
        // current.
        SwingUtilities.invokeAndWait(() -> ComponentFactory.createComponent(garden.main).getRootPane().validate());
    }

    private static Component<?> view(Item item) {
        return ComponentFactory.createComponent(item);
    }

    private static <T> T awaitValue(java.util.function.Supplier<T> supplier) throws InterruptedException {
        var deadline = System.currentTimeMillis() + 5000;
        T value;
        // Polling goes on while the value is null or Boolean.FALSE, so one helper serves both
        // boolean conditions and waits for a non-null value.
        while ((value = supplier.get()) == null || Boolean.FALSE.equals(value)) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            java.lang.Thread.sleep(5);
        }
        return value;
    }

    @Test
    public void containersLayOutTheirChildren() throws Exception {
        var path = new ArrayList<Garden.Flower>();
        var ring = new ArrayList<Garden.Flower>();
        // Flowers 0 and 1 go to the path and 2 and 3 to the ring; two more are added after the
        // loop, so the ring holds four.
        for (int i = 0; i < 4; i++) {
            var flower = new Garden.Flower();
            flower.setContainer(i < 2 ? garden.path : garden.ring);
            (i < 2 ? path : ring).add(flower);
        }
        ring.add(new Garden.Flower());
        ring.add(new Garden.Flower());
        ring.get(2).setContainer(garden.ring);
        ring.get(3).setContainer(garden.ring);
        settle();

        assertInstanceOf(RowContainerComponent.class, view(garden.main));
        assertInstanceOf(BoxContainerComponent.class, view(garden.bed));
        assertInstanceOf(FlowLayout.class, view(garden.bed).getLayout());
        assertInstanceOf(CircleContainerComponent.class, view(garden.ring));
        assertInstanceOf(ColumnContainerComponent.class, view(garden.path));
        assertInstanceOf(BoxLayout.class, view(garden.path).getLayout());
        assertInstanceOf(ItemComponent.class, view(path.get(0)));
        // Asking twice for the same item returns one view, which the later identity checks rely
        // on.
        assertSame(view(path.get(0)), view(path.get(0)));

        // A row runs left to right, a column top to bottom.
        assertTrue(view(garden.bed).getX() < view(garden.ring).getX());
        assertTrue(view(garden.ring).getX() < view(garden.path).getX());
        assertEquals(view(path.get(0)).getX(), view(path.get(1)).getX());
        assertTrue(view(path.get(0)).getY() < view(path.get(1)).getY());

        // A circle puts its first child in the centre and the next one at the top of the ring.
        var circle = view(garden.ring);
        var insets = circle.getInsets();
        // The centre is taken inside the insets: a width of 200 with 10-pixel insets on each side
        // gives 10 + 180 / 2 = 100.
        var centreX = insets.left + (circle.getWidth() - insets.left - insets.right) / 2.0;
        var centreY = insets.top + (circle.getHeight() - insets.top - insets.bottom) / 2.0;
        var first = view(ring.get(0));
        // A one-pixel tolerance absorbs the rounding of integer positions.
        assertEquals(centreX, first.getX() + first.getWidth() / 2.0, 1);
        assertEquals(centreY, first.getY() + first.getHeight() / 2.0, 1);
        var second = view(ring.get(1));
        assertEquals(centreX, second.getX() + second.getWidth() / 2.0, 1);
        assertTrue(second.getY() < first.getY());
        var third = view(ring.get(2));
        assertTrue(third.getX() > first.getX());
        // A panel with no minimum size of its own needs no room from the circle layout.
        assertEquals(new Dimension(), new JPanel(new CircleLayout()).getMinimumSize());

        // Views follow the items' moves.
        path.get(0).setContainer(garden.bed);
        settle();
        assertSame(view(garden.bed), view(path.get(0)).getParent());
        // Moving the flower out leaves the path view with only the second flower.
        assertEquals(1, view(garden.path).getComponentCount());
    }

    @Test
    public void threadViewsShowStateRequestAndDaemon() throws Exception {
        var gardener = (Garden.Gardener) Application.getManager(Garden.Gardener.class).createNewItem();
        gardener.nap = 5000;
        // Waits until the gardener's end and start times differ by the new 5000 ms nap before
        // requesting suspension.
        awaitValue(() -> gardener.getEndTime() - gardener.getStartTime() == 5000);
        // Requested, but not suspended before the long step ends.
        gardener.suspend();
        settle();
        var view = view(gardener);
        assertInstanceOf(ThreadComponent.class, view);
        assertSame(view(garden.bed), view.getParent());

        var image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            // The view is sized and painted on the event thread into a 64 by 64 image, so fixed
            // pixels can be sampled.
            view.setSize(64, 64);
            var graphics = image.createGraphics();
            view.paint(graphics);
            graphics.dispose();
        });
        // The placeholders: the state in the middle, the request to the west, the daemon to the east.
        assertEquals(0xC0C0C0, image.getRGB(32, 32) & 0xFFFFFF);
        assertEquals(0x808080, image.getRGB(12, 32) & 0xFFFFFF);
        assertEquals(0xC0C0C0, image.getRGB(52, 32) & 0xFFFFFF);
        assertEquals(Application.GREEN.toAwt(), new java.awt.Color(image.getRGB(32, 6)));
        // Clears the pending suspension and ends the gardener, so it does not go on sleeping after
        // the test.
        gardener.resume();
        gardener.stop();
        gardener.interrupt();
    }

    private static JPopupMenu openMenu(Component<?> view) throws Exception {
        // The menu is private to Component and is read by reflection, so the test works on the
        // very menu the view shows.
        var field = Component.class.getDeclaredField("menu");
        field.setAccessible(true);
        var menu = (JPopupMenu) field.get(view);
        SwingUtilities.invokeAndWait(() -> {
            menu.setVisible(false);
            // A right-button press at (10, 10) with the popup-trigger flag set; hiding the menu
            // first means its visibility afterwards proves this press opened it.
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 10, 10, 1, true, MouseEvent.BUTTON3));
        });
        assertTrue(menu.isVisible());
        return menu;
    }

    private static List<String> entries(JPopupMenu menu) {
        var result = new ArrayList<String>();
        for (var element : menu.getComponents()) {
            if (element instanceof JMenuItem item) {
                // Children that are not menu items are skipped, and disabled entries get a marker,
                // so one list compares both text and enabled state.
                result.add(item.getText() + (item.isEnabled() ? "" : " (disabled)"));
            }
        }
        return result;
    }

    private static void run(JPopupMenu menu, String entry) throws Exception {
        for (var element : menu.getComponents()) {
            // Clicks the first entry with exactly this text on the event thread; no match fails
            // the test.
            if (element instanceof JMenuItem item && item.getText().equals(entry)) {
                SwingUtilities.invokeAndWait(item::doClick);
                return;
            }
        }
        fail("no entry " + entry);
    }

    @Test
    public void theRightClickMenuOfAThread() throws Exception {
        var gardener = (Garden.Gardener) Application.getManager(Garden.Gardener.class).createNewItem();
        awaitValue(gardener::isAlive);
        settle();
        var view = view(gardener);

        var menu = openMenu(view);
        // Life-cycle entries come first, with Resume disabled while the thread runs, then the
        // thread's actions titled by their Action value or their method name.
        assertEquals(List.of("Suspend", "Resume (disabled)", "Stop", "Interrupt", "Water the plants", "rest"), entries(menu));

        run(menu, "Water the plants");
        assertTrue(gardener.watered);
        // Index 4 is the water entry; the menu is reopened to read its state after the action ran.
        assertEquals("Water the plants (disabled)", entries(openMenu(view)).get(4));

        run(menu, "Suspend");
        awaitValue(() -> gardener.getState() == LifeCycleState.SUSPENDED);
        assertEquals(List.of("Suspend (disabled)", "Resume", "Stop", "Interrupt"), entries(openMenu(view)).subList(0, 4));
        run(menu, "Resume");
        // Resume is done only when the thread is neither suspended nor still has a suspension
        // requested.
        awaitValue(() -> !gardener.isSuspended() && !gardener.isSuspendRequested());

        run(openMenu(view), "Interrupt");
        awaitValue(() -> gardener.getRequest() == LifeCycleRequest.INTERRUPT);
        run(openMenu(view), "Stop");
        awaitValue(() -> !gardener.isAlive());
        // A thread that ended leaves its container, and its view goes with it.
        settle();
        assertNull(view.getParent());
    }

    @Test
    public void theRightClickMenuOfAnItem() throws Exception {
        var flower = new Garden.Flower();
        flower.setContainer(garden.bed);
        settle();
        var menu = openMenu(view(flower));
        // A plain item gets no life-cycle entries, only its own action.
        assertEquals(List.of("bloom"), entries(menu));
        run(menu, "bloom");
        assertEquals("blooming", flower.getText());
        // Hides the menu so it does not stay open after this test.
        SwingUtilities.invokeAndWait(() -> menu.setVisible(false));
    }
}
