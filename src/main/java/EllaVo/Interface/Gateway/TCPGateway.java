/*
 * Links this program to peer hosts over TCP and finds those peers by multicast on one group and
 * port 5879. initialize opens the listening socket and starts the responder for discovery
 * requests, and run accepts connections. Each connection gets a ClientThread that reads
 * length-prefixed frames and hands packets to the gateway. sendPacket writes frames to the clients
 * whose source name matches the packet's destination, or stops clients on DISCONNECT. The accept
 * loop, the client threads, sendPacket and the discovery threads all share ioClients, and each
 * ClientThread removes itself from that list when its connection ends.
 */
package EllaVo.Interface.Gateway;

import EllaVo.Debug;
import EllaVo.Interface.InputListener;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.Interface.OutputListener;
import EllaVo.System.Packet.ConnectionPacket;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

public class TCPGateway extends InputOutputGateway implements Runnable, InputListener, OutputListener
{
	private ServerSocket sServer;
	private Socket newConnect;

	/**
	 * Serves one socket, inbound or outbound, for as long as it stays open; sourcename starts
	 * empty and is set only by a SET_SOURCE packet from the peer.
	 */
	public class ClientThread implements Runnable
	{
		public Socket client;
		public String sourcename;
		private boolean bGo = true;

		public ClientThread(Socket c)
		{
			client = c;	
			sourcename = "";
		}

		/**
		 * Closing the socket makes a read blocked in run throw SocketException, which run swallows
		 * before it runs its cleanup.
		 */
		public void stop() 
		{
			bGo = false;
			try {
				client.close();
			} catch (Exception e) {
				Debug.printCallStack("Problem trying to close the client socket.", e);
			};
		}

		public void run()
		{
			try {
				InputStream io = client.getInputStream();
				while(bGo) {
					// Each packet is preceded by a two-byte big-endian length.
					int size = io.read();
					// At end of stream the second read also returns -1, so size becomes (-1 << 8)
					// | -1 = -1, the frame is skipped and the loop exits.
					if(size == -1) bGo = false;
					// Example: bytes 0x01 then 0x2C give (1 << 8) | 44 = 300.
					size = (size << 8) | io.read();
					// A zero-length frame is ignored and the next header is read.
					if(size > 0) {
						byte[] packetdata = new byte[size];
						int read = io.readNBytes(packetdata, 0, size);
						// A frame cut short by the end of the stream is dropped without being
						// parsed.
						if(read == size) {
							Packet p = new Packet(packetdata).getPacketType();
							if(p instanceof ConnectionPacket) {
								ConnectionPacket packet = (ConnectionPacket) p;
								if(packet.getCommand().getValueString().equals("SET_SOURCE")) {
									// The name is interned because sendPacket compares it with ==
									// against the destination and against the empty literal.
									sourcename = packet.getExtra().getValueString().intern();
								}
							} else {
								// Connection packets other than SET_SOURCE are consumed here and
								// never forwarded.
								inputReceived(p);
							}
						}
					};
				};
			} catch(SocketException e) {
			} catch(Exception e) {
				Debug.printCallStack("Exception in socket connection.", e);
			};
			Debug.log(Debug.LOG_SYSTEM, "\"Dropping TCP connection to " + client.getInetAddress().getHostAddress() + ":" + client.getPort() + "...\"");
			// The DISCONNECT carries this connection's source name, so receivers can tell which
			// peer dropped.
			Packet newpacket = new ConnectionPacket(new ValueIdent("DISCONNECT"), null);
			newpacket.setSource(sourcename);
			TCPGateway.this.inputReceived(newpacket);
			// Removal comes before stop, so sendPacket copies taken after this point no longer
			// include this client.
			ioClients.remove(this);
			stop();
		};
	}

	/**
	 * Starts a thread answering multicast TCP connection requests
	 * and server identification requests.
	 */
	public void multicastConnectionServer()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run() 
			{
				try {
					Debug.log(Debug.LOG_SYSTEM, "\"Multicast connection server thread started.\"");
					// The same group address is used by the responder, the collector and the
					// keep-alive sender, so their datagrams reach one another.
					InetAddress group = InetAddress.getByName("239.249.231.206");
					MulticastSocket dsInput = multicastSocket();
					dsInput.joinGroup(group);
					while(true) {
						DatagramPacket dpInput = new DatagramPacket(new byte[1024], 1024);
						dsInput.receive(dpInput);
						Packet pack = new Packet(dpInput.getData()).getPacketType();
						if(pack instanceof ConnectionPacket) {
							ConnectionPacket packet = (ConnectionPacket) pack;
							try {
								if(packet.getCommand().getValueString().equals("TCP_CONNECT_REQUEST")) {
									// Connects back only to the host that sent the request, whatever address it names.
									Debug.log(Debug.LOG_SYSTEM, "\"Received connection request from " + dpInput.getAddress().getHostAddress() + ":" + packet.getValue("PORT").getNumber() + ".\"");
									// The reply connection goes to the sender's address and the
									// PORT value from the request.
									connect(dpInput.getAddress(), packet.getValue("PORT").getNumber());
								} else if(packet.getCommand().getValueString().equals("TCP_IDENT_REQUEST")) {
									ConnectionPacket p = new ConnectionPacket();
									Debug.log(Debug.LOG_SYSTEM, "\"Received server identification request.\"");
									p.setCommand(new ValueIdent("TCP_SERVER"));
									// The reply goes to the whole group, not just the requester,
									// so every collector listening there learns of this server.
									p.setSegment("ADDRESS", new ValueString(InetAddress.getLocalHost().getHostName()));
									// inputPort is the listening port set in initialize.
									p.setSegment("PORT", new ValueNumber(inputPort));
									DatagramPacket response = new DatagramPacket(p.getBytes(), p.getLength(), group, 5879);
									dsInput.send(response);
								};
							} catch(Exception e) {
								Debug.printCallStack("Exception handling multicast connection server.", e);
							}
						}
					}
				} catch(Exception e) {
					Debug.printCallStack(e);
				}
			}
		});
		t.start();
	}

	/**
	 * Starts a thread collecting announced TCP servers and a thread that
	 * connects to them whenever no connection is open.
	 */
	public void autoConnectThread()
	{
		Thread t1 = new Thread(new Runnable()
		{
			public void run() 
			{
				try {
					Debug.log(Debug.LOG_SYSTEM, "\"Automatic client connection thread started.\"");
					InetAddress group = InetAddress.getByName("239.249.231.206");
					MulticastSocket dsInput = multicastSocket();
					dsInput.joinGroup(group);
					while(true) {
						DatagramPacket dpInput = new DatagramPacket(new byte[1024], 1024);
						dsInput.receive(dpInput);
						Packet pack = new Packet(dpInput.getData()).getPacketType();
						if(pack instanceof ConnectionPacket) {
							ConnectionPacket packet = (ConnectionPacket) pack;
							try {
								if(packet.getCommand().getValueString().equals("TCP_SERVER")) {
									// An announcement is recorded only if no stored one has the
									// same ADDRESS string and PORT number.
									boolean dup = false;
									int size = serverPackets.size();
									for(int i=0;i<size;i++) {
										Packet tpack = (Packet) serverPackets.get(i);
										if(tpack.getValue("ADDRESS").getValueString().equals(packet.getValue("ADDRESS").getValueString()))
											if(tpack.getValue("PORT").getNumber() == packet.getValue("PORT").getNumber())
												dup = true;

									}
									if(!dup) serverPackets.add(packet);
								}
							} catch(Exception e) {
								Debug.printCallStack("Exception in autoconnect thread.", e);
							}
						}
					}
				} catch(Exception e) {
					Debug.printCallStack("Exception in autoconnect thread.", e);
				}
			}
		});
		t1.start();
		Thread t2 = new Thread(new Runnable()
		{
			public void run() 
			{
				Debug.log(Debug.LOG_SYSTEM, "\"Connection keep-alive thread started.\"");
				while(true) {
					try { Thread.sleep(1000); } catch(Exception e) { Debug.printCallStack("Exception in sleep of keep-alive thread.", e); };
					// Discovery runs only while no connection is open; every client, inbound or
					// outbound, counts.
					if(ioClients.size() == 0) {
						MulticastSocket dsInput = null;
						try {
							// A fresh list drops the previous round's announcements, so only
							// servers that answer this request are dialled.
							serverPackets = new Vector();
							InetAddress group = InetAddress.getByName("239.249.231.206");
							dsInput = multicastSocket();
							dsInput.joinGroup(group);
							ConnectionPacket cp = new ConnectionPacket();
							cp.setCommand(new ValueIdent("TCP_IDENT_REQUEST"));
							DatagramPacket request = new DatagramPacket(cp.getBytes(), cp.getLength(), group, 5879);
							dsInput.send(request);
							// The three-second wait lets the collector thread fill serverPackets
							// with TCP_SERVER replies.
							try { Thread.sleep(3000); } catch(Exception e) { Debug.printCallStack("Exception in sleep of keep-alive thread.", e); };
							for(int i=0;i<serverPackets.size();i++) {
								Packet p = (Packet) serverPackets.get(i);
								// Every recorded server is dialled, so several connections can
								// open in one round.
								connect(InetAddress.getByName(p.getValue("ADDRESS").getValueString()), p.getValue("PORT").getNumber());
							}
							dsInput.leaveGroup(group);
							dsInput.close();
						} catch(Exception e) {
							if(dsInput != null) dsInput.close();
							Debug.printCallStack("Exception in sleep of keep-alive thread.", e);
						}
					};
					// While connected this loop checks every five seconds; once the count is zero
					// the outer loop sleeps a second and starts discovery again.
					while(ioClients.size() > 0) {
						try { Thread.sleep(5000); } catch(Exception e) { Debug.printCallStack("Exception in sleep of keep-alive thread.", e); };
						if(ioClients.size() == 0) Debug.log(Debug.LOG_SYSTEM, "\"All connections have been lost.\"");
					};
				}
			}
		});
		t2.start();
	}

	/**
	 * Opens a socket on the discovery port. The system property ellavo.multicast, when set, names
	 * the address of the interface it joins and sends on, e.g. 127.0.0.1 to stay on this machine.
	 */
	private static MulticastSocket multicastSocket() throws Exception
	{
		// MulticastSocket enables address reuse before it binds, so the several sockets here can
		// share port 5879.
		MulticastSocket socket = new MulticastSocket(5879);
		String local = System.getProperty("ellavo.multicast");
		if(local != null) socket.setInterface(InetAddress.getByName(local));
		return socket;
	}

	/**
	 * Returns null if the local host address cannot be resolved.
	 */
	private static String localAddress()
	{
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch(Exception e) {
			Debug.printCallStack("Problem getting host name.", e);
			return null;
		}
	}

	/**
	 * Holds ClientThread objects; Vector synchronizes each call, but loops over it are not atomic,
	 * hence the copy in sendPacket.
	 */
	Vector ioClients = new Vector();
	/**
	 * Holds TCP_SERVER ConnectionPackets that the collector thread gathers and the keep-alive
	 * thread reads and replaces.
	 */
	Vector serverPackets = new Vector();
	/**
	 * Advertised in identification replies; zero for a non-listening gateway.
	 */
	int inputPort;

	/**
	 * A number opens a listening socket and starts the multicast responder; null makes a gateway
	 * that only dials out; anything else is an error and returns false.
	 */
	public boolean initialize(Value portname)
	{
		if(portname instanceof ValueNumber) {
			int portreceive = portname.getNumber();
			try {
				sServer = new ServerSocket(portreceive);
			} catch(BindException b) {
				Debug.log(Debug.LOG_SYSTEM, "\"Failed to activate TCP gateway.\"");
				return false;
			} catch(Exception e) {
				Debug.printCallStack("Exception in TCP initialization.", e);
				return false;
			}
			inputPort = portreceive;
			multicastConnectionServer();
			Debug.log(Debug.LOG_SYSTEM, "\"Successfully activated TCP gateway on port " + portname.getNumber()+ ".\"");
			return true;
		} else if(portname == null) {
			sServer = null;
			inputPort = 0;
			Debug.log(Debug.LOG_SYSTEM, "\"Successfully activated non-listening TCP gateway.\"");
			return true;
		} else {
			Debug.error(100, "\"Numerical port value expected to activate TCP.\"");
			return false;
		}
	}

	public void connect(InetAddress i, int port)
	{
		connect(i, port, "");
	}

	/**
	 * The client is registered and its reader started before SET_SOURCE is written, so no reply
	 * can arrive unread. The two-argument form passes an empty name, which is still sent; only
	 * null skips the frame. If the socket cannot be opened, nothing is added to ioClients.
	 */
	public void connect(InetAddress i, int port, String source)
	{
		Debug.log(Debug.LOG_SYSTEM, "\"Connecting to " + i.getHostAddress() + ":" + port + "...\"");
		try {
			Socket s = new Socket(i, port);
			ClientThread ct = new ClientThread(s);
			ioClients.add(ct);
			Thread client = new Thread(ct);
			client.start();
			if(source!=null) {
				Packet newpacket = new ConnectionPacket(new ValueIdent("SET_SOURCE"), new ValueString(source));
				// packData must run before getLength and getBytes so the length header matches the
				// bytes sent.
				newpacket.packData();
				OutputStream out = s.getOutputStream();
				out.write((newpacket.getLength() >> 8) & 0xFF);
				out.write(newpacket.getLength() & 0xFF);
				out.write(newpacket.getBytes(), 0, newpacket.getLength());
			}
		} catch(Exception e) {
			Debug.printCallStack("Exception in connection attempt.", e);
			Debug.error(Debug.ERROR_CONNECTION_FAILURE, "\"Unable to successfully connect.\"");
		}
	}

	/**
	 * Delegates to sendPacket, which handles DISCONNECT by stopping clients instead of writing to
	 * them.
	 */
	public void disconnectPacket(Packet p)
	{
		sendPacket(p);
	}

	public void run()
	{
		// A gateway set up without a port has no server socket, so there is nothing to accept.
		if(sServer==null) return;
		while(true) {
			try {
				Socket connection = sServer.accept();
				Debug.log(Debug.LOG_SYSTEM, "\"Adding TCP connection to " + connection.getInetAddress().getHostAddress() + ":" + connection.getPort() + "...\"");
				ClientThread ct = new ClientThread(connection);
				Thread client = new Thread(ct);
				ioClients.add(ct);
				// Each accepted socket gets its own reader thread; the accept loop itself never
				// ends.
				client.start();
			} catch(Exception e) {
				Debug.printCallStack("Exception in TCP connection thread.", e);
			}
		}
	}

	public void sendPacket(Packet p)
	{
		p.packData();
		// A copy, because each stopped or dropped client removes itself from ioClients meanwhile.
		Vector clients = (Vector) ioClients.clone();
		int cnt = clients.size();
		// A DISCONNECT with an EXTRA value stops only the clients whose source name equals it;
		// without EXTRA every client is stopped. Nothing is written in either case.
		if(p.getType().equals("CONNECTION") && p.getValue("COMMAND").getValueString().equals("DISCONNECT")){
			if(p.getValue("EXTRA")!=null) {
				String address = p.getValue("EXTRA").getValueString();
				for(int i=0; i<cnt; i++) {
					ClientThread ct = (ClientThread) clients.get(i);
					if(ct.sourcename.equals(address))
						ct.stop();
				}
				return;
			}
			for(int i=0; i<cnt; i++) {
				ClientThread ct = (ClientThread) clients.get(i);
				ct.stop();
			}
			return;
		}
		int size = p.getLength();
		for(int i=0; i<cnt; i++) {
			try {
				ClientThread client = (ClientThread) clients.elementAt(i);
				// A client with no source name receives every packet, and a packet with an empty
				// destination reaches every client; otherwise the destination must be the same
				// String object as the client's name.
				if(client.sourcename == "" || p.getDest() == "" || p.getDest() == client.sourcename) {
					OutputStream out = client.client.getOutputStream();
					// Header bytes for a 300-byte packet are 0x01 and 0x2C, matching the reader in
					// ClientThread.run.
					out.write((size >> 8) & 0xFF);
					out.write(size & 0xFF);
					out.write(p.getBytes(), 0, size);
				}
			} catch(Exception e) {
				Debug.printCallStack("Exception sending TCP packet.", e);
			}
		}
	}

	public void receivePacket(Packet packet)
	{
		transmitPacket(packet);
	}

	/**
	 * Every packet is accepted as addressed to this gateway.
	 */
	public boolean isDestination(Packet p)
	{
		return true;
	}
}
