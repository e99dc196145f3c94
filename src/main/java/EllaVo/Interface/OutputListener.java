package EllaVo.Interface;

import EllaVo.System.Packet.Packet;

/** Interface class for classes that can be notified of an X10 event.
 */
public interface OutputListener {
	/** Method that will be called when an X10 packet is sent.
		@param packet X10 packet.
	*/
	public void transmitPacket(Packet packet);
}
