/*
 * Tests SystemModel programs parsed from ELLAVO source: switches firing on X10 input, a dim count
 * reaching a control, a transmitted packet waiting for its return, modes with start, finish and
 * triggers, and printing back as source. The helpers parse source into a model, feed it an address
 * packet followed by a function packet as one device report, and read definitions back by their
 * upper-case names. Timing tests poll or sleep, because triggers and TCP replies run on other
 * threads.
 */
package EllaVo.System;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import EllaVo.ErrorLog;
import EllaVo.Interface.Gateway.TCPGateway;
import EllaVo.Parser;
import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.X10addressPacket;
import EllaVo.System.Packet.X10functionPacket;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueX10;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class SystemModelTest
{
	private static SystemModel parse(String source)
	{
		Parser parser = new Parser();
		parser.setInputString(source);
		// productionEllaVo parses a whole "ellavo ... end ellavo." program and returns its
		// SystemModel.
		return parser.productionEllaVo();
	}

	/** A device reports "address command"; the model takes it as its input thread does. */
	private static void press(SystemModel model, String address, String command)
	{
		// The address packet goes first and the function packet follows for the same address, with
		// no extra data (null).
		model.setInputPacket(new X10addressPacket(new ValueX10(address)));
		model.setInputPacket(new X10functionPacket(new ValueX10(address), new ValueCommand(command), null));
	}

	private static int number(SystemModel model, String name)
	{
		// Names are looked up upper-case, as the parser stores them ("hits" is read back as
		// "HITS"); getValue(model) evaluates the definition in the model's environment.
		return model.findDefinition(name).getValue().getValue(model).getNumber();
	}

	private static String text(SystemModel model, String name)
	{
		return model.findDefinition(name).getValue().getValue(model).getString();
	}

	@Test
	public void aDisabledSwitchIsIgnored()
	{
		SystemModel model = parse("ellavo t; definitions hits = 0; control <x10> [a1, on] hits = hits + 1; end ellavo.");
		press(model, "a1", "on");
		assertEquals(1, number(model, "HITS"));
		((Control) model.getControls().get(0)).getSwitch(0).setActive(false);
		// With switch 0 of the first control turned off, the same press leaves HITS at 1.
		press(model, "a1", "on");
		assertEquals(1, number(model, "HITS"));
	}

	@Test
	public void aDimCountReachesTheSwitchOfTheAddressedDevice()
	{
		SystemModel model = parse("ellavo t; definitions level = 0; control <x10> [a1, dim] level = dims; end ellavo.");
		model.setInputPacket(new X10addressPacket(new ValueX10("a1")));
		// The dim count 5 is the function packet's third argument; the control body reads it as
		// dims, so LEVEL becomes 5.
		model.setInputPacket(new X10functionPacket(new ValueX10("a1"), new ValueCommand("dim"), new ValueNumber(5)));
		assertEquals(5, number(model, "LEVEL"));
	}

	@Test
	public void aTransmittedPacketWaitsForThePeersReturnOrTimesOut() throws Exception
	{
		SystemModel model = new SystemModel();
		TCPGateway tcp = new TCPGateway();
		int port;
		// Opening a server socket on port 0 and closing it again finds a free port for the gateway
		// to listen on.
		try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
		tcp.initialize(new ValueNumber(port));
		model.addConnection(tcp);

		// the peer answers ASK packets with FLAG_RETURN, the same ID and a RETURN segment
		TCPGateway peer = new TCPGateway();
		// With null the peer gets no listening port and only connects out.
		peer.initialize(null);
		peer.addInputListener(packet -> {
			if (packet.getType().equals("ASK"))
			{
				Packet answer = new Packet();
				answer.setType("ASK");
				// FLAG_RETURN and the copied ID let the model match this answer to the call that
				// is waiting; N=21 comes back as RETURN=42.
				answer.setFlags(Packet.FLAG_RETURN);
				answer.setID(packet.getID());
				answer.addSegment("RETURN", new ValueNumber(packet.getValue("N").getNumber() * 2));
				peer.transmitPacket(answer);
			}
		});
		peer.connect(InetAddress.getLoopbackAddress(), port, "PEER");
		// Gives the connection time to be made before the model transmits.
		Thread.sleep(500);

		Packet ask = new Packet();
		ask.setType("ASK");
		ask.addSegment("N", new ValueNumber(21));
		assertEquals(42, model.getTransmitReturnData(ask).getNumber());

		Packet silent = new Packet();
		silent.setType("SILENT");
		// The peer ignores SILENT, so the call gives up, logs E301 and yields 0; ErrorLog.during
		// returns the log text written while the lambda runs.
		assertTrue(ErrorLog.during(() -> assertEquals(0, model.getTransmitReturnData(silent).getNumber())).contains("E301"));
	}

	@Test
	public void aModeAnswersWhileItIsOnAndRunsItsStartAndFinish() throws Exception
	{
		SystemModel model = parse("ellavo t; definitions hits = 0; state = \"day\";"
			+ " control <x10> [a1, on] hits = hits + 1;"
			+ " mode night triggers dark (hits == 10) do state = \"dark\";"
			+ "  start state = \"night\";"
			+ "  control <x10> [a1, on] hits = hits + 10;"
			+ "  finish state = \"left\";"
			+ " end ellavo.");
		// Entering the mode runs its start, so STATE becomes "night".
		model.changeMode("night".toUpperCase());
		assertEquals("night", text(model, "STATE"));
		press(model, "a1", "on");
		// HITS is 10, not 11: while the mode is on, only its own control answers "a1 on".
		assertEquals(10, number(model, "HITS"));
		// The mode's trigger fires on its own thread, so this polls up to 50 × 100 ms for STATE to
		// turn "dark".
		for (int i = 0; i < 50 && !text(model, "STATE").equals("dark"); i++) Thread.sleep(100);
		assertEquals("dark", text(model, "STATE"));

		// Leaving the mode runs its finish, setting STATE to "left".
		model.changeMode((Mode) null);
		assertEquals("left", text(model, "STATE"));
		press(model, "a1", "on");
		// The top-level control answers again: 10 + 1 = 11.
		assertEquals(11, number(model, "HITS"));
	}

	@Test
	public void aLoadedSystemPrintsAsSourceThatParsesToTheSameSystem()
	{
		Parser parser = new Parser();
		parser.setInputFile("examples/house.ellavo");
		String printed = parser.productionEllaVo().toELLAVO();
		// Printing, parsing that text and printing again must give the same text.
		assertEquals(printed, parse(printed).toELLAVO());
	}

	@Test
	public void defaultTriggersNestedListsQuotesAndBareReturnsPrintBack() throws Exception
	{
		// Covers triggers outside any mode, nested lists, escaped quotes and a return with no
		// value.
		String printed = parse("ellavo t; functions twice(num) return num * 2; triggers (hits == 1) do hits = 5;"
			+ " start begin lists = {{1, 2}, {x10address(b1)}}; q = \"say \\\"hi\\\"\"; begin return; end end end ellavo.").toELLAVO();
		assertTrue(printed, printed.contains("(HITS == 1) do HITS = 5;"));
		assertTrue(printed, printed.contains("LISTS = {{1, 2}, {X10ADDRESS(B1)}};"));
		assertTrue(printed, printed.contains("Q = \"say \\\"hi\\\"\";"));
		assertTrue(printed, printed.contains("return;"));
		assertEquals(printed, parse(printed).toELLAVO());
	}
}
