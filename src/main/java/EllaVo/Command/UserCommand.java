package EllaVo.Command;

import EllaVo.Debug;
import EllaVo.System.Definition;
import EllaVo.System.Environment;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Function;
import EllaVo.Value.ValueType;

/**
 * This class is a version of FuncCommand that calls a user
 * defined function.
 */
public final class UserCommand extends FuncCommand {
	/**
	 * Execute a user defined function and return the value
	 */
	public ValueType execute(EnvironmentSmall env) {
		// The superclass runs first and must leave the parameters ready before they are counted.
		super.execute(env);
		if (getNumParams() >= 0 && env != null) {
			String functionname = getCommand().intern();
			Environment fullenv = env.getFullEnvironment();
			Function function = fullenv.findFunction(functionname);
			if (function != null) {
				EnvironmentSmall spawn;
				ValueType vreturn;				
				// The return slot is cleared so that a result left by an earlier call is not
				// mistaken for this one.
				env.setReturn(null);
				// check the number of parameters for validity before
				//  executing.
				if (function.getIdents().size() != getNumParams()) {
					Debug.error(Debug.ERROR_INVALID_PARAM_COUNT,
					  "(Runtime) Invalid number of parameters passed to "+
					  functionname+".");
					return null;
				}
				// spawn an environment to support execution of the 
				//  function in the local environment.
				spawn = env.spawnEnvironment();
				// process all parameters and add them into the environment
				for (int j = 0; j < getNumParams(); j++) {
					Definition def = new Definition();
					def.setName(function.getIdent(j).getValueString());
					// Parameters are bound in the spawned environment, so they shadow outer names
					// only during the call.
					def.setValue(getParam(j));
					spawn.addDefinition(def);
				}
				spawn.executeCommand(function.getCommand());
				// The result is read from this environment because RETURN writes to the parent of
				// the spawned one.
				vreturn = env.getReturn();
				// The slot is cleared again after the call so a stale value does not leak into the
				// next call.
				env.setReturn(null);
				return vreturn;
			} else {
				Debug.error(Debug.ERROR_UNKNOWN_IDENTIFIER,
				  "(Runtime) No function found that matches the function name "+
				  functionname+".");
			}
		}
		return null;
	}
}
