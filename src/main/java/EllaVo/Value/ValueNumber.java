package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

/**
 * ValueNumber
 *
 *          Class representing a whole number
 *
 */

public final class ValueNumber extends Value
{
	private int iNumber;

	public ValueNumber()
	{ }

	/**
	 * Takes the digits the scanner read, e.g. "42".
	 */
	public ValueNumber(String number)
	{
		setValueString(number);
		// Digits beyond the int range make parseInt throw NumberFormatException.
		setNumber(Integer.parseInt(number));
	}

	public ValueNumber(int number)
	{
		setNumber(number);
	}

	public void setNumber(int number)
	{
		iNumber = number;
		makeString();
	}

	public int getNumber()
	{ return iNumber; }

	/**
	 * Days and commands stand for their number, so they take part in + and - as numbers take part
	 * with them; * and / are for numbers only.
	 */
	public Value applyArithmetic(String op,ValueType v,EnvironmentSmall env)
	{
		// evaluate the operand.
		Value vv = v.getValue(env);
		if((vv instanceof ValueNumber) ||
		   (vv instanceof ValueDay) ||
		   (vv instanceof ValueCommand))
		{
			// op is compared by identity, which works for the interned operators ValueOp sets;
			// sums wrap at the int range as Java int arithmetic does, and a day or command counts
			// as its number.
			if(op == "+") return new ValueNumber(getNumber() + vv.getNumber());
			else if(op == "-") return new ValueNumber(getNumber() - vv.getNumber());
		}
		if(vv instanceof ValueNumber)
		{
			// Only two numbers multiply or divide, so a day or command here falls through to the
			// error; division truncates toward zero, 7 / 2 is 3 and -7 / 2 is -3.
			if(op == "*") return new ValueNumber(getNumber() * vv.getNumber());
			// division by zero is reported like any other failed operation.
			else if(op == "/" && vv.getNumber() != 0) return new ValueNumber(getNumber() / vv.getNumber());
		}
		Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_ARITHMETIC,"(Runtime) Incompatible arithmetic operation for NUMBER type.");
		return ValueNothing.value;
	}

	public int compareTo(ValueType v,EnvironmentSmall env)
	{
		// evaluate the operand.
		Value vv = v.getValue(env);
		if(!(vv instanceof ValueNumber) &&
		   !(vv instanceof ValueDay) &&
		   !(vv instanceof ValueCommand))
		{
		    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_COMPARISON,"(WARNING) Incompatible comparison to NUMBER type : "+vv.string);
		    return NOTEQUAL;
		}

		// comparison between structures
		if(getNumber() > vv.getNumber()) return GREATER;
		else if(getNumber() < vv.getNumber()) return LESS;
		return EQUAL;
	}

	public String toString()
	{
		return String.valueOf(iNumber);
	}

	public String toELLAVO()
	{
		return toString();
	}
}
