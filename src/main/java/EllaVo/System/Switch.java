package EllaVo.System;

import EllaVo.Command.BeginCommand;
import EllaVo.Command.Command;
import EllaVo.Command.MotionCommand;
import EllaVo.Command.TriggerCommand;
import EllaVo.Value.Value;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 * A Switch pairs an ID list with a Command and an active flag; the flag starts true and is only
 * stored here, not checked when matching.
 */
public class Switch
{
private ArrayList vID;		// ArrayList of ValueType objects that comprise the X10 ID
private Command cCommand;		// Command executed by this Switch
private boolean bActive=true;	// If true, active; otherwise inactive

public Switch()
	{	vID=new ArrayList();
   	}

//
// Set Methods
//

/**
 * Sets the ID of the Switch
 * @param id identifier to use for the Switch
 */
public void setID(ArrayList id)
   {	if(id!=null)	vID=id;	}

/**
 * Sets the Command to be executed
 * @param command Command object to execute
 */
public void setCommand(Command command)
   {	cCommand=command;	}

/**
 * Sets the active state of the Switch
 * @param active state to set the Switch to, true = active
 */
public void setActive(boolean active)
	{	bActive=active;	}

//
// Get Methods
//

/**
 * Gets the ID of the Switch
 * @return ArrayList of ValueType objects that comprise the Switch identifier
 */
public ArrayList getID()
	{	return vID;	}

/**
 * Returns the command for the Switch
 * @return Command object to be run when the Switch is executed
 */
public Command getCommand()
	{	return cCommand;	}
	
/**
 * Gets the active state of the Switch
 * @return active state of the Switch, true = active
 */
public boolean isActive()
	{	return bActive;	}

//
// Search Methods
//

/**
 * Returns true if the given identifier is equal to this one
 * Evaluates to true if the ID of the this Switch is encompassed by the given one
 * @param id ArrayList of ID to compare with this ID
 * @param env EnvironmentSmall to check for identifier conditions on
 * @return true if the given identifier is encompassed within this ID
 */
public boolean isSwitch(ArrayList id,EnvironmentSmall env)
   {	if(id!=null)
   		{	boolean yes=true; int size=vID.size(); int size2=id.size();
		      // Every element of this Switch's ID must appear in id; an empty vID matches any
		      // non-null id.
		      for(int i=0;i<size;i++)
		      	{	Value vs=((ValueType)vID.get(i)).getValue(env); boolean item=false;
		          	for(int j=0;j<size2;j++)
		          		{	Value vi=((ValueType)id.get(j)).getValue(env);
		          			// Unlike Control.isControl, both sides are resolved through env, so id
		          			// may hold ValueType entries such as identifiers. Class must match
		          			// before "==" is tried.
		          			if(vs.getClass().equals(vi.getClass()) && vs.applyCondition("==",vi,env).getBoolean()) item=true;
		            	}
		          	if(!item) yes=false;
		  			}
	      	return yes;
      	}
      else
      	return false;
      }

/**
 * Toggles the active state
 */
public void toggleActive()
	{	bActive=!bActive;	}

/**
 * Outputs string showing the id of the this object.
 * @return string showing the id of this Switch.
 */
public String toString()
	{	String out="";
   		if(vID!=null && vID.size()>0)
      	{	out+=vID.get(0).toString();
			   for(int i=1;i<vID.size();i++)
			   	{	out+=" "+vID.get(i).toString();
			      }
         }
      return out;
      }

//
// ELLAVO Parser Methods
//

/**
 * Returns the ELLAVO source code for this Switch
 * @param depth the indent depth to use for the output, or 0
 * @return String containing ELLAVO format, indented by depth spaces
 */ 
public String toELLAVO(int depth)
   {	// Create the indent String
      // depth*2 spaces from a 15-space buffer, so depth 8 or more throws.
      char[] sBytes={' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' '}; int i;
      StringBuffer sBuf=new StringBuffer("");
      int indent=depth*2;
       // Output switches and indent
      sBuf.append(sBytes,0,indent);
      sBuf.append("[");
      for(i=0;i<vID.size();i++)
      	{	sBuf.append(((ValueType)vID.get(i)).toELLAVO());
      		if(i+1<vID.size()) sBuf.append(", ");
        	}
      // Block-style Commands go on following lines one level deeper; others are written inline at
      // depth 0. A null Command throws.
      if((cCommand instanceof BeginCommand) || (cCommand instanceof MotionCommand) || (cCommand instanceof TriggerCommand))
      	{	sBuf.append("]\n");
      		sBuf.append(cCommand.toELLAVO(depth+1));
        	}
      else
      	{	sBuf.append("] ");
      		sBuf.append(cCommand.toELLAVO(0));
        	}
      return sBuf.toString();
  	}
}
