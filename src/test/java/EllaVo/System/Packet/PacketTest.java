/*
 * Checks that Packet.getBytes and the Packet(byte[]) constructor round-trip the type, one segment
 * of each value class with its class and text, and the source and destination fields.
 */
package EllaVo.System.Packet;

import static org.junit.Assert.assertEquals;

import EllaVo.Value.Value;
import EllaVo.Value.ValueBoolean;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueDate;
import EllaVo.Value.ValueDay;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueMonth;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueTime;
import EllaVo.Value.ValueX10;

import org.junit.Test;

public class PacketTest
{
	@Test
	public void everyValueTypePacksAndUnpacksToTheSameValue()
	{
		// Each value is written in a form its constructor parses: a date, an abbreviated day and
		// month, a time with seconds and pm, and a negative number.
		Value[] values = { new ValueBoolean(true), new ValueCommand("dim"), new ValueDate("3/14/2024"),
			new ValueDay("fri"), new ValueIdent("hall"), new ValueMonth("sep"), new ValueNumber(-70000),
			new ValueString("hi there"), new ValueTime("7:05:09pm"), new ValueX10("p16") };
		Packet packet = new Packet();
		packet.setType("TEST");
		for (int i = 0; i < values.length; i++)
			packet.addSegment("T" + i, values[i]);

		Packet back = new Packet(packet.getBytes());
		assertEquals("TEST", back.getType());
		for (int i = 0; i < values.length; i++)
		{
			assertEquals(values[i].getClass(), back.getValue("T" + i).getClass());
			assertEquals(values[i].toString(), back.getValue("T" + i).toString());
		}
	}

	@Test
	public void aTwentyCharacterSourceKeepsNineteenAndLeavesTheDestination()
	{
		Packet packet = new Packet();
		// A 20-character source comes back cut to 19 characters and must leave the destination X
		// unchanged.
		packet.setSource("ABCDEFGHIJKLMNOPQRST");
		packet.setDest("X");
		Packet back = new Packet(packet.getBytes());
		assertEquals("ABCDEFGHIJKLMNOPQRS", back.getSource());
		assertEquals("X", back.getDest());
	}
}
