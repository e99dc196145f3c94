/*
 * Packet whose type is CONNECTION, with a COMMAND segment holding an identifier and an EXTRA
 * segment holding any Value, both written and read by tag through Packet.
 */
package EllaVo.System.Packet;

import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;

public class ConnectionPacket extends Packet {

	public ConnectionPacket () {
		setType("CONNECTION");
	}

	public ConnectionPacket (ValueIdent command, Value extra) {
		setType("CONNECTION");
		setCommand(command);
		setExtra(extra);
	}

	public void setCommand (ValueIdent command) { setSegment("COMMAND", command); }
	public void setExtra (Value extra) { setSegment("EXTRA", extra); }

	public ValueIdent getCommand () { return (ValueIdent) getValue("COMMAND"); }
	public Value getExtra () { return getValue("EXTRA"); }
}
