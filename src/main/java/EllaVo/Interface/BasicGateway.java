package EllaVo.Interface;

import EllaVo.System.Packet.Packet;
import EllaVo.Value.Value;

/** Represents a conduit for messages and responses between the current device
	and another system, device, or component.
 */
public abstract class BasicGateway {
	protected String sSource = "Gateway";

	/** Construct basic Gateway.
	 */
	public BasicGateway() {
		// Runs before subclass field initializers, so the queue threads started here may see their
		// queues still null and have to wait for them.
		startQueueThread();
	}
	/** Set the name/type of the gateway. Name should be set immediately
		after module creation. Subclass may use this for configuration and
		to identify module packets.
		@param name String containing name of module. Null parameter value is
		ignored; after creation, name will not be null.
	 */
	public void setName(String name) {
		// Keeps the name non-null, which isDestination and source stamping rely on.
		if (name != null) sSource = name;
	}
	/** Get the name of the module.
		@return String containing name of the module.
	 */
	public String getName() {
		return sSource;
	}
	/** Check whether packet is addressed to the current module. A packet
		with an empty destination is addressed to every module.
		@param p Packet to check.
		@return boolean indicating whether module is addressee of packet.
	 */
	public boolean isDestination(Packet p) {
		String dest = p.getDest();
		// Compared against the module name, so renaming the gateway after creation changes which
		// packets it accepts.
		if (dest.length() == 0 || dest.equals(sSource)) {
			return true;
		}
		return false;
	}
	/** Initialize gateway based on ELLAVO MODULE command; should be
		implemented by subclass.
		@param val Value to use for initialization.
		@return boolean indicating success of initialization.
	 */
	public abstract boolean initialize(Value val);
	/** Start queue handler thread(s). Should be implemented by subclass.
	 */
	protected abstract void startQueueThread();
}
