/*
 * Drives the GIMLIChat Swing client against a TCPGateway server that each test runs itself. The
 * server's listener flattens every packet it receives into a line "TYPE TAG:value ..." in a shared
 * Vector. The tests poll that text, or the chat area, until the expected line shows up. Before
 * each test the client connects and the test waits for its CONNECT with the default name
 * "Chatter". After each test the window is disposed.
 */
package EllaVo.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import EllaVo.Interface.Gateway.TCPGateway;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The chat client against a TCPGateway server run by the test; needs a display (xvfb-run).
 */
public class GIMLIChatTest
{
	private TCPGateway server = new TCPGateway();
	/** What the server received from the client, a line per packet: TYPE TAG:value ... */
	private Vector received = new Vector();
	private GIMLIChat chat;

	@Before
	public void connect() throws Exception
	{
		int port;
		// Opening and closing a socket on port 0 finds a free port.
		try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
		server.initialize(new ValueNumber(port));
		// The listener runs on the server's thread, which is why the lines go into a synchronized
		// Vector.
		server.addInputListener(packet -> {
			String line = packet.getType();
			for (int i = 0; i < packet.getTags().size(); i++)
				line += " " + packet.getTags().get(i) + ":" + packet.getValue(i);
			received.add(line);
		});
		// The server runs on its own thread so that it can accept the client's connection.
		new Thread(server).start();
		chat = new GIMLIChat();
		chat.connect(InetAddress.getLoopbackAddress(), port);
		// Waiting for CONNECT means every test starts with the client known to the server.
		awaitReceived("CHAT COMMAND:CONNECT NAME:\"Chatter\"");
	}

	@After
	public void close()
	{
		chat.dispose();
	}

	private static void await(String what, BooleanSupplier done) throws InterruptedException
	{
		// Polls up to 100 × 100 ms, then asserts once more so that a failure reports the message.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(what, done.getAsBoolean());
	}

	private String received()
	{
		// Copies the Vector first, so the join reads a snapshot while the server thread may still
		// be appending.
		return String.join("\n", new ArrayList<String>(received));
	}

	private void awaitReceived(String line) throws InterruptedException
	{
		await("server received " + line + " in\n" + received(), () -> received().contains(line));
	}

	private void awaitShown(String text) throws InterruptedException
	{
		await("shown: " + text, () -> chat.chatArea.getText().contains(text));
	}

	/** A CHAT packet from the server to every client. */
	private void send(String command, String... tagsAndValues)
	{
		Packet packet = new Packet();
		packet.setType("CHAT");
		packet.addSegment("COMMAND", new ValueIdent(command));
		// Arguments alternate tag and value, e.g. "NAME", "bob", "TEXT", "hi all" adds two string
		// segments after COMMAND.
		for (int i = 0; i < tagsAndValues.length; i += 2)
			packet.addSegment(tagsAndValues[i], new ValueString(tagsAndValues[i + 1]));
		server.transmitPacket(packet);
	}

	private static Packet userList(String... names)
	{
		Packet list = new Packet();
		list.setType("CHAT");
		list.addSegment("COMMAND", new ValueIdent("USERLIST"));
		// NUMUSERS comes first, then one segment per user, tagged "1" up to "n".
		list.addSegment("NUMUSERS", new ValueNumber(names.length));
		for (int i = 0; i < names.length; i++)
			list.addSegment("" + (i + 1), new ValueString(names[i]));
		return list;
	}

	/** Types a line into a text field and presses Enter, on the Swing thread. */
	private void enter(javax.swing.JTextField field, String text) throws Exception
	{
		// invokeAndWait runs both steps on the Swing thread and returns only after the field's
		// action listeners have run.
		SwingUtilities.invokeAndWait(() -> { field.setText(text); field.postActionEvent(); });
	}

	@Test
	public void connectingShowsTheUserList() throws Exception
	{
		server.transmitPacket(userList("Chatter", "bob"));
		await("two users listed", () -> chat.userList.getModel().getSize() == 2);
		// Index 1 is the second name sent, "bob".
		assertEquals("bob", chat.userList.getModel().getElementAt(1));
	}

	@Test
	public void publicTextIsSentAndShown() throws Exception
	{
		send("OUTTEXT", "NAME", "bob", "TEXT", "hi all");
		// Public text is shown as "name : text".
		awaitShown("bob : hi all");
		enter(chat.inputField, "hello");
		awaitReceived("CHAT COMMAND:OUTTEXT TEXT:\"hello\" NAME:\"Chatter\"");
	}

	@Test
	public void privateTextGoesToEachSelectedUserAndShowsOnlyWhenAddressedHere() throws Exception
	{
		Packet other = new Packet();
		other.setType("CHAT");
		other.setDest("CHAT:elsewhere");
		other.addSegment("COMMAND", new ValueIdent("PRIVATEOUTTEXT"));
		other.addSegment("NAME", new ValueString("eve"));
		other.addSegment("TEXT", new ValueString("not for you"));
		// Handed straight to the client with a destination that is not this client, so nothing may
		// be shown.
		chat.receivePacket(other);
		// Addressed to the client's own source id and sent through the server, the private text is
		// shown in brackets.
		other.setDest(chat.sSource);
		other.setSegment("TEXT", new ValueString("psst"));
		server.transmitPacket(other);
		awaitShown("[eve : psst]");
		assertFalse(chat.chatArea.getText().contains("not for you"));

		chat.receivePacket(userList("Chatter", "bob", "eve"));
		// Selects bob and eve (indices 1 and 2) with private checked; the client sends one
		// OUTPRIVATETEXT per selected user, with TO counting from 1.
		SwingUtilities.invokeAndWait(() -> { chat.privateCheckBox.setSelected(true); chat.userList.setSelectedIndices(new int[] {1, 2}); });
		enter(chat.inputField, "secret");
		// Waits for TO:3, then expects TO:2 to be there already and TO:1 (the client itself) never
		// to be sent.
		awaitReceived("CHAT COMMAND:OUTPRIVATETEXT TEXT:\"secret\" NAME:\"Chatter\" TO:3");
		assertTrue(received().contains("CHAT COMMAND:OUTPRIVATETEXT TEXT:\"secret\" NAME:\"Chatter\" TO:2"));
		assertFalse(received().contains("TO:1"));
	}

	@Test
	public void aChangedNameIsSent() throws Exception
	{
		enter(chat.nameField, "alice");
		awaitReceived("CHAT COMMAND:CHANGEUSER OLDNAME:\"Chatter\" NAME:\"alice\"");
	}

	@Test
	public void theServersReconnectIsAnswered() throws Exception
	{
		// A RECONNECT from the server is answered with RECONNECT and the client's name.
		send("RECONNECT");
		awaitReceived("CHAT COMMAND:RECONNECT NAME:\"Chatter\"");
	}

	@Test
	public void disconnectingIsShown() throws Exception
	{
		// Calls the button's handler directly, with no mouse event.
		chat.disconnectButton_mouseClicked(null);
		awaitShown("Disconnected from server.");
	}
}
