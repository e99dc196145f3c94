/*
 * Tests TCPGateway on this machine, with one server per test started on a free port in a
 * background thread. A client finds a running server through multicast discovery, and both then
 * hold a connection. A multicast connect request makes the server open a TCP connection to the
 * address and port it names. A packet whose bytes arrive in two writes still reaches input
 * listeners whole.
 */
package EllaVo.Interface.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import EllaVo.System.Packet.ConnectionPacket;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.io.OutputStream;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

/**
 * Server discovery over multicast; surefire sets ellavo.multicast=127.0.0.1, so it stays on this
 * machine.
 */
public class TCPGatewayTest
{
	private static int port;

	private static TCPGateway listeningServer() throws Exception
	{
		// Binding port 0 gets a free port from the system, and closing it lets the gateway take
		// it; port is shared with the packet test.
		try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
		TCPGateway server = new TCPGateway();
		server.initialize(new ValueNumber(port));
		new Thread(server).start();
		return server;
	}

	@Test
	public void aClientFindsAServerAndConnects() throws Exception
	{
		TCPGateway server = listeningServer();
		TCPGateway client = new TCPGateway();
		client.initialize(null);
		client.autoConnectThread();
		// Polls up to 150 times at 100 ms, about 15 seconds, until discovery has made a
		// connection.
		for (int i = 0; i < 150 && server.ioClients.size() == 0; i++) Thread.sleep(100);
		assertTrue(server.ioClients.size() > 0);
		assertTrue(client.ioClients.size() > 0);
	}

	@Test
	public void aConnectRequestMakesTheServerConnectOut() throws Exception
	{
		listeningServer();
		Thread.sleep(500);
		try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		     MulticastSocket socket = new MulticastSocket())
		{
			listener.setSoTimeout(10000);
			ConnectionPacket request = new ConnectionPacket(new ValueIdent("TCP_CONNECT_REQUEST"), null);
			request.setSegment("ADDRESS", new ValueString("127.0.0.1"));
			request.setSegment("PORT", new ValueNumber(listener.getLocalPort()));
			socket.setInterface(InetAddress.getByName(System.getProperty("ellavo.multicast")));
			socket.send(new DatagramPacket(request.getBytes(), request.getLength(),
				InetAddress.getByName("239.249.231.206"), 5879));
			// accept blocks until the server connects out, and the 10-second timeout fails the
			// test if it never does.
			listener.accept().close();
		}
	}

	@Test
	public void aPacketArrivingInTwoPartsIsReadWhole() throws Exception
	{
		TCPGateway server = listeningServer();
		Vector received = new Vector();
		server.addInputListener(packet -> { if (packet.getType().equals("CHAT")) received.add(packet.getValue("TEXT").getValueString()); });
		Packet packet = new Packet();
		packet.setType("CHAT");
		packet.addSegment("TEXT", new ValueString("split"));
		byte[] bytes = packet.getBytes();
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port))
		{
			socket.setTcpNoDelay(true);
			OutputStream out = socket.getOutputStream();
			for (int i = 0; i < 2; i++)
			{
				// Two length bytes go first, then the first 50 bytes, a pause, and the rest, so
				// the server sees one packet split across reads; this is done twice.
				out.write(new byte[] { 0, (byte) bytes.length });
				out.write(bytes, 0, 50);
				out.flush();
				Thread.sleep(300);
				out.write(bytes, 50, bytes.length - 50);
			}
			for (int i = 0; i < 50 && received.size() < 2; i++) Thread.sleep(100);
		}
		assertEquals("[split, split]", received.toString());
	}
}
