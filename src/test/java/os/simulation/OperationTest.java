/*
 * Checks Operation, which a simulated thread performs as a step. During a perform it sets the
 * performer's name, text, color and container, with formats filled from the perform arguments, and
 * afterwards it restores them or applies the after-values. A duration makes it burn, work or
 * sleep, and before- and after-updates run around it. Each case runs on a real Worker from
 * ThreadTest and waits with its await.
 */
package os.simulation;

import static org.junit.jupiter.api.Assertions.*;
import static os.simulation.ThreadTest.await;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import os.simulation.ThreadTest.Worker;

public class OperationTest {

    /**
     * Runs one step of a fresh worker and waits for it to end.
     */
    private static Worker runOnce(java.util.function.Consumer<Worker> step) throws InterruptedException {
        // The worker starts with known values so the test can check that they are restored, and
        // the step stops it after one run so waiting on isAlive ends.
        var worker = new Worker();
        worker.name("Worker").text("idle").color(Color.WHITE);
        worker.step = w -> {
            step.accept(w);
            w.stop();
        };
        worker.start();
        await(() -> !worker.isAlive());
        return worker;
    }

    @Test
    public void changesPropertiesForTheStepAndRestoresThem() throws Exception {
        var kitchen = Container.box("Kitchen");
        var updates = new ArrayList<String>();
        // The name format is filled from the perform arguments, so 2 and "three" give "Cook 2 of
        // three"; the update records the name it sees.
        var operation = new Operation().name("Cook %d of %s").text("cooking").color(Color.BLACK).container(kitchen)
            .update(item -> updates.add(item.getName()));
        var during = new AtomicReference<List<Object>>();
        var worker = runOnce(w -> {
            // The step's view of the worker, from inside the before-update.
            operation.updateBefore(item -> during.set(List.of(item.getName(), item.getText(), item.getColor(), kitchen.getItems())));
            operation.performUninterruptibly(2, "three");
        });
        // Inside the step the worker carries the operation's values and sits in kitchen;
        // afterwards it has its own values back and kitchen is empty again.
        assertEquals(List.of("Cook 2 of three", "cooking", Color.BLACK, List.of(worker)), during.get());
        // The after-update runs once the properties are restored.
        assertEquals(List.of("Worker"), updates);
        assertEquals("Worker", worker.getName());
        assertEquals("idle", worker.getText());
        assertEquals(Color.WHITE, worker.getColor());
        assertEquals(0, kitchen.countItems());
    }

    @Test
    public void afterValuesWinAndUntouchedPropertiesStay() throws Exception {
        var table = Container.circle("Table");
        // The after-values set here are what the worker keeps at the end, even though name() and
        // color() are also called with no values.
        var operation = new Operation().text("eating").textAfter("fed by %s").nameAfter("Done").colorAfter(Color.GRAY)
            .containerAfter(table).color().name();
        var seated = new AtomicReference<List<Item>>();
        var worker = runOnce(w -> {
            operation.performUninterruptibly("Ann");
            // The table is read inside the step, right after the perform, which is where
            // containerAfter has placed the worker.
            seated.set(table.getItems());
        });
        assertEquals("fed by Ann", worker.getText());
        assertEquals("Done", worker.getName());
        assertEquals(Color.GRAY, worker.getColor());
        assertEquals(List.of(worker), seated.get());

        // Names by ID: each item takes the name at its ID modulo the count.
        var named = new Operation().name("A", "B", "C");
        var item = new Item();
        named.initialize(item);
        // Several plain names are picked by ID modulo their count: an item with ID 4 is named "B".
        assertEquals(List.of("A", "B", "C").get(item.getID() % 3), item.getName());
        new Operation().name("Item %d (%d)").initialize(item);
        // Both %d take numbers from the ID, the first the ID plus one: ID 4 gives "Item 5 (4)".
        assertEquals("Item " + (item.getID() + 1) + " (" + item.getID() + ")", item.getName());
        assertThrows(IllegalArgumentException.class, () -> new Operation().type(null));

        // An explicit null clears the property, before a step and after it.
        new Operation().name((String) null).text(null).initialize(item.text("set"));
        assertEquals(Arrays.asList(null, null), Arrays.asList(item.getName(), item.getText()));
        var cleared = runOnce(w -> new Operation().nameAfter(null).textAfter(null).performUninterruptibly());
        // With the name cleared, getName falls back to "Thread #" and the ID, while the text stays
        // null.
        assertEquals(Arrays.asList("Thread #" + cleared.getID(), null), Arrays.asList(cleared.getName(), cleared.getText()));
    }

    @Test
    public void aDurationRunsAsBurnWorkOrSleep() throws Exception {
        var states = new ArrayList<LifeCycleState>();
        // A 100 ms duration makes the worker show RUNNING, WORKING or TIMED_WAITING while it
        // burns, works or sleeps, and each of them takes at least 100 ms.
        for (var operation : List.of(Application.duration(".1").burn(), Application.duration(".1").work(),
                Application.duration(".1").sleep())) {
            var worker = new Worker();
            worker.step = w -> {
                operation.performUninterruptibly();
                w.stop();
            };
            var start = System.currentTimeMillis();
            worker.start();
            // A non-zero end time shows that the timed part has begun, so the state read next is
            // the one it sets.
            await(() -> worker.getEndTime() != 0);
            states.add(worker.getState());
            await(() -> !worker.isAlive());
            assertTrue(System.currentTimeMillis() - start >= 100);
        }
        assertEquals(List.of(LifeCycleState.RUNNING, LifeCycleState.WORKING, LifeCycleState.TIMED_WAITING), states);
    }

    @Test
    public void interruptibleAndUninterruptiblePerforms() throws Exception {
        var log = new StringBuffer();
        // A full second of work gives the test time to interrupt it; the catch block already sees
        // "idle", so the text is restored even when the perform throws.
        var operation = new Operation().duration("1").work().text("busy");
        var worker = new Worker();
        worker.text("idle");
        worker.step = w -> {
            try {
                operation.performInterruptibly();
            } catch (InterruptedException e) {
                log.append("thrown, ").append(w.getText());
            }
            // The same operation is switched to a 0.1 s sleep; the interrupt set before the
            // uninterruptible perform is still pending after it, and the text is restored again.
            operation.duration(".1").sleep();
            java.lang.Thread.currentThread().interrupt();
            operation.performUninterruptibly();
            log.append(Thread.interrupted() ? ", kept, " : ", lost, ").append(w.getText());
            w.stop();
        };
        worker.start();
        // Waiting for WORKING makes the interrupt land inside the one-second work.
        await(() -> worker.getState() == LifeCycleState.WORKING);
        worker.interrupt();
        await(() -> !worker.isAlive());
        assertEquals("thrown, idle, kept, idle", log.toString());
    }
}
