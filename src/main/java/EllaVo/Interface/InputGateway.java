package EllaVo.Interface;

import EllaVo.Debug;
import EllaVo.System.Packet.Packet;
import EllaVo.X10.X10Queue;

import java.util.Vector;

/** Input-only interface between devices.
 */
public abstract class InputGateway extends BasicGateway {
	/**
	 * Guarded by this object's lock; firePacket iterates over a copy taken under that lock.
	 */
	private Vector inputListeners = new Vector();
	/**
	 * Capacity 10; whether put blocks or drops when the queue is full depends on X10Queue.
	 */
	protected X10Queue iQueue = new X10Queue(10);

	/** Registers a InputListener to receive events from this module.
		@param l InputListener that will listen to this module for X10 packet messages.
	*	@see InputListener
	 */
	public synchronized void addInputListener(InputListener l) {
		if (!inputListeners.contains(l)) inputListeners.addElement(l);
	}
	/** Removes an InputListener from the list of clients to send messages.
		@param l InputListener no longer to notify for X10 packet messages.
	 * @see InputListener
	 */
	public synchronized void removeInputListener(InputListener l) {
		if (inputListeners != null) inputListeners.removeElement(l);
	}
	/** Put input packet into queue for processing. Should be called by
		subclass when input packet is received.
		@param p Packet to process.
		@see InputListener
	 */
	protected void inputReceived(Packet p) {
		// Only enqueues; listeners are notified later on the queue handler thread, not on the
		// caller's thread.
		iQueue.put(p);
	}
	/** Notify each listener of an incoming packet; will not notify any
		listener if packet is not meant for current module.
		@param packet Incoming packet.
		@see #isDestination
		@see InputListener
	 */
	final void firePacket(Packet packet) {
		if (isDestination(packet)) {
			Vector v = null;
			// Copying under the lock lets listeners be added or removed during delivery, and lets
			// a listener call back into the gateway without holding the lock.
			synchronized (this) {
				if (inputListeners != null) {
					v = (Vector) inputListeners.clone();
				}
			}
			if (v != null) {
				int cnt = v.size();
				for (int i = 0; i < cnt; i++) {
					InputListener client = (InputListener) v.elementAt(i);
					// Runs on the queue thread; a listener that throws ends the handler loop and
					// stops all later delivery.
					client.receivePacket(packet);
				}
			}
		}
	}
	/** Start input queue handler thread.
	 */
	protected void startQueueThread() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				Debug.log(Debug.LOG_SYSTEM, 
					"\"" + InputGateway.this.getName() + " queue handler thread started.\"");
				// Started from the superclass constructor, so wait until the queue exists
				while (iQueue == null) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						Debug.printCallStack(
							"Interrupted sleep in input queue handler thread.", e);
					}
				}
				// Loops forever; get is expected to block while the queue is empty.
				while (true) {
					Packet p = (Packet) iQueue.get();
					firePacket(p);
				}
			}
		});
		t.start();
	}
}
