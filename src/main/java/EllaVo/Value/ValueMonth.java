package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The month is held zero-based (JANUARY = 0) as Calendar and ValueDate.getMonth() hold it;
 * getNumber() counts from 1, as monthStringToInt does.
 */
public final class ValueMonth extends Value
{
	private static final String[] NAMES = {"JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE",
	                                       "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};
	/**
	 * The no-argument constructor leaves 0, which is JANUARY.
	 */
	private int iMonth;

	public ValueMonth()
	{ }

	public ValueMonth(String month)
	{
		// The upper-cased name is kept as the value string, so "sep" is held as "SEP".
		setValueString(month.toUpperCase());
		setMonth(getValueString());
	}

	public ValueMonth(int month)
	{
		setMonth(month);
	}

	/**
	 * month 12 becomes 0 and month -1 becomes 11, so DECEMBER + 1 wraps around to JANUARY.
	 */
	public void setMonth(int month)
	{
		// Java's % keeps the sign of the dividend, so -1 % 12 is -1; adding 12 and taking % again
		// gives 11.
		iMonth = (month % 12 + 12) % 12;
		makeString();
	}

	public void setMonth(String month)
	{
		// An unrecognised name gives -1, which is outside 0..11, and toString then returns "".
		iMonth = monthStringToInt(month) - 1;
		makeString();
	}

	public int getMonth()
	{ return iMonth; }

	public int getNumber()
	{ return iMonth + 1; }

	public Value applyArithmetic(String op,ValueType v,EnvironmentSmall env)
	{
		// evaluate the operand.
		Value vv = v.getValue(env);
		if((vv instanceof ValueMonth) ||
		   (vv instanceof ValueNumber))
		{
			// add to month
			if(op == "+") return new ValueMonth(getMonth() + vv.getNumber());
			// subtract from month
			else if(op == "-") return new ValueMonth(getMonth() - vv.getNumber());
		}
		Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_ARITHMETIC,"(Runtime) Incompatible arithmetic operation for MONTH type.");
		return ValueNothing.value;
	}

	/**
	 * A month compares with a number by the count from 1 (MARCH == 3), and with a month or a date
	 * by the month of the year.
	 */
	public int compareTo(ValueType v,EnvironmentSmall env)
	{
		// evaluate the operand.
		Value vv = v.getValue(env);
		int mine = getMonth();
		// Against a number both sides count from 1; against a month or a date both count from 0.
		if(vv instanceof ValueNumber) mine = getNumber();
		else if(!(vv instanceof ValueMonth) &&
		        !(vv instanceof ValueDate))
		{
		    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_COMPARISON,"(WARNING) Incompatible comparison to MONTH type : "+vv.string);
		    return NOTEQUAL;
		}
		int other = (vv instanceof ValueNumber) ? vv.getNumber() : vv.getMonth();

		// comparison between structures
		if(mine > other) return GREATER;
		else if(mine < other) return LESS;
		return EQUAL;
	}

	public Calendar resetTime(EnvironmentSmall env)
	{
		// Always now plus one day, whatever the month, so a month condition re-arms a day later.
		Calendar temp = Calendar.getInstance();
		temp.add(GregorianCalendar.DAY_OF_MONTH,1);
		return temp;
	}

	public String toString()
	{
		// Anything outside 0..11, as from an unknown name, prints as "".
		if(iMonth >= 0 && iMonth < 12) return NAMES[iMonth];
		return "";
	}

	/**
	 * Accepts three-letter abbreviations or full names, ignoring case, and returns 1..12; anything
	 * else returns 0.
	 */
	public static int monthStringToInt(String str)
	{
		for(int i=0;i<NAMES.length;i++)
		{
			// The first three letters of each name match too, so "sep" and "September" both give
			// 9; MAY matches either way.
			if(str.equalsIgnoreCase(NAMES[i]) || str.equalsIgnoreCase(NAMES[i].substring(0,3))) return i+1;
		}
		return 0;
	}

	public String toELLAVO()
	{
		return toString();
	}
}
