package EllaVo.Value.PreDefined;

import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;

import java.util.Calendar;

/**
 * The predefined identifier TIME: the environment's current time, which EnvironmentSmall.setTime()
 * moves on; now when there is no environment.
 */
public class ValueTime extends ValueIdent
{
	public Value getValue(EnvironmentSmall env)
	{
		// With no environment there is no end time to read, so the wall clock is used.
		if(env == null) return new EllaVo.Value.ValueTime(Calendar.getInstance());
		return new EllaVo.Value.ValueTime(env.getEndTime());
	}
}
