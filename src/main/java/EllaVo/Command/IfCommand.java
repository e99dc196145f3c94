package EllaVo.Command;

import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.Value;
import EllaVo.Value.ValueType;

/**
 * This class implements the IF command, which controls whether
 * or not a set of statements is executed based on a conditional.
 */
public final class IfCommand extends Command {
	private ValueType ctCondition;
	private Command cCommand;
	private ElseCommand ecElse;
	
	/**
	 * Create an IF command
	 */
	public IfCommand() {
	}

	/**
	 * Create an IF command with a condition, command, and
	 * possibly an ELSE
	 */
	public IfCommand(ValueType condition, Command command,
	                 ElseCommand elsecommand) {
		setCondition(condition);
		setCommand(command);
		setElseCommand(elsecommand);
	}

	/**
	 * Set the condition for the if statement.  Must resolve to
	 * a ValueBoolean.
	 */
	public void setCondition(ValueType condition) {
		ctCondition = condition;
	}

	/**
	 * Set the command to be executed when the condition is true.
	 */
	public void setCommand(Command command) {
		cCommand = command;
	}

	/**
	 * Set the command represented by the ELSE clause of an if,
	 * which controls the execution of a command when the
	 * condition is false.
	 */
	public void setElseCommand(ElseCommand elsecommand) {
		ecElse = elsecommand;
	}

	/**
	 * Get the condition for this if statement
	 */	
	public ValueType getCondition() {
		return ctCondition;
	}

	/**
	 * Get the command to be executed when the condition is true
	 */
	public Command getCommand() {
		return cCommand;
	}

	/** 
	 * Get the ELSE of this if statement, may be null
	 */
	public ElseCommand getElseCommand() {
		return ecElse;
	}

	/**
	 * Execute the if statement.
	 */
	public ValueType execute(EnvironmentSmall env) {
		// Nothing runs unless both condition and command are set, so an IF without a body never
		// reaches the ELSE either.
		if (ctCondition != null && cCommand != null) {
			Value v = ctCondition.getValue(env);
			// A null condition value counts as false, so the ELSE branch runs when the condition
			// yields nothing.
			if (v != null && v.getBoolean())
				env.executeCommand(cCommand);
			else if (ecElse != null)
				ecElse.execute(env);
		}
		// Always returns null; IF produces no value of its own.
		return null;
	}
	
	protected void executionOutput() {
		sBuf.append("if ");
		sBuf.append(ctCondition.string);
	}
	
	/**
	 * Generate the ELLAVO output for this object
	 */
	public String toELLAVO(int depth) {
		prepareOutputDepth(depth);
		sBuf.append("if ");
		// Assumes the condition and command are set; a default-constructed IF throws here.
		sBuf.append(ctCondition.toELLAVO());
		sBuf.append(" then\n");
		sBuf.append(cCommand.toELLAVO(depth+1));
		// The ELSE is written at the IF's own depth, while the body goes one level deeper.
		if (ecElse != null)
			sBuf.append(ecElse.toELLAVO(depth));
		return sBuf.toString();		
	}
}
