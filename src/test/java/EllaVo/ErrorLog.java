package EllaVo;

import java.io.File;
import java.nio.file.Files;

/**
 * Test helper: what Debug writes to the error log while a piece of code runs.
 */
public class ErrorLog
{
	public static String during(Runnable code) throws Exception
	{
		File log = File.createTempFile("errors", ".log");
		log.deleteOnExit();
		// The level is turned on and pointed at a fresh file before the code runs, so only its
		// reports land there; it stays on afterwards.
		Debug.onYesLevel(Debug.LOG_ERROR);
		Debug.setLogFile(Debug.LOG_ERROR, log.getPath());
		code.run();
		return new String(Files.readAllBytes(log.toPath()));
	}
}
