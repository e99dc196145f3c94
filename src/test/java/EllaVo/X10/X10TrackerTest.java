/*
 * Checks that X10Tracker, given an address for a1 followed by a function for b1, returns a packet
 * that carries COMMAND exactly once.
 */
package EllaVo.X10;

import static org.junit.Assert.assertEquals;

import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.X10addressPacket;
import EllaVo.System.Packet.X10functionPacket;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueX10;

import java.util.Collections;

import org.junit.Test;

public class X10TrackerTest
{
	@Test
	public void aCommandOnAnotherHousecodeIsCombinedOnce()
	{
		X10Tracker tracker = new X10Tracker();
		tracker.inputPacket(new X10addressPacket(new ValueX10("a1")));
		Packet packet = tracker.inputPacket(new X10functionPacket(new ValueX10("b1"), new ValueCommand("on"), null));
		// Collections.frequency counts how many of the packet's tags are COMMAND.
		assertEquals(1, Collections.frequency(packet.getTags(), "COMMAND"));
	}
}
