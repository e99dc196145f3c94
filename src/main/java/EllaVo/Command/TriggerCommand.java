package EllaVo.Command;

import EllaVo.System.Environment;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Trigger;
import EllaVo.Value.ValueType;

/**
 * This class implements the special command TRIGGER, which is used
 * to define triggers in the EllaVo virtual machine.  A trigger
 * holds both a conditional and the command associated with it.
 */
public final class TriggerCommand extends Command {
	private Trigger ctTrigger;
	
	/**
	 * Create a dummy TRIGGER command
	 */
	public TriggerCommand() {
	}

	/**
	 * Create a TRIGGER command with the specified trigger.  This 
	 * trigger contains both the conditional and command associated
	 * with the trigger.
	 */
	public TriggerCommand(Trigger trigger) {
		setTrigger(trigger);
	}

	/**
	 * Set the trigger to be used when executing this TRIGGER command
	 */
	public void setTrigger(Trigger trigger) {
		ctTrigger = trigger;
	}

	/**
	 * Get the trigger associated with this TRIGGER command
	 */
	public Trigger getTrigger() {
		return ctTrigger;
	}
	
	/**
	 * Execute this trigger command in the specified environment.
	 * If a trigger with the same name already exists, its command
	 * and conditional are replaced; otherwise this trigger is added
	 * to the full environment.
	 */
	public ValueType execute(EnvironmentSmall env) {
		// A null environment throws here, unlike the other commands, which check it first.
		Environment fullenv = env.getFullEnvironment();
		if (fullenv != null && ctTrigger != null) {
			// Named triggers replace an existing one in place; unnamed triggers are always added,
			// so duplicates can pile up.
			if (ctTrigger.getName() != null) {
				Trigger t = fullenv.findTrigger(ctTrigger.getName());
				if (t != null) {
					// The existing trigger object is kept and only its command and case change, so
					// references to it stay valid.
					t.setCommand(ctTrigger.getCommand());
					t.setCase(ctTrigger.getCase());
				} else {
					fullenv.addLocalTrigger(ctTrigger);
				}
			} else {
				fullenv.addLocalTrigger(ctTrigger);
			}
		}
		return null;
	}
	
	protected void executionOutput() {
		sBuf.append("trigger ");
		sBuf.append(ctTrigger.getName());
		sBuf.append(" (");		
		sBuf.append(ctTrigger.getCase().string);
		sBuf.append(")");
	}
	
	/**
	 * Generate the ELLAVO output for the new trigger command
	 */
	public String toELLAVO(int depth) {
		prepareOutputDepth(depth);
		sBuf.append("trigger\n");
		// The trigger prints itself one level deeper beneath the keyword.
		sBuf.append(ctTrigger.toELLAVO(depth+1));
		return sBuf.toString();
	}
}
