/*
 * Represents a calendar date parsed from month/day text with an optional year, keeping a flag that
 * records whether the year was given. Without a year, comparisons and printing use only month and
 * day, so the value acts as a date that recurs every year. Arithmetic clones the stored Calendar,
 * shifts it by days, months, or another date's day and month, and returns a new ValueDate with the
 * receiver's precision. Weekday and month operands compare against the date's day of week and
 * zero-based month.
 */
package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class ValueDate extends Value
{
    /**
     * Stored by reference when set from a Calendar; null until a setter succeeds, in which case
     * toString prints an empty string.
     */
    private Calendar calDate;
    /**
     * True when the value includes a year; setDate(String) sets it false when the text has none.
     */
    private boolean bFullPrecision;

    public ValueDate()
    { }

    public ValueDate(String date)
    {
        setValueString(date.toUpperCase());
        setDate(date);
    }

    public ValueDate(Calendar date)
    {
        setDate(date);
    }

    public ValueDate(Calendar date, boolean fullprecision)
    {
        // setDate already sets full precision, so this call is what lets a caller pass false.
        setDate(date);
        setPrecision(fullprecision);
    }

    public void setDate(Calendar date)
    {
        calDate = date;
        setPrecision(true);
        makeString();
    }

    /**
     * Accepts M/D, MM/D, M/DD and MM/DD, each optionally followed by /year: where the first slash
     * sits decides a one- or two-character month, and the day runs to the next slash. For example
     * "3/5/24" gives month 3, day 5, year 2024, and "12/25" gives month 12, day 25, no year. Text
     * of no such shape leaves calDate and the flag unchanged; non-digit fields make
     * Integer.parseInt throw.
     */
    public void setDate(String date)
    {
        String month=null;
        String day=null;
        String year=null;

        int slen = date.length();
        if(slen >= 3)
        {
            month = date.substring(0,1);
            if(date.charAt(1)=='/')
            {
                // Six characters is the shortest M/D/Y form ("3/5/24"); shorter text is read as
                // M/D with everything after the slash as the day.
                if(slen >= 6)
                {
                    if(date.charAt(3)=='/')
                    {
                        day = date.substring(2,3);
                        year = date.substring(4,slen);
                    }
                    else if(date.charAt(4)=='/')
                    {
                        day = date.substring(2,4);
                        year = date.substring(5,slen);
                    }
                }
                else day = date.substring(2,slen);
            }
            else if(date.charAt(2)=='/')
            {
                month = date.substring(0,2);
                // Seven characters is likewise the shortest MM/D/Y form ("12/5/24").
                if(date.length() >= 7)
                {
                    if(date.charAt(4)=='/')
                    {
                        day = date.substring(3,4);
                        year = date.substring(5,slen);
                    }
                    else if(date.charAt(5)=='/')
                    {
                        day = date.substring(3,5);
                        year = date.substring(6,slen);
                    }
                }
                else day = date.substring(3,slen);
            }
        }

        if((month != null) && (day != null))
        {
            int mon = Integer.parseInt(month);
            int dd = Integer.parseInt(day);
            int yy = 0;
            if(year != null)
            {
                yy = Integer.parseInt(year);
                // Years shorter than four digits count from 2000: "24" becomes 2024 and "7"
                // becomes 2007.
                if(year.length() < 4) yy += 2000;
            }

            calDate = new GregorianCalendar();
            // Calendar months are zero-based, hence mon-1; without a year the year field is 0 and
            // later code uses only month and day.
            calDate.set(yy,mon-1,dd);

            setPrecision(year != null);
        }
    }

    public void setPrecision(boolean fullprecision)
    {
        bFullPrecision = fullprecision;
        makeString();
    }

    public Calendar getDate()
    { return calDate; }

    /**
     * Calendar numbers weekdays 1 for Sunday to 7 for Saturday, the same scale ValueDay uses, so
     * the two compare directly.
     */
    public int getDay()
    { return calDate.get(GregorianCalendar.DAY_OF_WEEK); }

    public int getMonth()
    { return calDate.get(GregorianCalendar.MONTH); }

    public boolean isPrecise()
    { return bFullPrecision; }

	public Value applyArithmetic(String op,ValueType v,EnvironmentSmall env)
	{
		// evaluate the operand.
		Value vv = v.getValue(env);
		// Cloning keeps add from shifting the receiver's Calendar, which setDate(Calendar) stores
		// without copying.
		Calendar newCal = (Calendar) getDate().clone();
		if(vv instanceof ValueDate)
		{
			Calendar newCal2 = vv.getDate();
			// add to date
			if(op.equals("+"))
			{
				// The other date acts as a duration of its day of month plus its one-based month:
				// 1/10/2024 + "2/3" adds 3 days, then 2 months, giving 3/13/2024.
				newCal.add(GregorianCalendar.DAY_OF_MONTH,newCal2.get(GregorianCalendar.DAY_OF_MONTH));
				newCal.add(GregorianCalendar.MONTH,newCal2.get(GregorianCalendar.MONTH)+1);
				return new ValueDate(newCal,isPrecise());
			}
			// subtract from date
			else if(op.equals("-"))
			{
				newCal.add(GregorianCalendar.DAY_OF_MONTH,-newCal2.get(GregorianCalendar.DAY_OF_MONTH));
				newCal.add(GregorianCalendar.MONTH,-(newCal2.get(GregorianCalendar.MONTH)+1));
				return new ValueDate(newCal,isPrecise());
			}
		}
		else
			if(vv instanceof ValueNumber || vv instanceof ValueDay)
			{
				// add to date
				if(op.equals("+"))
				{
					newCal.add(GregorianCalendar.DAY_OF_MONTH,vv.getNumber());
					return new ValueDate(newCal,isPrecise());
				}
				// subtract from date
				else if(op.equals("-"))
				{
					newCal.add(GregorianCalendar.DAY_OF_MONTH,-vv.getNumber());
					return new ValueDate(newCal,isPrecise());
				}
			}
			else
				if(vv instanceof ValueMonth)
				{
					// add to date
					if(op.equals("+"))
					{
						newCal.add(GregorianCalendar.MONTH,vv.getNumber());
						return new ValueDate(newCal,isPrecise());
					}
					// subtract from date
					else if(op.equals("-"))
					{
						newCal.add(GregorianCalendar.MONTH,-vv.getNumber());
						return new ValueDate(newCal,isPrecise());
					}
				}
		Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_ARITHMETIC,"(Runtime) Incompatible arithmetic operation for DATE type.");
		return ValueNothing.value;
	}

	public int compareTo(ValueType v,EnvironmentSmall env)
	{
		// evaluate the operand.
		Value vv = v.getValue(env);
		if(vv instanceof ValueDate)
		{
		    Calendar c1 = getDate();
			Calendar c2 = vv.getDate();
			// Years are compared only when both sides carry one, so "12/25" equals "12/25/2023"
			// because only month and day are checked.
			if(isPrecise() && ((ValueDate)vv).isPrecise())
			{
                if(c1.get(GregorianCalendar.YEAR) < c2.get(GregorianCalendar.YEAR)) return LESS;
                else if(c1.get(GregorianCalendar.YEAR) > c2.get(GregorianCalendar.YEAR)) return GREATER;
                else if(c1.get(GregorianCalendar.YEAR) == c2.get(GregorianCalendar.YEAR))
                {
                    if(c1.get(GregorianCalendar.MONTH) < c2.get(GregorianCalendar.MONTH)) return LESS;
                    else if(c1.get(GregorianCalendar.MONTH) > c2.get(GregorianCalendar.MONTH)) return GREATER;
                    else if(c1.get(GregorianCalendar.MONTH) == c2.get(GregorianCalendar.MONTH))
                    {
                        if(c1.get(GregorianCalendar.DAY_OF_MONTH) < c2.get(GregorianCalendar.DAY_OF_MONTH)) return LESS;
                        else if(c1.get(GregorianCalendar.DAY_OF_MONTH) > c2.get(GregorianCalendar.DAY_OF_MONTH)) return GREATER;
                        else if(c1.get(GregorianCalendar.DAY_OF_MONTH) == c2.get(GregorianCalendar.DAY_OF_MONTH)) return EQUAL;
                    }
                }
			}
			else
			{
                if(c1.get(GregorianCalendar.MONTH) < c2.get(GregorianCalendar.MONTH)) return LESS;
                else if(c1.get(GregorianCalendar.MONTH) > c2.get(GregorianCalendar.MONTH)) return GREATER;
                else if(c1.get(GregorianCalendar.MONTH) == c2.get(GregorianCalendar.MONTH))
                {
                    if(c1.get(GregorianCalendar.DAY_OF_MONTH) < c2.get(GregorianCalendar.DAY_OF_MONTH)) return LESS;
                    else if(c1.get(GregorianCalendar.DAY_OF_MONTH) > c2.get(GregorianCalendar.DAY_OF_MONTH)) return GREATER;
                    else if(c1.get(GregorianCalendar.DAY_OF_MONTH) == c2.get(GregorianCalendar.DAY_OF_MONTH)) return EQUAL;
                }
			}
			return NOTEQUAL;
		}
		else if(vv instanceof ValueDay)
		{
			// comparison between structures
			if(getDay() > vv.getDay()) return GREATER;
			else if(getDay() < vv.getDay()) return LESS;
			else if(getDay() == vv.getDay()) return EQUAL;
			return NOTEQUAL;
		}
		else if(vv instanceof ValueMonth)
    	{
    		// comparison between structures
    		if(getMonth() > vv.getMonth()) return GREATER;
    		else if(getMonth() < vv.getMonth()) return LESS;
    		else if(getMonth() == vv.getMonth()) return EQUAL;
    		return NOTEQUAL;
    	}

		// different data types, therefore not equal.
		Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_COMPARISON,"(WARNING) Incompatible comparison to DATE type : "+vv.string);
		return NOTEQUAL;
	}

	/**
	 * Where the base version returns the current time, a date value resets to one day after now.
	 */
	public Calendar resetTime(EnvironmentSmall env)
	{
		Calendar temp = Calendar.getInstance();
		temp.add(GregorianCalendar.DAY_OF_MONTH,1);
		return temp;
	}

	public String toString()
	{
        sbuf.setLength(0);
        if(calDate != null)
        {
            // Adds one to turn Calendar's zero-based month into the printed month.
            sbuf.append(calDate.get(GregorianCalendar.MONTH)+1);
            sbuf.append("/");
            sbuf.append(calDate.get(GregorianCalendar.DAY_OF_MONTH));
            if(isPrecise())
            {
                sbuf.append("/");
                sbuf.append(calDate.get(GregorianCalendar.YEAR));
            }
        }
        return sbuf.toString();
	}

	public String toELLAVO()
	{
	    return toString();
	}
}
