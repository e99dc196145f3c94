package EllaVo.System;

import EllaVo.Value.Value;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 * A Control matches an identifier list and owns the Switches that run under it; both lists are
 * replaced wholesale by the setters, never copied.
 */
public class Control
{
private ArrayList vID=new ArrayList();
private ArrayList vSwitches=new ArrayList();

/**
 * Sets the ID of the Control
 * @param id identifier for the Control
 */
public void setID(ArrayList id)
   {	if(id!=null)	vID=id;	}

/**
 * Sets the Switches of the Control
 * @param switches ArrayList of Switch objects to associate with this Control
 */
public void setSwitches(ArrayList switches)
   {	if(switches!=null)	vSwitches=switches;	}

/**
 * Returns the ID of the Control
 * @return ArrayList of ValueType objects making up the ID of the Control
 */
public ArrayList getID()
   {	return vID;	}

/**
 * Returns the ArrayList of Switches in the Control
 * @return ArrayList of Switch objects in the Control
 */
public ArrayList getSwitches()
   {	return vSwitches;	}

/**
 * Returns the indexed Switch
 * @return Switch object with the given index number
 */
public Switch getSwitch(int num)
   {	return (Switch)vSwitches.get(num);	}

/**
 * Returns the Switch(es) in the Control which match the given ID
 * Returns the Switch(es) in the Control which match the given ID, or null if no matches exist
 * @param id identifier to match
 * @param env EnvironmentSmall to check identifiers with
 * @return ArrayList of Switch objects that match id
 */
public ArrayList getSwitches(ArrayList id,EnvironmentSmall env)
   {	int size=vSwitches.size();
   	ArrayList slist=null;
   	for(int i=0;i<size;i++)
   		{	Switch s=(Switch)vSwitches.get(i);
   			// The result list is created lazily, so a caller gets null rather than an empty list
   			// when no Switch matches.
   			if(s.isSwitch(id,env)) {	if(slist==null)	slist=new ArrayList(); slist.add(s); }
   		}
      return slist;     	
      }

/**
 * Returns true if the given identifier is one for this control
 * @param id ArrayList of ID to match with this Control
 * @param env EnvironmentSmall to check for identifier conditions on
 * @return true if the given identifier is equal to this one
 */
public boolean isControl(ArrayList id,EnvironmentSmall env)
   {	if(id!=null)
   		{	boolean yes=true; int size=vID.size(); int size2=id.size();
		      // Every element of this Control's ID must equal some element of id, so an empty vID
		      // matches any non-null id, and extra entries in id are ignored.
		      for(int i=0;i<size;i++)
		      	{	Value vs=((ValueType)vID.get(i)).getValue(env); boolean item=false;
		          	for(int j=0;j<size2;j++)
		          		{	Value vi=(Value)id.get(j);
		          			// Values of different classes never match, even if their "=="
		          			// condition would hold; elements of id are cast straight to Value
		          			// rather than resolved through env.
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
 * Returns the ELLAVO source code for this Control
 * @param depth the indent depth to use for the output, or 0
 * @return String containing ELLAVO format, indented by depth spaces
 */ 
public String toELLAVO(int depth)
   {	// Create the indent String
      // The indent buffer holds 15 spaces and indent is depth*2, so a depth above 7 asks for more
      // characters than exist and append throws.
      char[] sBytes={' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' '}; int i;
      StringBuffer sBuf=new StringBuffer("");
      int indent=depth*2;
       // Output ID and indent
      sBuf.append(sBytes,0,indent);
      sBuf.append("control <");
      for(i=0;i<vID.size();i++)
      	{	sBuf.append(((ValueType)vID.get(i)).toELLAVO());
      		if(i+1<vID.size()) sBuf.append(", ");
         	}
      sBuf.append(">\n");
       // Output switches
      for(i=0;i<vSwitches.size();i++) sBuf.append(((Switch)vSwitches.get(i)).toELLAVO(depth+1));
      return sBuf.toString();
  	}

}
