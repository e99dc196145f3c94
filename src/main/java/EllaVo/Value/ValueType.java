/*
 * Root of the value hierarchy: each value keeps a cached text form in the public string field and
 * implements arithmetic, logic, condition and comparison hooks. applyOperation classifies an
 * operator token with operationType and routes it to the matching hook, so a new operator needs an
 * entry in both.
 */
package EllaVo.Value;

import EllaVo.System.EnvironmentSmall;

import java.util.Calendar;

/**
 * ValueType
 *
 *          Basic abstract class for all value types.
 *
 */

public abstract class ValueType
{
    public static final int ARITHMETIC      = 1;
    public static final int CONDITION       = 2;
    public static final int LOGIC           = 3;

    /**
     * Cached text of the value; stays empty until makeString runs.
     */
    public  String           string          = "";

    public abstract Value        getValue(EnvironmentSmall env);
    public abstract Value        applyArithmetic(String op, ValueType val,EnvironmentSmall env);
    public abstract Value        applyLogic(String op, ValueType val,EnvironmentSmall env);
    public abstract Value        applyCondition(String op, ValueType val,EnvironmentSmall env);
    public abstract int          compareTo(ValueType val,EnvironmentSmall env);
    public abstract Calendar     resetTime(EnvironmentSmall env);
    public abstract String       toELLAVO();

    /**
     * Refreshes the cache from toString; subclass setters call it after each state change so
     * string stays current.
     */
    protected void makeString()
    {
        string = toString().intern();
    }

    /**
     * Tokens are compared with ==, by reference, so op must be the same interned instance as these
     * literals, such as a literal "+" or a result of intern(); an equal but separate string, or
     * any unknown token, yields 0.
     */
    public static int operationType(String s)
    {
        if (s=="+")
        {
            return ARITHMETIC;
        }
        if (s=="-")
        {
            return ARITHMETIC;
        }
        if (s=="*")
        {
            return ARITHMETIC;
        }
        if (s=="/")
        {
            return ARITHMETIC;
        }
        if (s=="==")
        {
            return CONDITION;
        }
        if (s==">")
        {
            return CONDITION;
        }
        if (s==">=")
        {
            return CONDITION;
        }
        if (s=="<")
        {
            return CONDITION;
        }
        if (s=="<=")
        {
            return CONDITION;
        }
        if (s=="<>")
        {
            return CONDITION;
        }
        if (s=="AND")
        {
            return LOGIC;
        }
        if (s=="OR")
        {
            return LOGIC;
        }
        return 0;
    }

    public Value applyOperation(String op, ValueType val,EnvironmentSmall env)
    {
        switch (operationType(op))
        {
        case ARITHMETIC:    return applyArithmetic(op,val,env);
        case CONDITION:     return applyCondition(op,val,env);
        case LOGIC:         return applyLogic(op,val,env);
        }
        // Reached for operation type 0, so callers get null rather than an error value.
        return null;
    }

}
