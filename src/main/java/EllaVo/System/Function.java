package EllaVo.System;

import EllaVo.Command.BeginCommand;
import EllaVo.Command.Command;
import EllaVo.Command.MotionCommand;
import EllaVo.Command.TriggerCommand;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;

import java.util.ArrayList;

/**
 * A named, case-insensitive entry whose ident list and Command are written back out as source
 * text.
 */
public class Function
{
private String sName;           // Internal name of this Function - case-insensitive
private ArrayList vIdents=new ArrayList(); // List of ident Values which comprise the identifier
private Command cCommand;		// Command executed by Function

//
// Set Methods
//

/**
 * Sets the name associated with the Function
 * @param name Name for this Function
 */
public void setName(String name)
	{	sName=name.toUpperCase().intern();	}
	
/**
 * Sets the list of ValueIdent that make up this Function's identifier
 * @param idents ArrayList of Values that make up the identifier
 */
public void setIdents(ArrayList idents)
	{	vIdents=idents;	}
	
/**
 * Sets the Command to be executed by this Function
 * @param command Command to execute for this Function
 */
public void setCommand(Command command)
   {	cCommand=command;	}
	
//
// Get Methods
//

/**
 * Returns the name associated with the Function
 * @return String with interned name of the Function
 */
public String getName()
	{	return sName;	}
	
/**
 * Returns the Command which this Function executes
 * @return Command which this Function executes
 */
public Command getCommand()
	{	return cCommand;	}

/**
 * Returns the Values which define the function's identifier
 * @return ArrayList of ident Values
 */
public ArrayList getIdents()
	{	return vIdents;	}

/**
 * Returns the specified ident Value
 * @return specified ident Value
 */
public Value getIdent(int num)
	{	if(vIdents!=null) return (Value)vIdents.get(num);	else	return null;
   	}

//
// ELLAVO Parser Methods
//

/**
 * Returns the ELLAVO source code for this Function with the given indent level
 * @param depth the indent depth to use for the output, or 0
 * @return String containing ELLAVO format, indented by depth spaces
 */ 
public String toELLAVO(int depth)
   {	// Create the indent String
      char[] sBytes={' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' '};
      StringBuffer sBuf=new StringBuffer("");
      int indent=depth*2; int i;
      
      // Output the indent
      sBuf.append(sBytes,0,indent);
      // Output the Function name
      sBuf.append(sName);
      // Output the Function value
      sBuf.append("(");
      // Each ident is cast to ValueIdent when written, so the list must hold only ValueIdent
      // objects.
      for(i=0;i<vIdents.size();i++)
      	{	sBuf.append(((ValueIdent)vIdents.get(i)).toELLAVO());
      		if(i+1<vIdents.size()) sBuf.append(", ");
        	}
      // These Command types are printed on their own indented lines; any other Command follows on
      // the same line unindented. A null Command throws here.
      if((cCommand instanceof BeginCommand) || (cCommand instanceof MotionCommand) || (cCommand instanceof TriggerCommand))
      	{	sBuf.append(")\n");
      		sBuf.append(cCommand.toELLAVO(depth+1));
        	}
      else
      	{	sBuf.append(") ");
      		sBuf.append(cCommand.toELLAVO(0));
        	}
      
      return sBuf.toString();
   	}	
   	

}
