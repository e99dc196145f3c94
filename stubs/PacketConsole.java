/*
 * STAND-IN: PacketConsole stands in for the X10 power-line interface program and the front end,
 * the other programs that talk to the ELLAVO server over TCP; neither is part of this project.
 *
 *   java -cp target/classes stubs/PacketConsole.java <host> <port>
 *
 * It connects with the project's TCPGateway, prints every packet it receives (type and tag:value
 * pairs), and sends each line typed as TYPE TAG=value ..., the values read by the project's
 * Scanner as ELLAVO source:
 *
 *   X10ADDRESS X10=a1
 *   X10FUNCTION X10=a1 COMMAND=on
 *   CHAT COMMAND=outtext TEXT="lights off"
 *   ELLAVO COMMAND="LOG_ON" LOG=4
 *   ELLAVO COMMAND="SHUTDOWN"
 */

import EllaVo.Interface.Gateway.TCPGateway;
import EllaVo.Interface.InputListener;
import EllaVo.Scanner;
import EllaVo.System.Packet.Packet;
import EllaVo.Token;
import EllaVo.Value.Value;
import EllaVo.Value.ValueNothing;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class PacketConsole implements InputListener
{
	public void receivePacket(Packet packet)
	{
		StringBuffer line = new StringBuffer(packet.getType());
		for (int i = 0; i < packet.getTags().size(); i++)
			line.append(" " + packet.getTags().get(i) + ":" + packet.getValue(i));
		System.out.println(line);
	}

	/**
	 * Reads one line TYPE TAG=value ...; null when it does not read that way.
	 */
	static Packet read(String line)
	{
		Scanner scanner = new Scanner();
		scanner.initString(line);
		Token token = scanner.nextToken();
		if (token.typePrimary == Token.EOF) return null;
		Packet packet = new Packet();
		packet.setType(token.value.toUpperCase());
		for (token = scanner.nextToken(); token.typePrimary != Token.EOF; token = scanner.nextToken())
		{
			String tag = token.value;
			if (!"=".equals(scanner.nextToken().value)) return null;
			Value value = Value.getValue(scanner.nextToken());
			if (value == ValueNothing.value) return null;
			packet.addSegment(tag, value);
		}
		return packet;
	}

	public static void main(String[] args) throws Exception
	{
		TCPGateway tcp = new TCPGateway();
		tcp.initialize(null);
		tcp.addInputListener(new PacketConsole());
		tcp.connect(InetAddress.getByName(args[0]), Integer.parseInt(args[1]), "CONSOLE");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			Packet packet = read(line);
			if (packet == null) System.out.println("Cannot read, skipped: " + line);
			else tcp.transmitPacket(packet);
		}
	}
}
