/*
 * Checks that an imports declaration loads the named file through AllImports, that its definitions
 * are found from the importing model, and that a missing file is logged and gives null.
 */
package EllaVo.System;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import EllaVo.ErrorLog;
import EllaVo.Parser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AllImportsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Parses source text directly, so only the imported file has to be on disk.
	 */
	private SystemModel parse(String source)
	{
		Parser parser = new Parser();
		parser.setInputString(source);
		return parser.productionEllaVo();
	}

	@Test
	public void anImportIsParsedOnceAndItsDefinitionsAreSeen() throws Exception
	{
		File lib = folder.newFile("lib.ellavo");
		Files.write(lib.toPath(), "ellavo lib; definitions shared = 5; end ellavo.".getBytes());
		SystemModel model = parse("ellavo main; imports \"" + lib.getPath() + "\"; end ellavo.");

		Definition shared = model.findDefinition("SHARED");
		assertEquals(5, shared.getValue().getValue(model).getNumber());
		// the model sets its imports twice; both times the one parsed environment is used
		assertSame(shared, AllImports.loadImport(lib.getPath()).findDefinition("SHARED"));
	}

	@Test
	public void aMissingImportIsReported() throws Exception
	{
		String missing = new File(folder.getRoot(), "none.ellavo").getPath();
		// Parsing still returns a model while the missing file is logged; loadImport gives null
		// again because only a successful load is stored in hImports.
		assertTrue(ErrorLog.during(() -> assertNotNull(parse("ellavo main; imports \"" + missing + "\"; end ellavo."))).contains("E304"));
		assertNull(AllImports.loadImport(missing));
	}
}
