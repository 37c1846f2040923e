/*
 * Simulates producers and consumers. Two cook threads in the kitchen each spend a "1-3" cooking
 * duration, then put a numbered soup into one CubbyHole. Four eater threads at the round table
 * each take a dish from it and eat for a "2-4" duration. The plate is the only state the threads
 * share: a cook's put waits while the plate holds a dish, and an eater's take waits while it is
 * empty.
 */
package os.examples;

import os.primitives.CubbyHole;
import os.simulation.Action;
import os.simulation.Application;
import os.simulation.AutoCreate;
import os.simulation.Container;
import os.simulation.Operation;
import os.simulation.Thread;

/**
 * Cooks put dishes on one plate, a CubbyHole, and eaters take them from it.
 */
public class ProducersAndConsumers extends Application {

    private final String title = "Producers and consumers";

    private final Container kitchen = box("Kitchen");
    private final Container table = circle("Table");
    private final Container main = row(kitchen, table);

    private final CubbyHole plate = new CubbyHole();

    // Each new thread is set up by the field named after its class.
    private final Operation cook = init().name("Cook %d").color(ORANGE).container(kitchen);
    private final Operation eater = init().name("Eater %d").color(AZURE).container(table);

    private final Operation cooking = duration("1-3").text("cooking");
    private final Operation eating = duration("2-4").text("eats %s");

    @AutoCreate(2)
    public class Cook extends Thread {
        /**
         * The Hurry action writes this flag and the cook's own thread reads it in step, so it is
         * volatile to make the change visible across threads.
         */
        private volatile boolean hurried = false;

        @Override
        protected void step() {
            // A hurried cook skips the cooking once.
            if (hurried) {
                hurried = false;
            } else {
                cooking.performUninterruptibly();
            }
            // The dish number is the ID plus one, so an ID of 0 gives "soup 1".
            plate.putUninterruptibly("soup " + (getID() + 1));
        }

        @Action("Hurry")
        public void hurry() {
            hurried = true;
        }

        public boolean canHurry() {
            return !hurried;
        }
    }

    @AutoCreate(4)
    public class Eater extends Thread {
        @Override
        protected void step() {
            Object dish = plate.takeUninterruptibly();
            // The dish fills the %s of "eats %s", giving texts such as "eats soup 1".
            eating.performUninterruptibly(dish);
        }
    }

    public static void main(String[] arguments) {
        launch();
    }
}
