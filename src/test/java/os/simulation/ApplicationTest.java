/*
 * Launches a small Bakery once for all tests and checks what launch sets up. That includes the
 * registered application, class and window, the call to initialize, and items made by @AutoCreate
 * and set up through the Operation field named after their class. It also covers managers that
 * create more items of each concrete nested class, and the random helpers, which draw from the
 * application's seeded Random field. Items and threads may appear only after the call returns, so
 * most checks wait with await before asserting.
 */
package os.simulation;

import static org.junit.jupiter.api.Assertions.*;
import static os.simulation.ThreadTest.await;

import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import os.simulation.gui.swing.SimulationFrame;

public class ApplicationTest {

    public static class Bakery extends Application {
        private final Container shelf = box("Shelf");
        private final Container oven = circle("Oven");
        private final Container main = row(shelf, oven);
        /**
         * The fixed seed makes the draws repeatable, so the random test can replay them on its own
         * Random(42).
         */
        private final Random random = new Random(42);

        private final Operation cake = init().name("Cake %d").container(shelf);
        private final Operation loaf = init().name("Loaf %d").container(shelf);
        private final Operation baker = init().name("Baker %d").color(ORANGE).container(oven);

        /**
         * Set in initialize and read by the test thread, hence volatile.
         */
        volatile boolean initialized = false;

        @AutoCreate(2)
        public static class Cake extends Item {}

        public class Loaf extends Item {}

        @AutoCreate(1)
        public class Baker extends Thread {
            @Override
            protected void step() {
                sleep(20);
            }
        }

        /**
         * Abstract, so no manager exists for it.
         */
        public abstract class Recipe extends Item {}

        @Override
        protected void initialize() {
            initialized = true;
        }
    }

    private static Bakery bakery;

    @BeforeAll
    public static void launch() {
        // Runs once because a second launch is refused; every test shares this instance.
        bakery = (Bakery) Application.launch(Bakery.class, "Bakery title");
    }

    @Test
    public void launchShowsTheMainContainerAndCallsInitialize() {
        assertSame(bakery, Application.getApplication());
        assertEquals(Bakery.class, Application.getApplicationClass());
        assertTrue(bakery.initialized);
        var frame = (SimulationFrame) Application.getApplicationGui();
        assertEquals("Bakery title", frame.getTitle());
        assertTrue(frame.isVisible());
        assertThrows(ApplicationException.class, () -> Application.launch(Bakery.class, "again"));
        assertThrows(IllegalArgumentException.class, () -> Application.launch(null, "none"));
    }

    @Test
    public void autoCreatedItemsAreMadeAndSetUpByTheirField() throws Exception {
        // @AutoCreate(2) makes two cakes, named from 1 by the cake field's "Cake %d" pattern.
        await(() -> bakery.shelf.getItems(Bakery.Cake.class).size() == 2);
        var names = bakery.shelf.stream(Bakery.Cake.class).map(Item::getName).sorted().toList();
        assertEquals(List.of("Cake 1", "Cake 2"), names);

        await(() -> bakery.oven.countItems() == 1);
        var baker = bakery.oven.getItems(Bakery.Baker.class).get(0);
        assertEquals("Baker 1", baker.getName());
        assertEquals(Application.ORANGE, baker.getColor());
        await(baker::isAlive);
        assertTrue(Thread.listActiveThreads().contains(baker));
    }

    @Test
    public void managersCreateItemsOfEachNestedClass() throws Exception {
        var manager = Application.getManager(Bakery.Loaf.class);
        assertSame(manager, Manager.getManager(bakery, Bakery.Loaf.class));
        assertEquals(Bakery.Loaf.class, manager.getType());
        assertSame(bakery, manager.getApplication());
        assertNull(Application.getManager(Bakery.Recipe.class));
        assertNull(Manager.tryGetManager(bakery, Bakery.Recipe.class));
        // The plain getManager throws for a class with no manager, while the other two forms
        // return null.
        assertThrows(IllegalArgumentException.class, () -> Manager.getManager(bakery, Bakery.Recipe.class));

        var loaf = manager.createNewItem();
        assertTrue(bakery.shelf.getItems().contains(loaf));
        manager.createNewItems(3);
        // One loaf from createNewItem plus three more makes four.
        await(() -> bakery.shelf.getItems(Bakery.Loaf.class).size() == 4);

        var cake = Application.getManager(Bakery.Cake.class).createNewItem();
        assertTrue(cake.getName().startsWith("Cake "));

        // The baker field places each new baker in the oven, and the baker starts running.
        var baker = Application.getManager(Bakery.Baker.class).createNewItem();
        await(baker::isAlive);
        assertSame(bakery.oven, baker.getContainer());
    }

    @Test
    public void randomHelpersDrawFromTheRandomField() {
        var expected = new Random(42);
        // randomInt(5, 15) maps nextInt(10) onto 5 to 14, so 15 is excluded.
        assertEquals(expected.nextInt(10) + 5, bakery.randomInt(5, 15));
        // randomDouble(1, 3) scales nextDouble into [1, 3) by doubling it and adding 1.
        assertEquals(expected.nextDouble() * 2 + 1, bakery.randomDouble(1, 3));
        assertEquals(new String[] {"a", "b", "c"}[expected.nextInt(3)], bakery.randomElement("a", "b", "c"));
        assertEquals(expected.nextDouble() < 0.5, bakery.randomBool(0.5));

        for (int i = 0; i < 50; i++) {
            // With a step of 0.4, the only values in [0, 1) are 0, 0.4 and 0.8.
            var value = bakery.randomDouble(0, 1, 0.4);
            assertTrue(value == 0 || Math.abs(value - 0.4) < 1e-9 || Math.abs(value - 0.8) < 1e-9, "" + value);
        }
        assertFalse(bakery.randomBool(0));
        assertTrue(bakery.randomBool(1));
        // An empty range, a reversed range and an empty element list are each rejected.
        assertThrows(IllegalArgumentException.class, () -> bakery.randomInt(3, 3));
        assertThrows(IllegalArgumentException.class, () -> bakery.randomDouble(2, 1));
        assertThrows(IllegalArgumentException.class, () -> bakery.randomElement());
    }
}
