package EllaVo.Interface.Gateway;

import EllaVo.Debug;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.Interface.OutputListener;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.Value;

/** Class for LOCALDEBUG module.
 */
public class LocalDebugGateway extends InputOutputGateway 
	implements OutputListener {
	/** Construct debug gateway.
	 */
	public LocalDebugGateway() {
		// Set directly rather than through setName so the name is in place before registration.
		sSource = "LOCALDEBUG";
		// Registers with Debug while the constructor is still running, so debug output may arrive
		// before construction ends.
		Debug.addOutputListener(this);
	}
	/** Initialization from ELLAVO code is not supported; always fails.
		@param val Value to use for initialization.
		@return false.
	 */
	public boolean initialize(Value val) {
		Debug.error(100, "\"Cannot initialize debug gateway in ELLAVO code.\"");
		return false;
	}
	/** Handle local packet; applies ELLAVO log level commands.
		@param packet Packet that was sent.
		@see #fireOutPacket
	 */
	protected void sendPacket(Packet packet) {
		// Only ELLAVO packets with the LOG_ON, LOG_OFF or LOG_TOGGLE command have any effect;
		// every other packet is ignored.
		if (packet.getType().equals("ELLAVO")) {
			// Assumes the COMMAND value, and the LOG value read below, are both present on the
			// packet.
			if (packet.getValue("COMMAND").getValueString().equals("LOG_ON")) {
				Debug.onYesLevel(packet.getValue("LOG").getNumber());
			} else if (packet.getValue("COMMAND").getValueString().equals("LOG_OFF")) {
				Debug.offYesLevel(packet.getValue("LOG").getNumber());
			} else if (packet.getValue("COMMAND").getValueString().equals("LOG_TOGGLE")) {
				Debug.toggleYesLevel(packet.getValue("LOG").getNumber());
			}
		}
	}
	// Implement OutputListener interface.
    /**
     * Method that will be called when an X10 packet is sent.
     *
     * @param pack X10 packet.
     */
	public void transmitPacket(Packet pack) {
		// Output seen as a listener is handled at once on the caller's thread, skipping the output
		// queue.
		sendPacket(pack);
	}
	/** Receive Debug message.
		@param pack Debug packet that needs to be sent.
	 */
	public void transmitDebug(Packet pack) {
		// The same packet is queued for output and also fed back as input, so it reaches both
		// output and input listeners.
		super.transmitPacket(pack);
		inputReceived(pack);
	}
}
