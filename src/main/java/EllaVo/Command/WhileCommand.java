package EllaVo.Command;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 * This class implements the WHILE command, which iteratively
 * executes the supplied command while the conditional is true.
 * The WHILE command differs from a trigger in that the WHILE
 * is executed directly within the currently executing context.
 */
public final class WhileCommand extends Command {
	private ValueType ctCondition;
	private Command cCommand;
	
	/**
	 * Create a WHILE command
	 */
	public WhileCommand() {
	}

	/**
	 * Create a WHILE command with a condition and command
	 */
	public WhileCommand(ValueType condition, Command command) {
		setCondition(condition);
		setCommand(command);
	}

	/**
	 * Set the condition for the while statement.  Must resolve to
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
	 * Get the condition for this while statement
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
	 * Execute the while statement.
	 */
	public ValueType execute(EnvironmentSmall env) {
		if (ctCondition != null && cCommand != null) {
			// A block body shares one spawned environment across every iteration instead of
			// creating one each pass.
			if (cCommand instanceof BeginCommand) {
				EnvironmentSmall newenv = env.spawnEnvironment();
				ArrayList commands = ((BeginCommand)cCommand).getCommands();
				if (Debug.yesLevel(Debug.LOG_EXECUTION)) {
					prepareOutput(env);
					sBuf.append("begin");
					Debug.log(Debug.LOG_EXECUTION, sBuf.toString());
				}
				// The condition is evaluated in the outer environment, so it sees only outer
				// changes, not locals defined in the loop body.
				while (ctCondition.getValue(env).getBoolean()) {
					newenv.executeCommands(commands);
					// The time is refreshed after each pass so time-based conditions can become
					// false and end the loop.
					env.setTime();
				}
				if (Debug.yesLevel(Debug.LOG_EXECUTION)) {
					prepareOutput(env);
					sBuf.append("end");
					Debug.log(Debug.LOG_EXECUTION, sBuf.toString());
				}				
			} else {
				while (ctCondition.getValue(env).getBoolean()) {
					env.executeCommand(cCommand);
					env.setTime();
				}
			}
		}
		return null;
	}
	
	protected void executionOutput() {
		sBuf.append("while ");
		sBuf.append(ctCondition.string);
	}
	
	/**
	 * Generate the ELLAVO output for this object
	 */
	public String toELLAVO(int depth) {
		prepareOutputDepth(depth);
		sBuf.append("while ");
		sBuf.append(ctCondition.toELLAVO());
		sBuf.append(" do\n");
		// Assumes the condition and command are set; the body is indented one level deeper.
		sBuf.append(cCommand.toELLAVO(depth+1));
		return sBuf.toString();
	}
}
