/*
 * Receives packets from input gateways, queues them, and on a handler thread turns each into a
 * control list and a switch list that pick a switch, either in the current mode or in the system
 * environment itself. A second thread checks triggers once per clock second and runs the fired
 * ones on a thread of their own. Outgoing packets go to every output gateway, and
 * getTransmitReturnData blocks until a return packet with the same ID arrives or a ten-second
 * timeout supplies one. setInputPacket writes vControl, vSwitch and pInput, and executeInput and
 * getTaggedValue then read them. startThreads must run before input arrives.
 */
package EllaVo.System;

import EllaVo.Debug;
import EllaVo.Interface.BasicGateway;
import EllaVo.Interface.Gateway.LocalDebugGateway;
import EllaVo.Interface.InputGateway;
import EllaVo.Interface.InputListener;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.Interface.OutputGateway;
import EllaVo.Interface.OutputListener;
import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.X10addressPacket;
import EllaVo.System.Packet.X10functionPacket;
import EllaVo.Value.Value;
import EllaVo.Value.ValueBoolean;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueNumber;
import EllaVo.X10.X10Queue;
import EllaVo.X10.X10Tracker;

import java.util.ArrayList;
import java.util.Vector;

//This class represents the system, with the entire config, environments, etc.
public class SystemModel extends Environment implements InputListener,OutputListener {


    /**
     * One pending wait for a reply to a transmitted packet. receivePacket matches it by comparing
     * sequencenumber with the incoming packet's ID.
     */
    protected
    class ReturnData {
        private
        int sequencenumber;

        /**
         * Capacity 1: getReturn takes the reply that postReturn or the timeout thread puts here.
         */
        X10Queue returnval = new X10Queue(1);
        boolean success=false;
	    String stype="NONE";

        public ReturnData(int num, String type) {
            super();
            sequencenumber=num;
	        stype=new String(type);

	        // give up after ten seconds and hand back an empty return value
	        Thread t = new Thread (new Runnable() {
		        public void run() {
			        try { Thread.sleep(10000);
			        } catch (Exception e) {}

			        // success is set only once getReturn has taken a packet, so the timeout acts
			        // only when nothing has been taken in ten seconds.
			        if(!success) {
				        Debug.error(Debug.ERROR_TIMEOUT, "Timeout waiting for response to " + stype + " packet.");
				        Packet p=new Packet();
						p.addSegment("RETURN", new ValueNumber(0));

				        returnval.put(p);
			        }
		        }
	        });


	        t.start();

        }
        public Packet getReturn() {
	        Packet p = (Packet)returnval.get();
	        success=true;
            return p;
        }

	    public void postReturn(Object o) {
		    returnval.put(o);
	    }
    }

	/**
	 * Packs the data, registers a waiter under the packet's ID, transmits, waits for the reply,
	 * and returns the reply's RETURN segment.
	 */
	public Value getTransmitReturnData(Packet p) {
		p.packData();

		ReturnData d = new ReturnData(p.getID(), p.getType());
		// The waiter is registered before transmitting, so a reply that arrives at once still
		// finds a matching entry in receivePacket.
		vReturnData.add(d);

		transmitPacket(p);

		Packet r = d.getReturn();
		// The entry is removed once answered, so a late duplicate reply with this ID is dropped
		// instead of posted.
		vReturnData.remove(d);

		return r.getValue("RETURN");
	}


	/**
	 * Capacity 15. receivePacket fills it and the input handler thread in startThreads drains it.
	 */
	X10Queue packetQueue = new X10Queue(15);

    private Vector vReturnData=new Vector();  // for waiting on a transmitted packet

	private String sTitle; //title for frontend
    private ArrayList vModes; //modes available
    private Packet pInput = new Packet();
    private X10Tracker x10tracker;
    private ArrayList vSwitch; //switch that was activated (after device is converted back to its original value)
    private ArrayList vControl; //control that was activated
    Mode mMode; //current mode
    private ArrayList vInput;
    private ArrayList vOutput;

    private long lastTriggerCheckTime = 0;
    private LocalDebugGateway dbg;

    /**
     * The default control and switch lists each hold a single true value.
     */
    public SystemModel() {
        super();
        x10tracker = new X10Tracker();
        vOutput = new ArrayList();
        vInput = new ArrayList();
        vSwitch = new ArrayList();
        vSwitch.add( new ValueBoolean( true ) );
        vControl = new ArrayList();
        vControl.add( new ValueBoolean( true ) );
        vModes = new ArrayList();
    }

    public void startDebugGateway() {
        dbg = new LocalDebugGateway();
        dbg.addOutputListener(this);
    }
    private void addInput( BasicGateway input ) {
        Debug.log(Debug.LOG_SYSTEM, "\"Adding input gateway of class " + input.getClass().getName() + "...\"" );
        vInput.add(input);
        if (input instanceof InputGateway) ((InputGateway) input).addInputListener(this);
        // A combined input/output gateway also gets this model as its listener.
        if (input instanceof InputOutputGateway) ((InputOutputGateway) input).addInputListener(this);
    }
    private void addOutput( BasicGateway output ) {
        Debug.log(Debug.LOG_SYSTEM, "\"Adding output gateway of class " + output.getClass().getName() + "...\"" );
        vOutput.add(output);
    }
    public ArrayList getInputGateways( ) {
        return vInput;
    }
    public ArrayList getOutputGateways( ) {
        return vOutput;
    }

    /**
     * One object can match several of these tests, and any connection that is also Runnable is
     * started on its own thread.
     */
    public void addConnection(Object connection) {
        if(connection instanceof InputGateway ) addInput((BasicGateway) connection);
        if(connection instanceof OutputGateway ) addOutput((BasicGateway) connection);
        if(connection instanceof InputOutputGateway ) { addInput((BasicGateway) connection); addOutput((BasicGateway) connection); }
        if(connection instanceof Runnable) {
            Thread t = new Thread((Runnable) connection);
            Debug.log(Debug.LOG_SYSTEM, "\"Starting thread for class " + connection.getClass().getName() + "...\"" );
            t.start();
        }
    }
    /**
     * The debug gateway must exist before input arrives, because setInputPacket sends ELLAVO
     * packets to it.
     */
    public void startThreads() {
        startDebugGateway();
        // Keeps checks on whole-second boundaries: a start at 12345 ms gives millis 12000, and the
        // first sleep lasts until 13000.
        Thread t1 = new Thread( new Runnable() {
            public void run() {
                Debug.log(Debug.LOG_SYSTEM, "\"Model trigger check thread started...\"" );
                long millis = System.currentTimeMillis();
                millis -= millis % 1000;

                while(true) {
                    handleTriggers(false);
                    millis += 1000;

                    // When a check overruns, for example with millis at 13000 and the clock at
                    // 15200, millis jumps ahead to 16000 and the missed seconds are skipped.
                    if(millis < System.currentTimeMillis() ) {
                        Debug.log(Debug.LOG_SYSTEM, "\"Warning: trigger checking has fallen behind, triggers sensitive " +
                                "to individual seconds may be missed.\"" );
                        while(millis < System.currentTimeMillis() ) millis += 1000;
                    }

                    try {
                        Thread.sleep(millis - System.currentTimeMillis());
                    } catch (Exception e ) { System.out.println(e.toString()); }
                }
            }
        });

        Thread t2 = new Thread( new Runnable() {
            public void run() {
                Debug.log(Debug.LOG_SYSTEM, "\"Model input handler thread started...\"" );

                // Handles queued packets one at a time, in arrival order.
                while(true)
                    setInputPacket((Packet) packetQueue.get());
            }
        });

        t1.start();
        t2.start();
    }
    public void startInitCommands() {
        if( getStartCommand() != null ) {
            Debug.log(Debug.LOG_SYSTEM, "\"Running init commands for system model.\"" );
            executeCommand( getStartCommand() );
        }
    }
    /**
     * Ends the whole program with exit status 0 after the finish commands, so nothing after a call
     * to this runs.
     */
    public void startFinishCommands() {
        if( getFinishCommand() != null ) {
            Debug.log(Debug.LOG_SYSTEM, "\"Running finishing commands for system model.\"" );
            executeCommand( getFinishCommand() );
        }
        Debug.log(Debug.LOG_SYSTEM, "\"Ending ELLAVO...\"" );
        System.exit(0);
    }
    public void setSwitch( ArrayList theswitch ) {
        vSwitch = theswitch;
    }
    public void setControl( ArrayList control ) {
        vControl = control;
    }
    public ArrayList getSwitch( ) {
        return vSwitch;
    }
    public ArrayList getControl( ) {
        return vControl;
    }
    public void setTitle( String title ) {
        sTitle = new String(title);
    }
    public void setModes( ArrayList modes ) {
        vModes = modes;
    }
    public String getTitle() {
        return sTitle;
    }
    public ArrayList getModes() {
        return vModes;
    }
    /**
     * Reads a segment of the most recently handled input packet.
     */
    public Value getTaggedValue( String tag ) {
        if(pInput != null) return pInput.getValue(tag);
        else return null;
    }
    /**
     * Copies seven parts of env into this environment. Modes and title are left unchanged.
     */
    public void setEnvironment(Environment env) {
        setImports(env.getImports());
        setControls(env.getControls());
        setFinishCommand(env.getFinishCommand());
        setStartCommand(env.getStartCommand());
        setFunctions(env.getFunctions());
        setDefinitions(env.getDefinitions());
        setTriggers(env.getTriggers());
    }

    /**
     * ELLAVO packets are control messages: SHUTDOWN ends the program and anything else is echoed
     * to the debug gateway. All other packets set the current control and switch values and then
     * run the matching switch.
     */
    public void setInputPacket( Packet packet ) {
        try {
            if( packet.getType().equals( "ELLAVO" ) ) {
                // SHUTDOWN exits the program, and any other ELLAVO command goes to the debug
                // gateway, which is null until startThreads has run.
                if( packet.getValue( "COMMAND" ).getValueString().equals( "SHUTDOWN" ) ) startFinishCommands();
                else dbg.transmitPacket( packet );
            }
            else {
                // The packet is replaced by the result of getPacketType, and the class of that
                // result decides which branch below is taken.
                packet = packet.getPacketType();

                vControl = new ArrayList();
                // The control list is always [packet type, true], for example [X10, true].
                vControl.add( new ValueIdent( packet.getType() ) );
                vControl.add( new ValueBoolean( true ) );

	            if( !(packet instanceof X10addressPacket  // raw X10 packets go through the tracker first
	               || packet instanceof X10functionPacket)) {
	                pInput = packet;
	                vSwitch = new ArrayList();
	                // The switch list is the packet's values followed by true: values [A, 1] give
	                // [A, 1, true].
	                vSwitch.addAll( packet.getValues() );
	                vSwitch.add( new ValueBoolean( true ) );
	                executeInput();
	            } else if ( packet instanceof X10addressPacket || packet instanceof X10functionPacket ) {
		            vSwitch = new ArrayList();
		            // X10 address and function packets go to the tracker. Only a result that has a
		            // COMMAND segment is handled again, through a recursive call.
		            pInput = x10tracker.inputPacket( packet );
		            if( pInput.getValue("COMMAND") != null )
		                setInputPacket(pInput); // handle the packet the tracker produced

	            }

            }
        } catch ( Exception e ) {
            // Failures are logged with the packet and call stack, and the caller's loop goes on
            // with the next packet.
            Debug.printCallStack( "There was a problem setting the input packet.\r\n" + packet.toString(), e );
        }
    }
    public Packet getInputPacket() {
        return pInput;
    }
    public Value getAddressValue() {
        return x10tracker.getAddressValue();
    }
    public Value getFunctionValue() {
        return x10tracker.getFunctionValue();
    }
    public Value getFunctionExtra() {
        return x10tracker.getFunctionExtra();
    }
    /**
     * Controls come from the current mode if one is set, otherwise from this environment.
     */
    public ArrayList getControls( ArrayList con ) {
        if( mMode != null ) return mMode.findControls( con );
        else return super.findControls( con );
    }
    public ArrayList getSwitches( ArrayList control, ArrayList id  ) {
        if( mMode != null ) {
            return mMode.getSwitches( control, id );
        } else {
            // Without a mode, each matching control is tried in order, and the first non-null
            // switch list wins.
            ArrayList con = getControls( control );
            for( int i=0; i<con.size(); i++ ) {
                Control c = (Control) con.get( i );
                ArrayList s = c.getSwitches( id, this );
                if( s != null ) return s;
            }
        }
        return null;
    }
    public Switch getSwitch( ArrayList control, ArrayList id ) {
        ArrayList s = getSwitches( control, id );
        // Only the first switch of the list is used.
        if( s != null ) return (Switch) s.get(0);
        else return null;
    }
    /**
     * Linear search. Returns null when nothing matches or when no modes are set, which changeMode
     * treats as the default mode.
     */
    public Mode findMode( String name ) {
        Mode m = null;
        if( vModes != null ) {
            for( int i=0; i<vModes.size(); i++ ) {
                m = (Mode) vModes.get( i );
                // Names are compared by their text, so a name built at run time matches too.
                if( java.util.Objects.equals( m.getName(), name ) ) return m;
            }
        }
        return null;
    }
    public void changeMode( String mode ) {
        changeMode( findMode( mode ) );
    }
    /**
     * The old mode's finish commands run first. The new mode gets this model as parent before its
     * start commands run. Null returns to the default mode.
     */
    public void changeMode( Mode mode ) {
        if( mode != null ) Debug.log(Debug.LOG_SYSTEM, "\"Changing to mode "  + mode.getName() + "...\"" );
        else Debug.log(Debug.LOG_SYSTEM, "\"Changing to default mode...\"" );
        if( mMode != null ) {
            Debug.log(Debug.LOG_SYSTEM, "\"Doing exit commands for " + mMode.getName() + ".\"");
            mMode.executeCommand( mMode.getFinishCommand() );
        }
        mMode = mode;
        if( mMode != null ) {
            mMode.setParent(this);

            Debug.log(Debug.LOG_SYSTEM, "\"Running init commands for " + mMode.getName() + ".\"");
            mMode.executeCommand( mMode.getStartCommand() );
        }
    }

    /**
     * Unless forced, checks run at most once in each second of the clock. The input path forces a
     * check right after a switch command so that triggers it caused fire without waiting.
     */
    public void handleTriggers(boolean forcecheck) {
        // Compared by whole seconds: a wake-up a little less than 1000 ms after the last check, or
        // after a forced one, is still the check for its own second.
        if (!forcecheck && System.currentTimeMillis() / 1000 == lastTriggerCheckTime / 1000) return;

        // Both clocks are updated before the triggers are evaluated.
        setTime();
        if(mMode != null) mMode.setTime();
        lastTriggerCheckTime = System.currentTimeMillis();

        ArrayList triggers;

        // Only one environment's triggers are checked: the mode's when one is active, otherwise
        // the system's.
        if(mMode != null) triggers = mMode.checkTriggers();
        else triggers = checkTriggers();

        if(triggers != null && triggers.size() > 0) {
            // spawn off a thread to deal with this so the trigger check thread gets back to checking
            Thread t = new Thread(new Runnable() {
                public void run() {
                    Debug.log(Debug.LOG_SYSTEM, "\"Events have been triggered.  Running.\"");
                    for (int i=0; i<triggers.size();i++) {
                        Trigger t = (Trigger) triggers.get( i );
                        // mMode is read when the thread runs, so if the mode changes before then,
                        // the commands go to the new mode.
                        if( mMode != null ) mMode.executeCommand( t.getCommand() );
                        else executeCommand( t.getCommand() );
                    }
                }
            });
            t.start();
        }

    }
    /**
     * Uses the vControl and vSwitch lists left by setInputPacket. An active switch runs its
     * command in a freshly spawned environment and then forces a trigger check. Disabled or
     * missing switches are only logged.
     */
    public void executeInput() {
        Switch s = getSwitch( vControl, vSwitch );


        if( s != null && s.isActive() ) {
            Debug.log(Debug.LOG_SYSTEM, "\"Handling " + pInput.getType() + " switch " + s.toString() + ".\"");

            if(mMode == null) spawnEnvironment().executeCommand(s.getCommand());
            else mMode.spawnEnvironment().executeCommand(s.getCommand());

            handleTriggers(true);
        } else if ( s != null && !s.isActive() ) {
            Debug.log(Debug.LOG_SYSTEM, "\"" + vControl.toString() + " switch " + s.toString() + " is disabled.  Ignoring input.\"");

        }
        else if ( s == null ) {
            Debug.log(Debug.LOG_SYSTEM, "\"" + vControl.toString() + " switch " + vSwitch.toString() + " doesn't exist.\"");

        }

    }
    /**
     * An ELLAVO SHUTDOWN command exits before anything is sent. An exception from any gateway ends
     * the loop, and the exception is discarded.
     */
    public void transmitPacket( Packet packet ) {
	    try {
	        if( packet.getType().equals( "ELLAVO" ) ) {
		        Value c;
		        if( (c=packet.getValue( "COMMAND" )) != null )
	                            if( c.getValueString().equals( "SHUTDOWN" ) ) startFinishCommands();
	                            else if ( c.getValueString().equals( "LOGMESSAGE" ) ) {

		                                }
	        }

	        // Packets with an empty source are stamped as coming from ELLAVO before every output
	        // gateway gets them.
	        if(packet.getSource().length() == 0) packet.setSource("ELLAVO");
	        for (int i=0;i<vOutput.size();i++) {
		        // A gateway implementing both interfaces gets the packet twice.
		        Object o = vOutput.get(i);
		        if( o instanceof OutputGateway ) ((OutputGateway) o).transmitPacket( packet );
		        if( o instanceof InputOutputGateway ) ((InputOutputGateway) o).transmitPacket( packet );
	        }
	    } catch (Exception e) {

	    }
    }
	/**
	 * Runs on the gateway's thread. Return packets wake the matching waiter, and all other packets
	 * are queued for the input handler thread.
	 */
	public void receivePacket( Packet packet ) {

		packet = packet.getPacketType();

		// return packets go straight to whoever is waiting on them
	   if((packet.getFlags() & Packet.FLAG_RETURN) != 0) {
	       // A copy, because each waiter removes itself from vReturnData meanwhile.
	       Vector returns = (Vector) vReturnData.clone();
	       int size = returns.size();
	       for(int i=0; i < size; i++) {
	           ReturnData r = (ReturnData) returns.get(i);
	           // Only the first waiter with this ID is answered. A return packet that matches no
	           // waiter is dropped.
	           if(r.sequencenumber == packet.getID()) {
	               r.postReturn(packet);
	               return;
	           }
	       }
	   } else {
		   packetQueue.put(packet);
	   }

    }
    /**
     * Writes a header line with the title, then this environment at depth 0, then each mode in
     * list order, then the closing line.
     */
    public String toELLAVO() {
        StringBuffer sBuf = new StringBuffer("");
        sBuf.append("ellavo ");
        sBuf.append(sTitle);
        sBuf.append(";\n\n");
        // this is the environment portion
        sBuf.append(super.toELLAVO(0));

        for(int i=0; i< vModes.size(); i++)
            sBuf.append( ((Mode)vModes.get(i)).toELLAVO() );
        sBuf.append("end ellavo.\n");
        return sBuf.toString();
    }

}
