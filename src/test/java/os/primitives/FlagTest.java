/*
 * Checks how a Flag changes state and how callers wait on it. await blocks until the flag reaches
 * the requested state, and tryAwait reports whether it already has or does within a timeout. The
 * uninterruptible wait keeps the interrupt status.
 */
package os.primitives;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class FlagTest
{
	@Test
	public void waitersWakeWhenTheFlagReachesTheirState() throws Exception
	{
		Flag flag = new Flag();
		assertFalse(flag.getState());
		Thread raiser = new Thread(() -> {
			try
			{
				Thread.sleep(30);
			}
			catch (InterruptedException e)
			{
			}
			flag.raise();
		});
		raiser.start();

		flag.await(true);
		assertTrue(flag.getState());
		raiser.join(5000);

		flag.lower();
		// tryAwait without a timeout tells at once whether the state matches.
		assertTrue(flag.tryAwait(false));
		flag.setState(true);
		assertFalse(flag.tryAwait(false));
	}

	@Test
	public void timedAndUninterruptibleWaits() throws Exception
	{
		Flag flag = new Flag(true);
		assertFalse(flag.tryAwait(false, 30, TimeUnit.MILLISECONDS));
		assertTrue(flag.tryAwait(true, 30, TimeUnit.MILLISECONDS));

		Thread.currentThread().interrupt();
		assertThrows(InterruptedException.class, () -> flag.await(false));

		Thread main = Thread.currentThread();
		Thread lowerer = new Thread(() -> {
			main.interrupt();
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
			}
			flag.lower();
		});
		lowerer.start();
		// Main's interrupt is already set when this starts, yet the wait lasts until the lowerer
		// acts about 50 ms later.
		flag.awaitUninterruptibly(false);
		assertTrue(Thread.interrupted());
		lowerer.join(5000);
	}
}
