/*
 * Wraps a Command whose result is computed on demand: each getValue call executes it through the
 * environment and then evaluates whatever it returns. Arithmetic on the unevaluated wrapper yields
 * ValueNothing.value without reporting an error.
 */
package EllaVo.Value;

import EllaVo.Command.Command;
import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

public final class ValueFunction extends Value
{
    private Command cCommand;

    public ValueFunction()
    { }

    public ValueFunction(Command comm)
    {
        setFunction(comm);
    }

    public void setFunction(Command comm)
    {
        cCommand = comm;
        makeString();
    }

    public Command getFunction()
    { return cCommand; }

    public Value getValue(EnvironmentSmall env)
    {
        // A null result means the command produces no value; that is reported and
        // ValueNothing.value is returned.
        ValueType vv = env.executeCommand(cCommand);
        if(vv != null) return vv.getValue(env);
        else Debug.error(Debug.ERROR_NO_VALUE,"(Runtime) "+cCommand.toString()+" does not return a value.");
        return ValueNothing.value;
    }

	public Value applyArithmetic(String op,ValueType v,EnvironmentSmall env)
	{
		return ValueNothing.value;
	}

	public int compareTo(ValueType v,EnvironmentSmall env)
	{
		// report the unexpected comparison
		Debug.generateCallStack("Comparison to non-evaluated function call should never happen.");
		// NOTEQUAL makes Value.applyCondition return false for every operator except "<>".
		return NOTEQUAL;
	}

    public String toString()
    {
        return cCommand.toString();
    }

	/**
	 * The call's own EllaVo form, without the ";\n" that ends it as a statement.
	 */
	public String toELLAVO()
	{
	    String call = cCommand.toELLAVO(0);
	    return call.substring(0, call.length() - 2);
	}
}
