package EllaVo.System;

import EllaVo.Command.Command;
import EllaVo.Debug;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueType;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Contains scope information (Definitions, timing, return value) for executing Commands
 */
public class EnvironmentSmall
{
/** Time object containing the current time. */
private Calendar calTime=Calendar.getInstance();
/** Time object containing the last valid time. */
private Calendar calLastTime=calTime;
/** ArrayList of Definitions which define this Environment's Values. */
private ArrayList vDefinitions=new ArrayList();
/** Parent Environment */
private EnvironmentSmall eParent;
/** Last return value from this SubEnvironment. */
private ValueType vReturn;

//
// Constructor
//

/**
 * Constructs empty object.
 */
public EnvironmentSmall()
	{	}

/**
 * Constructs object with given parent
 */
public EnvironmentSmall(EnvironmentSmall parent)
	{	setParent(parent);
   		// Creating a child clears the parent's return value, so a stale result from an earlier
   		// child is not read back; parent must not be null.
   		parent.setReturn(null);
   	}

/**
 * Returns the depth of this Environment
 * @return 1 if this Environment is top-level
 */
public int depth()
	{	if(getParent()==null) return 1;
   	// Top-level is depth 1; each ancestor adds one.
   	return getParent().depth()+1;
   	}

//
// Set Methods
//

/**
 * Sets the current time for this Environment to the present time
 */
public void setTime()
	{	calLastTime=calTime;
   	// The old current time becomes the start time, so getStartTime and getEndTime bound the span
   	// between the last two setTime calls.
   	calTime=Calendar.getInstance();
   	}

/**
 * Sets the definitions for the Environment
 * @param defs List of definitions to store
 */
public void setDefinitions(ArrayList defs)
	{	if(defs!=null) vDefinitions=defs;	}

/**
 * Sets the parent for this SubEnvironment
 * @param parent parent Environment
 */
public void setParent(EnvironmentSmall parent)
	{	eParent=parent;	}

/**
 * Sets the return Value for this SubEnvironment
 * @param val return Value
 */
public void setReturn(ValueType val)
	{	vReturn=val;	}
	
//
// Get Methods
//

/**
 * Returns the starting time for the current task
 * @return Calendar object with starting time of this task
 */
public Calendar getStartTime()
	{	return calLastTime;	}
	
/**
 * Returns the current time
 * @return Calendar object with current time
 */
public Calendar getEndTime()
	{	return calTime;	}

/**
 * Returns the list of Definitions for this Environment
 * @return ArrayList of Definition objects that define this Environment
 */
public ArrayList getDefinitions()
   {	return vDefinitions;	}	
   
/**
 * Returns the ancestor of this SubEnvironment, or null if this is the top-level SubEnvironment
 * @return parent EnvironmentSmall of this Environment
 */
public EnvironmentSmall getParent()
	{	return eParent;	}

/**
 * Returns the return value for this SubEnvironment
 * @return last return Value for this SubEnvironment
 */
public ValueType getReturn()
	{	return vReturn;	}

//
// Execution Methods
//

/**
 * Creates a new SubEnvironment
 * @return new SubEnvironment(this)
 */
public EnvironmentSmall spawnEnvironment()
	{	return new EnvironmentSmall(this);	}

/**
 * Executes a series of commands in this Environment
 * @param commands Commands to execute
 * @return last return value
 */
public ValueType executeCommands(ArrayList commands)
	{	try {	
         // Loop through commands
         int size=commands.size();
         for(int i=0;i<size;i++)
            {	Command c=(Command)commands.get(i);
            	// Each Command's own result is discarded; the method answers with whatever return
            	// value the Commands leave set on this environment.
            	executeCommand(c);
            	}
			}
  		catch(Exception e) { System.out.println(e.toString()); e.printStackTrace(); }
      return getReturn();
      }

/**
 * Executes a command in this Environment and returns the result
 * @param command command to execute
 * @return value returned by the command, or null if the command is null or fails
 */
public ValueType executeCommand(Command command)
	{	if(command!=null)
   		{	try {	if(Debug.yesLevel(Debug.LOG_EXECUTION)) command.doOutput(this);
            		// The command's output is printed first when the execution log level is on.
            		return command.execute(this);
   					}
  				catch(Exception e) { System.out.println(e.toString()); e.printStackTrace(); }
        	}
      return null;
     	}      

/**
 * Recursively goes through parents until Environment found
 * @return parent Environment to this EnvironmentSmall
 */
public Environment getFullEnvironment()
	{	if(this instanceof Environment)				return (Environment)this;
   	else if(eParent!=null)								return eParent.getFullEnvironment();
   	else													return null;
   	}
   
/**
 * Recursively goes through parents until SystemModel found
 * @return parent SystemModel to this EnvironmentSmall
 */
public SystemModel getSystemModel()
	{	if(this instanceof SystemModel)				return (SystemModel)this;
   	else if(eParent!=null)								return eParent.getSystemModel();
   	else													return null;
   	}

//
// Definition Get Methods
//

/**
 * Sets the definition with the given name to have the value of the given definition
 * Sets the value of the definition with the given name to the given value, or adds a new Definition
 * @param def Definition to set or add
 */
public void setDefinition(Definition def)
	{	Definition finddef=findDefinition(def.getName());
   	// An existing Definition anywhere up the parent chain is updated in place; only a missing name
   	// is added to this environment.
   	if(finddef!=null)
   		{	finddef.setValue(def.getValue());
      		}
      else
      	{	addDefinition(def);	}
      }      

/**
 * Adds a Definition to the Environment
 * @param def Definition to add
 */
public void addDefinition(Definition def)
	{	vDefinitions.add(new Definition(def.getName(),def.getValue()));	}

/**
 * Searches for the given Definition within this Environment
 * @param name name of the Definition to find
 * @return Definition instance with given name, or null if not found
 */
public Definition findDefinition(String name)
	{	// Check definitions
      int size=vDefinitions.size();
      for(int i=0;i<size;i++)
      	 {	Definition d=(Definition)vDefinitions.get(i);
      	 	// Reference comparison: name must be the upper-cased interned form.
      	 	if(d.getName()==name) return d;
        	}
    	// Check parent Environment
    	if(eParent!=null) return eParent.findDefinition(name);
    	return null;
   	}

/**
 * Finds referenced definition, if applicable, or returns original Value
 * @param val ValueType to search for
 * @return ValueType with definition, or parameter val
 */
public ValueType getDefinition(ValueType val)
	{	Value realval=val.getValue(this);
   	// Only a ValueIdent is looked up; the name string is passed as is, so it matches only if it is
   	// already upper-cased and interned.
   	if(realval instanceof ValueIdent)
   		{	Definition def=findDefinition(realval.getValueString());
      		if(def!=null)
      			{	return def.getValue();
         		}      		
        	}
      return val;
     	}     
	
}
