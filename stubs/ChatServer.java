/*
 * STAND-IN: ChatServer stands in for the chat server that the chat client GIMLIChat
 * (EllaVo.TestApp.GIMLIChat) talks to; that server is not part of this project.
 *
 *   java -Dellavo.multicast=127.0.0.1 -cp target/classes stubs/ChatServer.java [port]
 *
 * It listens with the project's TCPGateway (port 5879 by default) and keeps the list of users:
 * CHAT CONNECT / RECONNECT (NAME) adds a user, CHANGEUSER (OLDNAME, NAME) renames, a dropped
 * connection removes, and each change sends everyone a USERLIST; OUTTEXT goes to everyone,
 * OUTPRIVATETEXT to user number TO as PRIVATEOUTTEXT; a CHAT packet from an unknown source is
 * answered with RECONNECT.
 */

import EllaVo.Interface.Gateway.TCPGateway;
import EllaVo.Interface.InputListener;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;

import java.util.Vector;

public class ChatServer implements InputListener
{
	private TCPGateway tcp = new TCPGateway();
	/** Source ids and names of the users, in the order that OUTPRIVATETEXT's TO counts from 1. */
	private Vector sources = new Vector();
	private Vector names = new Vector();

	private void send(String dest, String command, String name, String text)
	{
		Packet packet = new Packet();
		packet.setType("CHAT");
		packet.setDest(dest);
		packet.addSegment("COMMAND", new ValueIdent(command));
		if (name != null) packet.addSegment("NAME", new ValueString(name));
		if (text != null) packet.addSegment("TEXT", new ValueString(text));
		if (command.equals("USERLIST"))
		{
			packet.addSegment("NUMUSERS", new ValueNumber(names.size()));
			for (int i = 0; i < names.size(); i++)
				packet.addSegment("" + (i + 1), new ValueString((String) names.get(i)));
		}
		tcp.transmitPacket(packet);
	}

	public void receivePacket(Packet packet)
	{
		if (!packet.getType().equals("CHAT") && !packet.getType().equals("CONNECTION")) return;
		String source = packet.getSource();
		int user = sources.indexOf(source);
		String command = packet.getValue("COMMAND").getValueString();
		String name = (packet.getValue("NAME") == null) ? null : packet.getValue("NAME").getValueString();

		if (packet.getType().equals("CONNECTION"))
		{
			if (command.equals("DISCONNECT") && user >= 0)
			{
				sources.remove(user);
				names.remove(user);
				send("", "USERLIST", null, null);
			}
		}
		else if (command.equals("CONNECT") || command.equals("RECONNECT"))
		{
			if (user < 0)
			{
				sources.add(source);
				names.add(name);
			}
			else names.set(user, name);
			send("", "USERLIST", null, null);
		}
		else if (user < 0)
			send(source, "RECONNECT", null, null);
		else if (command.equals("OUTTEXT"))
			send("", "OUTTEXT", name, packet.getValue("TEXT").getValueString());
		else if (command.equals("OUTPRIVATETEXT"))
		{
			int to = packet.getValue("TO").getNumber();
			if (to >= 1 && to <= sources.size())
				send((String) sources.get(to - 1), "PRIVATEOUTTEXT", name, packet.getValue("TEXT").getValueString());
		}
		else if (command.equals("CHANGEUSER"))
		{
			names.set(user, name);
			send("", "USERLIST", null, null);
		}
	}

	public static void main(String[] args)
	{
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 5879;
		ChatServer server = new ChatServer();
		if (!server.tcp.initialize(new ValueNumber(port)))
		{
			System.out.println("Cannot listen on port " + port + ".");
			System.exit(1);
		}
		server.tcp.addInputListener(server);
		new Thread(server.tcp).start();
		System.out.println("Chat server listening on port " + port + ".");
	}
}
