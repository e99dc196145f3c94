package EllaVo.System;

import EllaVo.Value.ValueType;

/**
 * Object to store variable definition information.
 * Definitions store String names which may have any type of ValueType data object
 */
public class Definition
{
/** Internal name for this Definition - case insensitive. */
private String sName;
/** Value held by this Definition. */
private ValueType vtValue;

/**
 * Constructs empty object.
 */
public Definition()
	{	}

/**
 * Constructs object with given name and value.
 * @param name definition name
 * @param val value to store
 */
public Definition(String name,ValueType val)
   {	setName(name);
   	// setName upper-cases and interns the name, so lookups compare names with == and must pass an
   	// upper-cased, interned String.
   	setValue(val);
   	}

/**
 * Sets the name associated with the Definition
 * @param name Names for this Definition
 */
public void setName(String name)
	{	sName=name.toUpperCase().intern();	}
	
/**
 * Sets the ValueType for this Definition
 * @param value Value to be stored in the Definition
 */
public void setValue(ValueType value)
	{	vtValue=value;	}
	
/**
 * Returns the name associated with the Definition
 * @return String with interned name of the Definition
 */
public String getName()
	{	return sName;	}

/**
 * Returns the ValueType associated with the Definition
 * @return Value associated with the Definition
 */
public ValueType getValue()
	{	return vtValue;	}

//
// ELLAVO Parser Methods
//

/**
 * Returns the ELLAVO source code for this Definition with the given indent level
 * @param depth the indent depth to use for the output, or 0
 * @return String containing ELLAVO format, indented by depth spaces
 */ 
public String toELLAVO(int depth)
   {	// Create the indent String
      // Same 15-space buffer as elsewhere: depth 7 gives 14 spaces, depth 8 would overrun it.
      char[] sBytes={' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' '};
      StringBuffer sBuf=new StringBuffer("");
      int indent=depth*2;
      
      // Output the indent
      sBuf.append(sBytes,0,indent);
      // Output the Definition
      sBuf.append(sName);
      sBuf.append(" = ");
      // vtValue is never checked here, so a Definition built with the empty constructor or a null
      // value throws on output.
      sBuf.append(vtValue.toELLAVO());
      sBuf.append(";\n");
      
      return sBuf.toString();
   	}	

}
