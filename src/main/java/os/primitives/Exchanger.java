package os.primitives;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Pairs two threads: the first to arrive parks its object, and the second swaps with it. At most
 * one exchange is pending at a time.
 */
public class Exchanger<T>
{
	private static class Pair<T>
	{
		public T		first, second;
		public boolean	ready;
	}

	// The pending exchange waiting for a partner, if any.
 	private Pair<T> pair = null;

	/**
	 * Waits for another thread to arrive at this exchange point, and then
	 * transfers the given object to it, receiving its object in return.
	 * Blocks until a matching thread arrives (or the thread is interrupted)
	 */
	
	public synchronized T exchange(T object) throws InterruptedException
	{
		// No pending exchange means this caller becomes the waiting side.
		if (pair == null)
		{
			Pair<T> pair = new Pair<T>();

			pair.first = object;
			pair.ready = false;

			this.pair=pair;

			// The caller waits on its own pair's flag, not on this.pair, because a partner clears
			// this.pair before signalling.
			while (pair.ready != true)
				try {
					wait();
				} catch (InterruptedException e) {
					interrupted(pair, e);
				}

			return pair.second;
		}

		else // Partner is waiting for a match, perform exchange.
		{
			Pair<T> pair = this.pair;
			T result = pair.first;

			// This is cleared before signalling, so the next caller starts a fresh pair instead of
			// joining a finished one.
			this.pair=null;

			pair.second = object;
			pair.ready = true;
			notify();

			return result;
		}
	}

	/**
	 * Waits for another thread to arrive at this exchange point, and then
	 * transfers the given object to it, receiving its object in return.
	 * Blocks until a matching thread arrives.
	 */
	public synchronized T exchangeUninterruptibly(T object) {
		if (pair == null) {
			Pair<T> pair = new Pair<T>();
			pair.first = object;
			pair.ready = false;
			this.pair=pair;

			// The interrupted status is cleared so wait() blocks, then restored after the partner
			// has delivered.
			boolean interrupted = Thread.interrupted();
			while (pair.ready != true)
				try {
					wait();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			T result = pair.second;
			if (interrupted)
				Thread.currentThread().interrupt();
			return result;

		} else
		// Partner is waiting for a match, perform exchange.
		{
			Pair<T> pair = this.pair;
			T result = pair.first;
			this.pair=null;
			pair.second = object;
			pair.ready = true;
			notify();
			return result;
		}
	}

	/**
	 * Attempts to wait for another thread to arrive at this exchange point,
	 * and then transfer the given object to it, receiving its object in
	 * return. Waits at most the given amount of time, or until a matching
	 * thread arrives (or the thread is interrupted), whichever comes first.
	 */
	public synchronized T tryExchange(T object, long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		if (pair == null) {
			Pair<T> pair = new Pair<T>();
			pair.first = object;
			pair.ready = false;
			this.pair=pair;

			while (pair.ready != true && (timeout = deadline - System.nanoTime()) > 0)
				try {
					wait(timeout / 1000000, (int) (timeout % 1000000));
				} catch (InterruptedException e) {
					interrupted(pair, e);
				}
			// A partner arriving right at the deadline still counts, because ready is checked
			// again after the loop.
			if (pair.ready == false) {
				// The pending slot is withdrawn only if it is still ours, so a newer caller's pair
				// is never discarded.
				if (this.pair == pair)
					this.pair = null;
				throw new TimeoutException();
			}
			return pair.second;

		} else
		// Partner is waiting for a match, perform exchange.
		{
			Pair<T> pair = this.pair;
			T result = pair.first;
			this.pair=null;
			pair.second = object;
			pair.ready = true;
			notify();
			return result;
		}
	}

	/**
	 * On an interrupt, a partner that has already delivered still counts and the interrupted status
	 * is set again. Otherwise the pair is withdrawn, if it is still the pending one, and the
	 * exception is thrown.
	 */
	private void interrupted(Pair<T> pair, InterruptedException e) throws InterruptedException {
		if (!pair.ready) {
			if (this.pair == pair)
				this.pair = null;
			throw e;
		}
		Thread.currentThread().interrupt();
	}

	/**
	 * Returns a textual representation of the object.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
