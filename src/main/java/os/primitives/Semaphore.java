package os.primitives;

import java.util.concurrent.TimeUnit;

/**
 * A counting semaphore whose value starts at the given number, 0 by default.
 */
public class Semaphore
{
	/**
	 * Creates a new semaphore with zero initial value.
	 */
	
	private int value;
	
	public Semaphore()
	{
		this(0);
	}
	
	public Semaphore(int initialValue)
	{
		value=initialValue;
	}
	
	/**
	 * Blocks until the semaphore's value is greater than zero
	 * then reduces it by one (or the thread is interrupted).
	 */
	 
	public synchronized void down() throws InterruptedException
	{
		down(1);
	}
	
	/**
	 * Blocks until the semaphore's value is at least the given
	 * amount, then reduces it by that amount in one step.
	 */
	public synchronized void down(int amount) throws InterruptedException
	{
		// All or nothing: the full amount is taken in one step. So a large request can wait while
		// smaller ones proceed.
		while (value<amount)
			wait();
		
		value-=amount;
	}

	/**
	 * Blocks until the semaphore's value is greater than zero,
	 * and then reduces it by one.
	 */
	public synchronized void downUninterruptibly() {
		downUninterruptibly(1);
	}

	/**
	 * As down(int), but ignores interruptions while waiting;
	 * the interrupted status is restored afterwards.
	 */
	public synchronized void downUninterruptibly(int amount) {
		if (tryDown(amount))
			return;
		// The status is cleared so wait() blocks, then restored after the amount is taken.
		boolean interrupted = Thread.interrupted();
		while (value < amount)
			try {
				wait();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		value -= amount;
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	/**
	 * Reduces the value by one if possible, without blocking.
	 */
	public synchronized boolean tryDown() {
		return tryDown(1);
	}

	/**
	 * Reduces the value by the given amount if possible, without blocking.
	 */
	public synchronized boolean tryDown(int amount) {
		if (value < amount)
			return false;
		
		value -= amount;
		return true;
	}

	/**
	 * Attempts to reduce the value by one, waiting at most
	 * the specified time.
	 * 
	 * @return true iff the attempt succeeded
	 */
	public synchronized boolean tryDown(long time, TimeUnit unit) throws InterruptedException {
		return tryDown(1, time, unit);
	}

	/**
	 * Attempts to reduce the value by the given amount, waiting at most
	 * the specified time.
	 * 
	 * @return true iff the attempt succeeded
	 */
	public synchronized boolean tryDown(int amount, long time, TimeUnit unit) throws InterruptedException {
		final long deadline = System.nanoTime() + unit.toNanos(time);
		// The deadline is fixed once, and the time left is recomputed after each wake-up. For
		// example, 3,000,500 ns gives wait(3, 500).
		while (value < amount && (time = deadline - System.nanoTime()) > 0) {
			wait(time / 1000000, (int) (time % 1000000));
		}
		// A final non-blocking try decides the result, so units added exactly at the deadline
		// still count.
		return tryDown(amount);
	}

	/**
	 * adds one to the value of the Semaphore
	 */
	public synchronized void up() {
		up(1);
	}

	/**
	 * Adds the given amount to the value of the Semaphore.
	 */
	public synchronized void up(int amount) {
		// Only positive increments are accepted.
		if (amount < 1)
			throw new IllegalArgumentException("amount");
		// This rejects a sum above Integer.MAX_VALUE and leaves the value unchanged. For example,
		// value MAX-1 plus amount 2 throws.
		if (Integer.MAX_VALUE - amount < value)
			throw new IllegalMonitorStateException();
		value += amount;
		notifyAll(); // waiters may need different amounts
	}

	/**
	 * Returns the current value of the Semaphore.
	 */
	public synchronized int value() {
		return value;
	}

	/**
	 * Returns a textual representation of the object.
	 */
	@Override
	public String toString() {
		return super.toString() + "[Value = " + value() + "]";
	}
}
