package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Packet.X10functionPacket;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueType;
import EllaVo.Value.ValueX10;
import EllaVo.X10.X10Data;

/** Transmits an X10 function packet for the given command and X10 parameter.
 */
public class X10commandCommand extends FuncCommand {
	/**
	 * Always returns null; an unsupported command code or a missing first parameter is reported
	 * through Debug.error and nothing is transmitted.
	 */
	public ValueType execute(EnvironmentSmall env) {
		super.execute(env);
		SystemModel systemModel = env.getSystemModel();
		if (getNumParams() >= 1 && systemModel != null) {
			ValueCommand val = getCommandParam(0);
			switch (val.getCommand()) {
				// Commands taking only an X10 address
				case X10Data.X10_FUNCTION_ALL_UNITS_OFF:
				case X10Data.X10_FUNCTION_ALL_LIGHTS_ON:
				case X10Data.X10_FUNCTION_ON:
				case X10Data.X10_FUNCTION_OFF:
				case X10Data.X10_FUNCTION_ALL_LIGHTS_OFF:
					// These need the command plus one X10 address, so exactly two parameters.
					if (checkNumParams(2)) {
						ValueX10 x10 = getX10Param(1);
						// A null number marks a function packet that carries no numeric argument.
						systemModel.transmitPacket(new X10functionPacket(
							x10, val, null));
					}
					break;
				// Commands taking an X10 address and a number
				case X10Data.X10_FUNCTION_DIM:
				case X10Data.X10_FUNCTION_BRIGHT:
					// Dim and bright need a third, numeric parameter; a wrong count sends nothing.
					if (checkNumParams(3)) {
						ValueX10 x10 = getX10Param(1);
						ValueNumber num = getNumberParam(2);
						systemModel.transmitPacket(new X10functionPacket(
							x10, val, num));
					}
					break;
				default:
					Debug.error(Debug.ERROR_INVALID_PARAM_VALUE, "(Runtime) That X10 command is not supported by " + 
						this + ".");
			}
		} else {
			Debug.error(Debug.ERROR_INVALID_PARAM_COUNT, "(Runtime) Expecting X10 command parameter in " +
				this + ".");
		}
		return null;
	}
}
