/*
 * Holds a text value: the raw text is kept by the Value base and mirrored, interned, in the string
 * field, while toString adds quotes and toELLAVO adds quotes plus escapes. Addition with any
 * non-null operand joins this text with the operand's string field into a new ValueString, and
 * comparison orders only against other strings.
 */
package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

/**
 * ValueString
 *
 *          Class representing a string
 *
 */

public final class ValueString extends Value
{

    /**
     * One buffer for every ValueString instance; each use clears it with setLength(0) before
     * appending.
     */
    private static StringBuffer sbuf       = new StringBuffer();


    /**
     * Constructor
     */
    public ValueString()
    {
    }

    /**
     * Constructor
     */
    public ValueString(String string)
    {
        setValueString(string);
        // Must follow setValueString, since makeString reads the stored text.
        makeString();
    }

    /**
     * getString
     *
     * Returns the Value as a String
     */
    public String getString()
    {
        return getValueString();
    }

    /************************************************************************/
    /*                               Operations                             */
    /************************************************************************/

    /**
     * applyArithmetic - Performs an operation with the string and another
     *                   entity.
     *
     */
    public Value applyArithmetic(String op, ValueType val,EnvironmentSmall env)
    {
        Value cmp = val.getValue(env);

        if (cmp instanceof ValueString || cmp instanceof ValueIdent)
        {
           // Only the interned "+" token matches; any other operator falls through to the error
           // below. Example: "ab" + "cd" gives a new ValueString holding abcd.
           if (op == "+")
           {
                sbuf.setLength(0);
                sbuf.append(string);
                sbuf.append(cmp.string);
                return new ValueString(sbuf.toString());
           }
        }
        else if (cmp != null)
        {
            // Other operands contribute their cached string field, so the result depends on that
            // operand's own text form.
            if (op == "+")
            {
                sbuf.setLength(0);
                sbuf.append(string);
                sbuf.append(cmp.string);
                return new ValueString(sbuf.toString());
            }
        }

        Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_ARITHMETIC,"(Runtime) Incompatible arithmetic operation for STRING type.");
        return ValueNothing.value;
    }

    /**
     * compareTo - Compares the string to another entity
     *
     * Returns -1,0 or 1 indicating the alphabetical order
     *             relative to another entity.
     *
     */
    public int compareTo(ValueType val,EnvironmentSmall env)
    {
        Value cmp = val.getValue(env);
        if (cmp instanceof ValueString)
        {
            // String.compareTo orders by UTF-16 code units, so "B" is LESS than "a".
            if (this.getString().compareTo(cmp.getString()) > 0)
            {
                return GREATER;
            }
            else if (this.getString().compareTo(cmp.getString()) < 0)
            {
                return LESS;
            }
            else if (this.getString().compareTo(cmp.getString()) == 0)
            {
                return EQUAL;
            }
            else
                return NOTEQUAL;
        }
        else
        {
            Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_COMPARISON,"(WARNING) Incompatible comparison to STRING type : "+cmp.string);
            return NOTEQUAL;
        }
    }

    /**
     * makeString
     *
     * Method to create optimized string representation.
     */
    public void makeString()
    {
        // Overrides the base version so string holds the unquoted text rather than the quoted
        // toString form.
        string = getValueString().intern();
    }

    /**
     * toString
     *
     * Method to create an external string representation.
     */
    public String toString()
    {
        return "\""+getValueString()+"\"";
    }

    /**
     * toELLAVO
     *
     * Method to create an external string representation for X10-GIMLI,
     * with escapes.
     */
    public String toELLAVO()
    {
        // Escapes backslash, double quote, newline and carriage return inside surrounding quotes;
        // for the text a"b the result is "a\"b".
        String out = "\"";
        String in = getValueString();
        for (int i = 0; i < in.length(); i++)
        {
          switch (in.charAt(i))
          {
          case '\\':
            out += "\\\\";
            break;
          case '\"':
            out += "\\\"";
            break;
          case '\n':
            out += "\\n";
            break;
          case '\r':
            out += "\\r";
            break;
          default:
            out += String.valueOf(in.charAt(i));
          }
        }
        out += "\"";
        return out;
    }

}
