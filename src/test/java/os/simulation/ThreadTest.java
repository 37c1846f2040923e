/*
 * Checks the simulated Thread: its life-cycle states and the suspend, resume, stop and interrupt
 * requests that move it between them. It also covers the timed burn, work and sleep calls in their
 * plain, interruptible and uninterruptible forms, and the daemon flag, show-time setting and
 * thread registry. Worker runs whatever step the test assigns, and await polls a condition from
 * the test thread; both are also used by OperationTest.
 */
package os.simulation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

public class ThreadTest {

    public static class Worker extends Thread {
        /**
         * The field is volatile because the test thread swaps it while the worker keeps calling
         * it; the default sleeps 10 ms on each call, so an idle worker keeps looping.
         */
        volatile Consumer<Worker> step = worker -> worker.sleep(10);

        @Override
        protected void step() {
            step.accept(this);
        }
    }

    /**
     * Polls every 5 ms and fails the test after 5000 ms instead of hanging.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        var deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            // The qualified name is needed because Thread in this package means the simulated
            // class.
            java.lang.Thread.sleep(5);
        }
    }

    @Test
    public void startSuspendResumeStopAndRestart() throws Exception {
        var worker = new Worker();
        var box = Container.box("Box");
        // The container is set before the start so the test can show later that a stop takes the
        // thread out of it.
        worker.setContainer(box);
        assertEquals(LifeCycleState.NOT_RUNNING, worker.getState());
        assertEquals(LifeCycleRequest.NONE, worker.getRequest());
        assertFalse(worker.isActive());

        worker.step = w -> w.work(200);
        worker.start();
        // Starting a thread that is already running throws.
        assertThrows(IllegalThreadStateException.class, worker::start);
        await(() -> worker.getState() == LifeCycleState.WORKING);
        assertTrue(worker.isActive());
        // During work(200) the start and end times are 200 ms apart.
        assertEquals(200, worker.getEndTime() - worker.getStartTime());

        worker.suspend();
        assertEquals(LifeCycleRequest.SUSPEND, worker.getRequest());
        // The request stays SUSPEND until the thread reaches a pause point; then the state is
        // SUSPENDED, the request is back to NONE and the thread counts as inactive.
        await(() -> worker.getState() == LifeCycleState.SUSPENDED);
        assertTrue(worker.isSuspended());
        assertFalse(worker.isActive());
        assertEquals(LifeCycleRequest.NONE, worker.getRequest());
        worker.resume();
        await(() -> worker.getState() == LifeCycleState.WORKING);

        worker.stop();
        assertEquals(LifeCycleRequest.STOP, worker.getRequest());
        await(() -> !worker.isAlive());
        assertEquals(LifeCycleState.NOT_RUNNING, worker.getState());
        assertNull(worker.getContainer());
        assertEquals(0, box.countItems());

        // A finished thread starts again without its old stop request.
        worker.step = w -> w.sleep(10);
        worker.start();
        await(() -> worker.getState() == LifeCycleState.TIMED_WAITING);
        worker.stop();
        await(() -> !worker.isAlive());
    }

    @Test
    public void aThreadEndingWithAnExceptionKeepsItsContainer() throws Exception {
        var worker = new Worker();
        var box = Container.box("Box");
        worker.setContainer(box);
        worker.step = w -> {
            throw new IllegalStateException("broken");
        };
        worker.start();
        await(() -> !worker.isAlive());
        // Unlike a stop, an exception ends the thread in TERMINATED_WITH_EXCEPTION and leaves it
        // in its container.
        assertEquals(LifeCycleState.TERMINATED_WITH_EXCEPTION, worker.getState());
        assertSame(box, worker.getContainer());
        assertFalse(worker.isActive());
    }

    @Test
    public void statesFollowWhatTheThreadDoes() throws Exception {
        var monitor = new Object();
        var worker = new Worker();
        worker.step = w -> w.burn(50);
        worker.start();
        // A burn shows as RUNNING, and a non-zero end time shows the burn is under way.
        await(() -> worker.getState() == LifeCycleState.RUNNING && worker.getEndTime() != 0);

        // The test thread holds the monitor while it swaps the step, so the worker blocks on
        // entry; once the monitor is released it reaches wait and shows WAITING, and the interrupt
        // ends that wait and the step stops the thread.
        synchronized (monitor) {
            worker.step = w -> {
                synchronized (monitor) {
                    try {
                        monitor.wait();
                    } catch (InterruptedException e) {
                        w.stop();
                    }
                }
            };
            await(() -> worker.getState() == LifeCycleState.BLOCKED);
        }
        await(() -> worker.getState() == LifeCycleState.WAITING);
        worker.interrupt();
        await(() -> !worker.isAlive());
    }

    @Test
    public void interruptsMakeRequestsUrgent() throws Exception {
        var hold = new AtomicBoolean(true);
        var worker = new Worker();
        worker.step = w -> {
            while (hold.get()) w.burnUninterruptibly(5);
        };
        worker.start();
        await(() -> worker.getEndTime() != 0);
        worker.interrupt();
        assertTrue(worker.isInterrupted());
        // An interrupt sets the INTERRUPT request and the interrupted property, and later suspend
        // and stop requests become their urgent forms.
        assertEquals(LifeCycleRequest.INTERRUPT, worker.getRequest());
        assertEquals(true, worker.getProperty(Thread.PROPERTY_INTERRUPTED));
        worker.suspend();
        assertEquals(LifeCycleRequest.URGENT_SUSPEND, worker.getRequest());
        worker.stop();
        assertEquals(LifeCycleRequest.URGENT_STOP, worker.getRequest());

        // A stop wins over the suspend request at the pause point.
        hold.set(false);
        await(() -> !worker.isAlive());
        // When the thread ends, its request is back to NONE.
        assertEquals(LifeCycleRequest.NONE, worker.getRequest());
    }

    @Test
    public void stopEndsASuspendedThreadWithoutAResume() throws Exception {
        var worker = new Worker();
        worker.start();
        worker.suspend();
        await(() -> worker.getState() == LifeCycleState.SUSPENDED);

        // While suspended an interrupt is held back, and it still counts.
        worker.interrupt();
        await(worker::isInterrupted);
        // The interrupt does not wake the suspended thread, and a stop still ends it.
        assertEquals(LifeCycleState.SUSPENDED, worker.getState());
        worker.stop();
        await(() -> !worker.isAlive());
    }

    @Test
    public void burnWorkAndSleepInTheirThreeForms() throws Exception {
        var log = new StringBuffer();
        var worker = new Worker();
        worker.step = w -> {
            // An interrupt is pending before each call, so the plain forms return at once and the
            // interruptible ones throw; this part takes under 500 ms instead of six seconds.
            var start = System.currentTimeMillis();
            // Plain forms end early on an interrupt and keep it.
            java.lang.Thread.currentThread().interrupt();
            w.burn(1000);
            w.work(1000);
            w.sleep(1000);
            log.append(Thread.interrupted() ? "kept " : "lost ");
            // Interruptible forms throw.
            try {
                java.lang.Thread.currentThread().interrupt();
                w.burnInterruptibly(1000);
            } catch (InterruptedException e) {
                log.append("burn ");
            }
            try {
                java.lang.Thread.currentThread().interrupt();
                w.workInterruptibly(1000);
            } catch (InterruptedException e) {
                log.append("work ");
            }
            try {
                java.lang.Thread.currentThread().interrupt();
                w.sleepInterruptibly(1000);
            } catch (InterruptedException e) {
                log.append("sleep ");
            }
            log.append(System.currentTimeMillis() - start < 500 ? "early " : "late ");
            // Uninterruptible forms run their full time and keep the interrupt.
            start = System.currentTimeMillis();
            java.lang.Thread.currentThread().interrupt();
            w.burnUninterruptibly(50);
            w.workUninterruptibly(50);
            w.sleepUninterruptibly(50);
            log.append(Thread.interrupted() ? "kept " : "lost ");
            log.append(System.currentTimeMillis() - start >= 150 ? "full" : "short");
            w.stop();
        };
        worker.start();
        await(() -> !worker.isAlive());
        assertEquals("kept burn work sleep early kept full", log.toString());

        // Only the thread itself may run them.
        assertThrows(IllegalThreadStateException.class, () -> worker.sleep(1));
        assertThrows(IllegalThreadStateException.class, () -> worker.work(1));
        assertThrows(IllegalThreadStateException.class, () -> worker.burn(1));
    }

    @Test
    public void daemonShowTimeAndTheRegistry() throws Exception {
        var seen = new AtomicReference<Thread>();
        var worker = new Worker();
        var changes = new ArrayList<String>();
        // Each setter below fires one event named after its property.
        worker.addPropertyChangeListener(event -> changes.add(event.getPropertyName()));
        worker.setDaemon(true);
        worker.setShowTime(false);
        assertEquals(List.of(Thread.PROPERTY_DAEMON, Thread.PROPERTY_SHOW_TIME), changes);
        worker.step = w -> {
            seen.set(Thread.currentThread());
            w.work(100);
        };
        // The JUnit thread is not a simulated thread, so this gives null, while inside the step it
        // gives the worker.
        assertNull(Thread.currentThread());
        worker.start();
        await(() -> worker.getState() == LifeCycleState.WORKING);
        assertSame(worker, seen.get());
        // getThreadFor maps the simulated thread to its Java thread, which carries the daemon
        // flag, and maps that Java thread back again.
        assertTrue(Thread.getThreadFor(worker).isDaemon());
        // A running thread keeps its daemon flag, as a Java thread does.
        assertThrows(IllegalThreadStateException.class, () -> worker.setDaemon(false));
        assertTrue(worker.isDaemon());
        // With show time off, the start and end times stay 0 even while the thread is working.
        assertEquals(0, worker.getEndTime());
        assertEquals(0, worker.getStartTime());
        assertTrue(Thread.listActiveThreads().contains(worker));
        assertSame(worker, Thread.getThreadFor(Thread.getThreadFor(worker)));

        worker.stop();
        await(() -> !worker.isAlive());
        // A finished thread leaves the active list but stays in the list of all threads.
        assertFalse(Thread.listActiveThreads().contains(worker));
        assertTrue(Thread.listAllThreads().contains(worker));
        // Active and interrupted cannot be set from outside, and name(null) returns the thread, so
        // its name falls back to the default.
        assertThrows(UnsupportedOperationException.class, () -> worker.setActive(true));
        assertThrows(IllegalArgumentException.class, () -> worker.setProperty(Thread.PROPERTY_INTERRUPTED, false));
        assertEquals("Thread #" + worker.getID(), worker.name(null).getName());
    }
}
