package EllaVo.System;

import java.util.ArrayList;

/**
 * A named Environment; names are upper-cased and interned like Functions.
 */
public class Mode extends Environment
{
private String sName;

	
//
// Set Methods
//

/**
 * Sets the name associated with the Mode
 * @param name Name for this Mode
 */
public void setName(String name)
	{	sName=name.toUpperCase().intern();	}

/**
 * Sets the X10 Environment for the Mode based upon the given Environment
 */
public void setEnvironment(Environment env)
	{	this.setImports(env.getImports());
   	this.setControls(env.getControls());
   	this.setFinishCommand(env.getFinishCommand());
   	this.setStartCommand(env.getStartCommand());
   	this.setFunctions(env.getFunctions());
   	this.setDefinitions(env.getDefinitions());
   	this.setTriggers(env.getTriggers());
      }
	
//
// Get Methods
//

/**
 * Returns the name associated with the Mode
 * @return String with interned name of the Mode
 */
public String getName()
	{	return sName;	}

//
// Search Methods
//

/**
 * Returns the Switch(es) in the Mode which match the given ID
 * Returns the Switch(es) in the Mode which match the given control & IDs,
 *   or null if no matches exist
 * @param control identifier to match
 * @param id ID of switches to find
 * @return ArrayList of Switch objects that match id
 */
public ArrayList getSwitches(ArrayList control,ArrayList id)
   {	ArrayList con=findControls(control);
      int size=con.size();
      // The first Control with any matching Switch wins; later matching Controls are not
      // consulted.
      for(int i=0;i<size;i++)
      	{	Control c=(Control)con.get(i);
      		ArrayList s=c.getSwitches(id,this);
      		if(s!=null) return s;
        	}
      return null;
      }


//
// ELLAVO Parser Methods
//

/**
 * Returns the ELLAVO source code for this Mode
 * @return String containing ELLAVO format
 */ 
public String toELLAVO()
   {	StringBuffer sBuf=new StringBuffer("");
      sBuf.append("mode ");
      sBuf.append(sName);
      sBuf.append("\n");
       // Output all environmental data
      sBuf.append(super.toELLAVO(1));
      return sBuf.toString();
  	}

}
