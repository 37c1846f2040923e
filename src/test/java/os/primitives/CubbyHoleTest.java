/*
 * Checks the one-slot CubbyHole. Values pass from a producer to the taker one at a time and in
 * order. The try forms return at once or after their timeout. Interruptible forms throw on a
 * pending interrupt, while uninterruptible ones wait and leave the interrupt status set.
 */
package os.primitives;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

public class CubbyHoleTest
{
	@Test
	public void handsObjectsOverOneAtATimeInOrder() throws Exception
	{
		CubbyHole cubby = new CubbyHole();
		// Each put waits until the main thread has taken the previous value, since the slot holds
		// only one.
		Thread producer = new Thread(() -> {
			try
			{
				for (int i = 1; i <= 3; i++)
					cubby.put(i);
				cubby.putUninterruptibly(4);
			}
			catch (InterruptedException e)
			{
			}
		});
		producer.start();

		assertEquals(1, cubby.take());
		assertEquals(2, cubby.take());
		assertEquals(3, cubby.takeUninterruptibly());
		assertEquals(4, cubby.tryTake(5, TimeUnit.SECONDS));
		producer.join(5000);
		assertFalse(producer.isAlive());
	}

	@Test
	public void tryFormsRefuseWithoutWaiting() throws Exception
	{
		CubbyHole cubby = new CubbyHole(null);

		// A stored null still counts as full.
		assertFalse(cubby.tryPut("x"));
		assertFalse(cubby.tryPut("x", 20, TimeUnit.MILLISECONDS));
		// The stored null comes back, and taking it empties the slot.
		assertNull(cubby.tryTake());

		// On an empty slot tryTake throws TimeoutException instead of returning null, which would
		// be confused with a stored null.
		assertThrows(TimeoutException.class, () -> cubby.tryTake());
		long start = System.nanoTime();
		assertThrows(TimeoutException.class, () -> cubby.tryTake(50, TimeUnit.MILLISECONDS));
		assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(50));

		assertTrue(cubby.tryPut("y", 20, TimeUnit.MILLISECONDS));
	}

	@Test
	public void interruptibleFormsThrowAndUninterruptibleOnesKeepTheStatus() throws Exception
	{
		CubbyHole cubby = new CubbyHole("full");

		Thread.currentThread().interrupt();
		assertThrows(InterruptedException.class, () -> cubby.put("other"));

		Thread.currentThread().interrupt();
		assertEquals("full", cubby.takeUninterruptibly());
		assertTrue(Thread.interrupted());

		// Waits through an interrupt until a taker empties the slot.
		cubby.put("again");
		Thread main = Thread.currentThread();
		// The helper sets main's interrupt and empties the slot after 50 ms, so putUninterruptibly
		// must wait across the interrupt.
		Thread helper = new Thread(() -> {
			main.interrupt();
			try
			{
				Thread.sleep(50);
				cubby.take();
			}
			catch (InterruptedException e)
			{
			}
		});
		helper.start();
		cubby.putUninterruptibly("last");
		assertTrue(Thread.interrupted());
		assertEquals("last", cubby.tryTake());
		helper.join(5000);
	}
}
