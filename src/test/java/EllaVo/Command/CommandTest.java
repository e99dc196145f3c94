/*
 * Checks that Command.executeString runs a begin...end block given as text: its returned value
 * comes back, and the definition it made is then found through env under the upper-cased name ZZ.
 */
package EllaVo.Command;

import static org.junit.Assert.assertEquals;

import EllaVo.System.Environment;

import org.junit.Test;

public class CommandTest
{
	@Test
	public void aStringRunsAsACommandInAChildOfTheEnvironment()
	{
		Environment env = new Environment();
		assertEquals(6, Command.executeString("begin define zz = 5; return zz + 1; end", env).getValue(env).getNumber());
		assertEquals(5, env.findDefinition("ZZ").getValue().getValue(env).getNumber());
	}
}
