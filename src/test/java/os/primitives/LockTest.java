/*
 * Checks the reentrant Lock. Each lock, lockUninterruptibly and tryLock adds a hold that needs its
 * own unlock, and only the owner may unlock. A waiting thread gets the lock once it is freed. lock
 * throws on a pending interrupt, while lockUninterruptibly waits and keeps the interrupt.
 * tryLockFromAnotherThread probes ownership from a fresh thread and releases any hold it gains.
 */
package os.primitives;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

public class LockTest
{
	public static boolean tryLockFromAnotherThread(Lock lock) throws InterruptedException
	{
		// False means another thread holds the lock; a successful probe unlocks at once, so the
		// lock is left as it was.
		AtomicBoolean result = new AtomicBoolean();
		Thread other = new Thread(() -> {
			result.set(lock.tryLock());
			if (result.get())
				lock.unlock();
		});
		other.start();
		other.join(5000);
		return result.get();
	}

	@Test
	public void nestedHoldsNeedAsManyUnlocks() throws Exception
	{
		Lock lock = new Lock();
		lock.lock();
		assertTrue(lock.tryLock());
		lock.lockUninterruptibly();
		assertTrue(lock.tryLock(10, TimeUnit.MILLISECONDS));

		for (int i = 0; i < 3; i++)
		{
			lock.unlock();
			// Four holds were taken, so the lock stays held after each of the first three unlocks.
			assertFalse(tryLockFromAnotherThread(lock));
		}
		lock.unlock();
		assertTrue(tryLockFromAnotherThread(lock));
	}

	@Test
	public void unlockByANonOwnerIsRefused() throws Exception
	{
		Lock lock = new Lock();
		assertThrows(IllegalMonitorStateException.class, () -> lock.unlock());

		lock.lock();
		AtomicBoolean refused = new AtomicBoolean();
		Thread other = new Thread(() -> {
			try
			{
				lock.unlock();
			}
			catch (IllegalMonitorStateException e)
			{
				refused.set(true);
			}
		});
		other.start();
		other.join(5000);
		assertTrue(refused.get());
		lock.unlock();
	}

	@Test
	public void waitersGetTheLockWhenItIsFreed() throws Exception
	{
		Lock lock = new Lock();
		lock.lock();
		AtomicBoolean timedOut = new AtomicBoolean();
		AtomicBoolean gotIt = new AtomicBoolean();
		Thread other = new Thread(() -> {
			try
			{
				// The 20 ms try fails while main holds the lock, and the plain lock then blocks
				// until main unlocks after its 100 ms sleep.
				timedOut.set(!lock.tryLock(20, TimeUnit.MILLISECONDS));
				lock.lock();
				gotIt.set(true);
				lock.unlock();
			}
			catch (InterruptedException e)
			{
			}
		});
		other.start();
		Thread.sleep(100);
		assertFalse(gotIt.get());
		lock.unlock();
		other.join(5000);
		assertTrue(timedOut.get());
		assertTrue(gotIt.get());
	}

	@Test
	public void interruptsWhileWaitingForTheLock() throws Exception
	{
		Lock lock = new Lock();
		Thread holder = new Thread(() -> {
			lock.lockUninterruptibly();
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}
			lock.unlock();
		});
		holder.start();
		// Loops until the holder thread has taken the lock.
		while (tryLockFromAnotherThread(lock))
			Thread.sleep(5);

		Thread.currentThread().interrupt();
		assertThrows(InterruptedException.class, () -> lock.lock());

		Thread.currentThread().interrupt();
		// Waits out the holder's remaining sleep despite the interrupt.
		lock.lockUninterruptibly();
		assertTrue(Thread.interrupted());
		lock.unlock();
		holder.join(5000);
	}
}
