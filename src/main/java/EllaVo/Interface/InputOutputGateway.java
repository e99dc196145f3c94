package EllaVo.Interface;

import EllaVo.Debug;
import EllaVo.System.Packet.Packet;
import EllaVo.X10.X10Queue;

import java.util.Vector;

/** Represents a conduit for messages and responses between the current device
	and another system, device, or component.
 */
public abstract class InputOutputGateway extends BasicGateway {
	private Vector inputListeners = new Vector();
	private Vector outputListeners = new Vector();
	/**
	 * Capacity 10; input and output each have their own queue and handler thread.
	 */
	X10Queue iQueue = new X10Queue(10);
	X10Queue oQueue = new X10Queue(10);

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
	/** Registers a OutputListener to be notified of outgoing packets
		from this module.
		@param l OutputListener that will receive outgoing packets.
		@see #fireOutPacket
		@see OutputListener
	 */
	public synchronized void addOutputListener(OutputListener l) {
		if (!outputListeners.contains(l)) outputListeners.addElement(l);
	}
	/** Removes OutputListener.
		@param l OutputListener no longer to receive outgoing packets.
		@see #addOutputListener
	 */
	public synchronized void removeOutputListener(OutputListener l) {
		if (outputListeners != null) outputListeners.removeElement(l);
	}
	/** Put input packet into queue for processing. Should be called by
		subclass when input packet is received.
		@param p Packet to process.
		@see InputListener
	 */
	protected void inputReceived(Packet p) {
		iQueue.put(p);
	}
	/** Notify each listener of an incoming packet; will not notify any
		listener if packet is not meant for current module.
		@param packet Incoming packet.
		@see #isDestination
		@see InputListener
		@see OutputListener
		@see #fireOutPacket
	 */
	final void firePacket(Packet packet) {
		if (isDestination(packet)) {
			Vector v = null;
			synchronized (this) {
				if (inputListeners != null) {
					v = (Vector) inputListeners.clone();
				}
			}
			if (v != null) {
				int cnt = v.size();
				for (int i = 0; i < cnt; i++) {
					InputListener client = (InputListener) v.elementAt(i);
					client.receivePacket(packet);
				}
			}
		}
	}
	/** Notify the local handler, then notify each listener of an outgoing packet.
		@param packet Outgoing packet.
		@see OutputListener
		@see #sendPacket
	 */
	final void fireOutPacket(Packet packet) {
		// A packet with no source is stamped with this module's name before anyone sees it, and
		// the packet object is changed in place.
		if (packet.getSource().length() == 0) packet.setSource(sSource);
		// The local handler always runs before the output listeners and sees the packet before
		// they do.
		sendPacket(packet);
		Vector v = null;
		// Copying under the lock allows listeners to change during delivery without holding the
		// lock while calling them.
		synchronized (this) {
			if (outputListeners != null) {
				v = (Vector) outputListeners.clone();
			}
		}
		if (v != null) {
			int cnt = v.size();
			for (int i = 0; i < cnt; i++) {
				OutputListener client = (OutputListener) v.elementAt(i);
				// Each listener gets the same packet instance, so a change made by one is seen by
				// those after it.
				client.transmitPacket(packet);
			}
		}
	}
	/** Handle local packet. Should be implemented by subclass.
		@param packet Packet that was sent.
		@see #fireOutPacket
	*/
	protected abstract void sendPacket(Packet packet);
	/** Handle output packet. Should be called by subclass when new output
		packet is to be sent.
		@param evt Packet that is intended to be transmitted.
		@see #fireOutPacket
		@see OutputListener
	 */
	public void transmitPacket(Packet evt) {
		// A packet whose string form is empty only has a stack trace printed; it is still queued.
		if (evt.toString().equals("")) new Exception().printStackTrace();
		// Returns at once; sendPacket and the output listeners run later on the output thread.
		oQueue.put(evt);
	}
	/** Start input and output queue handler threads.
	 */
	protected void startQueueThread() {
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				Debug.log(Debug.LOG_SYSTEM, 
					"\"" + InputOutputGateway.this.getName() + " input queue handler thread started.\"");
				// Started from the superclass constructor, so wait until the queue exists
				while (iQueue == null) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						Debug.printCallStack(
							"Interrupted sleep in input queue handler thread.", e);
					}
				}
				// Input and output run on separate threads, so firePacket and fireOutPacket can
				// overlap.
				while (true) {
					Packet p = (Packet) iQueue.get();
					firePacket(p);
				}
			}
		});
		t1.start();
		// Start output queue handler thread
		Thread t2 = new Thread(new Runnable() {
			public void run() {
				Debug.log(Debug.LOG_SYSTEM, 
					"\"" + InputOutputGateway.this.getName() + " output queue handler thread started.\"");
				// Started from the superclass constructor, so wait until the queue exists
				while (oQueue == null) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						Debug.printCallStack(
							"Interrupted sleep in output queue handler thread.", e);
					}
				}
				while (true) {
					Packet p = (Packet) oQueue.get();
					fireOutPacket(p);
				}
			}
		});
		t2.start();
	}
}
