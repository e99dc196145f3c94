/*
 * A Swing chat client window that talks to a server through a TCPGateway by exchanging Packet
 * objects of type CHAT addressed to ELLAVO. The constructor creates the gateway and registers the
 * frame as its input listener before building the widgets, so every incoming packet lands in
 * receivePacket. Connecting, renaming and typing each build a packet with chatPacket, add a
 * COMMAND segment plus NAME or TEXT data, and transmit it. receivePacket dispatches on packet type
 * and COMMAND to append chat lines, refresh the user list, answer RECONNECT or report a
 * disconnect. The random sSource id tags all outgoing packets and picks out private messages meant
 * for this window.
 */
package EllaVo.TestApp;

import EllaVo.Debug;
import EllaVo.Interface.Gateway.TCPGateway;
import EllaVo.Interface.InputListener;
import EllaVo.System.Packet.ConnectionPacket;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class GIMLIChat extends JFrame implements InputListener //input listener
{
	/**
	 * Builds an empty CHAT packet from this client to ELLAVO; callers add the COMMAND and other
	 * segments. If setting the source throws, the packet goes out without it.
	 */
	public Packet chatPacket()
	{
			Packet pack = new Packet();
			
			pack.setType("CHAT");
			try{ pack.setSource(sSource);}catch(Exception err){;}
			pack.setDest("ELLAVO");
			return pack;
	}
	

	 //*** VARIABLES ***
	 String name="Chatter";
	 TCPGateway tcp;
	 /**
	  * Fixed for the life of the window as "CHAT:" plus a number from 0 to 63999, e.g.
	  * "CHAT:4127". connect passes it to the gateway, chatPacket stamps it as the source, and
	  * receivePacket compares it with a private message's destination.
	  */
	 String sSource = "CHAT:"+new Random().nextInt(64000); //source id of this chat client
					 
  JPanel bottomPanel = new JPanel();
  JLabel nameLabel = new JLabel();
  JTextField nameField = new JTextField();
  JLabel serverLabel = new JLabel();
  JTextField serverField = new JTextField();
  JLabel portLabel = new JLabel();
  JTextField portField = new JTextField();
  JPanel serverPanel = new JPanel();
  JPanel namePanel = new JPanel();
  JPanel portPanel = new JPanel();
  JButton connectButton = new JButton();
  JPanel chatPanel = new JPanel();
  BorderLayout chatLayout = new BorderLayout();
  TitledBorder titledBorder;
  JScrollPane chatScrollPane = new JScrollPane();
  JTextArea chatArea = new JTextArea();
  JScrollPane userScrollPane = new JScrollPane();
  JList userList = new JList();
  JTextField inputField = new JTextField();
  JButton disconnectButton = new JButton();
  FlowLayout bottomLayout = new FlowLayout();
  JPanel buttonPanel = new JPanel();
  /**
   * When ticked, pressing Enter in inputField sends one private packet per selected user instead
   * of one public message.
   */
  JCheckBox privateCheckBox = new JCheckBox();

  //Construct the frame
  public GIMLIChat()
	{
		Debug.onYesLevel(Debug.LOG_ERROR);
		Debug.offYesLevel(Debug.LOG_EXECUTION);
		Debug.onYesLevel(Debug.LOG_SYSTEM);
		Debug.onYesLevel(Debug.LOG_USER);
		//set up the gateway first
		if(tcp==null)
		{
			tcp = new TCPGateway();
			tcp.initialize(null);
			// Registering this frame routes each packet the gateway receives to receivePacket.
			tcp.addInputListener(this);
		}
		try
		{
			// A failure here is only printed, so the frame may be left partly built.
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//Main method
	public static void main(String[] args)
	{
		// The constructor builds and shows the window; EXIT_ON_CLOSE ends the process when it is
		// closed.
		new GIMLIChat();
	}
  //Component initialization
  private void jbInit() throws Exception  {
    titledBorder = new TitledBorder("");
    nameLabel.setText("Name");
    nameField.setMinimumSize(new Dimension(60, 21));
    nameField.setPreferredSize(new Dimension(60, 21));
	 nameField.setText(name);
    // Both losing focus and pressing Enter call the same handler; it sends only when the text
    // differs from name, so Enter followed by a focus change sends one rename, not two.
    nameField.addFocusListener(new FocusAdapter() {

      public void focusLost(FocusEvent e) {
        nameField_actionPerformed();
      }
    });
    nameField.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        nameField_actionPerformed();
      }
    });
    serverLabel.setText("Server");
    serverField.setMinimumSize(new Dimension(60, 21));
    serverField.setPreferredSize(new Dimension(60, 21));
    portLabel.setText("Port");
    portField.setMinimumSize(new Dimension(60, 21));
    portField.setPreferredSize(new Dimension(60, 21));
		portField.setText("5879");
    connectButton.setText("Connect");
    // mouseClicked fires only for real mouse clicks, so activating the button from the keyboard
    // does not connect.
    connectButton.addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
        connectButton_mouseClicked(e);
      }
    });
    chatPanel.setLayout(chatLayout);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setTitle("GIMLI Chat");
    chatArea.setLineWrap(true);
    chatArea.setBorder(BorderFactory.createLineBorder(Color.black));
    chatArea.setEditable(false);
    userList.setBorder(BorderFactory.createLineBorder(Color.black));
    userList.setMinimumSize(new Dimension(100, 0));
    userList.setPreferredSize(new Dimension(100, 0));
    userScrollPane.setPreferredSize(new Dimension(110, 132));
    chatScrollPane.setAutoscrolls(true);
    inputField.setMinimumSize(new Dimension(4, 63));
    inputField.setPreferredSize(new Dimension(63, 63));
    inputField.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        inputField_actionPerformed(e);
      }
    });
    disconnectButton.setText("Disconnect");
    disconnectButton.addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
        disconnectButton_mouseClicked(e);
      }
    });
    bottomPanel.setPreferredSize(new Dimension(524, 81));
    bottomPanel.setLayout(bottomLayout);
    bottomLayout.setAlignment(FlowLayout.LEFT);
    privateCheckBox.setText("Private");
    getContentPane().add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(namePanel, null);
    namePanel.add(nameLabel, null);
    namePanel.add(nameField, null);
    bottomPanel.add(serverPanel, null);
    serverPanel.add(serverLabel, null);
    serverPanel.add(serverField, null);
    bottomPanel.add(portPanel, null);
    portPanel.add(portLabel, null);
    portPanel.add(portField, null);
    bottomPanel.add(buttonPanel, null);
    buttonPanel.add(connectButton, null);
    buttonPanel.add(disconnectButton, null);
    bottomPanel.add(privateCheckBox, null);
    getContentPane().add(chatPanel, BorderLayout.CENTER);
    chatPanel.add(chatScrollPane, BorderLayout.CENTER);
    chatPanel.add(inputField, BorderLayout.SOUTH);
    chatScrollPane.getViewport().add(chatArea, null);
    getContentPane().add(userScrollPane, BorderLayout.EAST);
    userScrollPane.getViewport().add(userList, null);
    this.setSize(500, 500);
    this.setVisible(true);
    show();
  }

	/**
	 * Sends a DISCONNECT connection packet first to drop any existing link, then opens a new one
	 * tagged with sSource and announces the user with a CONNECT command. Every exception is
	 * swallowed; if tcp.connect throws, not even the "Connecting" line appears.
	 */
	public void connect(InetAddress i,int p)
	{
		//Disconnect
		try
		{
			Packet newpacket = new ConnectionPacket(new ValueIdent("DISCONNECT"),null);
			tcp.disconnectPacket(newpacket);
			tcp.connect(i,p,sSource);
			Packet pack = chatPacket();
			pack.addSegment("COMMAND",new ValueIdent("CONNECT"));
			pack.addSegment("NAME",new ValueString(nameField.getText()));
			chatArea.append("Connecting to server...\r\n");
			tcp.transmitPacket(pack);
		}catch(Exception e){;}
	}

  void connectButton_mouseClicked(MouseEvent e) {
    try
    {
      // An empty server field means the local host. For example, server "" and port "5879" connect
      // to the local host on 5879; a non-numeric port throws NumberFormatException, which is
      // printed below.
      if(serverField.getText().equals(""))
      {
        connect(InetAddress.getLocalHost(),Integer.parseInt(portField.getText()));
      }else
      {
        connect(InetAddress.getByName(serverField.getText()),Integer.parseInt(portField.getText()));
      }
    }
    catch(Exception err)
    {
			System.out.println(err.toString());
			err.printStackTrace();
    }
  }

	public void receivePacket(Packet p)
	{
		// The packet is unpacked before its type and segments are read.
		p.unpackData(); //unpack it
		if(p.getType().equals("CHAT"))
		{
			if(p.getValue("COMMAND").getValueString().equals("OUTTEXT"))
			{
				chatArea.append(p.getValue("NAME").getValueString()+" : "+p.getValue("TEXT").getValueString()+"\r\n");
				// Moving the caret to the end scrolls the view to the newest line.
				chatArea.setCaretPosition(chatArea.getText().length());

				if(!p.getValue("NAME").getValueString().equals("ELLAVO"))
				{
				}
			}else
			if(p.getValue("COMMAND").getValueString().equals("PRIVATEOUTTEXT"))
			{
				try
				{
					// Private lines appear only when the destination equals this client's sSource,
					// wrapped in square brackets, e.g. "[Ann : hi]". Any exception, such as a
					// missing destination, drops the message silently.
					if(p.getDest().equals(sSource))
					{
						chatArea.append("["+p.getValue("NAME").getValueString()+" : "+p.getValue("TEXT").getValueString()+"]\r\n");
						chatArea.setCaretPosition(chatArea.getText().length());

						if(!p.getValue("NAME").getValueString().equals("ELLAVO"))
						{
						}
					}
				}catch(Exception e){;}
			}else
			if(p.getValue("COMMAND").getValueString().equals("USERLIST"))
			{
				userList.removeAll();
				// A USERLIST packet carries NUMUSERS and names in segments "1" to "n". The loop
				// stops at the first missing id; with NUMUSERS 3 and no segment "3", the list
				// shows two names. List row i holds id i+1, which inputField_actionPerformed
				// relies on.
				int numUsers = p.getValue("NUMUSERS").getNumber();
				Vector list = new Vector();
				for(int i=0;i<numUsers;i++)
				{
					String id = ""+(i+1);
					if(p.getValue(id)==null)
					{
						break;
					}
					list.add(p.getValue(id).getValueString());
				}
				userList.setListData(list);
			}else
			if(p.getValue("COMMAND").getValueString().equals("RECONNECT"))
			{
				// Answers a RECONNECT by resending the current name, so the server can re-register
				// this user.
				Packet pack = chatPacket();
				pack.addSegment("COMMAND",new ValueIdent("RECONNECT"));
				pack.addSegment("NAME",new ValueString(nameField.getText()));
				tcp.transmitPacket(pack);
			}
		}else
		if(p.getType().equals("CONNECTION"))
		{
			if(p.getValue("COMMAND").getValueString().equals("DISCONNECT"))
			{
				// An empty array clears the list, since the client is no longer connected.
				userList.setListData(new String[0]);
				chatArea.append("Disconnected from server.\r\n");
				chatArea.setCaretPosition(chatArea.getText().length());
			}
		}
	}

  void inputField_actionPerformed(ActionEvent e) {
		Packet p = chatPacket();

		if(privateCheckBox.isSelected())
		{
			// Row indices are zero-based and the USERLIST ids start at 1, hence TO is index plus
			// one. Selecting rows 0 and 2 sends two packets, with TO 1 and TO 3. With nothing
			// selected no packet goes out, but the field is still cleared.
			int idx[] = userList.getSelectedIndices();
			for(int i=0;i<idx.length;i++)
			{
				p = chatPacket();
				p.addSegment("COMMAND",new ValueIdent("OUTPRIVATETEXT"));
				p.addSegment("TEXT",new ValueString(inputField.getText()));
				p.addSegment("NAME",new ValueString(nameField.getText()));
				p.addSegment("TO",new ValueNumber(idx[i]+1));
				tcp.transmitPacket(p);
			}
			inputField.setText("");
		}else
		{
			// A public message carries COMMAND OUTTEXT, the typed text and the sender's name; the
			// server's echo comes back as OUTTEXT and is shown by receivePacket.
			p.addSegment("COMMAND",new ValueIdent("OUTTEXT"));
			p.addSegment("TEXT",new ValueString(inputField.getText()));
			p.addSegment("NAME",new ValueString(nameField.getText()));
			tcp.transmitPacket(p);
			inputField.setText("");
		}
  }

  void nameField_actionPerformed() {
		// The old name must be added before name is overwritten, so the packet carries both
		// OLDNAME and the new NAME.
		if(!name.equals(nameField.getText()))
		{
			Packet p = chatPacket();
			p.addSegment("COMMAND",new ValueIdent("CHANGEUSER"));
			p.addSegment("OLDNAME",new ValueString(name));
			name=nameField.getText();
			p.addSegment("NAME",new ValueString(name));

			tcp.transmitPacket(p);
			inputField.setText("");
		}
  }

  void disconnectButton_mouseClicked(MouseEvent e) {
    // Sends the same DISCONNECT packet that connect uses. This method writes nothing to the chat
    // area; the "Disconnected" notice comes from receivePacket when a CONNECTION DISCONNECT packet
    // arrives.
    Packet newpacket = new ConnectionPacket(new ValueIdent("DISCONNECT"),null);
		tcp.disconnectPacket(newpacket);
  }



}
