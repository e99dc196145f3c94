/*
 * Holds a named condition and the command to run when it is met. isTriggered evaluates the
 * condition against an environment only after the activation time has passed, and latches once it
 * is true. reset takes a new activation time from the condition and clears the latch. toELLAVO
 * writes the trigger back as source text.
 */
package EllaVo.System;

import EllaVo.Command.BeginCommand;
import EllaVo.Command.Command;
import EllaVo.Command.MotionCommand;
import EllaVo.Command.TriggerCommand;
import EllaVo.Value.ValueType;

import java.util.Calendar;

//This class represents a trigger: a condition and the command to run when it becomes true.
public class Trigger {

    private String sName;
    private ValueType ctTriggerCase;
    private Command cCommand;
    private boolean bTriggered = false;
    private Calendar timeActive;

    //Constructor
    public Trigger() {
        sName = "";
        // Starts active immediately: the activation time is the moment of construction.
        timeActive = Calendar.getInstance();
    } //Constructor

    //public SET functions

    public void setName( String name ) {
        // Stored upper-cased and interned. A null name leaves the old one in place.
        if( name != null )
            sName = name.toUpperCase().intern();
    }
    public void setCase( ValueType eventcase ) { ctTriggerCase = eventcase; }
    public void setCommand( Command command ) { cCommand = command; }

    //public GET functions
    public String getName() { return sName; }
    public ValueType getCase() { return ctTriggerCase; }
    public Command getCommand() { return cCommand; }

    /**
     * Returns true only on the call where the condition first holds. After that it returns false
     * until reset, even if the condition stays true.
     */
    public boolean isTriggered( EnvironmentSmall t ) {
        if( !bTriggered && timeActive.before(Calendar.getInstance())) {
            if( ctTriggerCase.getValue( t ).getBoolean() ) bTriggered = true;
            return bTriggered;
        }
        return false;
    }

    public void reset( EnvironmentSmall t ) {
        // The condition decides the next activation time. Until that time, isTriggered skips
        // evaluation and returns false.
        timeActive = ctTriggerCase.resetTime( t );
        bTriggered = false;
    }

    public String toELLAVO(int depth) {
        // The pad buffer holds 500 spaces, as Command's does, for depths up to 250.
        char[] sBytes = new char[500];
        for( int i=0; i<500; i++ ) sBytes[i] = ' ';

        StringBuffer sBuf = new StringBuffer( "" );
        // Two spaces per level: depth 3 gives 6 spaces.
        int indent=depth*2;

        sBuf.append(sBytes,0,indent);


        if( sName != null ) {
            sBuf.append(sName);
            sBuf.append(" ");
        }
        sBuf.append("(");
        sBuf.append(ctTriggerCase.toELLAVO());
        sBuf.append(") do");
        // Block-like commands go on their own lines one level deeper. Any other command follows
        // "do" on the same line with no indent.
        if( cCommand instanceof BeginCommand || cCommand instanceof MotionCommand
	        || cCommand instanceof TriggerCommand) {
            sBuf.append("\n");
            sBuf.append(cCommand.toELLAVO(depth+1));
        } else {
            sBuf.append(" ");
            sBuf.append(cCommand.toELLAVO(0));
        }
        return sBuf.toString();
    }


}
