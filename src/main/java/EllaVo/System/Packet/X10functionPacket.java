/*
 * Packet of type X10FUNCTION carrying X10 address, COMMAND and DIMS segments, each replaced in
 * place by setSegment and read back by tag.
 */
package EllaVo.System.Packet;

import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueX10;

public class X10functionPacket extends Packet {

	public X10functionPacket () {
		setType("X10FUNCTION");
	}

	public X10functionPacket (ValueX10 x10, ValueCommand command, ValueNumber dims) {
		setType("X10FUNCTION");
		setX10(x10);
		setCommand(command);
		setDims(dims);
	}

	public void setX10 (ValueX10 x10) { setSegment("X10", x10); }
	public void setCommand (ValueCommand command) { setSegment("COMMAND", command); }
	public void setDims (ValueNumber dims) { setSegment("DIMS", dims); }

	/**
	 * Each getter returns null when its segment is absent and throws ClassCastException if another
	 * Value type sits under that tag.
	 */
	public ValueX10 getX10 () { return (ValueX10) getValue("X10"); }
	public ValueCommand getCommand () { return (ValueCommand) getValue("COMMAND"); }
	public ValueNumber getDims () { return (ValueNumber) getValue("DIMS"); }
}
