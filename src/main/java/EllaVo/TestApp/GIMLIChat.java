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
	  * Random id in 0..63999 marks this client as the packet source; two clients can draw the same
	  * id.
	  */
	 String sSource = "CHAT:"+new Random().nextInt(64000); //source id of this chat client
					 
  JPanel jPanel1 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JTextField jTextField1 = new JTextField();
  JLabel jLabel2 = new JLabel();
  JTextField jTextField2 = new JTextField();
  JLabel jLabel3 = new JLabel();
  /**
   * Each private recipient is sent as its 1-based position in the user list (selected index + 1),
   * matching the numbered segments "1".."NUMUSERS" read in receivePacket.
   */
  JTextField jTextField3 = new JTextField();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JButton jButton1 = new JButton();
  JPanel jPanel5 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  TitledBorder titledBorder1;
  JScrollPane jScrollPane1 = new JScrollPane();
  JTextArea jTextArea1 = new JTextArea();
  JScrollPane jScrollPane2 = new JScrollPane();
  JList jList1 = new JList();
  JTextField jTextField4 = new JTextField();
  JButton jButton2 = new JButton();
  FlowLayout flowLayout1 = new FlowLayout();
  JPanel jPanel6 = new JPanel();
  JCheckBox jCheckBox1 = new JCheckBox();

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
			tcp.addInputListener(this);
		}
		try
		{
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
		new GIMLIChat();
	}
  //Component initialization
  private void jbInit() throws Exception  {
    titledBorder1 = new TitledBorder("");
    jLabel1.setText("Name");
    jTextField1.setMinimumSize(new Dimension(60, 21));
    jTextField1.setPreferredSize(new Dimension(60, 21));
	 jTextField1.setText(name);
    jTextField1.addFocusListener(new FocusAdapter() {

      public void focusLost(FocusEvent e) {
        jTextField1_actionPerformed();
      }
    });
    jTextField1.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jTextField1_actionPerformed();
      }
    });
    jLabel2.setText("Server");
    jTextField2.setMinimumSize(new Dimension(60, 21));
    jTextField2.setPreferredSize(new Dimension(60, 21));
    jLabel3.setText("Port");
    jTextField3.setMinimumSize(new Dimension(60, 21));
    jTextField3.setPreferredSize(new Dimension(60, 21));
		jTextField3.setText("5879");
    jButton1.setText("Connect");
    jButton1.addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
        jButton1_mouseClicked(e);
      }
    });
    jPanel5.setLayout(borderLayout1);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setTitle("GIMLI Chat");
    jTextArea1.setLineWrap(true);
    jTextArea1.setBorder(BorderFactory.createLineBorder(Color.black));
    jTextArea1.setEditable(false);
    jList1.setBorder(BorderFactory.createLineBorder(Color.black));
    jList1.setMinimumSize(new Dimension(100, 0));
    jList1.setPreferredSize(new Dimension(100, 0));
    jScrollPane2.setPreferredSize(new Dimension(110, 132));
    jScrollPane1.setAutoscrolls(true);
    jTextField4.setMinimumSize(new Dimension(4, 63));
    jTextField4.setPreferredSize(new Dimension(63, 63));
    jTextField4.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jTextField4_actionPerformed(e);
      }
    });
    jButton2.setText("Disconnect");
    jButton2.addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
        jButton2_mouseClicked(e);
      }
    });
    jPanel1.setPreferredSize(new Dimension(524, 81));
    jPanel1.setLayout(flowLayout1);
    flowLayout1.setAlignment(FlowLayout.LEFT);
    jCheckBox1.setText("Private");
    getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jPanel3, null);
    jPanel3.add(jLabel1, null);
    jPanel3.add(jTextField1, null);
    jPanel1.add(jPanel2, null);
    jPanel2.add(jLabel2, null);
    jPanel2.add(jTextField2, null);
    jPanel1.add(jPanel4, null);
    jPanel4.add(jLabel3, null);
    jPanel4.add(jTextField3, null);
    jPanel1.add(jPanel6, null);
    jPanel6.add(jButton1, null);
    jPanel6.add(jButton2, null);
    jPanel1.add(jCheckBox1, null);
    getContentPane().add(jPanel5, BorderLayout.CENTER);
    jPanel5.add(jScrollPane1, BorderLayout.CENTER);
    jPanel5.add(jTextField4, BorderLayout.SOUTH);
    jScrollPane1.getViewport().add(jTextArea1, null);
    getContentPane().add(jScrollPane2, BorderLayout.EAST);
    jScrollPane2.getViewport().add(jList1, null);
    this.setSize(500, 500);
    this.setVisible(true);
    show();
  }

	public void connect(InetAddress i,int p)
	{
		//Disconnect
		try
		{
			// Any current connection is dropped before connecting again, so Connect can be pressed
			// repeatedly.
			Packet newpacket = new ConnectionPacket(new ValueIdent("DISCONNECT"),null);
			tcp.disconnectPacket(newpacket);
			// The connect packet goes out only after tcp.connect returns; any failure in this
			// block is swallowed silently.
			tcp.connect(i,p,sSource);
			Packet pack = chatPacket();
			pack.addSegment("COMMAND",new ValueIdent("CONNECT"));
			pack.addSegment("NAME",new ValueString(jTextField1.getText()));
			jTextArea1.append("Connecting to server...\r\n");
			tcp.transmitPacket(pack);
		}catch(Exception e){;}
	}

  void jButton1_mouseClicked(MouseEvent e) {
    try
    {
      // An empty server field means the local host; a non-numeric port throws in parseInt and is
      // only printed.
      if(jTextField2.getText().equals(""))
      {
        connect(InetAddress.getLocalHost(),Integer.parseInt(jTextField3.getText()));
      }else
      {
        connect(InetAddress.getByName(jTextField2.getText()),Integer.parseInt(jTextField3.getText()));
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
		p.unpackData(); //unpack it
		if(p.getType().equals("CHAT"))
		{
			// Every CHAT packet is assumed to carry a COMMAND segment; without one getValue(...)
			// on it is dereferenced directly.
			if(p.getValue("COMMAND").getValueString().equals("OUTTEXT"))
			{
				jTextArea1.append(p.getValue("NAME").getValueString()+" : "+p.getValue("TEXT").getValueString()+"\r\n");
				// Moving the caret to the end keeps the newest line in view.
				jTextArea1.setCaretPosition(jTextArea1.getText().length());

				if(!p.getValue("NAME").getValueString().equals("ELLAVO"))
				{
				}
			}else
			if(p.getValue("COMMAND").getValueString().equals("PRIVATEOUTTEXT"))
			{
				try
				{
					// Private text is shown only when the packet's destination equals this
					// client's source id; any exception while checking is swallowed and the line
					// is dropped.
					if(p.getDest().equals(sSource))
					{
						jTextArea1.append("["+p.getValue("NAME").getValueString()+" : "+p.getValue("TEXT").getValueString()+"]\r\n");
						jTextArea1.setCaretPosition(jTextArea1.getText().length());

						if(!p.getValue("NAME").getValueString().equals("ELLAVO"))
						{
						}
					}
				}catch(Exception e){;}
			}else
			if(p.getValue("COMMAND").getValueString().equals("USERLIST"))
			{
				jList1.removeAll();
				int numUsers = p.getValue("NUMUSERS").getNumber();
				Vector list = new Vector();
				// Reads segments "1" to NUMUSERS in order and stops at the first missing one, so a
				// short packet yields a shorter list instead of failing; a NUMUSERS of zero or
				// less gives an empty list.
				for(int i=0;i<numUsers;i++)
				{
					String id = ""+(i+1);
					if(p.getValue(id)==null)
					{
						break;
					}
					list.add(p.getValue(id).getValueString());
				}
				jList1.setListData(list);
			}else
			if(p.getValue("COMMAND").getValueString().equals("RECONNECT"))
			{
				// The server asks this client to announce itself again; it answers with its
				// current name field.
				Packet pack = chatPacket();
				pack.addSegment("COMMAND",new ValueIdent("RECONNECT"));
				pack.addSegment("NAME",new ValueString(jTextField1.getText()));
				tcp.transmitPacket(pack);
			}
		}else
		if(p.getType().equals("CONNECTION"))
		{
			if(p.getValue("COMMAND").getValueString().equals("DISCONNECT"))
			{
				// On disconnect the user list is emptied so stale names cannot be chosen for
				// private text.
				jList1.setListData(new String[0]);
				jTextArea1.append("Disconnected from server.\r\n");
				jTextArea1.setCaretPosition(jTextArea1.getText().length());
			}
		}
	}

  void jTextField4_actionPerformed(ActionEvent e) {
		Packet p = chatPacket();

		if(jCheckBox1.isSelected())
		{
			int idx[] = jList1.getSelectedIndices();
			// One packet per selected user, each built fresh so segments do not pile up; with
			// nothing selected no packet is sent, yet the input is still cleared.
			for(int i=0;i<idx.length;i++)
			{
				p = chatPacket();
				p.addSegment("COMMAND",new ValueIdent("OUTPRIVATETEXT"));
				p.addSegment("TEXT",new ValueString(jTextField4.getText()));
				p.addSegment("NAME",new ValueString(jTextField1.getText()));
				p.addSegment("TO",new ValueNumber(idx[i]+1));
				tcp.transmitPacket(p);
			}
			jTextField4.setText("");
		}else
		{
			p.addSegment("COMMAND",new ValueIdent("OUTTEXT"));
			p.addSegment("TEXT",new ValueString(jTextField4.getText()));
			p.addSegment("NAME",new ValueString(jTextField1.getText()));
			tcp.transmitPacket(p);
			jTextField4.setText("");
		}
  }

  void jTextField1_actionPerformed() {
		// Called on both Enter and focus loss, so the comparison keeps one rename from being sent
		// twice.
		if(!name.equals(jTextField1.getText()))
		{
			Packet p = chatPacket();
			p.addSegment("COMMAND",new ValueIdent("CHANGEUSER"));
			// OLDNAME must be added before name is overwritten, or old and new name would be the
			// same.
			p.addSegment("OLDNAME",new ValueString(name));
			name=jTextField1.getText();
			p.addSegment("NAME",new ValueString(name));

			tcp.transmitPacket(p);
			jTextField4.setText("");
		}
  }

  void jButton2_mouseClicked(MouseEvent e) {
    Packet newpacket = new ConnectionPacket(new ValueIdent("DISCONNECT"),null);
		tcp.disconnectPacket(newpacket);
  }



}
