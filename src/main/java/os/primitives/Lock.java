package os.primitives;

import java.util.Date;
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
		boolean it = Thread.interrupted();
		while (canLock() == false)
			try {
				wait();
			} catch (InterruptedException e) {
				it = true;
			}
		count++;
		owner = Thread.currentThread();
		if (it)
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
	public synchronized boolean tryLock(long time_, TimeUnit unit) throws InterruptedException {
		long timeToWait = System.nanoTime() + unit.toNanos(time_);
		// The time left is recomputed after each wake-up, so spurious returns do not extend the
		// total wait.
		while (canLock() == false && (time_ = timeToWait - System.nanoTime()) > 0)
			wait(time_ / 1000000, (int) (time_ % 1000000));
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
	protected class Condition {

		private Condition() {
		}

		public void await() throws InterruptedException {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();
			// The hold count is carried across the release and reacquire, so the caller's nested
			// unlocks still match.
			int count = freeLock();
			restoreLock(count);
		}

		public void awaitUninterruptibly() {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();
		}

		public long awaitNanos(long nanosTimeout) throws InterruptedException {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();
			return 0;
		}

		public boolean await(long time, TimeUnit unit) throws InterruptedException {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();

			return false;
		}

		public boolean awaitUntil(Date deadline) throws InterruptedException {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();

			return false;
		}

		public void signal() {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();
		}

		public void signalAll() {
			if (owner != Thread.currentThread())
				throw new IllegalMonitorStateException();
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
