package EllaVo.Value;

import EllaVo.System.EnvironmentSmall;

import java.util.Calendar;

/**
 * ValueOp
 *
 *          The binary expression "left op right", evaluated each time its
 *          value is asked for.
 *
 */

public final class ValueOp extends Value
{
	private ValueType vtLeft;
	private String sOp;
	private ValueType vtRight;

	public ValueOp()
	{ }

	public ValueOp(ValueType left, String op, ValueType right)
	{
		// Each setter rebuilds the string, so it follows the latest side or operator.
		setLeft(left);
		setOp(op);
		setRight(right);
	}

	public void setLeft(ValueType left)
	{
		vtLeft = left;
		makeString();
	}

	/**
	 * Operators are compared with ==, so the scanner's text ("and", "+") is kept upper-cased and
	 * interned.
	 */
	public void setOp(String op)
	{
		// "and" becomes "AND", the same String object as the literal the Value classes compare it
		// with.
		sOp = op.toUpperCase().intern();
		makeString();
	}

	public void setRight(ValueType right)
	{
		vtRight = right;
		makeString();
	}

	/**
	 * The left side's value applies the operator; an unbound identifier on the left evaluates to
	 * itself and so still concatenates.
	 */
	public Value getValue(EnvironmentSmall env)
	{
		// applyOperation may give null; ValueNothing stands in for it so callers never get null.
		Value v = vtLeft.getValue(env).applyOperation(sOp, vtRight, env);
		if(v == null) return ValueNothing.value;
		return v;
	}

	public Value applyArithmetic(String op,ValueType v,EnvironmentSmall env)
	{
		return getValue(env).applyArithmetic(op, v, env);
	}

	public int compareTo(ValueType v,EnvironmentSmall env)
	{
		return getValue(env).compareTo(v, env);
	}

	/**
	 * The later of the two sides' values' times, so (TIME == 7:00pm) re-arms a minute later and
	 * (x == monday) a day later.
	 */
	public Calendar resetTime(EnvironmentSmall env)
	{
		// Both sides are evaluated again here, at the time of the call.
		Calendar left = vtLeft.getValue(env).resetTime(env);
		Calendar right = vtRight.getValue(env).resetTime(env);
		// When the two times are equal the right one is returned.
		if(left.after(right)) return left;
		return right;
	}

	public String toString()
	{
		return toELLAVO();
	}

	/**
	 * A side that is itself an operation is written in parentheses, so the text parses back to
	 * the same nesting.
	 */
	public String toELLAVO()
	{
		return side(vtLeft) + " " + sOp + " " + side(vtRight);
	}

	private static String side(ValueType v)
	{
		// A side not yet set, as after the no-argument constructor, is written as empty.
		if(v == null) return "";
		if(v instanceof ValueOp) return "(" + v.toELLAVO() + ")";
		return v.toELLAVO();
	}
}
