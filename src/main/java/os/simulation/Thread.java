/*
 * Wraps a Java thread in a simulation item whose life cycle is steered by cooperative flags rather
 * than forced. start launches a Bootstrap runnable that runs the subclass loop, records anything
 * it throws, calls terminated and removes the pairing from the registry. Other threads request
 * stop, suspend and resume through volatile flags and a shared lock, but the worker acts on them
 * only where it checks, such as in waitWhileSuspended. The timed helpers burn, work and sleep must
 * run on the worker and publish start and end times for display. A static registry pairs Java
 * threads with simulation threads and remembers finished ones, and getState and getRequest merge
 * these flags with the Java thread state.
 */
package os.simulation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class Thread extends Item {

    @Override
    public String toString() {
        return "SimulationThread[" + this.getName() + "]";
    }

    @Override
    public void setName(String newValue) {
        // A null name is replaced by a generated one, so the item and the Java thread never
        // receive null.
        if (newValue == null) newValue = "Thread #" + this.getID();
        super.setName(newValue);
        // Keeps the running Java thread's name in step with the item; before start, or after
        // termination, only the item is renamed, and start copies the name across.
        if (this.thread != null) this.thread.setName(newValue);
    }

    @Override
    public Thread name(String newValue) {
        this.setName(newValue);
        return this;
    }

    @Override
    public Thread color(Color newValue) {
        this.setColor(newValue);
        return this;
    }

    @Override
    public Thread text(String newValue) {
        this.setText(newValue);
        return this;
    }

    @Override
    public final boolean isActive() {
        LifeCycleState state = this.getState();
        // Derived from getState, so a thread that is blocked, waiting or working still counts as
        // active; only not running, failed or suspended count as inactive.
        return state != LifeCycleState.NOT_RUNNING
                && state != LifeCycleState.TERMINATED_WITH_EXCEPTION
                && state != LifeCycleState.SUSPENDED;
    }

    @Override
    public void setActive(boolean newValue) {
        // Activity follows the life cycle, so it cannot be set directly; active delegates here and
        // throws as well unless a subclass overrides this.
        throw new UnsupportedOperationException();
    }

    @Override
    public Thread active(boolean newValue) {
        this.setActive(newValue);
        return this;
    }

    public static volatile boolean DEFAULT_SHOW_TIME = true;
    /**
     * Copies the static default once, when the instance is created, so changing DEFAULT_SHOW_TIME
     * later affects only threads built afterwards.
     */
    private volatile boolean showTime = DEFAULT_SHOW_TIME;
    private boolean daemon = false;
    public static final String PROPERTY_DAEMON = "daemon";
    public static final String PROPERTY_INTERRUPTED = "interrupted";
    public static final String PROPERTY_SHOW_TIME = "showTime";

    public boolean getShowTime() {
        return this.showTime;
    }

    public void setShowTime(boolean newValue) {
        boolean oldValue = this.showTime;
        this.showTime = newValue;
        this.firePropertyChange(PROPERTY_SHOW_TIME, oldValue, newValue);
    }

    public final boolean isDaemon() {
        return this.daemon;
    }

    public final void setDaemon(boolean newValue) {
        boolean oldValue = this.daemon;
        // A running Java thread refuses the change before the flag is touched.
        if (this.thread != null) this.thread.setDaemon(newValue);
        // Reached only if the Java thread accepted the change or none exists; start copies this
        // flag onto each new Java thread.
        this.daemon = newValue;
        this.firePropertyChange(PROPERTY_DAEMON, oldValue, newValue);
    }

    public boolean isInterrupted() {
        if (this.thread == null) return false;
        // Without a Java thread this is always false. The Java flag is checked first, then
        // fakeInterrupt, which holds an interrupt that a suspend or an uninterruptible sleep has
        // cleared and will restore afterwards.
        if (this.thread.isInterrupted()) return true;
        if (this.fakeInterrupt) return true;
        return false;
    }

    public void interrupt() {
        if (this.thread != null) this.thread.interrupt();
    }

    public static boolean interrupted() {
        return java.lang.Thread.interrupted();
    }

    @Override
    public Object getProperty(String name) {
        if (PROPERTY_DAEMON.equals(name)) {
            return this.isDaemon();
        } else if (PROPERTY_INTERRUPTED.equals(name)) {
            return this.isInterrupted();
        } else if (PROPERTY_SHOW_TIME.equals(name)) {
            return this.getShowTime();
        } else {
            return super.getProperty(name);
        }
    }

    @Override
    public void setProperty(String name, Object newValue) {
        if (PROPERTY_DAEMON.equals(name)) {
            // Only Boolean values are accepted; null or any other type is rejected with both the
            // name and the value in the message.
            if ((newValue != null) && (newValue instanceof Boolean)) {
                this.setDaemon((Boolean) newValue);
            } else {
                throw new IllegalArgumentException("name: " + name + ", value: " + newValue);
            }
        } else if (PROPERTY_INTERRUPTED.equals(name)) {
            if ((newValue != null) && (newValue instanceof Boolean)) {
                // An interrupt can be raised through the property but never cleared, so false is
                // rejected like a wrong type.
                if ((Boolean) newValue) {
                    this.interrupt();
                } else {
                    throw new IllegalArgumentException("name: " + name + ", value: " + newValue);
                }
            } else {
                throw new IllegalArgumentException("name: " + name + ", value: " + newValue);
            }
        } else if (PROPERTY_SHOW_TIME.equals(name)) {
            if ((newValue != null) && (newValue instanceof Boolean)) {
                this.setShowTime((Boolean) newValue);
            } else {
                throw new IllegalArgumentException("name: " + name + ", value: " + newValue);
            }
        } else if (PROPERTY_ACTIVE.equals(name)) {
            // Active is derived from the life cycle state, so it is refused here before Item could
            // store it.
            throw new IllegalArgumentException("name: " + name);
        } else {
            super.setProperty(name, newValue);
        }
    }

    @Override
    public Object removeProperty(String name) {
        if (PROPERTY_DAEMON.equals(name)) {
            // Removing daemon or showTime resets it to false and returns the value it had before.
            Boolean oldValue = this.isDaemon();
            this.setDaemon(false);
            return oldValue;
        } else if (PROPERTY_INTERRUPTED.equals(name)) {
            throw new IllegalArgumentException("name: " + name);
        } else if (PROPERTY_SHOW_TIME.equals(name)) {
            Boolean oldValue = this.getShowTime();
            this.setShowTime(false);
            return oldValue;
        } else if (PROPERTY_ACTIVE.equals(name)) {
            throw new IllegalArgumentException("name: " + name);
        } else {
            return super.removeProperty(name);
        }
    }

    private final Object lock = new Object();
    /**
     * Non-null from start until Bootstrap finishes; isAlive, the interrupt methods and the timed
     * helpers all depend on it.
     */
    private volatile java.lang.Thread thread;
    private volatile Throwable throwable;
    /**
     * Written by controlling threads and read by the worker, so volatile makes each change visible
     * without holding the lock.
     */
    private volatile boolean stopRequested;
    private volatile boolean suspendRequested;
    private volatile boolean suspended;
    private volatile boolean fakeWorking;
    /**
     * Set while an interrupt is being held back, so isInterrupted and getRequest still report it.
     */
    private volatile boolean fakeInterrupt;

    private class Bootstrap implements Runnable {

        @Override
        public void run() {
            try {
                Thread.this.run();
            } catch (Throwable t) {
                // Any Throwable, including errors, is caught so terminated and deregistration
                // always run; the stored cause also makes getState report
                // TERMINATED_WITH_EXCEPTION.
                Thread.this.throwable = t;
            }
            Thread.this.terminated(Thread.this.throwable);
            // Must come before thread is cleared, because the Java thread is the registry key.
            Thread.unregister(Thread.this.thread, Thread.this);
            Thread.this.thread = null;
        }
    }

    public final void start() {
        // A second start while running fails, but once Bootstrap has cleared the thread the same
        // object can be started again.
        if (this.thread != null) throw new IllegalThreadStateException();
        // Clears what the previous run left behind, so a restarted thread does not report an old
        // failure or pending requests.
        this.throwable = null;
        this.stopRequested = false;
        this.suspendRequested = false;
        this.suspended = false;
        this.fakeWorking = false;
        this.thread = new java.lang.Thread(new Bootstrap());
        this.thread.setName(this.getName());
        this.thread.setDaemon(this.daemon);
        // Registered before start so that currentThread, called from inside run, already finds
        // this object.
        Thread.register(this.thread, this);
        this.thread.start();
    }

    public final void stop() {
        // A suspended thread is woken as well, so it leaves its pause point and ends.
        this.stopRequested = true;
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    public final void suspend() {
        // Once the worker has actually paused, a further request changes nothing; before start, a
        // request set here is cleared again by start.
        if (this.suspended) return;
        this.suspendRequested = true;
    }

    public final void resume() {
        // Clearing the flag alone would leave the worker waiting, so the lock is notified to make
        // it re-check its loop condition.
        this.suspendRequested = false;
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    public final void stopGracefully() {
        this.stop();
    }

    public final void suspendGracefully() {
        this.suspend();
    }

    public final void resumeGracefully() {
        this.resume();
    }

    public final boolean isStopRequested() {
        return this.stopRequested;
    }

    public final boolean isSuspendRequested() {
        return this.suspendRequested;
    }

    public final boolean isSuspended() {
        return this.suspended;
    }

    public final boolean isAlive() {
        return this.thread != null;
    }

    protected final void waitWhileSuspended() {

        // Nothing to do without a pending request, so calling this on every iteration is cheap.
        if (!this.suspendRequested) return;
        // Hold back the interrupt status while suspended and restore it on resume
        this.fakeInterrupt = java.lang.Thread.interrupted();

        synchronized (this.lock) {
            // The loop re-checks after every wake-up, so a spurious wake-up or an interrupt does
            // not end the pause; only resume or stop does.
            while (this.suspendRequested && !this.stopRequested) {
                this.suspended = true;
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    // The interrupt clears the Java flag, so it is kept here and restored once the
                    // thread resumes.
                    this.fakeInterrupt = true;
                }
            }
        }

        this.suspended = false;

        if (this.fakeInterrupt) {
            java.lang.Thread.currentThread().interrupt();
            this.fakeInterrupt = false;
        }
    }

    protected final void stopIfInterrupted() {
        // interrupted clears the Java flag, so the interrupt is turned into a stop request and
        // does not trigger twice.
        if (java.lang.Thread.interrupted()) this.stop();
    }

    protected final void throwInterruptedExceptionIfInterrupted() throws InterruptedException {
        if (java.lang.Thread.interrupted()) throw new InterruptedException();
    }

    public static void yield() {
        java.lang.Thread.yield();
    }

    protected void run() {
        // Runs step, then pauses if a suspend was requested; a stop ends the loop only between
        // steps, never during one.
        while (!this.stopRequested) {
            this.step();
            this.waitWhileSuspended();
        }
    }

    protected void step() {
    }

    protected void terminated(Throwable cause) {
        if (cause == null) {
            // A normal end detaches the thread from its container; a failure prints the trace
            // instead and leaves it where it is.
            this.setContainer(null);
        } else {
            cause.printStackTrace();
        }
    }

    public LifeCycleState getState() {
        // The order sets precedence: a failure outlasts the run until the next start, and the
        // suspended and working flags override the Java state, whose sleep or lock wait would
        // otherwise read as TIMED_WAITING or WAITING.
        if (this.throwable != null) return LifeCycleState.TERMINATED_WITH_EXCEPTION;
        if (this.thread == null) return LifeCycleState.NOT_RUNNING;
        if (this.suspended) return LifeCycleState.SUSPENDED;
        if (this.fakeWorking) return LifeCycleState.WORKING;
        java.lang.Thread.State javaState = this.thread.getState();
        if (javaState == java.lang.Thread.State.BLOCKED)
            return LifeCycleState.BLOCKED;
        if (javaState == java.lang.Thread.State.WAITING)
            return LifeCycleState.WAITING;
        if (javaState == java.lang.Thread.State.TIMED_WAITING)
            return LifeCycleState.TIMED_WAITING;
        return LifeCycleState.RUNNING;
    }

    public LifeCycleRequest getRequest() {
        if (this.thread == null) return LifeCycleRequest.NONE;
        if (this.stopRequested && this.isInterrupted()) return LifeCycleRequest.URGENT_STOP;
        if (this.stopRequested) return LifeCycleRequest.STOP;
        // A suspend counts as pending only until the worker actually pauses; for example, after
        // suspend the request is SUSPEND, and once suspended is true it reads NONE.
        boolean suspendRequested = this.suspendRequested && !this.suspended;
        if (suspendRequested && this.isInterrupted()) return LifeCycleRequest.URGENT_SUSPEND;
        if (suspendRequested) return LifeCycleRequest.SUSPEND;
        if (this.isInterrupted()) return LifeCycleRequest.INTERRUPT;
        return LifeCycleRequest.NONE;
    }
    private static final StackTraceElement[] emptyStackTrace = new StackTraceElement[0];
    private volatile long startTime;
    private volatile long endTime;

    public StackTraceElement[] getStackTrace() {
        if (this.thread == null) return emptyStackTrace;
        return this.thread.getStackTrace();
    }

    public long getStartTime() {
        // With showTime off both times read as 0, the same value they hold when no timed action is
        // in progress.
        if (!showTime) return 0;
        return this.startTime;
    }

    public long getEndTime() {
        if (!showTime) return 0;
        return this.endTime;
    }

    private void doBurnInterruptibly(int time) {
        this.startTime = System.currentTimeMillis();
        // For example, a start of 1000 ms and a time of 300 give an end of 1300; zero or negative
        // times skip the loop at once.
        this.endTime = this.startTime + time;
        // isInterrupted leaves the flag set, so the interruptible callers can still test and clear
        // it afterwards.
        while ((System.currentTimeMillis() < this.endTime) && !java.lang.Thread.currentThread().isInterrupted())
            continue;
        this.startTime = 0;
        this.endTime = 0;
    }

    private void doBurnUninterruptibly(int time) {
        this.startTime = System.currentTimeMillis();
        this.endTime = this.startTime + time;
        while (System.currentTimeMillis() < this.endTime)
            continue;
        this.startTime = 0;
        this.endTime = 0;
    }

    private void doSleepInterruptibly(int time) {
        this.startTime = System.currentTimeMillis();
        this.endTime = this.startTime + time;
        try {
            // Thread.sleep rejects a negative time with IllegalArgumentException before these
            // times are reset.
            java.lang.Thread.sleep(time);
        } catch (InterruptedException e) {
            // Restores the flag cleared by the exception, so sleep and work return with the
            // interrupt still pending.
            java.lang.Thread.currentThread().interrupt();
        }
        this.startTime = 0;
        this.endTime = 0;
    }

    private void doSleepUninterruptibly(int time) {
        this.startTime = System.currentTimeMillis();
        this.endTime = this.startTime + time;
        long now;
        // Takes any pending interrupt aside, since it would otherwise end each sleep at once and
        // turn the wait into a spin.
        this.fakeInterrupt = java.lang.Thread.interrupted();
        while ((now = System.currentTimeMillis()) < this.endTime) {
            try {
                // Sleeps only the remaining time, so after an interrupt the total still ends at
                // endTime.
                java.lang.Thread.sleep(this.endTime - now);
            } catch (InterruptedException e) {
                this.fakeInterrupt = true;
            }
        }
        if (this.fakeInterrupt) {
            java.lang.Thread.currentThread().interrupt();
            this.fakeInterrupt = false;
        }
        this.startTime = 0;
        this.endTime = 0;
    }

    protected void burn(int time) {
        // The helpers measure and block the calling thread, so only the worker itself may call
        // them.
        if (java.lang.Thread.currentThread() != this.thread) throw new IllegalThreadStateException();
        this.doBurnInterruptibly(time);
    }

    protected void burnInterruptibly(int time) throws InterruptedException {
        if (java.lang.Thread.currentThread() != this.thread) throw new IllegalThreadStateException();
        this.doBurnInterruptibly(time);
        // Reached whether the time ran out or an interrupt cut it short; only in the second case
        // is the flag set, and this clears it and throws.
        this.throwInterruptedExceptionIfInterrupted();
    }

    protected void burnUninterruptibly(int time) {
        if (java.lang.Thread.currentThread() != this.thread) throw new IllegalThreadStateException();
        this.doBurnUninterruptibly(time);
    }

    protected void work(int time) {
        if (java.lang.Thread.currentThread() != this.thread) throw new IllegalThreadStateException();
        // Marks the sleep as work, so getState reports WORKING and not TIMED_WAITING.
        this.fakeWorking = true;
        this.doSleepInterruptibly(time);
        this.fakeWorking = false;
    }

    protected void workInterruptibly(int time) throws InterruptedException {
        if (java.lang.Thread.currentThread() != this.thread) throw new IllegalThreadStateException();
        this.fakeWorking = true;
        this.doSleepInterruptibly(time);
        this.fakeWorking = false;
        this.throwInterruptedExceptionIfInterrupted();
    }

    protected void workUninterruptibly(int time) {
        if (java.lang.Thread.currentThread() != this.thread) throw new IllegalThreadStateException();
        this.fakeWorking = true;
        this.doSleepUninterruptibly(time);
        this.fakeWorking = false;
    }

    protected void sleep(int time) {
        if (java.lang.Thread.currentThread() != this.thread) throw new IllegalThreadStateException();
        this.doSleepInterruptibly(time);
    }

    protected void sleepInterruptibly(int time) throws InterruptedException {
        if (java.lang.Thread.currentThread() != this.thread) throw new IllegalThreadStateException();
        this.doSleepInterruptibly(time);
        this.throwInterruptedExceptionIfInterrupted();
    }

    protected void sleepUninterruptibly(int time) {
        if (java.lang.Thread.currentThread() != this.thread) throw new IllegalThreadStateException();
        this.doSleepUninterruptibly(time);
    }
    /**
     * The two maps are always updated together under the class lock; a thread appears in them only
     * between start and the end of Bootstrap.
     */
    private static Map<java.lang.Thread, Thread> simulationThreads = new HashMap<>();
    private static Map<Thread, java.lang.Thread> javaThreads = new HashMap<>();
    /**
     * Never emptied, so a thread stays listed here after a restart; listAllThreads merges through
     * a set, which keeps it from appearing twice.
     */
    private static Set<Thread> inactive = new HashSet<>();

    private synchronized static void register(java.lang.Thread thread, Thread simThread) {
        simulationThreads.put(thread, simThread);
        javaThreads.put(simThread, thread);
    }

    private synchronized static void unregister(java.lang.Thread thread, Thread simThread) {
        simulationThreads.remove(thread);
        javaThreads.remove(simThread);

        // Remember finished threads so listAllThreads can still report them
        inactive.add(simThread);
    }

    public synchronized static Thread getThreadFor(java.lang.Thread thread) {
        return simulationThreads.get(thread);
    }

    public synchronized static java.lang.Thread getThreadFor(Thread simThread) {
        return javaThreads.get(simThread);
    }

    public static Thread currentThread() {
        // Returns null when called from any Java thread that was not started through start.
        return Thread.getThreadFor(java.lang.Thread.currentThread());
    }

    public static Class<? extends Thread> currentThreadType() {
        Thread thread = Thread.currentThread();
        if (thread == null) return null;
        return thread.getClass();
    }

    public synchronized static Set<Thread> listActiveThreads() {
        // Returns a copy, so callers can iterate over it while threads start and end.
        return new HashSet<>(javaThreads.keySet());
    }

    public synchronized static Set<Thread> listAllThreads() {
        Set<Thread> result = listActiveThreads();
        result.addAll(inactive);
        return result;
    }
}
