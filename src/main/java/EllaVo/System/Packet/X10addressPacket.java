/*
 * Packet of type X10ADDRESS carrying a single X10 segment, written and read by tag.
 */
package EllaVo.System.Packet;

import EllaVo.Value.ValueX10;

public class X10addressPacket extends Packet {

	public X10addressPacket () {
		setType("X10ADDRESS");
	}

	public X10addressPacket (ValueX10 x10) {
		setType("X10ADDRESS");
		setX10(x10);
	}

	public void setX10 (ValueX10 x10) { setSegment("X10", x10); }

	public ValueX10 getX10 () { return (ValueX10) getValue("X10"); }
}
