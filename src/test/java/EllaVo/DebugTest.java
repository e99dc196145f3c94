/*
 * Checks that Debug writes a level's lines to the log file set for that level only while that
 * level is on. The level is turned off with offYesLevel and back on with toggleYesLevel.
 */
package EllaVo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DebugTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aLevelsLogFileGetsItsLinesOnlyWhileTheLevelIsOn() throws Exception
	{
		File log = folder.newFile("user.log");
		Debug.setLogFile(Debug.LOG_USER, log.getPath());
		Debug.onYesLevel(Debug.LOG_USER);
		Debug.log(Debug.LOG_USER, "first line");
		Debug.offYesLevel(Debug.LOG_USER);
		assertFalse(Debug.yesLevel(Debug.LOG_USER));
		// This line is logged while the level is off, so it must not reach the file.
		Debug.log(Debug.LOG_USER, "second line");
		Debug.toggleYesLevel(Debug.LOG_USER);
		assertTrue(Debug.yesLevel(Debug.LOG_USER));
		Debug.log(Debug.LOG_USER, "third line");

		String lines = new String(Files.readAllBytes(log.toPath()));
		assertTrue(lines.contains("first line"));
		assertFalse(lines.contains("second line"));
		assertTrue(lines.contains("third line"));
	}
}
