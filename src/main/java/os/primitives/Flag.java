package os.primitives;

import java.util.concurrent.TimeUnit;

/**
 * A boolean state that threads can wait on until it matches a wanted value.
 */
public class Flag
{
	/**
	 * Creates a new binary flag that is initially lowered.
	 */
	
	private boolean state;
	
	public Flag()
	{
		this(false); //Flags are initially lowered.
	}
	
	/**
	 * Creates a new binary flag with the specified initial state.
	 */
	
 	public Flag(boolean initialState)
	{
	 	this.state=initialState;
	}

	/**
	 * Blocks until this flag is equal to the
	 * specified one (or the thread is interrupted).
	 */
	public synchronized void await(boolean status) throws InterruptedException
	{
		// Waits until the state equals the requested value. If the state flips back before this
		// thread runs, it keeps waiting.
		while (state!=status)
			wait();
	}

	/**
	 * Blocks until this flag is equal to the
	 * specified one.
	 */
	public synchronized void awaitUninterruptibly(boolean status)
	{
		if (tryAwait(status))
			return;
		
		// The status is cleared so wait() does not throw repeatedly. It is restored once the state
		// matches.
		boolean interrupted = Thread.interrupted();
		
		while (true)
		{
			if (state==status)
			{
				if (interrupted)
					Thread.currentThread().interrupt();
				
				return;
			}
			
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				interrupted = true;
			}
		}
	}

	/**
	 * If this flag is equal to the specified one,
	 * returns true; otherwise returns false without blocking the calling thread.
	 */
	public synchronized boolean tryAwait(boolean status)
	{
		return state==status;
	}
 	
	/**
	 * Waits at most the specified time (or until the waiting thread is interrupted)
	 * for this flag to equal the specified one, and returns whether it does.
	 */
	public synchronized boolean tryAwait(boolean status, long time, TimeUnit unit) throws InterruptedException
	{	
		long deadline = System.nanoTime() + unit.toNanos(time);
		
		// The remaining time is recomputed after each wake-up. For example, 1,200,000 ns gives
		// wait(1, 200000).
		while (state!=status && (time = deadline-System.nanoTime())>0)
 			wait(time/1000000, (int)(time%1000000));
		
		// The state is re-read at the deadline, so a change that lands just then is still
		// reported.
		return tryAwait(status);
	}
	
	/**
	 * Lowers the flag.
	 */
	public synchronized void lower()
	{
	 	setState(false);
	}

	/**
	 * Raises the flag.
	 */
	public synchronized void raise()
	{
	 	setState(true);
	}

	/**
	 * Sets the state of the flag.
 	*/
	public synchronized void setState(boolean status)
	{
	 	state=status;
	 	
	 	// All waiters are woken, because some wait for true and others for false.
	 	notifyAll();
	}

	/**
	 * Returns the state of this flag.
	 */
	public synchronized boolean getState()
	{
	 	return state;
	}

	/**
	 * Returns a textual representation of the object.
	 */
	@Override
	public String toString()
	{
		return super.toString() + "[State = " + getState() + "]";
	}
}
