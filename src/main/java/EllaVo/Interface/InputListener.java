package EllaVo.Interface;

import EllaVo.System.Packet.Packet;

/** Interface class for classes that can be notified of an X10 event.
 */
public interface InputListener {
	/** Method that will be called when an X10 packet is received.
		@param packet X10 packet.
	*/
	public void receivePacket(Packet packet);
}
