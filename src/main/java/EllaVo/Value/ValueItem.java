package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.Definition;
import EllaVo.System.EnvironmentSmall;

import java.util.ArrayList;

/**
 * ValueItem
 *
 *          One item of a list, x[i] (kind 1, counted from 0), or one entry
 *          of a packet by name, x.name (kind 2).
 *
 */

public final class ValueItem extends Value
{
	private ValueType vtList;
	private ValueType vtIndex;
	private int iKind;

	/**
	 * kind must be 1 or 2; any other kind makes every access report no item.
	 */
	public ValueItem(ValueType list, ValueType index, int kind)
	{
		vtList = list;
		vtIndex = index;
		iKind = kind;
		makeString();
	}

	/**
	 * Reads the item of list, or first sets it to val when val is not null. Out of range or the
	 * wrong kind of value is reported and gives ValueNothing.
	 */
	private ValueType access(ValueType list, Value val, EnvironmentSmall env)
	{
		if(iKind == 1 && list instanceof ValueList)
		{
			Value index = vtIndex.getValue(env);
			ArrayList items = ((ValueList)list).getValues();
			// The index must be a number from 0 to size-1; for {1, 2, 3} the index 3 gives
			// ValueNothing.
			if(index instanceof ValueNumber && index.getNumber() >= 0 && index.getNumber() < items.size())
			{
				// Replaces the element in place in the list that ValueList holds by reference.
				if(val != null) items.set(index.getNumber(), val);
				return (ValueType)items.get(index.getNumber());
			}
		}
		else if(iKind == 2 && list instanceof ValuePacket)
		{
			// The name is not evaluated: x.text names the entry TEXT.
			String name = ((Value)vtIndex).getValueString();
			if(val != null) ((ValuePacket)list).setItem(name, val);
			return ((ValuePacket)list).getItem(name);
		}
		Debug.error(Debug.ERROR_OUT_OF_BOUNDS,"(Runtime) No item "+string+" in "+list.string+".");
		return ValueNothing.value;
	}

	public Value getValue(EnvironmentSmall env)
	{
		// The item found is evaluated again, so an item that is an expression gives its value.
		return access(vtList.getValue(env), null, env).getValue(env);
	}

	/**
	 * Sets the item in the list the variable holds, not in the fresh copy that reading the
	 * variable gives.
	 */
	public void setValue(Value val, EnvironmentSmall env)
	{
		ValueType list = vtList;
		if(vtList instanceof ValueIdent)
		{
			Definition def = env.findDefinition(((ValueIdent)vtList).getIdent());
			// An identifier with no definition is left as it is, and access then reports no item.
			if(def != null) list = def.getValue();
		}
		access(list, val, env);
	}

	public Value applyArithmetic(String op,ValueType v,EnvironmentSmall env)
	{
		return getValue(env).applyArithmetic(op, v, env);
	}

	public int compareTo(ValueType v,EnvironmentSmall env)
	{
		return getValue(env).compareTo(v, env);
	}

	public String toString()
	{
		return toELLAVO();
	}

	public String toELLAVO()
	{
		String index = (vtIndex == null) ? "" : vtIndex.toELLAVO();
		// An operation index is wrapped in parentheses so the text reads back as one index.
		if(vtIndex instanceof ValueOp) index = "(" + index + ")";
		if(iKind == 2) return vtList.toELLAVO() + "." + index;
		return vtList.toELLAVO() + "[" + index + "]";
	}
}
