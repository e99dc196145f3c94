package EllaVo.System;

import EllaVo.Command.Command;

import java.util.ArrayList;

/**
 * Contains Environment-specific information (Controls, Functions, Triggers, etc...)
 */
public class Environment extends EnvironmentSmall
{
/** ArrayList of import title Strings which refer to other Environments. */
private ArrayList vImportTitles=new ArrayList();
/** ArrayList of Environment objects loaded from this Environment's imports. */
private ArrayList vImports=new ArrayList();
/** ArrayList of Function objects which define Functions available in this Environment. */
private ArrayList vFunctions;
/** ArrayList of Trigger objects which define Triggers available in this Environment. */
private ArrayList vTriggers;
/** ArrayList of Control objects which use the Switches in this Environment. */
private ArrayList vControls;
/** Start-up Command to be executed when this Environment is entered. */
private Command cStartCommand;
/** Finish Command to be executed when this Environment is exited. */
private Command cFinishCommand;
/** ArrayList of temporary Triggers, removed once activated. */
private ArrayList vLocalTriggers=new ArrayList();

//
// Constructor
//

/**
 * Constructs empty object.
 */
public Environment()
	{	vFunctions=new ArrayList();
   	// These three lists are created here; vImportTitles, vImports and vLocalTriggers are created
   	// at declaration.
   	vTriggers=new ArrayList();
   	vControls=new ArrayList();
   	}

//
// Set Methods
//

/**
 * Sets the imports for the Environment
 * @param imports List of imported files
 */
public void setImports(ArrayList imports)
	{	if(imports!=null) { vImportTitles=imports; loadImports(); }	}
	
/**
 * Sets the functions for the Environment
 * @param functions List of functions to store
 */
public void setFunctions(ArrayList functions)
	{	if(functions!=null)		vFunctions=functions;	}

/**
 * Sets the triggers for the Environment
 * @param events List of events to store
 */
public void setTriggers(ArrayList events)
	{	if(events!=null) vTriggers=events;	}

/**
 * Sets the controls for the Environment
 * @param controls List of controls to store
 */
public void setControls(ArrayList controls)
	{	if(controls!=null) vControls=controls;	}

/**
 * Sets the Environment's start-up Command to the given Command
 * @param command Command to execute upon Environment startup
 */
public void setStartCommand(Command command)
   {	cStartCommand=command;	}

/**
 * Sets the Environment's finish Command to the given Command
 * @param command Command to execute upon Environment finish
 */
public void setFinishCommand(Command command)
   {	cFinishCommand=command;	}

/**
 * Sets the local Triggers to the given list of Triggers
 * @param events list of events to set
 */
public void setLocalTriggers(ArrayList events)
	{	if(events!=null) vLocalTriggers=events;	}
	
//
// Get Methods
//

/**
 * Returns the list of import titles for this Environment
 * @return ArrayList of import title Strings for this Environment
 */
public ArrayList getImports()
   {	return vImportTitles;	}	
   
/**
 * Returns the list of Function objects for this Environment
 * @return ArrayList of Function objects for this Environment
 */
public ArrayList getFunctions()
	{	return vFunctions;	}

/**
 * Returns the list of Triggers for this Environment
 * @return ArrayList of Trigger objects for this Environment
 */
public ArrayList getTriggers()
	{	return vTriggers;	}
	
/**
 * Returns the list of Control objects for this Environment
 * @return ArrayList of Control objects for this Environment
 */
public ArrayList getControls()
	{	return vControls;	}

/**
 * Returns the startup Command
 * @return startup Command for this Environment
 */
public Command getStartCommand()
	{	return cStartCommand;	}

/**
 * Returns the finish Command
 * @return finish Command for this Environment
 */
public Command getFinishCommand()
	{	return cFinishCommand;	}

/**
 * Returns the ArrayList of local Triggers
 * @return ArrayList of temporary Trigger objects
 */
public ArrayList getLocalTriggers()
	{	return vLocalTriggers;	}


//
// Search Methods
//

/**
 * Loads all the referenced Environments into the imported Environment list from the import titles.
 */
private void loadImports()
   {	int size=vImportTitles.size();
   	// Rebuilt from scratch each time imports are set; titles that AllImports cannot load are
   	// dropped silently, so vImports may be shorter than vImportTitles.
   	vImports=new ArrayList();
      for(int i=0;i<size;i++)
      	{	Environment e=AllImports.loadImport((String)vImportTitles.get(i));
      		if(e!=null) vImports.add(e);
        	}
      }

/**
 * Searches for controls which match the given identifier.
 * Searches this Environment, its imports and its parent Environments
 * @param cid identifier of the controls to find
 * @return ArrayList of matching Control objects
 */
public ArrayList findControls(ArrayList cid)
   {	// Check defined controls
      ArrayList out=new ArrayList();
      int size=vControls.size();
      for(int i=0;i<size;i++)
      	 {	Control c=(Control)vControls.get(i);
      	 	// Results gather in order: own controls, then imports, then the parent chain, and
      	 	// duplicates reached by several paths are kept.
      	 	if(c.isControl(cid,this)) out.add(c);
        	}
        // Check imports
      size=vImports.size();
      for(int i=0;i<size;i++)
      	 {	ArrayList controls=((Environment)vImports.get(i)).findControls(cid);
      	 	out.addAll(controls);
        	}
        // Check parent
      if(getParent() instanceof Environment)
      	{	out.addAll(((Environment)getParent()).findControls(cid));
        	}
      return out;
     	}

/**
 * Searches for the given Definition within the referenced Environments
 * Searches this Environment, its imports and its parent
 * @param name name of the Definition to find
 * @return Definition instance with given name, or null if not found
 */
public Definition findDefinition(String name)
   {	// Check defined definitions
   	ArrayList defs=getDefinitions();
      int size=defs.size();
      for(int i=0;i<size;i++)
      	 {	Definition d=(Definition)defs.get(i);
      	 	// Names are compared by reference, so name must already be upper-cased and interned as
      	 	// Definition.setName does; this method does not intern it.
      	 	if(d.getName()==name) return d;
        	}
        // Check imports
      size=vImports.size();
      for(int i=0;i<size;i++)
      	 {	Definition d=((Environment)vImports.get(i)).findDefinition(name);
      	 	if(d!=null) return d;
        	}
        // Check parent
      if(getParent()!=null)
      	{	return getParent().findDefinition(name);
        	}
      return null;
     	}

/**
 * Checks an ArrayList of Trigger objects for activated triggers.
 * Returns an ArrayList of activated Trigger objects; activated Triggers are reset if keep is true,
 *   otherwise they are removed from the given ArrayList
 * @param triggers List to check for triggers
 * @param keep keep activated Triggers in triggers
 * @return ArrayList of activated Trigger objects
 */
private ArrayList checkTriggers(ArrayList triggers,boolean keep)
   {	ArrayList out=new ArrayList();
   	int size=triggers.size();
      for(int i=0;i<size;i++)
      	{	Trigger t=(Trigger)triggers.get(i);
      		// Each Trigger is checked against this Environment, not the one that owns the list.
      		if(t.isTriggered(this))
      			{	out.add(t);
         			// Kept Triggers are reset right away so they can fire again on a later check.
         			if(keep) t.reset(this);
            		}
        	}
      if(!keep)	 // Remove activated triggers
      	{	size=out.size();
      		// Removal runs after the scan because removing during the indexed loop would shift
      		// entries and skip some.
      		for(int i=0;i<size;i++) triggers.remove(out.get(i));
        	}
      return out;
     	}

/**
 * Checks & activates any timer triggers
 * Returns the list of active triggers
 */
public ArrayList checkTriggers()
   {	ArrayList out=new ArrayList();
   	// FullEnvironment
   	out.addAll(checkTriggers(getFullEnvironment().getTriggers(),true));
   	// Local Triggers are one-shot: passing keep=false removes them from the list once they fire.
   	out.addAll(checkTriggers((getFullEnvironment().getLocalTriggers()),false));
   	// FullEnvironment Imports
   	int size=vImports.size();
      // Imports are checked recursively through their own checkTriggers, which reaches their full
      // environment and system model too.
      for(int i=0;i<size;i++) out.addAll(((Environment)vImports.get(i)).checkTriggers());
     	// SystemModel
   	if(getFullEnvironment()!=getSystemModel())
   		{	// SystemModel model
	   		out.addAll(checkTriggers(getSystemModel().getTriggers(),true));
	         out.addAll(checkTriggers((getSystemModel().getLocalTriggers()),false));
	   		// SystemModel Imports
	   		ArrayList modelImports=((Environment)getSystemModel()).vImports;
	   		size=modelImports.size();
		   	for(int i=0;i<size;i++)	out.addAll(((Environment)modelImports.get(i)).checkTriggers());
	   		}
      return out;
      }      
      
/**
 * Sets the Trigger with the given name to have the command and case of the given Trigger, if it exists
 * @param trig Trigger to set
 */
public void setTrigger(Trigger trig)
	{	Trigger findtrig=findTrigger(trig.getName());
   	// Only an existing Trigger is updated; a name with no match is ignored rather than added.
   	if(findtrig!=null)
   		{	findtrig.setCommand(trig.getCommand());
      		findtrig.setCase(trig.getCase());
        	}
      }      
	
/**
 * Adds a Trigger to this Environment
 * @param trig Trigger instance to add
 */
public void addTrigger(Trigger trig)
	{	vTriggers.add(trig);	}
   
/**
 * Adds a temporary Trigger to this Environment
 * @param trig Trigger instance to add
 */
public void addLocalTrigger(Trigger trig)
	{	vLocalTriggers.add(trig);	}
	
/**
 * Searches for the given Trigger within the referenced Environments
 * Searches this Environment, its imports and its parent Environments for the given Trigger
 * @param name name of the Trigger to find
 * @return Trigger instance with given name, or null if not found
 */
public Trigger findTrigger(String name)
   {	name=name.intern();
      // Check defined triggers
      int size=vTriggers.size();
      for(int i=0;i<size;i++)
      	 {	Trigger t=(Trigger)vTriggers.get(i);
      	 	// The argument is interned first, so names compare by reference; unlike setName, no
      	 	// upper-casing is done, so callers must pass the stored case.
      	 	if(t.getName()==name) return t;
        	}
      // Check locally spawned triggers
      size=vLocalTriggers.size();
      for(int i=0;i<size;i++)
      	 {	Trigger t=(Trigger)vLocalTriggers.get(i);
      	 	if(t.getName()==name) return t;
        	}
      // Check imports
      size=vImports.size();
      for(int i=0;i<size;i++)
      	 {	Trigger t=((Environment)vImports.get(i)).findTrigger(name);
      	 	if(t!=null) return t;
        	}
      // Check parent
      if(getParent() instanceof Environment)
      	{	return ((Environment)getParent()).findTrigger(name);
        	}
      return null;
      }

/**
 * Searches for the given Function within the referenced Environments
 * Searches this Environment, its imports and its parent Environments
 * @param name name of the Function to find
 * @return Function object with given name, or null if not found
 */
public Function findFunction(String name)
   {	name=name.intern();
   	int size=vFunctions.size();
   	Function f=null;
      for(int i=0;i<size;i++)
      	 {	f=(Function)vFunctions.get(i);
      	 	if(f.getName()==name) return f;
        	}
      size=vImports.size();
      for(int i=0;i<size;i++)
      	 {	f=((Environment)vImports.get(i)).findFunction(name);
      	 	if(f!=null) return f;
        	}
      // The null test is already covered by instanceof, which is false for null.
      if((getParent()!=null) && (getParent() instanceof Environment))
      	{	return ((Environment)getParent()).findFunction(name);
        	}
      return null;
     	}

//
// ELLAVO Parser Methods
//

/**
 * Returns the ELLAVO source code for this Environment
 * @param depth the indent depth to use for the output, or 0
 * @return String containing ELLAVO format, indented by depth spaces
 */ 
public String toELLAVO(int depth)
   {	// Create the indent String
      // Indent uses the 15-space buffer; imports are written at indent+2, so depth above 6
      // overruns it there.
      char[] sBytes={' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' '}; int i;
      StringBuffer sBuf=new StringBuffer("");
      int indent=depth*2;
       // Output Imports
      if(vImportTitles.size()>0)
      	{	sBuf.append(sBytes,0,indent);
      		sBuf.append("imports\n");
      		for(i=0;i<vImportTitles.size();i++)
      			{	String title=(String)vImportTitles.get(i);
      				sBuf.append(sBytes,0,indent+2);
      				sBuf.append("\""); sBuf.append(title); sBuf.append("\";\n");
         		}
         	sBuf.append("\n");
      	}
       // Output Definitions
      if(getDefinitions().size()>0)
      	{	sBuf.append(sBytes,0,indent);
      		sBuf.append("definitions\n");
      		for(i=0;i<getDefinitions().size();i++)
      			{	sBuf.append(((Definition)getDefinitions().get(i)).toELLAVO(depth+1));
         		}
         	sBuf.append("\n");
      	}
       // Output Functions
      if(vFunctions.size()>0)
      	{	sBuf.append(sBytes,0,indent);
      		sBuf.append("functions\n");
      		for(i=0;i<vFunctions.size();i++)
      			{	sBuf.append(((Function)vFunctions.get(i)).toELLAVO(depth+1));
         		}
         	sBuf.append("\n");
      	}
      // Output Triggers
      if(vTriggers.size()>0)
      	{ sBuf.append(sBytes,0,indent);
         sBuf.append("triggers\n");
         for(i=0;i<vTriggers.size();i++)
            {	sBuf.append(((Trigger)vTriggers.get(i)).toELLAVO(depth+1));
               }
         sBuf.append("\n");
         }
      // Output Start Command
      if(cStartCommand!=null)
      	{	sBuf.append(sBytes,0,indent);
      		sBuf.append("start\n");
   			sBuf.append(cStartCommand.toELLAVO(depth+1));
   			sBuf.append("\n");
        	}
      // Output Controls
      if(vControls.size()>0)
      	{ for(i=0;i<vControls.size();i++)
         	{	sBuf.append(((Control)vControls.get(i)).toELLAVO(depth));
      			sBuf.append("\n");
      			}
      	}
      // Output Finish Command
      if(cFinishCommand!=null)
      	{	sBuf.append(sBytes,0,indent);
      		sBuf.append("finish\n");
   			sBuf.append(cFinishCommand.toELLAVO(depth+1));
   			sBuf.append("\n");
        	}
      return sBuf.toString();
  	}

}
