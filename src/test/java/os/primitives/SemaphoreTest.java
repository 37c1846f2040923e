/*
 * Checks how a Semaphore counts. down waits until enough units arrive, and the try forms take all
 * or nothing. downUninterruptibly keeps the interrupt. Bad amounts are rejected without changing
 * the value.
 */
package os.primitives;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class SemaphoreTest
{
	@Test
	public void downWaitsForEnoughUnits() throws Exception
	{
		Semaphore semaphore = new Semaphore(1);
		Thread upper = new Thread(() -> {
			try
			{
				Thread.sleep(30);
			}
			catch (InterruptedException e)
			{
			}
			semaphore.up(2);
			semaphore.up();
		});
		upper.start();

		// Starting from 1, down(3) needs upper's up(2) to reach 3; the next down then needs the
		// last up(), leaving 0.
		semaphore.down(3);
		semaphore.down();
		assertEquals(0, semaphore.value());
		upper.join(5000);
	}

	@Test
	public void tryFormsAndTheUninterruptibleDown() throws Exception
	{
		Semaphore semaphore = new Semaphore(2);
		// With 2 available this fails and takes nothing, so the next tryDown still succeeds.
		assertFalse(semaphore.tryDown(3));
		assertTrue(semaphore.tryDown());
		assertFalse(semaphore.tryDown(2, 20, TimeUnit.MILLISECONDS));
		assertTrue(semaphore.tryDown(20, TimeUnit.MILLISECONDS));
		assertEquals(0, semaphore.value());

		Thread.currentThread().interrupt();
		assertThrows(InterruptedException.class, () -> semaphore.down());

		semaphore.up();
		Thread.currentThread().interrupt();
		semaphore.downUninterruptibly();
		assertTrue(Thread.interrupted());
		assertEquals(0, semaphore.value());
	}

	@Test
	public void badAmountsAreRefused()
	{
		Semaphore semaphore = new Semaphore(Integer.MAX_VALUE - 1);
		assertThrows(IllegalArgumentException.class, () -> semaphore.up(0));
		// Adding 2 to MAX_VALUE - 1 would pass Integer.MAX_VALUE, so up refuses and the value
		// stays.
		assertThrows(IllegalMonitorStateException.class, () -> semaphore.up(2));
		assertEquals(Integer.MAX_VALUE - 1, semaphore.value());
	}
}
