/*
 * Checks how the Exchanger pairs callers. Two threads each receive the other's object. A caller
 * that times out or is interrupted withdraws its object, so the next two callers meet each other.
 * exchangeInBackground runs one side in a new thread and stores its result, or the
 * InterruptedException, in a shared reference that the test thread checks after joining.
 */
package os.primitives;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

public class ExchangerTest
{
	/**
	 * Starts a thread that exchanges the object and keeps what it receives, or the exception.
	 */
	private static Thread exchangeInBackground(Exchanger<String> exchanger, String object, AtomicReference<Object> received)
	{
		Thread thread = new Thread(() -> {
			try
			{
				received.set(exchanger.exchange(object));
			}
			catch (InterruptedException e)
			{
				// The exception goes into the same reference, so callers tell failure from success
				// by its type.
				received.set(e);
			}
		});
		thread.start();
		return thread;
	}

	@Test
	public void twoThreadsSwapTheirObjects() throws Exception
	{
		Exchanger<String> exchanger = new Exchanger<>();
		AtomicReference<Object> received = new AtomicReference<>();
		Thread partner = exchangeInBackground(exchanger, "from partner", received);

		assertEquals("from partner", exchanger.exchangeUninterruptibly("from main"));
		partner.join(5000);
		assertEquals("from main", received.get());
	}

	@Test
	public void timedExchangeTimesOutAndWithdrawsItsSlot() throws Exception
	{
		Exchanger<String> exchanger = new Exchanger<>();
		// With no partner, the timed exchange throws after 30 ms.
		assertThrows(TimeoutException.class, () -> exchanger.tryExchange("lost", 30, TimeUnit.MILLISECONDS));

		// The next pair meets afresh instead of receiving the withdrawn object.
		Thread partner = new Thread(() -> {
			try
			{
				exchanger.tryExchange("second", 5, TimeUnit.SECONDS);
			}
			catch (InterruptedException | TimeoutException e)
			{
			}
		});
		partner.start();
		// Receiving "lost" here would show that the timed-out object stayed in the exchanger.
		assertEquals("second", exchanger.tryExchange("first", 5, TimeUnit.SECONDS));
		partner.join(5000);
	}

	@Test
	public void anInterruptedExchangeWithdrawsItsObject() throws Exception
	{
		Exchanger<String> exchanger = new Exchanger<>();
		AtomicReference<Object> received = new AtomicReference<>();
		Thread leaving = exchangeInBackground(exchanger, "a", received);
		// Waits until the thread is parked inside exchange, so the interrupt lands during the wait
		// and not before it.
		while (leaving.getState() != Thread.State.WAITING)
			Thread.sleep(5);
		leaving.interrupt();
		leaving.join(5000);
		assertTrue(received.get() instanceof InterruptedException);

		// Two new callers meet each other, not the thread that left.
		Thread partner = exchangeInBackground(exchanger, "b", received);
		assertEquals("b", exchanger.tryExchange("c", 5, TimeUnit.SECONDS));
		partner.join(5000);
		assertEquals("c", received.get());
	}

	@Test
	public void uninterruptibleExchangeKeepsTheInterrupt() throws Exception
	{
		Exchanger<Integer> exchanger = new Exchanger<>();
		Thread main = Thread.currentThread();
		Thread partner = new Thread(() -> {
			main.interrupt();
			try
			{
				Thread.sleep(50);
				// The 50 ms sleep lets main enter exchangeUninterruptibly, with its interrupt
				// already set, before this partner arrives.
				exchanger.exchange(2);
			}
			catch (InterruptedException e)
			{
			}
		});
		partner.start();
		assertEquals(2, exchanger.exchangeUninterruptibly(1));
		assertTrue(Thread.interrupted());

		Thread.currentThread().interrupt();
		// With an interrupt pending, the exchange throws without waiting for a partner.
		assertThrows(InterruptedException.class, () -> exchanger.exchange(3));
		partner.join(5000);
	}
}
