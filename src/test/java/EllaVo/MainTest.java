/*
 * Runs EllaVo.Main in a separate JVM on a script written to a temporary folder, and waits until
 * its output file shows the TCP gateway up. A TCPGateway client then connects on the loopback
 * address and records each packet it receives as one line of text. Tests send X10, chat and ELLAVO
 * packets and wait for the packets the script should send back. The server process is destroyed
 * after each test.
 */
package EllaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import EllaVo.Interface.Gateway.TCPGateway;
import EllaVo.System.Packet.EllavoPacket;
import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.X10addressPacket;
import EllaVo.System.Packet.X10functionPacket;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueX10;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the server program EllaVo.Main as its user does, on a small script, and talks to it over
 * TCP as a device or front end does.
 */
public class MainTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Process server;
	private File output;
	private TCPGateway client = new TCPGateway();
	/** What the client received, a line per packet: TYPE TAG:value ... */
	private Vector received = new Vector();

	private void start(String script) throws Exception
	{
		File file = folder.newFile("test.ellavo");
		Files.write(file.toPath(), script.getBytes());
		int port;
		try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
		output = folder.newFile("server.out");
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
			"-Dellavo.multicast=127.0.0.1", "-cp", System.getProperty("java.class.path"),
			"EllaVo.Main", file.getPath(), "" + port).redirectErrorStream(true).redirectOutput(output).start();
		await("the server listens", () -> output().contains("Successfully activated TCP gateway"));

		client.initialize(null);
		client.addInputListener(packet -> {
			String line = packet.getType();
			for (int i = 0; i < packet.getTags().size(); i++)
				line += " " + packet.getTags().get(i) + ":" + packet.getValue(i);
			received.add(line);
		});
		// The test waits for the server to log the new connection before any packet is sent.
		client.connect(InetAddress.getLoopbackAddress(), port, "TEST");
		await("the server takes the connection", () -> output().contains("Adding TCP connection"));
	}

	@After
	public void stop()
	{
		if (server != null) server.destroy();
	}

	private String output()
	{
		try { return new String(Files.readAllBytes(output.toPath())); }
		catch (Exception e) { throw new RuntimeException(e); }
	}

	private String received()
	{
		return String.join("\n", new ArrayList<String>(received));
	}

	private static void await(String what, BooleanSupplier done) throws InterruptedException
	{
		// Up to 150 checks 100 ms apart, about 15 seconds; the last check, after the loop, names
		// what was awaited when it fails.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(what, done.getAsBoolean());
	}

	private void awaitReceived(String line) throws InterruptedException
	{
		await("received " + line + " in\n" + received(), () -> received().contains(line));
	}

	/** A device reports "address command": an X10ADDRESS, then an X10FUNCTION packet. */
	private void press(String address, String command)
	{
		client.transmitPacket(new X10addressPacket(new ValueX10(address)));
		client.transmitPacket(new X10functionPacket(new ValueX10(address), new ValueCommand(command), null));
	}

	@Test
	public void syntaxErrorsAreReportedWithLineAndColumnAndTheRestRuns() throws Exception
	{
		start("ellavo s1;\ndefinitions\n  broken = ; porch = a1;\ncontrol <x10>\n  [porch, on] x10command(on, b1);\nend ellavo.\n");
		// The parse error must carry 3:13, on the line with the empty broken =, and the switch
		// after it must still work.
		assertTrue(output(), output().matches("(?s).*E2\\d\\d: \\(Parser\\) [^\n]* 3:13\n.*"));
		press("a1", "on");
		awaitReceived("X10FUNCTION X10:B1 COMMAND:ON");
	}

	@Test
	public void aSwitchComputesWithTheLanguageAndSendsX10() throws Exception
	{
		start("ellavo s2;\n"
			+ "functions\n  twice(num) return num * 2;\n"
			+ "control <x10>\n  [a1, on]\n    begin\n"
			+ "      levels = {1, 2, 3};\n"
			+ "      levels[2] = twice(levels[1]) + 1;\n"
			+ "      word = \"dim\" + \"med\";\n"
			+ "      x10address(b1);\n"
			+ "      if word == \"dimmed\" then x10command(dim, b1, levels[2]); else x10command(off, b1);\n"
			+ "      if 7:00pm + 90 > 7:00pm then x10command(bright, b1, levels[0]);\n"
			+ "      total = 0;\n"
			+ "      while total < 4 do total = total + 1;\n"
			+ "      x10command(dim, c1 + total, total);\n"
			+ "      if (3/14/2024 + 20 == april) and (saturday + 1 == sunday) then x10command(on + 1, b2);\n"
			+ "    end\n"
			+ "end ellavo.\n");
		press("a1", "on");
		// B2 OFF is sent last, so once it arrives the earlier packets are in too; on + 1 gives
		// OFF, and 3/14/2024 + 20 falls in April.
		awaitReceived("X10FUNCTION X10:B2 COMMAND:OFF");
		String all = received();
		assertTrue(all, all.contains("X10ADDRESS X10:B1"));
		// levels[1] is 2, twice gives 4, plus 1 stores 5 in levels[2]; word is dimmed, so DIM goes
		// out with 5.
		assertTrue(all, all.contains("X10FUNCTION X10:B1 COMMAND:DIM DIMS:5"));
		assertTrue(all, all.contains("X10FUNCTION X10:B1 COMMAND:BRIGHT DIMS:1"));
		// The loop stops at total 4, so c1 + 4 is C5, dimmed by 4.
		assertTrue(all, all.contains("X10FUNCTION X10:C5 COMMAND:DIM DIMS:4"));
	}

	@Test
	public void inputPicksTheControlByTypeAndTheSwitchByValues() throws Exception
	{
		start("ellavo s4;\ncontrol <x10>\n  [a1, on] x10command(on, b1);\n  [a1, off] x10command(off, b1);\n"
			+ "control <chat>\n  [outtext] if text == \"hello\" then x10command(on, c1);\nend ellavo.\n");
		press("a1", "off");
		awaitReceived("X10FUNCTION X10:B1 COMMAND:OFF");
		assertFalse(received().contains("X10FUNCTION X10:B1 COMMAND:ON"));

		Packet chat = new Packet();
		chat.setType("CHAT");
		chat.addSegment("COMMAND", new ValueIdent("OUTTEXT"));
		chat.addSegment("TEXT", new ValueString("hello"));
		client.transmitPacket(chat);
		// The chat switch is picked by the COMMAND entry OUTTEXT, and text reads the TEXT entry.
		awaitReceived("X10FUNCTION X10:C1 COMMAND:ON");
	}

	@Test
	public void triggersAndMotionFireOnTime() throws Exception
	{
		Calendar at = Calendar.getInstance();
		at.add(Calendar.SECOND, 5);
		String tick = String.format("%d:%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND));
		at.add(Calendar.SECOND, 1);
		String later = String.format("%d:%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND));
		start("ellavo s5;\ntriggers\n  tick (TIME == " + tick + ") do x10command(on, d1);\n"
			+ "start\n  trigger later (TIME == " + later + ") do x10command(on, d2);\n"
			+ "control <x10>\n  [a1, on] motion a3 2;\nend ellavo.\n");
		press("a1", "on");
		awaitReceived("X10FUNCTION X10:A3 COMMAND:ON");
		long on = System.currentTimeMillis();
		awaitReceived("X10FUNCTION X10:A3 COMMAND:OFF");
		// motion a3 2 sends ON and later OFF, more than 800 ms apart.
		assertTrue(System.currentTimeMillis() - on > 800);
		awaitReceived("X10FUNCTION X10:D1 COMMAND:ON");
		awaitReceived("X10FUNCTION X10:D2 COMMAND:ON");
	}

	@Test
	public void remoteLoggingAndShutdown() throws Exception
	{
		start("ellavo s6;\ncontrol <x10>\n  [a1, on] x10command(on, b1);\nfinish\n  x10command(off, b1);\nend ellavo.\n");
		EllavoPacket logOn = new EllavoPacket(new ValueString("LOG_ON"));
		logOn.setSegment("LOG", new ValueNumber(Debug.LOG_EXECUTION));
		client.transmitPacket(logOn);
		Thread.sleep(500);
		press("a1", "on");
		awaitReceived("TYPE:4 TEXT:");
		// With execution logging on, the client also receives log packets whose text names each
		// command run.
		awaitReceived("X10COMMAND(ON, B1)");

		client.transmitPacket(new EllavoPacket(new ValueString("SHUTDOWN")));
		// SHUTDOWN must end the process with exit code 0 within 10 seconds, after the finish
		// section's command was logged.
		assertTrue(server.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, server.exitValue());
		assertTrue(output(), output().contains("X10COMMAND(OFF, B1)"));
	}
}
