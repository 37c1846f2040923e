/*
 * Drives Lock and its conditions from another package through plain threads. A three-slot ring
 * buffer passes 200 values in order. Further tests check that await releases and restores every
 * nested hold, and that timed waits end with false or a non-positive remainder. They also check
 * that signalAll wakes all waiters, that an interrupted await throws with the lock held again, and
 * that a thread without the lock may neither await nor signal.
 */
package os;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import os.primitives.Lock;
import os.primitives.LockTest;

/**
 * Uses the conditions from outside their package, as a program using the library does.
 */
public class LockConditionTest
{
	/**
	 * A bounded buffer of three slots on one lock with two conditions.
	 */
	private static class Buffer
	{
		final Lock lock = new Lock();
		final Lock.Condition notFull = lock.newCondition();
		final Lock.Condition notEmpty = lock.newCondition();
		final int[] slots = new int[3];
		/**
		 * count is the number of filled slots, and putIndex and takeIndex advance around the ring;
		 * all three are read and written only while lock is held.
		 */
		int count, putIndex, takeIndex;

		void put(int value) throws InterruptedException
		{
			lock.lock();
			try
			{
				// The loop checks again after each wake, because the slots may be full again by
				// the time the lock is regained.
				while (count == slots.length)
					notFull.await();
				slots[putIndex] = value;
				// Wraps around: with three slots, index 2 is followed by (2 + 1) % 3 = 0.
				putIndex = (putIndex + 1) % slots.length;
				count++;
				notEmpty.signal();
			}
			finally
			{
				lock.unlock();
			}
		}

		int take() throws InterruptedException
		{
			lock.lock();
			try
			{
				while (count == 0)
					notEmpty.awaitUninterruptibly();
				int value = slots[takeIndex];
				takeIndex = (takeIndex + 1) % slots.length;
				count--;
				notFull.signal();
				return value;
			}
			finally
			{
				lock.unlock();
			}
		}
	}

	@Test
	public void boundedBufferPassesItemsInOrder() throws Exception
	{
		Buffer buffer = new Buffer();
		// With 200 values and only three slots, the producer blocks on notFull many times, which
		// exercises both conditions.
		Thread producer = new Thread(() -> {
			try
			{
				for (int i = 0; i < 200; i++)
					buffer.put(i);
			}
			catch (InterruptedException e)
			{
			}
		});
		producer.start();

		List<Integer> taken = new ArrayList<>();
		for (int i = 0; i < 200; i++)
			taken.add(buffer.take());
		producer.join(5000);

		for (int i = 0; i < 200; i++)
			assertEquals(i, taken.get(i));
	}

	@Test
	public void aSignalledWaiterKeepsItsNestedHolds() throws Exception
	{
		Lock lock = new Lock();
		Lock.Condition condition = lock.newCondition();
		Lock.Condition other = lock.newCondition();
		AtomicBoolean woken = new AtomicBoolean();
		AtomicBoolean freedAfterTwoUnlocks = new AtomicBoolean();
		Thread waiter = new Thread(() -> {
			try
			{
				lock.lock();
				lock.lock();
				condition.await();
				woken.set(true);
				lock.unlock();
				// Checked between the two unlocks: another thread must still be shut out, which
				// proves await gave back both holds.
				boolean heldAfterOne = !LockTest.tryLockFromAnotherThread(lock);
				lock.unlock();
				freedAfterTwoUnlocks.set(heldAfterOne && LockTest.tryLockFromAnotherThread(lock));
			}
			catch (InterruptedException e)
			{
			}
		});
		waiter.start();

		// Once the waiter has released both holds, a signal on the other condition wakes nobody.
		while (!lock.tryLock())
			Thread.sleep(5);
		other.signalAll();
		lock.unlock();
		// Gives the waiter time to wake wrongly from the other condition's signalAll.
		Thread.sleep(50);
		assertFalse(woken.get());

		lock.lock();
		condition.signal();
		// The waiter cannot go on while this thread holds the lock.
		Thread.sleep(50);
		assertFalse(woken.get());
		lock.unlock();

		waiter.join(5000);
		assertTrue(woken.get());
		assertTrue(freedAfterTwoUnlocks.get());
		assertTrue(lock.tryLock());
		lock.unlock();
	}

	@Test
	public void timedWaitsRunOutWithoutASignal() throws Exception
	{
		Lock lock = new Lock();
		Lock.Condition condition = lock.newCondition();
		lock.lock();

		assertFalse(condition.await(30, TimeUnit.MILLISECONDS));
		// A timed-out awaitNanos returns the time left, which is zero or negative.
		assertTrue(condition.awaitNanos(TimeUnit.MILLISECONDS.toNanos(30)) <= 0);
		long start = System.currentTimeMillis();
		assertFalse(condition.awaitUntil(new Date(start + 30)));
		// The bound is 25 rather than 30 to leave room for the coarseness of currentTimeMillis.
		assertTrue(System.currentTimeMillis() - start >= 25);

		// A later signal reaches a new timed waiter, not the ones that gave up.
		Thread signaller = new Thread(() -> {
			// The signaller waits here until the main thread's timed await below releases the
			// lock.
			lock.lockUninterruptibly();
			condition.signal();
			lock.unlock();
		});
		signaller.start();
		assertTrue(condition.await(5, TimeUnit.SECONDS));
		// The reentrant tryLock adds a second hold, so two unlocks are needed to free the lock.
		assertTrue(lock.tryLock());
		lock.unlock();
		lock.unlock();
		signaller.join(5000);
	}

	@Test
	public void signalAllWakesEveryWaiter() throws Exception
	{
		Lock lock = new Lock();
		Lock.Condition condition = lock.newCondition();
		Thread[] waiters = new Thread[3];
		for (int i = 0; i < waiters.length; i++)
		{
			waiters[i] = new Thread(() -> {
				lock.lockUninterruptibly();
				condition.awaitUninterruptibly();
				lock.unlock();
			});
			waiters[i].start();
		}
		// Gives the three waiters time to reach await before the signal.
		Thread.sleep(100);

		lock.lock();
		condition.signalAll();
		lock.unlock();
		for (Thread waiter : waiters)
		{
			waiter.join(5000);
			// A waiter still alive after the join was never woken.
			assertFalse(waiter.isAlive());
		}
	}

	@Test
	public void anInterruptedAwaitThrowsWithTheLockHeldAgain() throws Exception
	{
		Lock lock = new Lock();
		Lock.Condition condition = lock.newCondition();
		AtomicBoolean threw = new AtomicBoolean();
		AtomicBoolean heldAfter = new AtomicBoolean();
		Thread waiter = new Thread(() -> {
			lock.lockUninterruptibly();
			try
			{
				condition.await();
			}
			catch (InterruptedException e)
			{
				threw.set(true);
			}
			try
			{
				// The unlock succeeds only if the lock was taken back after the interrupt;
				// otherwise it throws and heldAfter stays false.
				lock.unlock();
				heldAfter.set(true);
			}
			catch (IllegalMonitorStateException e)
			{
			}
		});
		waiter.start();
		Thread.sleep(50);
		waiter.interrupt();
		waiter.join(5000);
		assertTrue(threw.get());
		assertTrue(heldAfter.get());
	}

	@Test
	public void onlyTheOwnerMayAwaitOrSignal()
	{
		Lock lock = new Lock();
		Lock.Condition condition = lock.newCondition();
		assertThrows(IllegalMonitorStateException.class, () -> condition.await());
		assertThrows(IllegalMonitorStateException.class, () -> condition.awaitUninterruptibly());
		assertThrows(IllegalMonitorStateException.class, () -> condition.awaitNanos(1));
		assertThrows(IllegalMonitorStateException.class, () -> condition.signal());
		assertThrows(IllegalMonitorStateException.class, () -> condition.signalAll());
	}
}
