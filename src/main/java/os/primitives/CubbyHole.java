package os.primitives;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One-slot handoff: puts and takes alternate, and callers wait on this object's monitor. The empty
 * flag, not the object, tracks fullness, so a stored null still counts as full.
 */
public class CubbyHole
{
	private boolean empty;
	private Object object;
	
	/**
	 * Creates a new cubby barrier that is initially empty.
	 */
	public CubbyHole()
	{
		object = null;
		empty = true;
	}

	/**
	 * Creates a cubby barrier with the specified object.
	 */
	public CubbyHole(Object initialObject)
	{
		object = initialObject;
		empty = false;
	}
	
	/**
	 * Puts the specified object into this cubby hole. If this cubby hole is not
	 * empty, blocks until it is empty (or until it is interrupted).
	 */
	public synchronized void put(Object object) throws InterruptedException
	{
		while(empty==false)
			wait();
		
		// The same monitor guards both waiting puts and waiting takes, so notifyAll is needed to
		// reach a taker.
		this.object=object;
		empty=false;
		notifyAll();
	}

	/**
	 * Puts the specified object into this cubby hole. If this cubby hole is not
	 * empty, blocks until it is empty.
	 */
	public synchronized void putUninterruptibly(Object object)
	{
		// The fast path leaves the interrupted status untouched when no waiting is needed.
		if(tryPut(object))
			return;
		
		// This clears the status so that wait() does not throw straight away on every pass. The
		// status is restored once the object is stored.
		boolean interruption = Thread.interrupted();
		
		while(empty==false)
		{
			try
			{
				wait();
			}
			catch(InterruptedException exc)
			{
				interruption = true;
			}
		}
		
		this.object=object;
		empty=false;
		notifyAll();
		
		// The interruption is re-asserted only after the put completes, so a caller still sees it.
		if (interruption)
			Thread.currentThread().interrupt();
	}

	/**
	 * Tries to put the specified object into this cubby hole. If this cubby
	 * hole is not empty, does nothing and returns false. Otherwise, puts the
	 * object into this cubby hole and returns true.
	 */
	public synchronized boolean tryPut(Object object)
	{
		if (empty == false)
			return false;
		
		this.object=object;
		empty=false;
		notifyAll();
		
		return true;
	}

	/**
	 * Attempts to put the specified object into this cubby hole within the
	 * specified period of time, waiting if necessary. This method is a
	 * combination of the put(Object) and tryPut(Object) operations. If the
	 * operation succeeds, returns true; otherwise (i.e. the operation timed
	 * out) returns false. Blocks the thread until this cubby hole is empty. If
	 * the cubby hole is empty or it becomes empty within the specified period,
	 * puts the specified object into it; otherwise (i.e. the operation timed
	 * out), does nothing and returns false. If the thread is interrupted while
	 * blocked, an exception is thrown; its interrupted status is not changed.
	 */
	public synchronized boolean tryPut(Object object, long timeout, TimeUnit unit) throws InterruptedException
	{
		/* Time will be spent in nanosec for more precision. */
		
		long deadline = System.nanoTime() + unit.toNanos(timeout); //First, set baseline
		
		// The remaining time is recomputed on every wake-up, because wait can return early or
		// spuriously. For example, 2,500,000 ns left becomes wait(2, 500000).
		while (empty == false && (timeout = deadline - System.nanoTime()) > 0) //Second, check it isn't empty and time remains
			wait(timeout / 1000000, (int)(timeout % 1000000)); //Third, make it last for timeout
		
		// A final non-blocking attempt decides the result, so a slot freed exactly at the deadline
		// still succeeds.
		return tryPut(object);
	}

	/**
	 * Takes the object out of this cubby hole. If this cubby hole is empty,
	 * blocks until it is not empty (or until it is interrupted).
	 */
	public synchronized Object take() throws InterruptedException
	{
		while(empty==true)
			wait();
		Object result = object;
		// The slot is cleared so the cubby does not keep the taken object reachable.
		this.object=null;
		empty=true;
		notifyAll();
		
		return result;
	}

	/**
	 * Takes the object out of this cubby hole. If this cubby hole is empty,
	 * blocks until it is not empty.
	 */
	public synchronized Object takeUninterruptibly()
	{
		try
		{
			// Returns at once when full; the TimeoutException only signals "empty, go wait".
			return tryTake();
		}
		catch(TimeoutException ex)
		{}
		
		boolean interruption = Thread.interrupted();
		
		while(empty==true)
		{
			try
			{
				wait();
			}
			catch(InterruptedException ex)
			{
				interruption = true;
			}
		}
		
		Object result = object;
		this.object=null;
		empty=true;
		notifyAll();
		
		if (interruption)
			Thread.currentThread().interrupt();
		
		return result;
	}

	/**
	 * Tries to take an object out of this cubby hole. If this cubby hole is
	 * empty, throws TimeoutException. Otherwise, takes an object out of this
	 * cubby hole and returns it.
	 */
	public synchronized Object tryTake() throws TimeoutException
	{
		if (empty == true)
			throw new TimeoutException();
		
		Object result = object;
		this.object = null;
		empty=true;
		notifyAll();
		
		return result;
	}

	/**
	 * Attempts to take an object out of this cubby hole within the specified
	 * period of time, waiting if necessary. If the operation succeeds, returns
	 * the object; otherwise (i.e. the operation timed out) throws
	 * TimeoutException. If this cubby hole is not empty or it becomes not empty
	 * within the specified period of time, takes an object out of this cubby
	 * hole and returns it. Otherwise (i.e. if it times out), throws
	 * TimeoutException. If the thread is interrupted while blocked, an
	 * exception is thrown; its interrupted status is not changed.
	 */
	public synchronized Object tryTake(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException
	{
		/* Time will be spent in nanosec for more precision. */
		
		long deadline = System.nanoTime() + unit.toNanos(timeout); //First, set baseline
		
		while (empty == true && (timeout = deadline - System.nanoTime()) > 0) //Second, check it is still empty and time remains
			wait(timeout / 1000000, (int)(timeout % 1000000)); //Third, make it last for timeout
		
		// When still empty at the deadline, this throws TimeoutException instead of returning
		// null, because null is a storable value.
		return tryTake();
	}

	/**
	 * Returns a textual representation of the object.
	 */
	@Override
	public String toString()
	{
		return super.toString();
	}
}
