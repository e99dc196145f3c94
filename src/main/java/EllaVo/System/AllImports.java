package EllaVo.System;

import EllaVo.Debug;
import EllaVo.Parser;

import java.io.File;
import java.util.HashMap;

/**
 * Loads the files named by "imports" declarations; each file is parsed once and the same
 * Environment is handed to every later import of that title.
 */
public class AllImports
{
/** Parsed Environments by import title. */
private static HashMap hImports=new HashMap();

/**
 * Returns the Environment parsed from the file with the given title
 * @param title file name as written in the import, from the working directory
 * @return the parsed SystemModel, or null if the file is not there
 */
public static Environment loadImport(String title)
	{	Environment env=(Environment)hImports.get(title);
		// A cached title returns the same Environment object, so every importer shares its
		// definitions.
		if(env!=null) return env;
		// A missing file is not cached, so each later import of it checks and reports again.
		if(!new File(title).isFile())
			{	Debug.error(Debug.ERROR_FILE_NOT_FOUND,"(Runtime) Import file \""+title+"\" not found.");
				return null;
			}
		Parser parser=new Parser();
		parser.setInputFile(title);
		env=parser.productionEllaVo();
		hImports.put(title,env);
		return env;
	}

}
