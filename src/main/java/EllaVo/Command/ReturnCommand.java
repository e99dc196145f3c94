package EllaVo.Command;

import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.Value;
import EllaVo.Value.ValueType;

/** 
 * This class implements the RETURN command, which causes
 * a value to be placed into the parent environment's return
 * member.  The RETURN command forces no particular flow action,
 * except to copy this value to the environment return member.
 * Note that return in an environment without a parent results
 * in the value being lost.
 */
public final class ReturnCommand extends Command {
	private ValueType vtValue;
	
	/**
	 * Create a return command without a value
	 */
	public ReturnCommand() {
	}

	/**
	 * Create a return command using this value
	 */
	public ReturnCommand(ValueType value) {
		setValue(value);
	}

	/**
	 * Set the return syntax value.  Note that this value will
	 * be evaluated when the command is executed in order to 
	 * resolve this value to a typed Value.
	 */
	public void setValue(ValueType value) {
		vtValue = value;		
	}

	/**
	 * Get the return syntax value
	 */
	public ValueType getValue() {
		return vtValue;
	}
	
	/**
	 * Execute the return command, which assigns the evaluated
	 * value to the return member of the parent environment.
	 * The return command does not affect environment flow and
	 * always returns null.
	 */
	public ValueType execute(EnvironmentSmall env) {
		// A RETURN without a value does nothing, and leaves any earlier return in the parent
		// unchanged.
		if (vtValue != null) {
			Value v = vtValue.getValue(env);
			// A null value or a missing parent drops the result silently.
			if (v != null && env.getParent() != null)
				env.getParent().setReturn(v);
		}
		// Always null, so the caller keeps running; RETURN does not end execution.
		return null;
	}
	
	protected void executionOutput() {
		sBuf.append("return");
		if (vtValue != null)
			sBuf.append(" " + vtValue.string);
	}
	
	/**
	 * Generate the ELLAVO output for the return command
	 */
	public String toELLAVO(int depth) {
		prepareOutputDepth(depth);
		sBuf.append("return");
		if (vtValue != null)
			sBuf.append(" " + vtValue.toELLAVO());
		sBuf.append(";\n");
		return sBuf.toString();
	}
}
