/*
 * Sets the ELLAVO type in both constructors and stores segments by tag through Packet, with a
 * factory that builds log-message packets.
 */
package EllaVo.System.Packet;

import EllaVo.Value.ValueDate;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueTime;

/**
 * Packet of type ELLAVO whose COMMAND string names the operation.
 */
public class EllavoPacket extends Packet {

	public EllavoPacket () {
		setType("ELLAVO");
	}

	public EllavoPacket (ValueString command) {
		setType("ELLAVO");
		setCommand(command);
	}

	/**
	 * Builds a LOGMESSAGE command packet with TYPE, TEXT, DATE and TIME segments; a null argument
	 * leaves that segment out, since setSegment ignores nulls.
	 */
	public static EllavoPacket logmessage (ValueNumber type, ValueString message, ValueDate date, ValueTime time) {
		EllavoPacket p = new EllavoPacket(new ValueString("LOGMESSAGE"));
		p.setSegment("TYPE",	type);
		p.setSegment("TEXT",	message);
		p.setSegment("DATE",	date);
		p.setSegment("TIME",	time);
		return p;
	}

	public void setCommand (ValueString command) { setSegment("COMMAND", command); }

	public ValueString getCommand () { return (ValueString) getValue("COMMAND"); }
}
