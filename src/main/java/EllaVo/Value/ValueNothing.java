package EllaVo.Value;

import EllaVo.System.EnvironmentSmall;

/**
 * ValueNothing
 *
 *          The single value that failed operations return. Any operation on
 *          it gives nothing again, and it is never equal to anything.
 *
 */

public final class ValueNothing extends Value
{
	/**
	 * The constructor is private, so this is the only instance and can be tested with ==.
	 */
	public static final ValueNothing value = new ValueNothing();

	private ValueNothing()
	{
		makeString();
	}

	public Value applyArithmetic(String op,ValueType v,EnvironmentSmall env)
	{
		// The operand is not evaluated, so nothing it would do happens.
		return value;
	}

	public Value applyCondition(String op,ValueType v,EnvironmentSmall env)
	{
		return value;
	}

	public Value applyLogic(String op,ValueType v,EnvironmentSmall env)
	{
		return value;
	}

	public int compareTo(ValueType v,EnvironmentSmall env)
	{
		return NOTEQUAL;
	}

	public String toString()
	{
		return "NOTHING";
	}

	public String toELLAVO()
	{
		return toString();
	}
}
