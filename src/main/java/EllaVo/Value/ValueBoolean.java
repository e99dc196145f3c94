/*
 * Holds a TRUE/FALSE value and supports only equality comparison and AND/OR logic on it;
 * arithmetic always reports an error and yields ValueNothing.value. Because compareTo returns only
 * EQUAL or NOTEQUAL, Value.applyCondition makes "==", ">=" and "<=" true for equal booleans and
 * "<>" true for unequal ones, and every other test false.
 */
package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

public final class ValueBoolean extends Value
{
    private boolean bBool;

    public ValueBoolean()
    {}

    public ValueBoolean(String bool)
    {
        // Upper-casing first lets "true" or "True" match the "TRUE" test in setBoolean(String);
        // any other text, such as "yes" or "1", becomes false.
        setValueString(bool.toUpperCase());
        setBoolean(getValueString());
    }

    public ValueBoolean(boolean bool)
    {
        setBoolean(bool);
    }

    public void setBoolean(boolean bool)
    {
        bBool = bool;
        makeString();
    }

    public void setBoolean(String bool)
    {
        if(bool.equals("TRUE")) bBool = true;
        else bBool = false;
        makeString();
    }

    public boolean getBoolean()
    {
        return bBool;
    }

	public Value applyArithmetic(String op,ValueType v,EnvironmentSmall env)
	{
		Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_ARITHMETIC,"(Runtime) Incompatible arithmetic operation for BOOLEAN type.");
		return ValueNothing.value;
	}

	public int compareTo(ValueType v,EnvironmentSmall env)
	{
		// evaluate the operand.
		Value vv = v.getValue(env);
		if(vv instanceof ValueBoolean)
		{
			if(getBoolean() == vv.getBoolean()) return EQUAL;
			else return NOTEQUAL;
		}

		// different data types, therefore not equal.
		Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_COMPARISON,"(Runtime) Incompatible type comparison for conditional BOOLEAN operation : "+vv.string);
		return NOTEQUAL;
	}

	public Value applyLogic(String op,ValueType v,EnvironmentSmall env)
	{
		// evaluate the operand.
		Value vv = v.getValue(env);
		// Non-boolean operands and any operator other than "AND" or "OR" fall through to the
		// warning and produce false rather than ValueNothing.value.
		if(vv instanceof ValueBoolean)
		{
			// Logical AND
			if(op.equals("AND")) return new ValueBoolean(vv.getBoolean() && getBoolean());
			// Logical OR
			else if(op.equals("OR")) return new ValueBoolean(vv.getBoolean() || getBoolean());
		}

		// different data types or unknown operator.
		Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_COMPARISON,"(WARNING) Incompatible type comparison for logical BOOLEAN operation.");
		return new ValueBoolean(false);
	}

	public String toString()
	{
		if(bBool) return "TRUE";
		else return "FALSE";
	}

	public String toELLAVO()
	{
		return toString();
	}
}
