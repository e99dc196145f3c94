package EllaVo.Command;

import EllaVo.Command.Function.X10addressCommand;
import EllaVo.Command.Function.X10commandCommand;
import EllaVo.System.Environment;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Trigger;
import EllaVo.Value.Value;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueOp;
import EllaVo.Value.ValueTime;
import EllaVo.Value.ValueType;
import EllaVo.Value.ValueX10;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This class implements the motion command.
 *
 * When executed, the start command is run and a trigger named after the
 * id is scheduled to run the finish command once the given time has
 * passed.  Executing the command again while that trigger still exists
 * only moves the scheduled time forward.
 *
 * If no start or finish command is given and the id is an X10 address,
 * the device is turned on at the start and turned off at the finish.
 */
public final class MotionCommand extends Command {
	/**
	 * The id is evaluated at execution time; its string form names the trigger, so two motions
	 * with equal ids share one trigger.
	 */
	private ValueType
		vtID,
		vtTime;
	private Command
		cStartCommand,
		cFinishCommand;

	/**
	 * Create a new motion command with the default id A1, the
	 * default time and no commands
	 */
	public MotionCommand() {
		// Without explicit values the id defaults to X10 address A1 and the time to 60.
		vtID = new ValueX10('A', 1);
		defaultTime();
	}

	/**
	 * Create a new motion command with an identifier, a time,
	 * a start command and a finish command.  The start and
	 * finish command may be null.
	 */
	public MotionCommand(ValueType id, ValueType time, Command start, Command finish) {
		setID(id);
		setTime(time);
		setStartCommand(start);
		setFinishCommand(finish);
	}

	/**
	 * Create a default time for this command of 60
	 */
	private void defaultTime() {
		vtTime = new ValueNumber(60);
	}

	/**
	 * Using the parameters and default values, create a default
	 * start command, which just turns on the device using the current
	 * command and address
	 */
	private Command defaultX10StartCommand() {
		// The default start selects the address first and then sends ON, in that order, because
		// the command applies to the selected address.
		BeginCommand begin = new BeginCommand();
		ArrayList initcommands = new ArrayList();
		ArrayList params1 = new ArrayList();
		params1.add(vtID);
		FuncCommand comm1 = new X10addressCommand();
		comm1.setCommand("X10ADDRESS");
		comm1.setParams(params1);
		initcommands.add(comm1);
		ArrayList params2 = new ArrayList();
		params2.add(new ValueCommand("ON"));
		params2.add(vtID);
		FuncCommand comm2 = new X10commandCommand();
		comm2.setCommand("X10COMMAND");
		comm2.setParams(params2);
		initcommands.add(comm2);
		begin.setCommands(initcommands);
		return begin;
	}

	/**
	 * Using the parameters and default values, create a default
	 * finish command, which just turns off the device using the
	 * current command and address
	 **/
	private Command defaultX10FinishCommand() {
		// Mirrors the default start but sends OFF, turning the device back off when the trigger
		// fires.
		BeginCommand begin = new BeginCommand();
		ArrayList exitcommands = new ArrayList();
		ArrayList params1 = new ArrayList();
		params1.add(vtID);
		FuncCommand comm1 = new X10addressCommand();
		comm1.setCommand("X10ADDRESS");
		comm1.setParams(params1);
		exitcommands.add(comm1);
		ArrayList params2 = new ArrayList();
		params2.add(new ValueCommand("OFF"));
		params2.add(vtID);
		FuncCommand comm2 = new X10commandCommand();
		comm2.setCommand("X10COMMAND");
		comm2.setParams(params2);
		exitcommands.add(comm2);
		begin.setCommands(exitcommands);
		return begin;
	}

	/**
	 * Set the ID of this motion control
	 */
	public void setID(ValueType id) {
		vtID = id;
	}

	/**
	 * Set the motion time
	 */
	public void setTime(ValueType time) {
		vtTime = time;
	}

	/**
	 * Set the start command for this motion.  May be null.
	 */
	public void setStartCommand(Command start) {
		cStartCommand = start;
	}

	/**
	 * Set the finish command for this motion.  May be null.
	 */
	public void setFinishCommand(Command finish) {
		cFinishCommand = finish;
	}

	/**
	 * Get the ID for this motion
	 */
	public ValueType getID() {
		return vtID;
	}

	/**
	 * Get the motion time
	 */
	public ValueType getTime() {
		return vtTime;
	}

	/**
	 * Get the start command (may be null)
	 */
	public Command getStartCommand() {
		return cStartCommand;
	}
	
	/**
	 * Get the finish command (may be null)
	 */
	public Command getFinishCommand() {
		return cFinishCommand;
	}

	/**
	 * Execute the motion command, either setup a new trigger, or
	 * change the time on an active trigger.
	 */
	public ValueType execute(EnvironmentSmall env) {
		// Only a small environment backed by a full environment can hold triggers; otherwise
		// nothing happens.
		if (env != null && env.getFullEnvironment() != null) {
			Environment fullenv = env.getFullEnvironment();
			Value val = vtID.getValue(env);
			// An existing trigger of the same name means the motion is still active, so only its
			// deadline is moved.
			Trigger t = fullenv.findTrigger(val.toString());
			if (t != null) {
				// The cast assumes the trigger's case is the TIME == deadline operation built
				// below; a trigger of that name made some other way would fail here.
				ValueOp c = (ValueOp)t.getCase();
				// The new deadline is now plus the time, e.g. the current time plus 60, replacing
				// the old right-hand side.
				c.setRight(new ValueTime(Calendar.getInstance()).applyOperation("+",
				                                                                vtTime, env));				
			} else {
				t = new Trigger();
				t.setName(val.toString());
				t.setCase(new ValueOp(ValueIdent.getPreDefined("TIME"), "==",
				  new ValueTime(Calendar.getInstance()).applyOperation("+",
				   vtTime, env)));
				// An empty BeginCommand is used when there is no finish and no X10 id, so the
				// trigger always has a command.
				if (cFinishCommand == null && val instanceof ValueX10)
					t.setCommand(defaultX10FinishCommand());
				else if (cFinishCommand == null)
					t.setCommand(new BeginCommand());
				else
					t.setCommand(cFinishCommand);				
				// run start command now (do outside of trigger so that it
				// gets executed before the next command is executed)
				if (cStartCommand == null && val instanceof ValueX10)
					env.executeCommand(defaultX10StartCommand());
				else if (cStartCommand != null)
					env.executeCommand(cStartCommand);
				// The trigger is added only after the start command has run, so the start is not
				// affected by the new trigger.
				fullenv.addLocalTrigger(t);
			}
		}
		return null;
	}

	protected void executionOutput() {
		sBuf.append("motion ");
		sBuf.append(vtID.string);
		sBuf.append(" ");
		sBuf.append(vtTime.string);
	}

	/**
	 * Generate the ELLAVO output for the motion command
	 */
	public String toELLAVO(int depth) {
		// A pool of 500 spaces used for indentation; depth above 249 would overrun it.
		char[] sBytes = new char[500];
		for (int i = 0; i < sBytes.length; i++)
			sBytes[i] = ' ';
		int indent = depth * 2;
		
		prepareOutputDepth(depth);
		sBuf.append("motion ");
		sBuf.append(vtID.toELLAVO());
		sBuf.append(" ");
		sBuf.append(vtTime.toELLAVO());
		sBuf.append(";\n");
		if (cStartCommand != null) {
			sBuf.append(sBytes, 0, indent+2);
			sBuf.append("start");
			// Block-like commands go on their own lines two levels deeper; others follow the
			// keyword on the same line.
			if ((cStartCommand instanceof BeginCommand) || (cStartCommand instanceof MotionCommand)
				|| (cStartCommand instanceof TriggerCommand)) {
				sBuf.append("\n");				
				sBuf.append(cStartCommand.toELLAVO(depth+2));
			} else {
				sBuf.append(" ");
				sBuf.append(cStartCommand.toELLAVO(0));
			}
		}
		if (cFinishCommand != null) {
			sBuf.append(sBytes, 0, indent+2);
			sBuf.append("finish");
			if ((cFinishCommand instanceof BeginCommand) || (cFinishCommand instanceof MotionCommand)
				|| (cFinishCommand instanceof TriggerCommand)) {
				sBuf.append("\n");				
				sBuf.append(cFinishCommand.toELLAVO(depth+2));
			} else {
				sBuf.append(" ");
				sBuf.append(cFinishCommand.toELLAVO(0));
			}
		}
		return sBuf.toString();
	}
}
