package EllaVo.Interface;

import EllaVo.Debug;
import EllaVo.System.Packet.Packet;
import EllaVo.X10.X10Queue;

import java.util.Vector;

/** Represents a conduit for messages and responses between the current device
	and another system, device, or component.
 */
public abstract class OutputGateway extends BasicGateway {
	private Vector outputListeners = new Vector();
	/**
	 * Capacity 10; this queue is fed by transmitPacket and drained by the thread started in the
	 * constructor.
	 */
	protected X10Queue oQueue = new X10Queue(10);

	/** Registers a OutputListener to be notified of outgoing packets
		from this module.
		@param l OutputListener that will receive outgoing packets.
		@see #firePacket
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
	/** Notify the local handler, then notify each listener of an outgoing packet.
		@param packet Outgoing packet.
		@see OutputListener
		@see #sendPacket
	 */
	final void firePacket(Packet packet) {
		// A packet with no source gets this module's name, changed in place.
		if (packet.getSource().length() == 0) packet.setSource(sSource);
		// The local handler runs before the listeners on the output thread.
		sendPacket(packet);
		Vector v = null;
		// The listener list is copied under the lock so that callbacks run without holding it.
		synchronized (this) {
			if (outputListeners != null) {
				v = (Vector) outputListeners.clone();
			}
		}
		if (v != null) {
			int cnt = v.size();
			for (int i = 0; i < cnt; i++) {
				OutputListener client = (OutputListener) v.elementAt(i);
				client.transmitPacket(packet);
			}
		}
	}
	/** Handle local packet. Should be implemented by subclass.
		@param packet Packet that was sent.
		@see #firePacket
	*/
	protected abstract void sendPacket(Packet packet);
	/** Handle output packet. Should be called by subclass when new output
		packet is to be sent.
		@param evt Packet that is intended to be transmitted.
		@see #firePacket
		@see OutputListener
	 */
	public void transmitPacket(Packet evt) {
		// Only enqueues; delivery happens later on the output handler thread.
		oQueue.put(evt);
	}
	/** Start output queue handler thread.
	 */
	protected void startQueueThread() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				Debug.log(Debug.LOG_SYSTEM, 
					"\"" + OutputGateway.this.getName() + " queue handler thread started.\"");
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
					firePacket(p);
				}
			}
		});
		t.start();
	}
}
