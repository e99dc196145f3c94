package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

import java.util.ArrayList;

/**
 * ValueList
 *
 *          Class representing a list {a, b, c} of item expressions
 *
 */

public final class ValueList extends Value
{
	private ArrayList vItems;

	public ValueList()
	{
		this(new ArrayList());
	}

	/**
	 * The caller's list is kept by reference, so a ValueItem that sets an item changes this list.
	 */
	public ValueList(ArrayList items)
	{
		vItems = items;
		makeString();
	}

	public ArrayList getValues()
	{
		return vItems;
	}

	/**
	 * Evaluates every item into a new list, so a literal in a command is a fresh list each time the
	 * command runs.
	 */
	public Value getValue(EnvironmentSmall env)
	{
		ArrayList values = new ArrayList();
		// Items are evaluated in order; an item that is a list is copied the same way, so nested
		// lists are fresh too.
		for(int i=0;i<vItems.size();i++)
			values.add(((ValueType)vItems.get(i)).getValue(env));
		return new ValueList(values);
	}

	public Value applyArithmetic(String op,ValueType v,EnvironmentSmall env)
	{
		// No operator applies to a list; every one is reported.
		Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_ARITHMETIC,"(Runtime) Incompatible arithmetic operation for LIST type.");
		return ValueNothing.value;
	}

	public int compareTo(ValueType v,EnvironmentSmall env)
	{
		Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_COMPARISON,"(WARNING) Incompatible comparison to LIST type : "+v.string);
		// A list is never equal to anything, not even to an equal list.
		return NOTEQUAL;
	}

	public String toString()
	{
		return toELLAVO();
	}

	public String toELLAVO()
	{
		// sbuf is reused between calls, so it is emptied first; an empty list gives "{}".
		sbuf.setLength(0);
		sbuf.append("{");
		for(int i=0;i<vItems.size();i++)
		{
			if(i>0) sbuf.append(", ");
			sbuf.append(((ValueType)vItems.get(i)).toELLAVO());
		}
		sbuf.append("}");
		return sbuf.toString();
	}
}
