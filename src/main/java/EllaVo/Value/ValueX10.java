package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

/**
 * ValueX10
 *
 *          Class representing an X10 device
 *
 */

public final class ValueX10 extends Value
{

    private char            cHouseCode;
    private int             iDeviceCode;

    /**
     * Constructor
     */
    public ValueX10()
    {
        this.cHouseCode = 'A';
        // A device code of 0 means no device, and only the house code is printed then.
        this.iDeviceCode = 0;
    }

    /**
     * Constructor
     */
    public ValueX10(String string)
    {
        setValueString(string.toUpperCase());
        // Parsing uses the upper-cased text, so "a3" gives house code 'A' and device code 3.
        setX10(this.getValueString());
    }

    /**
     * Constructor
     */
    public ValueX10(char housecode, int devicecode)
    {
        setHouseCode(housecode);
        setDeviceCode(devicecode);
    }

    /**
     * setHouseCode - Sets the house code
     *
     */
    public void setHouseCode(char housecode)
    {
        cHouseCode = housecode;
        makeString();
    }

    /**
     * setDeviceCode - Sets the device code
     *
     */
    public void setDeviceCode(int devicecode)
    {
        iDeviceCode = devicecode;
        makeString();
    }

    /**
     * setX10 - Sets the values of X10
     *
     */
    public void setX10(String x10)
    {
        // An empty string makes charAt throw, and a non-numeric tail makes parseInt throw.
        cHouseCode = x10.charAt(0);

        if (x10.length()>1)
        {
            // Without a digit suffix, the device code is left at its default of 0.
            iDeviceCode = Integer.parseInt(x10.substring(1,x10.length()));
        }

        makeString();
    }

    /**
     * getHouseCode
     *
     * Returns the House Code
     */
    public char getHouseCode()
    {
        return cHouseCode;
    }

    /**
     * getDeviceCode
     *
     * Returns the Device Code
     */
    public int getDeviceCode()
    {
        return iDeviceCode;
    }

    /**
     * getNumber
     *
     * Returns the Device Code
     */
    public int getNumber()
    {
        return iDeviceCode;
    }


    /************************************************************************/
    /*                               Operations                             */
    /************************************************************************/

    /**
     * applyArithmetic - Performs an operation with the x10 and another entity.
     */
    public Value applyArithmetic(String op, ValueType val,EnvironmentSmall env)
    {
        Value cmp = val.getValue(env);

        // The operand's number is added to the device code while the house code is kept. For
        // example A3 + 2 gives A5. The result is not range-checked.
        if (cmp instanceof ValueX10 || cmp instanceof ValueNumber)
        {
            if (op == "+")
            {
                return new ValueX10(this.getHouseCode(),
                                    this.getDeviceCode()+cmp.getNumber());
            }
            if (op == "-")
            {
                return new ValueX10(this.getHouseCode(),
                                    this.getDeviceCode()-cmp.getNumber());
            }
        }

        Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_ARITHMETIC,"(Runtime) Incompatible arithmetic operation for X10 type.");
        return ValueNothing.value;

    }

    /**
     * compareTo - Compares the device to another.
     *
     * Returns -1,0 or 1 indicating if the device is less than,
     *          equal, or greater than another device.
     */
    public int compareTo(ValueType val,EnvironmentSmall env)
    {
        Value cmp = val.getValue(env);
        if (cmp instanceof ValueX10)
        {
            // Devices with different house codes are never ordered and return NOTEQUAL.
            if (this.getHouseCode() == cmp.getHouseCode() &&
                 this.getDeviceCode() > cmp.getDeviceCode())
            {
                return GREATER;
            }
            else if (this.getHouseCode() == cmp.getHouseCode() &&
                     this.getDeviceCode() < cmp.getDeviceCode())
            {
                return LESS;
            }
            else if (this.getHouseCode() == cmp.getHouseCode() &&
                     this.getDeviceCode() == cmp.getDeviceCode())
            {
                return EQUAL;
            }
            else
                return NOTEQUAL;
        }
        else
        {
            // A null operand would throw here before the warning is printed.
            Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_COMPARISON,"(WARNING) Incompatible comparison to X10 type : "+cmp.string);
            return NOTEQUAL;
        }
    }

    /**
    * toString
    *
    * Method to create external string representation.
    */
    public String toString()
    {
        sbuf.setLength(0);
        // A device code of 0 prints only the house letter, so "A" and "A0" give the same text.
        if (iDeviceCode!=0)
        {
            sbuf.append(cHouseCode);
            sbuf.append(iDeviceCode);
        }
        else
        {
            sbuf.append(cHouseCode);
        }
        return sbuf.toString();
    }


    /**
    * toELLAVO
    *
    * Method to create external X10-GIMLI string representation.
    */
    public String toELLAVO()
    {
        return toString();
    }

}
