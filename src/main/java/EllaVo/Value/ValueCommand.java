/*
 * Wraps an X10 function code as an int, converting to and from its text name through X10Data.
 * getNumber exposes the same code, so "+" and "-" can shift a command by a number, and commands
 * order against commands or numbers by code value. Other operand types report an error, giving
 * ValueNothing.value for arithmetic and NOTEQUAL for comparison.
 */
package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.X10.X10Data;

public final class ValueCommand extends Value
{
    private int iCommand;

    public ValueCommand()
    { }

    public ValueCommand(String cmd)
    {
        // The upper-cased text is both stored as the value string and converted to the function
        // code.
        setValueString(cmd.toUpperCase());
        setCommand(getValueString());
    }

    public ValueCommand(int cmd)
    {
        setCommand(cmd);
    }

    public void setCommand(int cmd)
    {
        iCommand = cmd;
        makeString();
    }

    public void setCommand(String cmd)
    {
        iCommand = X10Data.stringToFunctionCode(cmd);
        makeString();
    }

    public int getCommand()
    {
        return iCommand;
    }

    /**
     * The name is derived from the stored code, so it reflects any arithmetic applied to it.
     */
    public String getCommandString()
    {
        return X10Data.functionCodeToString(iCommand);
    }

    public int getNumber()
    { return iCommand; }

	public Value applyArithmetic(String op,ValueType v,EnvironmentSmall env)
	{
		// evaluate the operand.
		Value vv = v.getValue(env);
		// A number operand offsets the code: code 5 + 2 gives a new command with code 7, and
		// nothing here checks that 7 names a function.
		if((vv instanceof ValueCommand) ||
		   (vv instanceof ValueNumber))
		{
			// add to command
			if(op == "+") return new ValueCommand(getCommand() + vv.getNumber());
			// subtract from command
			else if(op == "-") return new ValueCommand(getCommand() - vv.getNumber());
		}

		Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_ARITHMETIC,"(Runtime) Incompatible arithmetic operation for COMMAND type.");
		return ValueNothing.value;
	}

	public int compareTo(ValueType v,EnvironmentSmall env)
	{
		// evaluate the operand.
		Value vv = v.getValue(env);
		if(!(vv instanceof ValueCommand) &&
		   !(vv instanceof ValueNumber))
		{
		    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_COMPARISON,"(WARNING) Incompatible comparison to COMMAND type : "+vv.string);
		    return NOTEQUAL;
		}

		// comparison between structures
		if(getNumber() > vv.getNumber()) return GREATER;
		else if(getNumber() < vv.getNumber()) return LESS;
		else if(getNumber() == vv.getNumber()) return EQUAL;

		return NOTEQUAL;
	}

    public String toString()
    {
        return X10Data.functionCodeToString(iCommand);
    }

	public String toELLAVO()
	{
		return toString();
	}
}
