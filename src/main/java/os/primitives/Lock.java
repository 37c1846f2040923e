package os.primitives;

import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * A reentrant lock: the owner may lock again, and each lock needs a matching unlock before others
 * can enter.
 */
public class Lock
{
	/**
	 * Creates a new lock which is initially free.
	 */
	
	private int count=0;
	private Thread owner=null;
	
	protected boolean canLock()
	{
		// A free lock or one already held by the caller can be taken. That makes nested lock calls
		// by the owner succeed without blocking.
		return count==0 || owner==Thread.currentThread(); // free, or already held by the calling thread
	}
	
	/**
	 * Acquires the lock. This method blocks the
	 * calling process until the lock is acquired (or the thread
	 * is interrupted). If the calling thread is not owner of the lock,
	 * the owner thread is set to calling thread.
	 */
	public synchronized void lock() throws InterruptedException {
		while (canLock() == false) {
			wait();
		}
		// Each acquisition adds one hold. Three nested locks need three unlocks.
		count++;
		owner = Thread.currentThread();
	}

	/**
	 * Acquires the lock. This method blocks the
	 * calling process until the lock is acquired. If the calling
	 * thread is not owner of the lock, the owner thread is set
	 * to calling thread.
	 */
	public synchronized void lockUninterruptibly() {
		if (tryLock())
			return;
		// The interrupted status is cleared so wait() keeps blocking. It is re-asserted once the
		// lock is held.
		boolean interrupted = Thread.interrupted();
		while (canLock() == false)
			try {
				wait();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		count++;
		owner = Thread.currentThread();
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	/**
	 * Acquires the lock if it is free or already held by the
	 * calling thread, without blocking.
	 * 
	 * @return true if the lock was acquired
	 */
	public synchronized boolean tryLock() {
		if (canLock() == false)
			return false;
		count++;
		owner = Thread.currentThread();
		return true;
	}

	/**
	 * Tries to acquire the lock, waiting at most
	 * the given amount of time.
	 * 
	 * @return true if the lock was acquired,
	 * 	false otherwise
	 */
	public synchronized boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
		long deadline = System.nanoTime() + unit.toNanos(time);
		// The time left is recomputed after each wake-up, so spurious returns do not extend the
		// total wait.
		while (canLock() == false && (time = deadline - System.nanoTime()) > 0)
			wait(time / 1000000, (int) (time % 1000000));
		// The final non-blocking attempt decides the result, including a release exactly at the
		// deadline.
		return tryLock();
	}

	/**
	 * Releases one hold of the lock.
	 * 
	 * @pre calling thread is owner thread.
	 * @throws IllegalMonitorStateException
	 * 		if thread is not owner
	 */
	public synchronized void unlock() {
		// Only the owning thread may release a hold.
		if (owner != Thread.currentThread())
			throw new IllegalMonitorStateException();
		count--;
		// The owner is cleared and a waiter woken only when the last hold is released.
		if (count == 0) {
			owner = null;
			notify();
		}
	}

	/**
	 * Unlocks this lock.
	 * @return number of holds
	 */
	protected synchronized int freeLock() {
		// Drops every hold at once, whoever the owner is, and returns the count so restoreLock can
		// reinstate it.
		int count = this.count;
		this.count = 0;
		this.owner = null;
		notify();
		return count;
	}

	/**
	 * (Re)locks this lock with the given number of holds.
	 */
	protected synchronized void restoreLock(int count) {
		// Reacquiring gives a count of 1 plus ownership. The saved count then replaces it, so
		// nested holds stay balanced.
		lockUninterruptibly();
		this.count = count;
	}

	// returns a condition object for this lock.
	public Condition newCondition() {
		return new Condition();
	}

	/**
	 * A condition bound to this lock. Every operation requires the
	 * calling thread to own the lock.
	 */
	public class Condition {

		// The threads waiting on this condition, first come first signalled.
		private final LinkedList<Thread> waiters = new LinkedList<>();

		private Condition() {
		}

		public void await() throws InterruptedException {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();
			// Waits with no time limit that a program could reach.
			awaitNanos(Long.MAX_VALUE);
		}

		public void awaitUninterruptibly() {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();
			Thread current = Thread.currentThread();
			synchronized (this) {
				waiters.add(current);
			}
			int count = freeLock();
			// The interrupted status is cleared so wait() keeps blocking. It is re-asserted once the
			// lock is held again.
			boolean interrupted = Thread.interrupted();
			synchronized (this) {
				while (waiters.contains(current))
					try {
						wait();
					} catch (InterruptedException e) {
						interrupted = true;
					}
			}
			restoreLock(count);
			if (interrupted)
				current.interrupt();
		}

		public long awaitNanos(long nanosTimeout) throws InterruptedException {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();
			long deadline = System.nanoTime() + nanosTimeout;
			Thread current = Thread.currentThread();
			// The waiter is queued before the lock is released, so a signal given in between is
			// not lost. A signal takes it out of the queue.
			synchronized (this) {
				waiters.add(current);
			}
			// The hold count is carried across the release and reacquire, so the caller's nested
			// unlocks still match.
			int count = freeLock();
			try {
				synchronized (this) {
					// The time left is recomputed after each wake-up. A signalled waiter leaves with
					// the last positive estimate, a timed-out one with zero or less.
					while (waiters.contains(current) && (nanosTimeout = deadline - System.nanoTime()) > 0)
						wait(nanosTimeout / 1000000, (int) (nanosTimeout % 1000000));
					// A timed-out waiter leaves the queue, so a later signal wakes another one. A
					// waiter signalled before it began to wait still reports time left.
					if (!waiters.remove(current) && nanosTimeout <= 0)
						nanosTimeout = 1;
				}
			} catch (InterruptedException e) {
				synchronized (this) {
					if (waiters.remove(current))
						throw e;
				}
				// Already signalled: the signal is kept and the interrupt is set again.
				current.interrupt();
			} finally {
				// Taken back outside this condition's monitor, so others can signal meanwhile.
				restoreLock(count);
			}
			return nanosTimeout;
		}

		public boolean await(long time, TimeUnit unit) throws InterruptedException {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();

			return awaitNanos(unit.toNanos(time)) > 0;
		}

		public boolean awaitUntil(Date deadline) throws InterruptedException {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();

			return awaitNanos(TimeUnit.MILLISECONDS.toNanos(deadline.getTime() - System.currentTimeMillis())) > 0;
		}

		public void signal() {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();
			synchronized (this) {
				// Every waiter checks its own place in the queue, so all are woken.
				if (waiters.poll() != null)
					notifyAll();
			}
		}

		public void signalAll() {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();
			synchronized (this) {
				waiters.clear();
				notifyAll();
			}
		}
	}

	/**
	 * Returns a textual representation of the object.
	 */
	@Override
	public String toString() {
		return super.toString() + "[Owner = " + owner + "]";
	}
}
