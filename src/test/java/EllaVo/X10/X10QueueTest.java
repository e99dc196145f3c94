/*
 * Checks that two threads blocked in get on an empty X10Queue each receive one of two put elements
 * and both return.
 */
package EllaVo.X10;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class X10QueueTest
{
	/**
	 * The timeout fails the test if a getter stays blocked.
	 */
	@Test(timeout = 5000)
	public void twoWaitingGettersEachTakeOneElement() throws Exception
	{
		X10Queue queue = new X10Queue(10);
		Vector got = new Vector();
		Thread first = new Thread(() -> got.add(queue.get())), second = new Thread(() -> got.add(queue.get()));
		first.start();
		second.start();
		// Lets both getters block before the first put.
		Thread.sleep(300);
		queue.put("one");
		Thread.sleep(300);
		queue.put("two");
		first.join();
		second.join();
		assertEquals(2, got.size());
	}
}
