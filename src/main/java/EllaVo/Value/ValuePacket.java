package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

import java.util.ArrayList;

/**
 * ValuePacket
 *
 *          Class representing a compound data type
 *
 */

public final class ValuePacket extends Value
{

    private String          sType;          //type name of the packet
    /**
     * Entry names and values are kept as two parallel lists, so index i of vLookup names the value
     * at index i of vValues; every mutation must keep both lists the same length.
     */
    private ArrayList       vLookup;        //lookup table of entry names
    private ArrayList       vValues;        //table of respective values

    /**
     * Constructor
     */
    public ValuePacket()
    {
        sType   = "";
        vLookup = new ArrayList();
        vValues = new ArrayList();
    }

    /**
     * setType - Sets the packet's type name, makes a string representation.
     *
     */
    public void setType(String type)
    {
        sType = type;
        makeString();
    }

    /**
     * setLookup - Sets the packet's lookup table, makes a string representation.
     *
     */
    public void setLookup(ArrayList items)
    {
        // A null list is ignored and the old table kept, but a string representation is still
        // rebuilt.
        if (items != null)
        {
            // The caller's list is stored by reference, so later changes the caller makes to it
            // show up in this packet.
            vLookup = items;
        }

        makeString();
    }

    /**
     * setValues - Sets the packet's value table, makes a string representation.
     *
     */
    public void setValues(ArrayList values)
    {
        if (values != null)
        {
            vValues = values;
        }

        makeString();
    }

    /**
     * getType
     *
     * Returns the packet's type name.
     */
    public String getType()
    {
        return sType;
    }

    /**
     * getLookup
     *
     * Returns the packet's lookup table.
     */
    public ArrayList getLookup()
    {
        return vLookup;
    }

    /**
     * getValues
     *
     * Returns the packet's value table;
     */
    public ArrayList getValues()
    {
        return vValues;
    }

    /**
     * addItem - Adds a name and value to the packet, synchronizing the
     *           respective lookup and value tables.
     *
     */
    public void addItem(String name, ValueType item)
    {
        // Adding to both lists together keeps the name at the same index as its value.
        if (vLookup!=null && vValues!=null)
        {
            vLookup.add(name);
            vValues.add(item);
        }
    }

    /**
     * setItem - Sets a specified packet item to the specified value
     */
    public void setItem(String lookup, ValueType val)
    {
        int size = vLookup.size();
        for (int i=0;i<size;i++)
        {
            String s = (String) vLookup.get(i);
            // Names are matched by reference, not by equals, so a lookup only hits when both
            // strings are the same instance, such as interned literals; an equal but distinct
            // string is treated as a new entry and appended.
            if (s == lookup)
            {
                vValues.set(i,val);
                return;
            }
        }

        // When no entry matches, the name is appended as a new entry instead of reporting an
        // error.
        addItem(lookup,val);
    }

    /**
     * getItem - Returns the ValueType associated with the specified
     *           item of the packet.
     *
     */
    public ValueType getItem(String lookup)
    {
        int size = vLookup.size();
        for (int i=0;i<size;i++)
        {
            String s = (String) vLookup.get(i);
            if (s == lookup)
            {
                return (ValueType) vValues.get(i);
            }
        }

        // An unknown name is reported and ValueNothing.value is returned instead of null, so
        // callers never receive null here.
        Debug.error(Debug.ERROR_OUT_OF_BOUNDS,"(Runtime) Attempted to access unknown packet entry.");
        return ValueNothing.value;
     }
     
    /************************************************************************/
    /*                               Operations                             */
    /************************************************************************/

    /**
     * applyArithmetic - Arithmetic is not supported for packets; reports
     *                   an error.
     *
     */
    public Value applyArithmetic(String op, ValueType val,EnvironmentSmall env)
    {
        Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_ARITHMETIC,"(Runtime) Incompatible arithmetic operation for PACKET type.");
        return ValueNothing.value;
    }

    /**
     * compareTo - Packets cannot be compared; reports a warning.
     *
     * Returns NOTEQUAL.
     *
     */
    public int compareTo(ValueType val,EnvironmentSmall env)
    {
        Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_COMPARISON,"(WARNING) Incompatible comparison to PACKET type : "+val.string);
        // NOTEQUAL is the shared result meaning "not comparable", outside the -1, 0 and 1 ordering
        // results.
        return NOTEQUAL;
    }

    /**
     * toString
     *
     * Method to create optimized string representation.
     */
    public String toString()
    {


        // The buffer is cleared first because it is reused on every call; the packet prints as
        // PACKET(type, {names}, {values}).
        sbuf.setLength(0);
        sbuf.append("PACKET(");
        sbuf.append(sType);
        sbuf.append(", {");

        if (vLookup.size()>0)
        {
            sbuf.append((String) vLookup.get(0));
            for (int i=1;i<vLookup.size();i++)
            {
                sbuf.append(", ");
                sbuf.append((String) vLookup.get(i));
            }
        }

        sbuf.append("}, {");

        if (vValues.size()>0)
        {
            sbuf.append(((ValueType) vValues.get(0)).toString());
            for (int i=1;i<vValues.size();i++)
            {
                sbuf.append(", ");
                sbuf.append(((ValueType) vValues.get(i)).toString());
            }
        }

        sbuf.append("})");

        return sbuf.toString();

    }


    /**
     * toELLAVO
     *
     * Method to create optimized string representation.
     */
    public String toELLAVO()
    {


        return toString();

    }



}
