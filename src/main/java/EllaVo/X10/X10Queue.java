package EllaVo.X10;

import EllaVo.Debug;

import java.util.Vector;

/*********************************************************************************

	Class:		X10Queue

	Description:

		A simple blocking queue.

*********************************************************************************/

public class X10Queue
{

/*

	Standard queue.

*/
private Vector queue;


/*********************************************************************************

	Constructor.

*********************************************************************************/
public X10Queue ()
{
	// Default initial capacity of 20; the Vector still grows past this as needed.
	this (20);

}	// end X10Queue cons



/*********************************************************************************

	Constructor.

*********************************************************************************/
public X10Queue (int size)
{
	queue = new Vector (size);

}



/*********************************************************************************

	put.

	Adds a given object to the queue.

*********************************************************************************/
public synchronized void put (Object obj)
{
	// add it.
	queue.addElement (obj);

	// inform people it's in.
	notifyAll();

}



/*********************************************************************************

	get

	If the queue is empty I'll go to sleep until someone puts something in
	the queue and wakes me up. Then I'll remove and return the first
	element in the queue.

*********************************************************************************/
public synchronized Object get()
{
	Object	obj;

	// A loop, because wait() may return while the queue is still empty: on an interrupt, a
	// spurious wakeup, or when another getter took the element first.
	while (queue.size() <= 0)
	{
		try
		{
			wait();
		}
		catch (InterruptedException e)
		{
			Debug.printCallStack ("Exception in queue handler.", e);
		}
	}

	// First in, first out: the oldest element is removed from the front.
	obj = queue.firstElement();
	queue.removeElementAt (0);

	return obj;
}



/*********************************************************************************

	isEmpty

	True if the queue is empty, false otherwise.

*********************************************************************************/
public synchronized boolean isEmpty()
{
	return (queue.size() == 0);
}



}	// end X10Queue
