/*
 * Handles a script function taking one X10 parameter by wrapping it in an address packet and
 * passing that to the environment's system model for transmission; it always returns null.
 */
package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Packet.X10addressPacket;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValueType;
import EllaVo.Value.ValueX10;

/** Transmits an X10 address packet for the given X10 parameter.
 */
public class X10addressCommand extends FuncCommand {
	public ValueType execute(EnvironmentSmall env) {
		super.execute(env);
		SystemModel systemModel = env.getSystemModel();
		// With the wrong parameter count or no system model, nothing is transmitted.
		if (checkNumParams(1) && systemModel != null) {
			ValueX10 x10 = getX10Param(0);
			
			systemModel.transmitPacket(new X10addressPacket(x10));
		}
		return null;
	}
}
