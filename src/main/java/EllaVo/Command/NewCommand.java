package EllaVo.Command;

import EllaVo.System.Definition;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

/**
 * This class implements the NEW command, which is used to define
 * new data objects in a given EllaVo environment.
 */
public final class NewCommand extends Command {
	private Definition dDef;
	
	/**
	 * Create a dummy NEW command
	 */
	public NewCommand() {
	}

	/**
	 * Create a new NEW command using the specified definition.
	 * This command will be used to create a definition in an EllaVo
	 * environment.
	 */
	public NewCommand(Definition def) {
		setDefinition(def);
	}
	
	/**
	 * Set the Definition to be associated with the execution of
	 * this command.  A definition represents a single data
	 * object in an EllaVo environment.  It provides both
	 * a name and value link for gimli data execution.
	 */
	public void setDefinition(Definition def) {
		dDef = def;
	}

	/**
	 * Get the Definition to be associated with the execution of
	 * this command.
	 */
	public Definition getDefinition() {
		return dDef;
	}
	
	/**
	 * Execute the NEW command, which defines a new data object
	 * in the specified EllaVo environment.
	 */
	public ValueType execute(EnvironmentSmall env) {
		// A null environment makes this a no-op; a default-constructed NEW still throws here
		// because the definition is null.
		if (env != null) {
			// The value is evaluated now, so the new definition holds a fixed result rather than
			// the expression.
			Definition def = new Definition(dDef.getName(), dDef.getValue().getValue(env));
			env.addDefinition(def);
		}
		return null;
	}
	
	protected void executionOutput() {
		sBuf.append("new ");
		// Assumes a definition is set; the no-argument constructor leaves it null.
		sBuf.append(dDef.getName());
		sBuf.append(" = ");
		sBuf.append(dDef.getValue().string);
	}
	
	/**
	 * Generate the ELLAVO output for the new command
	 */
	public String toELLAVO(int depth) {
		prepareOutputDepth(depth);
		sBuf.append("new ");
		sBuf.append(dDef.getName());
		sBuf.append(" = ");
		sBuf.append(dDef.getValue().toELLAVO());
		sBuf.append(";\n");
		return sBuf.toString();
	}
}
