package EllaVo.Value;

import EllaVo.System.EnvironmentSmall;
import EllaVo.Token;

import java.util.Calendar;

/**
 * Base of all runtime values; every accessor returns a neutral default (0, null, false) so
 * subclasses override only the ones their type supports.
 */
public abstract class Value extends ValueType
{
	/**
	 * NOTEQUAL is outside the -1..1 range so applyCondition can tell "not comparable" apart from
	 * an ordering result.
	 */
	protected static final int NOTEQUAL = 100;
	protected static final int EQUAL = 0;
	protected static final int GREATER = 1;
	protected static final int LESS = -1;

	private String sVal;

    // Used to improve speed of object toString.
    protected StringBuffer sbuf=new StringBuffer();

    /** S function: Construct Value from Token */
    public static Value getValue(Token t)
	{
        // Simple values
		if(t.typePrimary == Token.VALUE)
		switch(t.typeSecondary)
		{
			// integer
			case(Token.NUMBER):
				return new ValueNumber(t.value);
			// alias
			case(Token.X10):
				return new ValueX10(t.value);
			// string
			case(Token.STRING):
				return new ValueString(t.value);
			// time
			case(Token.TIME):
				return new ValueTime(t.value);
			// day
			case(Token.DAY):
				return new ValueDay(t.value);
			// month
			case(Token.MONTH):
				return new ValueMonth(t.value);
			// date
			case(Token.DATE):
				return new ValueDate(t.value);
			// command
			case(Token.COMM):
				return new ValueCommand(t.value);
			// boolean
			case(Token.BOOLEAN):
				return new ValueBoolean(t.value);
		}
        // Identifiers
		if(t.typePrimary == Token.IDENTIFIER)
		switch(t.typeSecondary)
		{
			case(Token.PREDEFINED):
				return new ValueIdent(t.value);
			// A NEW identifier is built the same way as a predefined one.
			case(Token.NEW):	// IT
				return new ValueIdent(t.value);
		}
		return ValueNothing.value;
	}

    /** Set the String data stored in this value object. */
	public void setValueString(String val)
	{
		// Interning lets equal value strings share one String instance.
		sVal = val.intern();
	}

    /** Return the String data stored in this value object. This may be set to
     * null if its not needed. */
	public String getValueString()
	{
		return sVal;
	}

    /** Return the alias house code from this value (if its a alias address). */
    public char getHouseCode()
    { return (char)0; }

    /** Return the device code from this value (if its a alias address). */
    public int getDeviceCode()
    { return 0; }

    /** Return the value of this object as a number (if possible). */
    public int getNumber()
    { return 0; }

    /** Return the value of this object as a time (if possible). */
    public Calendar getTime()
    { return null; }

    /** Return the value of this object as a date (if possible). */
    public Calendar getDate()
    { return null; }

    /** Return the value of this object as a string (if possible). */
    public String getString()
    { return null; }

    /** Return the day represented by this object (if possible). */
    public int getDay()
    { return 0; }

    /** Return the month represented by this object (if possible). */
    public int getMonth()
    { return 0; }

    /** Return the command represented by this object (if possible). */
    public int getCommand()
    { return 0; }

    /** Return the command string representation represented by this object
     * (if possible). Most values do not allow this to be called. */
    public String getCommandString()
    { return null; }

    /** Return the boolean value represented by this object (if possible). */
    public boolean getBoolean()
    { return false; }

	/**
	 * Identifiers are resolved first, so the comparison is done by the bound value rather than by
	 * the name.
	 */
	public Value applyCondition(String op,ValueType v,EnvironmentSmall env)
	{
		int comp;

		// obtain comparison from comparison class.
        if(this instanceof ValueIdent)
        {
            Value vv = getValue(env);
            comp = vv.compareTo(v,env);
        }
        else comp = compareTo(v,env);

        // Return flag as BooleanValue
		if(comp == NOTEQUAL)
		{
			// Operators are matched with ==, so op must be an interned literal; an equal string
			// built at runtime falls through to false.
			if(op == "<>") return new ValueBoolean(true);
			else return new ValueBoolean(false);
		}
		else
		    if(op == "==") return new ValueBoolean(comp==0);
			else if(op == "<>") return new ValueBoolean(comp!=0);
				else if(op == ">") return new ValueBoolean(comp>0);
   					else if(op == ">=") return new ValueBoolean(comp>=0);
   						else if(op == "<") return new ValueBoolean(comp<0);
   							else if(op == "<=") return new ValueBoolean(comp<=0);

        // Reached for an operator not listed above.
        return new ValueBoolean(false);
	}

	public Value applyLogic(String op,ValueType v,EnvironmentSmall env)
	{
		return new ValueBoolean(false);
	}

    public Value getValue(EnvironmentSmall env)
    {
        // Obtain the result for this execution.
        return this;
    }

	/**
	 * Default next-evaluation time is now; date and day values override it to one day later.
	 */
	public Calendar resetTime(EnvironmentSmall env)
	{
		return Calendar.getInstance();
	}

	public abstract String toELLAVO();
}
