/*
 * Represents a name resolved at evaluation time: getValue looks it up first among the
 * environment's definitions, then among the system model's tagged values, and otherwise returns
 * the identifier itself. Names are stored upper-cased, and quoted names lose their surrounding
 * quote characters. Predefined identifiers are found by reflection as classes under
 * EllaVo.Value.PreDefined named "Value" plus the capitalised id. Adding a simple value
 * concatenates the names and resolves the result.
 */
package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.Definition;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.SystemModel;

public class ValueIdent extends Value
{
    public ValueIdent()
    {}

    public ValueIdent(String ident)
    {
        // Null becomes an empty name; a leading single quote drops the first and last characters,
        // so "'lamp'" becomes "LAMP".
        if(ident == null) ident="";
        if(ident.length() > 0)
        {
            if(ident.charAt(0) == '\'')
                setValueString(ident.substring(1,ident.length()-1).toUpperCase());
            else
                setValueString(ident.toUpperCase());
        }
        else setValueString("");

        makeString();
    }

    public String getIdent()
    {
        return getValueString();
    }

    public static Class findPreDefined(String id)
    {
        id = id.toLowerCase();
        // For example "sunrise" maps to EllaVo.Value.PreDefined.ValueSunrise; any casing of the id
        // yields the same class name.
        String valclass = "EllaVo.Value.PreDefined.Value"
                + id.substring(0,1).toUpperCase() + id.substring(1,id.length());
        try
        {
            return Class.forName(valclass);
        }
        catch(ClassNotFoundException cnfe)
        {
            // not a predefined identifier
        }
        catch(Exception e)
        {
            Debug.printCallStack("Exception creaing external identifier object.",e);
        }

        return null;
    }

    public static boolean existsPreDefined(String id)
    {
        if(findPreDefined(id) != null) return true;
        return false;
    }

    public static ValueIdent getPreDefined(String id)
    {
        Class c = findPreDefined(id);
        if(c != null)
        {
            try
            {
                // The class needs a no-argument constructor and must extend ValueIdent; any
                // failure is logged and falls through to a plain ValueIdent for the id.
                ValueIdent val = (ValueIdent) c.newInstance();
                // The id is stored as given, not upper-cased as the String constructor would store
                // it.
                val.setValueString(id);
                val.makeString();
                return val;
            }
            catch(Exception e)
            {
                Debug.printCallStack("Exception while creating identifier object.",e);
            }
        }
        return new ValueIdent(id);
    }

    public Value getValue(EnvironmentSmall env)
    {
        Value val;
        if(env != null)
        {
            SystemModel model = env.getSystemModel();

            Definition def = env.findDefinition(getValueString());
            // A definition that exists but holds no value ends the search, so the system model is
            // not consulted and the identifier returns itself.
            if(def != null)
            {
                if(def.getValue() != null)
                {
                    return def.getValue().getValue(env);
                }
            }
            else if(model != null)
            {
                val = model.getTaggedValue(getValueString());
                if(val != null) return val;
            }
        }

        return this;
    }

	public Value applyArithmetic(String op,ValueType v,EnvironmentSmall env)
	{
		Value vv = v.getValue(env);
		// Joins the printed forms and resolves the new name, so LAMP plus a number printing as 3
		// looks up LAMP3.
		if(((vv instanceof ValueIdent) ||
		    (vv instanceof ValueNumber) ||
		    (vv instanceof ValueX10) ||
		    (vv instanceof ValueDay) ||
		    (vv instanceof ValueMonth) ||
		    (vv instanceof ValueCommand)) && (op == "+"))
		    return (new ValueIdent(toString() + vv.toString())).getValue(env);

		Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_ARITHMETIC,"(Runtime) Incompatible arithmetic operation for IDENT type.");
		return ValueNothing.value;
	}

	public int compareTo(ValueType v,EnvironmentSmall env)
	{
		// evaluate the operand.
		Value vv = v.getValue(env);
		if(vv instanceof ValueIdent)
		{
			// Names order by String.compareTo on their stored upper-cased text.
			if(getValueString().compareTo(vv.getValueString()) > 0) return GREATER;
			else if(getValueString().compareTo(vv.getValueString()) < 0) return LESS;
			else if(getValueString().compareTo(vv.getValueString()) == 0) return EQUAL;
		}
		else
		{
		    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_COMPARISON,"(WARNING) Incompatible comparison to IDENT type : "+vv.string);
		    return NOTEQUAL;
		}
		return NOTEQUAL;
	}

    public String toString()
    {
        return getValueString();
    }

	public String toELLAVO()
	{
	    return toString();
	}
}
