package EllaVo.System;

import static org.junit.Assert.assertEquals;

import EllaVo.Parser;
import EllaVo.System.Packet.X10addressPacket;
import EllaVo.System.Packet.X10functionPacket;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueX10;

import org.junit.Test;

public class SystemModelTest
{
	private static SystemModel parse(String source)
	{
		Parser parser = new Parser();
		parser.setInputString(source);
		return parser.productionEllaVo();
	}

	/** A device reports "address command"; the model takes it as its input thread does. */
	private static void press(SystemModel model, String address, String command)
	{
		model.setInputPacket(new X10addressPacket(new ValueX10(address)));
		model.setInputPacket(new X10functionPacket(new ValueX10(address), new ValueCommand(command), null));
	}

	private static int number(SystemModel model, String name)
	{
		return model.findDefinition(name).getValue().getValue(model).getNumber();
	}

	@Test
	public void aDisabledSwitchIsIgnored()
	{
		SystemModel model = parse("ellavo t; definitions hits = 0; control <x10> [a1, on] hits = hits + 1; end ellavo.");
		press(model, "a1", "on");
		assertEquals(1, number(model, "HITS"));
		((Control) model.getControls().get(0)).getSwitch(0).setActive(false);
		press(model, "a1", "on");
		assertEquals(1, number(model, "HITS"));
	}
}
