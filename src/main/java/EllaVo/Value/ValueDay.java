/*
 * Holds a weekday as 1 (Sunday) to 7 (Saturday), built from a name or a number. Numeric
 * construction wraps any int into that range, so adding or subtracting numbers or days moves
 * around the week. Comparison orders by that number against days, numbers or a date's weekday, and
 * printing gives the upper-case day name.
 */
package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class ValueDay extends Value
{
    private int iDay;

    public ValueDay()
    { }

    public ValueDay(String day)
    {
        setValueString(day.toUpperCase());
        setDay(getValueString());
    }

    public ValueDay(int day)
    {
        setDay(day);
    }

    public void setDay(int day)
    {
        // wrap into the range 1 (Sunday) .. 7 (Saturday)
        iDay = ((day-1) % 7 + 7) % 7 + 1;
        makeString();
    }

    public void setDay(String day)
    {
        // An unrecognised name gives 0, stored without wrapping, so toString returns an empty
        // string and the day sorts below Sunday.
        iDay = dayStringToInt(day);
        makeString();
    }

    public int getDay()
    { return iDay; }

    public int getNumber()
    { return iDay; }

	public Value applyArithmetic(String op,ValueType v,EnvironmentSmall env)
	{
		// evaluate the operand.
		Value vv = v.getValue(env);
		// SATURDAY + 1 gives 8, which the int constructor wraps to SUNDAY; SUNDAY - 1 likewise
		// wraps to SATURDAY.
		if((vv instanceof ValueDay) ||
		   (vv instanceof ValueNumber))
		{
			// add to day
			if(op == "+") return new ValueDay(getDay() + vv.getNumber());
			// subtract from day
			else if(op == "-") return new ValueDay(getDay() - vv.getNumber());
		}
		Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_ARITHMETIC,"(Runtime) Incompatible arithmetic operation for DAY type.");
		return ValueNothing.value;
	}

	public int compareTo(ValueType v,EnvironmentSmall env)
	{
		// evaluate the operand.
		Value vv = v.getValue(env);
		if(!(vv instanceof ValueDay) &&
		   !(vv instanceof ValueNumber) &&
		   !(vv instanceof ValueDate))
		{
		    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_COMPARISON,"(WARNING) Incompatible comparison to DAY type : "+vv.string);
		    return NOTEQUAL;
		}

		// A DATE operand compares by its weekday.
		if(vv instanceof ValueDate) vv = new ValueDay(vv.getDay());

		// comparison between structures
		if(getNumber() > vv.getNumber()) return GREATER;
		else if(getNumber() < vv.getNumber()) return LESS;
		else if(getNumber() == vv.getNumber()) return EQUAL;

		return NOTEQUAL;
	}

	/**
	 * As with dates, a weekday value resets to one day after the current time.
	 */
	public Calendar resetTime(EnvironmentSmall env)
	{
		Calendar temp = Calendar.getInstance();
		temp.add(GregorianCalendar.DAY_OF_MONTH,1);
		return temp;
	}

	public String toString()
	{
        switch(iDay)
        {
            case(1): return "SUNDAY";
            case(2): return "MONDAY";
            case(3): return "TUESDAY";
            case(4): return "WEDNESDAY";
            case(5): return "THURSDAY";
            case(6): return "FRIDAY";
            case(7): return "SATURDAY";
        }
        return "";
	}

	/**
	 * Matches three-letter and full English day names, ignoring case, on the same 1 to 7 scale;
	 * anything else returns 0.
	 */
	public static int dayStringToInt(String str)
	{
		if(str.equalsIgnoreCase("sun")) return 1;
		if(str.equalsIgnoreCase("sunday")) return 1;
		if(str.equalsIgnoreCase("mon")) return 2;
		if(str.equalsIgnoreCase("monday")) return 2;
		if(str.equalsIgnoreCase("tue")) return 3;
		if(str.equalsIgnoreCase("tuesday")) return 3;
		if(str.equalsIgnoreCase("wed")) return 4;
		if(str.equalsIgnoreCase("wednesday")) return 4;
		if(str.equalsIgnoreCase("thu")) return 5;
		if(str.equalsIgnoreCase("thursday")) return 5;
		if(str.equalsIgnoreCase("fri")) return 6;
		if(str.equalsIgnoreCase("friday")) return 6;
		if(str.equalsIgnoreCase("sat")) return 7;
		if(str.equalsIgnoreCase("saturday")) return 7;
        return 0;
	}

	public String toELLAVO()
	{
		return toString();
	}
}
