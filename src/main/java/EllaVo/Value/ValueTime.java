/*
 * Represents a time of day as a Calendar, plus a flag telling whether seconds are significant and
 * a tolerance in seconds for equality tests. Strings are parsed into today's date with the given
 * hour, minute and optional second. Every setter ends in setPrecision, which refreshes the cached
 * string through makeString, so calTime must be set before it. Arithmetic works on a clone and
 * returns new values, and comparison looks only at hour, minute and, when both sides are precise,
 * second.
 */
package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

import java.util.Calendar;

/**
 * ValueTime
 *
 *            Class representing a time.
 *
 */

public final class ValueTime extends Value
{

    /**
     * Only the hour, minute and second fields are read by compareTo and toString; the date part is
     * whatever day the Calendar carries.
     */
    private Calendar    calTime;
    /**
     * Extra seconds after this time that compareTo still treats as equal; 0 means the seconds must
     * match exactly.
     */
    private int         iSeconds        = 0;
    /**
     * When false, seconds are neither printed nor compared.
     */
    private boolean     bFullPrecision;

    /** Constructor */
    public ValueTime()
    {
    }

    /** Constructor */
    public ValueTime(String string)
    {
        // The stored text is upper-cased, but parsing below uses the original string, where the
        // am/pm suffix is matched in lower case.
        setValueString(string.toUpperCase());
        setTime(string);
    }

    /** Constructor */
    public ValueTime(Calendar time)
    {
        setTime(time);
    }

    /** Constructor */
    public ValueTime(Calendar time, boolean b)
    {
        setTime(time);
        setPrecision(b);
    }

    /** Method to set the time
    * @param time - a Calendar */
    public void setTime (Calendar time)
    {
        calTime = time;
        // A Calendar is always taken as precise; the two-argument constructor then overrides this.
        setPrecision(true);
    }

    public void setRange(int s)
    {
        // Does not refresh string, since the range is not part of the text form.
        iSeconds = s;
    }

    /** Method to set the precision
    * @param b - true=precise, else false */
    public void setPrecision(boolean b)
    {
        bFullPrecision = b;
        makeString();
    }

    /** Method to set the time
    * @param time - a String */
    public void setTime(String time)
    {
        String h = null;
        String m = null;
        String s = null;
        String t = null;

        // Accepted shapes are H:MM or HH:MM, optionally followed by :SS and then a two-letter
        // suffix, or by the suffix alone. Example: 7:05:30pm has length 9, so h=7, m=05, s=30,
        // t=pm. Text shorter than 4, or with no colon at position 1 or 2, leaves calTime and
        // precision unchanged.
        if (time.length()>=4)
        {
            if (time.charAt(1)==':')
            {
                h = time.substring(0,1);
                m = time.substring(2,4);

                if (time.length()>=7)
                {
                    if (time.charAt(4)==':')
                    {
                        s = time.substring(5,7);
                        if (time.length()==9)
                        {
                            t = time.substring(7,9);
                        }
                    }
                }
                else if (time.length()>= 5)
                {
                    t = time.substring(4,6);
                }
            }
            else if (time.charAt(2) == ':')
            {
                h = time.substring(0,2);
                m = time.substring(3,5);

                if (time.length()>=8)
                {
                    if (time.charAt(5)==':')
                    {
                        s = time.substring(6,8);
                        if (time.length()==10)
                        {
                            t = time.substring(8,10);
                        }
                    }
                }
                else if (time.length()>= 7)
                {
                    t = time.substring(5,7);
                }
            }
        }

        if (h!=null && m!=null)
        {
            int hour = Integer.parseInt(h);
            int minute = Integer.parseInt(m);
            int second = 0;
            if (s!=null)
            {
                second = Integer.parseInt(s);
            }

            int am = 0;
            if (t!=null)
            {
                if (t.equals("pm")) am = 1;
            }

            // Starts from the current date and time so only the day carries over; the set call
            // below replaces hour, minute and second but leaves milliseconds as they were.
            calTime = Calendar.getInstance();
            // Only a lower-case pm suffix adds 12: 7:05pm becomes 19:05, while 12:30pm stays
            // 12:30.
            if (hour<12 && am>0)
            {
                hour += 12;
            }
            // 12am is midnight.
            if (hour==12 && "am".equals(t))
            {
                hour = 0;
            }
            calTime.set(calTime.get(Calendar.YEAR),
                        calTime.get(Calendar.MONTH),
                        calTime.get(Calendar.DATE),
                        hour,
                        minute,
                        second);

            // Seconds count as significant only when the text gave them.
            setPrecision(s!=null);
        }
    }

    /**
     * getTime
     *
     * Returns the time as a Calendar
     */
    public Calendar getTime()
    {
        return calTime;
    }

    /** Method to check if precision info was given
     * @return - b true=precise, else false */
    public boolean isPrecise()
    {
        return bFullPrecision;
    }

    /************************************************************************/
    /*                               Operations                             */
    /************************************************************************/

    /**
     * applyArithmetic - Performs an operation with the time and another
     *                   entity.
     *
     */
    public Value applyArithmetic(String op, ValueType val, EnvironmentSmall env)
    {
        Value cmp = val.getValue(env);
        // Works on a copy so this value's own Calendar is never changed by the operation.
        Calendar c1 = (Calendar) this.getTime().clone();

        if (cmp instanceof ValueTime)
        {
            Calendar c2 = cmp.getTime();

            if (op == "+")
            {
                // The other time's hour of day and minute are added as a duration: 10:30 + 1:15
                // gives 11:45, and results past midnight roll into the next day.
                c1.add(Calendar.HOUR,c2.get(Calendar.HOUR_OF_DAY));
                c1.add(Calendar.MINUTE,c2.get(Calendar.MINUTE));
                if (((ValueTime) cmp).isPrecise())
                {
                    c1.add(Calendar.SECOND,c2.get(Calendar.SECOND));
                }
                // Result shows seconds if either operand was precise.
                return new ValueTime(c1, (this.isPrecise() || ((ValueTime) cmp).isPrecise()));
            }
            if (op == "-")
            {
                c1.add(Calendar.HOUR,-c2.get(Calendar.HOUR_OF_DAY));
                c1.add(Calendar.MINUTE,-c2.get(Calendar.MINUTE));
                if (((ValueTime) cmp).isPrecise())
                {
                    c1.add(Calendar.SECOND,-c2.get(Calendar.SECOND));
                }
                return new ValueTime(c1, (this.isPrecise() || ((ValueTime) cmp).isPrecise()));
            }
        }
        if (cmp instanceof ValueNumber)
        {
            if (op == "+")
            {
                // A number is taken as seconds and always yields a precise result: 10:30 + 90
                // gives 10:31:30.
                c1.add(Calendar.SECOND,cmp.getNumber());
                return new ValueTime(c1, true);
            }
            if (op == "-")
            {
                c1.add(Calendar.SECOND,-cmp.getNumber());
                return new ValueTime(c1, true);
            }
        }

        Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_ARITHMETIC,"(Runtime) Incompatible arithmetic operation for TIME type.");
        return ValueNothing.value;

    }

    /**
     * compareTo - Compares the time to another entity
     *
     * Returns -1,0 or 1 indicating it's position relative to another
     *             entity.
     *
     */
    public int compareTo(ValueType val,EnvironmentSmall env)
    {
        Value cmp = val.getValue(env);
        if (cmp instanceof ValueTime)
        {
            Calendar c1 = (Calendar) this.getTime().clone();
            Calendar c2 = cmp.getTime();

            // Order is decided by hour of day, then minute; seconds matter only when both times
            // are precise.
            if (c1.get(Calendar.HOUR_OF_DAY) < c2.get(Calendar.HOUR_OF_DAY))
            {
                return LESS;
            }
            else if (c1.get(Calendar.HOUR_OF_DAY) >
                     c2.get(Calendar.HOUR_OF_DAY))
            {
                return GREATER;
            }
            else if (c1.get(Calendar.HOUR_OF_DAY) ==
                     c2.get(Calendar.HOUR_OF_DAY))
            {
                if (c1.get(Calendar.MINUTE) < c2.get(Calendar.MINUTE))
                {
                    return LESS;
                }
                else if (c1.get(Calendar.MINUTE) > c2.get(Calendar.MINUTE))
                {
                    return GREATER;
                }
                else if (this.isPrecise() &&
                         ((ValueTime) cmp).isPrecise())
                {
                    if (c1.get(Calendar.MINUTE) == c2.get(Calendar.MINUTE))
                    {
                        // Steps a copy of this time forward one second at a time up to iSeconds,
                        // so the other time counts as equal if its second falls in that window.
                        // With iSeconds 5, 10:00:58 matches 10:00:02 after four steps because the
                        // SECOND field wraps past 59.
                        for (int i=0;i<=iSeconds;i++)
                        {
                            if (c1.get(Calendar.SECOND) == c2.get(Calendar.SECOND))
                            {
                                return EQUAL;
                            }
                            else
                            {
                                c1.add(Calendar.SECOND,1);
                            }
                        }
                        // The copy was advanced by the loop, so the seconds are re-read from the
                        // unchanged original before ordering.
                        c1 = this.getTime();
                        if (c1.get(Calendar.SECOND) < c2.get(Calendar.SECOND))
                        {
                            return LESS;
                        }
                        else if (c1.get(Calendar.SECOND) > c2.get(Calendar.SECOND))
                        {
                            return GREATER;
                        }
                    }
                }
                else if (c1.get(Calendar.MINUTE) == c2.get(Calendar.MINUTE))
                {
                    //IF THE TIME IS NOT PRECISE REPRESENT THE COMPARISON AS EQUALITY
                    return EQUAL;
                }
            }
            // Reached only through branches that returned nothing, so the times are not comparable.
            return NOTEQUAL;
        }
        else
        {
            Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_COMPARISON,"(WARNING) Incompatible comparison to TIME type : "+cmp.string);
            return NOTEQUAL;
        }
    }

    /**
     * resetTime - returns the current time with one minute added
     *
     * Returns a calendar set to the current time plus one minute
     */
    public Calendar resetTime(EnvironmentSmall env)
    {
        // Ignores both this value and env; each call gives the current time plus one minute.
        Calendar temp = Calendar.getInstance();
        temp.add(Calendar.MINUTE,1);
        return temp;
    }

    /**
     * toString
     *
     * Method to create string representation.
     */
    public String toString()
    {
        sbuf.setLength(0);
        // Hour is not padded while minutes and seconds are: 9:05 when imprecise, 9:05:07 when
        // precise.
        sbuf.append(calTime.get(Calendar.HOUR_OF_DAY));
        sbuf.append(":");
        if (calTime.get(Calendar.MINUTE) < 10)
        {
            sbuf.append("0");
        }
        sbuf.append(calTime.get(Calendar.MINUTE));
        if (bFullPrecision)
        {
            sbuf.append(":");
            if (calTime.get(Calendar.SECOND) < 10)
            {
                sbuf.append("0");
            }
            sbuf.append(calTime.get(Calendar.SECOND));
        }
        return sbuf.toString();
    }

    /**
     * toELLAVO
     *
     * Method to create X10-GIMLI string representation.
     */
    public String toELLAVO()
    {
        return toString();
    }

}
