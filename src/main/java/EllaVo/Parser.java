package EllaVo;

import EllaVo.Command.AssignCommand;
import EllaVo.Command.BeginCommand;
import EllaVo.Command.Command;
import EllaVo.Command.DefineCommand;
import EllaVo.Command.ElseCommand;
import EllaVo.Command.FuncCommand;
import EllaVo.Command.IfCommand;
import EllaVo.Command.MotionCommand;
import EllaVo.Command.NewCommand;
import EllaVo.Command.ReturnCommand;
import EllaVo.Command.TriggerCommand;
import EllaVo.Command.UserCommand;
import EllaVo.Command.WhileCommand;
import EllaVo.System.Control;
import EllaVo.System.Definition;
import EllaVo.System.Environment;
import EllaVo.System.Function;
import EllaVo.System.Mode;
import EllaVo.System.Switch;
import EllaVo.System.SystemModel;
import EllaVo.System.Trigger;
import EllaVo.Value.Value;
import EllaVo.Value.ValueFunction;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueItem;
import EllaVo.Value.ValueList;
import EllaVo.Value.ValueOp;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 * This module executes the GIMLI parsing.
 * 
 */
public class Parser 
{
	private Token token;

	private class TokenSet
	{
		int prim=0;
		int sec=0;

		public TokenSet(int p, int s)
		{
			prim=p;
			sec=s;
		}

		public TokenSet copy(TokenSet tok)
		{
			return new TokenSet(tok.prim, tok.sec);
		}

		public void setOn(int p, int s)
		{
			prim |= p;
			sec |= s;
		}
		public void setOff(int p, int s)
		{
			prim &= ~p;
			sec &= ~s;
		}
	};

	private Scanner scanner = new Scanner();

	/**
	 * Set the input file to scan. This initializes the scanner on the given file, and sets the first token to be scanned.
	 * @param file	     name of ELLAVO file
	 */
	public void setInputFile(String file) 
	{
		scanner.initFile(file);
		token = scanner.nextToken();
	}

	/**
	 * Set the input string to scan. This initializes the scanner on the given string input, and sets the first token to be scanned.
	 * @param input     ELLAVO input
	 */
	public void setInputString(String input) 
	{
		scanner.initString(input);
		token = scanner.nextToken();
	}

	/**
	 * Retrieve the next token from the scanner.
	 */
	private void nextToken()
	{
		token = scanner.nextToken();
		// ---- An ERROR token is an invalid one.
		if (token.typePrimary == Token.ERROR)
			parseError("Invalid token : "+token.value, 1);
	}

	/**
	 * Report a parsing error.
	 * @param s     Error message
	 * @param err   Error code
	 */
	private void parseError(String s, int err)
	{
		// Every parse error is logged with code 200 plus its local number, along with the current
		// token and its line and column position.
		Debug.error(Debug.ERROR_INCORRECT_SYNTAX+err, "(Parser) "+s+" ==> "+token.value+" "+token.lineCount+":"+token.charCount);
	}

	/**
	 * Check the current primary token value against the given primary value.  
	 * If any of their bits match, then return true, else false. This is used for token sequence checking,
	 * expecting one primary value next.
	 * @param prim    Primary value to check
	 * @return        True if the two primary values match
	 */
	private boolean tokenCheck(int prim)
	{
		return ((prim & token.typePrimary) != 0);
	}

	/**
	 * Check the current token primary and secondary tokens against the given primary and secondary values.  
	 * If BOTH of these match, then return true, else false. This is used for token sequence checking,
	 * expecting one primary and one secondary value.
	 * @param prim     Primary value to check
	 * @param sec      Secondary value to check
	 * @return         True if the primary and secondary values match
	 */
	private boolean tokenCheck(int prim, int sec)
	{
		return (((prim & token.typePrimary) != 0) && 
				((sec & token.typeSecondary) != 0));
	}

	/**
	 * Check the current primary token value against the given primary value.  
	 * If any of their bits match, then return true, else false. This is used for token sequence checking,
	 * expecting one primary value next. If it doesn't match, then an error is generated for the string
	 * message and error code.
	 * @param prim     Primary value to check
	 * @param str      Error string
	 * @param err      Error code
	 * @return         True if the two primary values match
	 */
	private boolean tokenCheck(int prim, String str, int err)
	{
		// The check runs a second time for the return value; parseError only logs, so the token is
		// unchanged and the result is the same.
		if (!tokenCheck(prim))
			parseError(str, err);
		return tokenCheck(prim);
	}

	/**
	 * Check the current token primary and secondary tokens against the given primary and secondary values.  
	 * If BOTH of these match, then return true, else false. This is used for token sequence checking,
	 * expecting one primary and one secondary value. If tests fail, then an error is generated with the 
	 * string message and error code.
	 * @param prim     Primary value to check
	 * @param sec      Secondary value to check
	 * @param str      Error string
	 * @param err      Error code
	 * @return         True if the primary and secondary values match
	 */
	private boolean tokenCheck(int prim, int sec, String str, int err)
	{
		if (!tokenCheck(prim, sec))
			parseError(str, err);
		return tokenCheck(prim, sec);
	}

	/**
	 * Token scanning advancement for error recovery. This method will look for certain secondary values of tokens
	 * in a parsing argument to advance to. This is used to automatically scan for the next possible token in a 
	 * sequence to continue parsing after an error occurred.
	 * @param prim     Primary value to check
	 * @param sec      Secondary value to check
	 */
	private void advanceTokens(int prim, int sec)
	{
		while (!tokenCheck(prim, sec) && !tokenCheck(Token.EOF)) nextToken();
	}

	/**
	 * Token scanning advancement for error recovery. This method will look for certain secondary values of tokens
	 * in a parsing argument to advance to. This is used to automatically scan for the next possible token in a 
	 * sequence to continue parsing after an error occurred.
	 * @param prim     Primary value to check
	 */
	private void advanceTokens(int prim)
	{
		while (!tokenCheck(prim) && !tokenCheck(Token.EOF)) nextToken();
	}

	/**
	 * Recovery stops on any token whose primary bit and secondary bit both match the set, and on the
	 * EOF token.
	 */
	private void advanceTokens(TokenSet tok)
	{
		advanceTokens(tok.prim, tok.sec);
	}

	/**
	 * Parse the EllaVo language. This method first initializes a system model, then parses the EllaVo language.
	 * @return      EllaVo system model with loaded parsed commands
	 **/
	public SystemModel productionEllaVo()
	{
		SystemModel s = new SystemModel();
		productionEllaVo(s);

		return s;
	}

	/**
	 * Parse the EllaVo IMPORT language statement.
	 * @return      String with EllaVo IMPORT statement parsed from input stream
	 **/
	public String productionImport()
	{return productionImport(new TokenSet(0,0));}

	/**
	 * Parse the EllaVo DEFINITION language statement.
	 * @return      EllaVo DEFINITION instance.
	 **/
	public Definition productionDefinition()
	{return productionDefinition(new TokenSet(0,0));}

	/**
	 * Parse the EllaVo FUNCTION language statement.
	 * @return      EllaVo FUNCTION instance.
	 **/
	public Function productionFunction()
	{return productionFunction(new TokenSet(0,0));}

	/**
	 * Parse the EllaVo TRIGGER language statement.
	 * @return      EllaVo TRIGGER instance.
	 **/
	public Trigger productionTrigger()
	{return productionTrigger(new TokenSet(0,0));}

	/**
	 * Parse the EllaVo MODE language statement.
	 * @return      EllaVo MODE instance.
	 **/
	public Mode productionMode()
	{return productionMode(new TokenSet(0,0));}

	/**
	 * Parse the EllaVo CONTROL language statement.
	 * @return      EllaVo CONTROL instance.
	 **/
	public Control productionControl()
	{return productionControl(new TokenSet(0,0));}

	/**
	 * Parse the EllaVo SWITCH language statement.
	 * @return      EllaVo SWITCH instance.
	 **/
	public Switch productionSwitch()
	{return productionSwitch(new TokenSet(0,0));}

	/**
	 * Parse the EllaVo COMMAND language blcok.
	 * @return      EllaVo COMMAND instance.
	 **/
	public Command productionCommand()
	{return productionCommand(new TokenSet(0,0));}

	/**
	 * Parse the EllaVo language. This method uses a given system model and parses the EllaVo language, populating the 
	 * attributes of the model.
	 * @param model			The EllaVo system model to populate.
	 * @return              EllaVo system model with loaded parsed commands
	 **/
	public SystemModel productionEllaVo(SystemModel model)
	{
		// The recovery set starts from primary mask 7 and a wide secondary mask; each stage below
		// clears the bits of tokens that can no longer appear, so recovery never stops on a token
		// that belongs to a finished section.
		TokenSet tok = new TokenSet(7, 1250095);

		Debug.log(Debug.LOG_SYSTEM, "\"Parsing input...\"");

		if (!tokenCheck(Token.KEYWORD, Token.ELLAVO, "Expecting 'ELLAVO' to begin X10 definition file.", 2))
			advanceTokens(tok);
		else
			nextToken();

		// Get system title.
		tok.setOff(Token.IDENTIFIER, Token.NEW);
		if (!tokenCheck(Token.IDENTIFIER, Token.NEW, "Expecting title identifier.", 3)) 
		{
			advanceTokens(tok);
			model.setTitle("NoTitle");
		}
		else 
		{
			model.setTitle(token.value);
			nextToken();
		}
		tok.setOff(0, Token.SEMICOLON);
		if (!tokenCheck(Token.SYMBOL, Token.SEMICOLON, "Expecting ';' after title \""+model.getTitle()+"\".", 4)) advanceTokens(tok);
		else nextToken();

		// -- GIMLI Environment - this is the recursive part of the parse!
		tok.setOff(0, 197164);

		// Each nested production receives a copy of the set, so bits it switches on or off cannot
		// leak back into this method's later checks.
		model.setEnvironment(productionEllaVoEnv(tok.copy(tok)));

		// ---- Parse GIMLI segments.
		tok.setOff(0, Token.MODE);
		model.setModes(productionModes(tok.copy(tok)));

		// -- Expect terminator
		tok.setOff(0, Token.END);
		if (!tokenCheck(Token.KEYWORD, Token.END, "Expecting 'END' to terminate X10 definition file.", 5)) advanceTokens(tok);
		else nextToken();

		// -- Final terminal symbol.
		tok.setOff(Token.KEYWORD, Token.END);
		if (!tokenCheck(Token.KEYWORD, Token.ELLAVO, "Expecting 'ELLAVO' for conclusion of declarations.", 2)) advanceTokens(tok);
		else nextToken();

		tok.setOff(Token.SYMBOL, Token.PERIOD);
		if (!tokenCheck(Token.SYMBOL, Token.PERIOD, "Expecting '.' terminator at end of source file.", 6)) advanceTokens(tok);
		else nextToken();

		return model;
	}

	/**
	 * This method parses the EllaVo Environment declarations.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo environment instance with loaded parsed commands
	 **/
	private Environment productionEllaVoEnv(TokenSet tok)
	{
		Environment env = new Environment();

		tok.setOff(0, Token.IMPORTS);
		env.setImports(productionImports(tok.copy(tok)));

		tok.setOff(0, Token.DEFINITIONS);
		env.setDefinitions(productionDefinitions(tok.copy(tok)));

		tok.setOff(0, Token.FUNCTIONS);
		env.setFunctions(productionFunctions(tok.copy(tok)));

		tok.setOff(0, Token.TRIGGERS);
		env.setTriggers(productionTriggers(tok.copy(tok)));

		tok.setOff(0, Token.START);
		env.setStartCommand(productionStartBlock(tok.copy(tok)));

		tok.setOff(0, Token.CONTROL);
		env.setControls(productionControls(tok.copy(tok)));

		tok.setOff(0, Token.FINISH);
		env.setFinishCommand(productionFinishBlock(tok.copy(tok)));

		return env;
	}

	/**
	 * Parse the import declarations out of the declarations block.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Import statements.
	 **/
	private ArrayList productionImports(TokenSet tok)
	{
		ArrayList imports = new ArrayList();

		if (tokenCheck(Token.KEYWORD, Token.IMPORTS))
		{
			nextToken();
			productionImportList(imports, tok.copy(tok));
		}
		return imports;
	}

	/**
	 * Parse the import declarations out of the declarations block.
	 * @param imports		List to add parsed imports.
	 * @param tok			Set of tokens for error recovery.
	 **/
	private void productionImportList(ArrayList imports, TokenSet tok)
	{
		if (tokenCheck(Token.VALUE, Token.STRING))
		{
			// -- Get the import
			imports.add(productionImport(tok.copy(tok)));

			// -- check for continue.
			productionImportList(imports, tok.copy(tok));
		}
	}

	/**
	 * Parse an ELLAVO IMPORT statement.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Import statement.
	 **/
	private String productionImport(TokenSet tok)
	{
		// Adds sync bits for the tokens that can follow a declaration, so a bad import resumes at
		// the next statement rather than skipping past it.
		tok.setOn(11, 1049611);
		String name = "NOIMPORT";
		if (!tokenCheck(Token.VALUE, Token.STRING, "Expecting filename string for import.", 7)) 
			advanceTokens(tok);
		else
		{
			name = token.value;
			nextToken();
		}

		// -- Check semicolon end
		tok.setOff(0, Token.SEMICOLON);
		if (!tokenCheck(Token.SYMBOL, Token.SEMICOLON, "Expecting ';' to conclude import declaration of \""+name+"\".", 4)) 
			advanceTokens(tok);
		else nextToken();
		return name;
	}

	/**
	 * Parse the variable definitions out of the declarations block.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Definition declarations.
	 **/
	private ArrayList productionDefinitions(TokenSet tok)
	{
		ArrayList definitions = new ArrayList();

		if (tokenCheck(Token.KEYWORD, Token.DEFINITIONS))
		{
			nextToken();
			productionDefinitionList(definitions, tok.copy(tok));
		}
		return definitions;
	}

	/**
	 * Parse the variable definitions out of the declarations block.
	 * @param definitions		List to add parsed definitions.
	 * @param tok			Set of tokens for error recovery.
	 **/
	private void productionDefinitionList(ArrayList definitions, TokenSet tok)
	{
		if (tokenCheck(Token.IDENTIFIER, Token.NEW))
		{
			// -- Get the definition
			definitions.add(productionDefinition(tok.copy(tok)));

			// -- check for continue.
			productionDefinitionList(definitions, tok.copy(tok));
		}
	}

	/**
	 * Parse the variable definitions out of declarations block.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Definition declaration.
	 **/
	private Definition productionDefinition(TokenSet tok)
	{
		tok.setOn(11, 1049611);

		Definition definition = new Definition();

		// Get identifier
		String name = "NODEFINITION";
		if (!tokenCheck(Token.IDENTIFIER, Token.NEW, "Expecting new identifier for variable definition.", 8)) 
			advanceTokens(tok);
		else
		{
			name = token.value;
			nextToken();
		}
		definition.setName(name);

		// -- Assignment
		tok.setOff(Token.VALUE, 1027);
		// A single '=' must follow the name; on failure, recovery can stop right at the value
		// start because the secondary bits 1027 were just cleared from the set.
		if (!tokenCheck(Token.SYMBOL, Token.ASSIGN, "Expecting '=' in definition of \""+name+"\".", 9)) 
			advanceTokens(tok);
		else 
			nextToken();

		// -- Values (ELLAVO values)
		definition.setValue(productionValues(null, tok.copy(tok)));

		tok.setOff(0, Token.SEMICOLON);
		if (!tokenCheck(Token.SYMBOL, Token.SEMICOLON, "Expecting ';' to conclude definition of \""+name+"\".", 4)) 
			advanceTokens(tok);
		else nextToken();

		return definition;
	}

	/**
	 * Parse the function definitions out of the declarations block.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Function definitions.
	 **/
	private ArrayList productionFunctions(TokenSet tok)
	{
		ArrayList functions = new ArrayList();

		if (tokenCheck(Token.KEYWORD, Token.FUNCTIONS))
		{
			nextToken();
			productionFunctionList(functions, tok.copy(tok));
		}
		return functions;
	}

	/**
	 * Parse the function definitions out of the declarations block.
	 * @param functions		List to add parsed functions.
	 * @param tok			Set of tokens for error recovery.
	 **/
	private void productionFunctionList(ArrayList functions, TokenSet tok)
	{
		if (tokenCheck(Token.IDENTIFIER, Token.NEW))
		{
			// -- Get the Functions
			functions.add(productionFunction(tok.copy(tok)));

			// -- check for continue.
			productionFunctionList(functions, tok.copy(tok));
		}
	}

	/**
	 * Parse a single function definition.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Function definition.
	 **/
	private Function productionFunction(TokenSet tok)
	{
		// Functions widen the recovery set to include every command starter (3978271), since a
		// function body is a command.
		tok.setOn(11, 3978271);

		Function function = new Function();

		// ---- Get identifier
		if (!tokenCheck(Token.IDENTIFIER, Token.NEW, "Expecting new identifier for new function declaration.", 8)) 
			advanceTokens(tok);
		else  
		{
			function.setName(token.value);
			nextToken();
		}

		// ---- Get the identifier list.
		tok.setOff(0, 6);
		function.setIdents(productionIdents(tok.copy(tok)));

		// ---- Get the command.
		tok.setOff(0, Token.FUNCTIONCALLS);
		function.setCommand(productionCommand(tok.copy(tok)));

		return function;
	}

	/**
	 * Parse the trigger definitions out of the declarations block.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Trigger definitions.
	 **/
	private ArrayList productionTriggers(TokenSet tok)
	{
		ArrayList triggers = new ArrayList();

		if (tokenCheck(Token.KEYWORD, Token.TRIGGERS))
		{
			nextToken();
			productionTriggerList(triggers, tok.copy(tok));
		}
		return triggers;
	}

	/**
	 * Parse the trigger definitions out of the declarations block.
	 * @param triggers		List to add parsed triggers
	 * @param tok			Set of tokens for error recovery.
	 **/
	private void productionTriggerList(ArrayList triggers, TokenSet tok)
	{
		// A trigger entry may begin with a name or, for the default trigger, directly with '('.
		if (tokenCheck(Token.IDENTIFIER, Token.NEW) || tokenCheck(Token.SYMBOL, Token.LEFTPAREN))
		{
			// -- Get the trigger
			triggers.add(productionTrigger(tok.copy(tok)));

			// -- check for continue.
			productionTriggerList(triggers, tok.copy(tok));
		}
	}

	/**
	 * Parse a single defined trigger.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Trigger definition.
	 **/
	private Trigger productionTrigger(TokenSet tok)
	{
		Trigger trigger = new Trigger();

		// ---- Get identifier (THIS can be blank, if default.)
		if (tokenCheck(Token.IDENTIFIER, Token.NEW))
		{
			trigger.setName(token.value);
			nextToken();
		}

		// ---- Expect an open paren
		if (!tokenCheck(Token.SYMBOL, Token.LEFTPAREN, "Expecting '(' before expression in trigger definition.", 10))
			advanceTokens(tok);
		else
			nextToken();

		// ---- Expect a value
		trigger.setCase(productionValues(null, tok.copy(tok)));

		// --- Expect a close paren
		if (!tokenCheck(Token.SYMBOL, Token.RIGHTPAREN, "Expecting ')' after expression in trigger definition.", 11))
			advanceTokens(tok);
		else
			nextToken();

		// ---- Expect block delimiter
		if (!tokenCheck(Token.KEYWORD, Token.DO, "Expecting 'do' before command blcok in trigger definition.", 12)) 
			advanceTokens(tok);
		else nextToken();

		// ---- Do the command.
		trigger.setCommand(productionCommand(tok.copy(tok)));

		return trigger;
	}

	/**
	 * Parse the mode definitions of a declarations block.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Mode definitions.
	 **/
	private ArrayList productionModes(TokenSet tok)
	{
		ArrayList modes = new ArrayList();

		productionModeList(modes, tok.copy(tok));
		return modes;
	}

	/**
	 * Parse the mode definitions out of the declarations block.
	 * @param modes			EllaVo Mode declarations.
	 * @param tok			Set of tokens for error recovery.
	 **/
	private void productionModeList(ArrayList modes, TokenSet tok)
	{
		if (tokenCheck(Token.KEYWORD, Token.MODE))
		{
			// -- Get the Modes
			modes.add(productionMode(tok.copy(tok)));

			// -- check for continue.
			productionModeList(modes, tok.copy(tok));
		}
	}

	/**
	 * Parse a single defined mode.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Mode definition.
	 **/
	private Mode productionMode(TokenSet tok)
	{
		Mode mode = new Mode();

		if (!tokenCheck(Token.KEYWORD, Token.MODE, "Expecting 'MODE'.", 13)) 
			advanceTokens(tok);
		else  
			nextToken();

		if (!tokenCheck(Token.IDENTIFIER, Token.NEW, "Expecting new identifier to define mode name.", 8)) 
			advanceTokens(tok);
		else  
		{
			mode.setName(token.value);
			nextToken();
		}

		// ---- Get the mode environment - this is recursive!
		mode.setEnvironment(productionEllaVoEnv(tok.copy(tok)));

		return mode;
	}

	/**
	 * Parse a Start block. Returns null if there is no Start block.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Start definition.
	 **/
	private Command productionStartBlock(TokenSet tok)
	{
		Command command = null;

		if (tokenCheck(Token.KEYWORD, Token.START))
		{
			nextToken();
			command = productionCommand(tok.copy(tok));
		}
		return command;
	}

	/**
	 * Parse a Finish block. Returns null if there is no Finish block.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Finish definition.
	 **/
	private Command productionFinishBlock(TokenSet tok)
	{
		Command command = null;

		if (tokenCheck(Token.KEYWORD, Token.FINISH))
		{
			nextToken();
			command = productionCommand(tok.copy(tok));
		}
		return command;
	}

	/**
	 * Parse the EllaVo CONTROL language statements.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo CONTROL instances.
	 **/
	private ArrayList productionControls(TokenSet tok)
	{
		ArrayList controls = new ArrayList();

		productionControlList(controls, tok.copy(tok));
		return controls;
	}

	/**
	 * Parse a list of controls from a declarations block.
	 * @param controls			EllaVo control list.
	 * @param tok				Set of tokens for error recovery.
	 **/
	private void productionControlList(ArrayList controls, TokenSet tok)
	{
		if (tokenCheck(Token.KEYWORD, Token.CONTROL))
		{
			// -- Get the controls
			controls.add(productionControl(tok.copy(tok)));

			// -- check for continue.
			productionControlList(controls, tok.copy(tok));
		}
	}

	/**
	 * Parse a single defined Control.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Control definition.
	 **/
	private Control productionControl(TokenSet tok)
	{
		Control control = new Control();

		if (!tokenCheck(Token.KEYWORD, Token.CONTROL, "Expecting 'CONTROL'.", 14)) 
			advanceTokens(tok);
		else  
			nextToken();

		// ---- Have defined '<' before and after control statement. IF these are not there, this was confused by an IF statement.
		if (!tokenCheck(Token.SYMBOL, Token.CONDITION) || !token.value.equals("<"))
		{
			parseError("Expecting '<' before control identifier.", 15);
			advanceTokens(tok);
		}
		else
			nextToken();

		// ---- Get the ID
		ArrayList values = new ArrayList();
		productionSwitchValueList(values, tok.copy(tok));
		control.setID(values);

		// ---- Have defined '<' before and after control statement. IF these are not there, this was confused by an IF statement.
		if (!tokenCheck(Token.SYMBOL, Token.CONDITION) || !token.value.equals(">"))
		{
			parseError("Expecting '>' after control identifier.", 16);
			advanceTokens(tok);
		}
		else
			nextToken();

		// ---- Get the switch list
		control.setSwitches(productionSwitches(tok.copy(tok)));

		return control;
	}

	/**
	 * Parse a list of case Switches.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo switch list.
	 **/
	private ArrayList productionSwitches(TokenSet tok)
	{
		ArrayList switches = new ArrayList();

		productionSwitchList(switches, tok.copy(tok));
		return switches;
	}

	/**
	 * Parse a list of case Switches.
	 * @param switches			EllaVo switch list.
	 * @param tok			Set of tokens for error recovery.
	 **/
	private void productionSwitchList(ArrayList switches, TokenSet tok)
	{
		// Switches continue only while '[' is seen, so the list may be empty and ends at the first
		// non-bracket token.
		if (tokenCheck(Token.SYMBOL, Token.LEFTBRACKET))
		{
			switches.add(productionSwitch(tok.copy(tok)));
			productionSwitchList(switches, tok.copy(tok));
		}
	}

	/**
	 * Parse a single switch.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo switch.
	 **/
	private Switch productionSwitch(TokenSet tok)
	{
		Switch x10switch = new Switch();

		// ---- Get open bracket
		if (!tokenCheck(Token.SYMBOL, Token.LEFTBRACKET, "Expecting '[' before switch identifiers.", 17)) 
			advanceTokens(tok);
		else  
			nextToken();

		// ---- Do a value list to get the identifiers
		ArrayList values = new ArrayList();
		productionSwitchValueList(values, tok.copy(tok));
		x10switch.setID(values);

		// ---- Get close bracket
		if (!tokenCheck(Token.SYMBOL, Token.RIGHTBRACKET, "Expecting ']' after switch identifiers.", 18)) 
			advanceTokens(tok);
		else  
			nextToken();

		// ---- Get the command.  Note that command list is not allowed, only single.
		x10switch.setCommand(productionCommand(tok.copy(tok)));

		return x10switch;
	}

	/**
	 * Parse a single switch value.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Switch value.
	 **/
	private ValueType productionSwitchValue(TokenSet tok)
	{
		// ---- NOTE - does not get values only variables. (Ident table can only hold variables, not values)
		return productionVariable(tok.copy(tok));
	}

	/**
	 * Parse a list of switch values.
	 * @param values	Switch values list
	 * @param tok			Set of tokens for error recovery.
	 **/
	private void productionSwitchValueList(ArrayList values, TokenSet tok)
	{
		// The list requires at least one value; the items are separated by commas with no trailing
		// comma allowed.
		values.add(productionSwitchValue(tok.copy(tok)));
		if (tokenCheck(Token.SYMBOL, Token.COMMA))
		{
			nextToken();
			productionSwitchValueList(values, tok.copy(tok));
		}
	}

	/**
	 * Parse a list of commands (in a BEGIN block).
	 * @param commands		ELLAVO command list
	 * @param tok			Set of tokens for error recovery.
	 **/
	private void productionCommandList(ArrayList commands, TokenSet tok)
	{
		// Secondary mask 1048577 lets a command start with an identifier or a function token;
		// the keyword mask 3974160 covers the command keywords.
		if (tokenCheck(Token.IDENTIFIER, 1048577) || tokenCheck(Token.KEYWORD, 3974160))
		{
			// -- Get the (command)
			commands.add(productionCommand(tok.copy(tok)));

			// -- check for continue.
			productionCommandList(commands, tok.copy(tok));
		}
	}

	/**
	 * Parse an EllaVo command block. Returns null if no valid command is found.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo command block
	 **/
	private Command productionCommand(TokenSet tok)
	{
		// Function tokens are tested first here, unlike productionVariable, because a
		// statement-level call must end with ';' through productionFuncCommand.
		if (tokenCheck(Token.IDENTIFIER, Token.FUNC))
			return productionFuncCommand(tok.copy(tok));

		else if (tokenCheck(Token.IDENTIFIER, Token.NEW) ||
				tokenCheck(Token.VALUE) ||
				tokenCheck(Token.IDENTIFIER, Token.PREDEFINED) ||
				tokenCheck(Token.SYMBOL, 1026))
		{
			return productionIdentCommand(tok.copy(tok));
		}

		else if (tokenCheck(Token.KEYWORD, Token.IF))
			return productionIfCommand(tok.copy(tok));

		else if (tokenCheck(Token.KEYWORD, Token.WHILE))
			return productionWhileCommand(tok.copy(tok));

		else if (tokenCheck(Token.KEYWORD, Token.TRIGGER))
			return productionTriggerCommand(tok.copy(tok));

		else if (tokenCheck(Token.KEYWORD, Token.MOTION))
			return productionMotionCommand(tok.copy(tok));

		else if (tokenCheck(Token.KEYWORD, Token.BEGIN))
			return productionBeginCommand(tok.copy(tok));

		else if (tokenCheck(Token.KEYWORD, Token.RETURN))
			return productionReturnCommand(tok.copy(tok));

		else if (tokenCheck(Token.KEYWORD, Token.NEW))
			return productionNewCommand(tok.copy(tok));

		else if (tokenCheck(Token.KEYWORD, Token.DEFINE))
			return productionDefineCommand(tok.copy(tok));

		// Returns null once the error is logged; callers such as the list builders add that null
		// to their lists.
		parseError("Expecting valid command statement.", 19);
		advanceTokens(tok);
		return null;
	}

	/**
	 * Parse a begin-block command.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo begin block command
	 **/
	private Command productionBeginCommand(TokenSet tok)
	{
		BeginCommand command = new BeginCommand();

		if (tokenCheck(Token.KEYWORD, Token.BEGIN))
		{
			nextToken();

			// ---- Get the commands.
			productionCommandList(command.getCommands(), tok.copy(tok));

			// ---- Expect the END
			if (!tokenCheck(Token.KEYWORD, Token.END, "Expecting corresponding 'END' of 'BEGIN' block.", 5)) 
				advanceTokens(tok);
			else  
				nextToken();
		}
		else
		{
			parseError("Expecting a command or command list.", 19);
			advanceTokens(tok);
		}
		return command;
	}

	/**
	 * Parse a function call command.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo function call command
	 **/
	private FuncCommand productionFuncCommand(TokenSet tok)
	{
		FuncCommand f = productionFunctionCall(tok.copy(tok));

		if (!tokenCheck(Token.SYMBOL, Token.SEMICOLON, "Expecting ';' after function call \""+f.getCommand()+"\".", 4)) advanceTokens(tok);
		else nextToken();

		return f;
	}

	/**
	 * Parse an IF command.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo if command
	 **/
	private IfCommand productionIfCommand(TokenSet tok)
	{
		IfCommand command = new IfCommand();

		// ---- Expect 'IF'
		if (!tokenCheck(Token.KEYWORD, Token.IF, "Expecting 'if' to begin conditional command statement.", 20)) 
			advanceTokens(tok);
		else  
			nextToken();

		// ---- Get value definition
		command.setCondition(productionValues(null, tok.copy(tok)));

		// ---- Expect 'then'
		if (!tokenCheck(Token.KEYWORD, Token.THEN, "Expecting 'then' after conditional expression in 'if' statement.", 21)) 
			advanceTokens(tok);
		else  
			nextToken();

		// ---- Get the command. 
		command.setCommand(productionCommand(tok.copy(tok)));

		// ---- Get the 'else command.
		command.setElseCommand(productionElseCommand(tok.copy(tok)));
		return command;
	}

	/**
	 * Parse an ELSE command.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo else command
	 **/
	private ElseCommand productionElseCommand(TokenSet tok)
	{
		ElseCommand command = new ElseCommand();

		// An ElseCommand is always returned even without 'else'; its command then stays unset.
		if (tokenCheck(Token.KEYWORD, Token.ELSE))
		{
			nextToken();
			command.setCommand(productionCommand(tok.copy(tok)));
		}
		return command;
	}

	/**
	 * Parse a WHILE command.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo while command
	 **/
	private WhileCommand productionWhileCommand(TokenSet tok)
	{
		WhileCommand command = new WhileCommand();

		// ---- Expect 'WHILE'
		if (!tokenCheck(Token.KEYWORD, Token.WHILE, "Expecting 'while' statement.", 22)) 
			advanceTokens(tok);
		else  
			nextToken();

		// ---- Get value definition
		command.setCondition(productionValues(null, tok.copy(tok)));

		// ---- Expect 'do'
		if (!tokenCheck(Token.KEYWORD, Token.DO, "Expecting 'do' after conditional expression in 'while' statement.", 12)) 
			advanceTokens(tok);
		else  
			nextToken();

		// ---- Get the command. 
		command.setCommand(productionCommand(tok.copy(tok)));
		return command;
	}

	/**
	 * Parse a trigger command.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo trigger
	 **/
	private TriggerCommand productionTriggerCommand(TokenSet tok)
	{
		TriggerCommand command = new TriggerCommand();

		// ---- Expect 'TRIGGER'
		if (!tokenCheck(Token.KEYWORD, Token.TRIGGER, "Expecting 'trigger' statement.", 23)) 
			advanceTokens(tok);
		else  
			nextToken();

		// ---- Get trigger
		command.setTrigger(productionTrigger(tok.copy(tok)));

		return command;
	}

	/**
	 * Parse a variable-setting command. Returns null if it is neither an assignment nor a function call.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Command
	 **/
	private Command productionIdentCommand(TokenSet tok)
	{
		ValueType ident = new ValueString("NOIDENT");
		// ---- Check for ident or function. (Functions do NOT have key word)
		// ---- Just allocate an identifier to be tested against the next token.
		if (tokenCheck(Token.IDENTIFIER, Token.NEW) ||
				tokenCheck(Token.VALUE) ||
				tokenCheck(Token.IDENTIFIER, Token.PREDEFINED) ||
				tokenCheck(Token.SYMBOL, 1026))
		{
			ident = productionVariable(tok.copy(tok));
		}

		else
		{
			parseError("Expecting a variable identifier in assignment statement or function call.", 24);
			advanceTokens(tok);
		}

		// ---- An equal sign now means this is an assignment statement.
		if (tokenCheck(Token.SYMBOL, Token.ASSIGN))
		{
			AssignCommand command = new AssignCommand();
			command.setIdent(ident);

			nextToken();

			// -- Values (ELLAVO values)
			command.setAssign(productionValues(null, tok.copy(tok)));

			if (!tokenCheck(Token.SYMBOL, Token.SEMICOLON, "Expecting ';' to complete assignment statement.", 4))
				advanceTokens(tok);
			else nextToken();
			return command;
		}

		// ---- Function call. returns a function command.
		else if (ident instanceof ValueFunction)
		{
			if (!tokenCheck(Token.SYMBOL, Token.SEMICOLON, "Expecting ';' after function call.", 4))
				advanceTokens(tok);
			else nextToken();
			// The statement becomes the inner UserCommand of the function value, discarding the
			// wrapper.
			return ((ValueFunction)ident).getFunction();
		}

		else
		{
			parseError("Expecting '=' or '(' in identifier expression \""+ident+"\".", 25);
			advanceTokens(tok);
		}
		// Returns null after a bare expression with no '=' and no call; the enclosing list may
		// store this null.
		return null;
	}

	/**
	 * Parse a return command.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo Return command
	 **/
	private Command productionReturnCommand(TokenSet tok)
	{
		ReturnCommand command = new ReturnCommand();

		if (!tokenCheck(Token.KEYWORD, Token.RETURN, "Expecting 'return' statement.", 26)) 
			advanceTokens(tok);
		else  
			nextToken();

		command.setValue(productionValues(null, tok.copy(tok)));

		// -- check semicolon
		if (!tokenCheck(Token.SYMBOL, Token.SEMICOLON, "Expecting ';' at the end of 'return' statement.", 4))
			advanceTokens(tok);
		else nextToken();
		return command;
	}

	/**
	 * Parse a MOTION command.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo motion command
	 **/
	private MotionCommand productionMotionCommand(TokenSet tok)
	{
		MotionCommand command = new MotionCommand();
		if (!tokenCheck(Token.KEYWORD, Token.MOTION, "Expecting 'motion' statement.", 27)) 
			advanceTokens(tok);
		else  
			nextToken();

		// ---- Get ID
		command.setID(productionVariable(tok.copy(tok)));

		// ---- Get time (optional)
		if (tokenCheck(Token.IDENTIFIER, Token.NEW) ||
				tokenCheck(Token.VALUE) ||
				tokenCheck(Token.IDENTIFIER, Token.PREDEFINED) ||
				tokenCheck(Token.SYMBOL, 1026))
		{
			// ---- Optional time value
			command.setTime(productionVariable(tok.copy(tok)));
		}

		// ---- Check for semicolon.
		tok.setOff(0, Token.SEMICOLON);
		if (!tokenCheck(Token.SYMBOL, Token.SEMICOLON, "Expecting ';' after motion trigger identifier and time delay.", 4)) 
			advanceTokens(tok);
		else  
			nextToken();


		// Start and finish blocks are optional after the ';', and each is null when its keyword is
		// absent.
		command.setStartCommand(productionStartBlock(tok.copy(tok)));
		command.setFinishCommand(productionFinishBlock(tok.copy(tok)));

		return command;
	}

	/**
	 * Parse a variable define statement.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo define command
	 **/
	private Command productionDefineCommand(TokenSet tok)
	{
		DefineCommand command = new DefineCommand();

		if (!tokenCheck(Token.KEYWORD, Token.DEFINE, "Expecting 'define' statement.", 28)) 
			advanceTokens(tok);
		else  
			nextToken();

		command.setDefinition(productionDefinition(tok.copy(tok)));

		return command;
	}

	/**
	 * Parse a variable new statement.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo new command
	 **/
	private Command productionNewCommand(TokenSet tok)
	{
		NewCommand command = new NewCommand();

		if (!tokenCheck(Token.KEYWORD, Token.NEW, "Expecting 'new' statement.", 29)) 
			advanceTokens(tok);
		else  
			nextToken();

		command.setDefinition(productionDefinition(tok.copy(tok)));

		return command;
	}

	/**
	 * Parse a function call statement.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo function call
	 **/
	private FuncCommand productionFunctionCall(TokenSet tok)
	{
		String command="";

		if (!tokenCheck(Token.IDENTIFIER, Token.FUNC, "Expecting function identifier in statement.", 30)) 
			advanceTokens(tok);
		else
		{
			command = token.value;
			nextToken();
		}

		// The parameters are parsed even when the name is missing, so the call is built with an
		// empty name after the error.
		ArrayList params = productionParams(tok.copy(tok));

		// ---- Initialize the Function command.
		return FuncCommand.InitCommand(command, params);
	}

	/**
	 * Parse a value field from a given value.
	 * @param valueop				Left hand side of value
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo command value
	 **/

	private ValueType productionValues(ValueOp valueop, TokenSet tok)
	{
		// Returns null after an error when no operand can be parsed; callers store that null as
		// the value.
		ValueType value = productionVariable(tok.copy(tok));

		if (valueop != null)
		{
			// On a continued expression the freshly parsed operand becomes the right side of the
			// pending operator before any further operator is read, which produces the
			// right-nested chain.
			valueop.setRight(value);
			return productionValueList(valueop, tok.copy(tok));
		}
		else
		{
			return productionValueList(value, tok.copy(tok));
		}
	}

	/**
	 * Parse an extended value operation.
	 * @param valueleft			    Left hand side of value
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo command value
	 **/
	private ValueType productionValueList(ValueType valueleft, TokenSet tok)
	{
		// ---- An operator token extends the value into an operation.
		if (tokenCheck(Token.SYMBOL, 608))
		{
			ValueOp value = new ValueOp();
			value.setLeft(valueleft);
			value.setOp(token.value);
			nextToken();

			return productionValues(value, tok.copy(tok));
		}
		return valueleft;
	}

	/**
	 * Parse an EllaVo function call parameter list.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo parameter list.
	 **/
	private ArrayList productionParams(TokenSet tok)
	{
		ArrayList params = new ArrayList();

		// ---- '(' must be first character of parameter set!!!   Otherwise, missing function name error!
		if (!tokenCheck(Token.SYMBOL, Token.LEFTPAREN, "Expecting '(' before parameter declaration.", 10))
			advanceTokens(tok);
		else
			nextToken();

		// ---- An immediate ')' means no parameters.
		if (!tokenCheck(Token.SYMBOL, Token.RIGHTPAREN)) 
			productionParamList(params, tok.copy(tok));

		if (!tokenCheck(Token.SYMBOL, Token.RIGHTPAREN, "Expecting ')' after parameter declaration.", 11))
			advanceTokens(tok);
		else
			nextToken();

		return params;
	}

	/**
	 * Parse an EllaVo function call parameter list.
	 * @param params		Parameter list to populate
	 * @param tok			Set of tokens for error recovery.
	 **/
	private void productionParamList(ArrayList params, TokenSet tok)
	{
		if (tokenCheck(Token.IDENTIFIER, 1048577) ||
				tokenCheck(Token.VALUE) ||
				tokenCheck(Token.IDENTIFIER, Token.PREDEFINED) ||
				tokenCheck(Token.SYMBOL, 1026))
		{
			// -- Get the parameter
			params.add(productionParam(tok.copy(tok)));
		}
		else
		{
			// ---- Ignore token, SKIP to next one!
			advanceTokens(tok);
		}

		if (tokenCheck(Token.SYMBOL, Token.COMMA))
		{
			nextToken();
			productionParamList(params, tok.copy(tok));
		}
	}

	/**
	 * Parse an EllaVo parameter value.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo value.
	 **/
	private ValueType productionParam(TokenSet tok)
	{
		return productionValues(null, tok.copy(tok));
	}

	/**
	 * Parse an EllaVo function call identifier list.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo identifier list.
	 **/
	private ArrayList productionIdents(TokenSet tok)
	{
		// Switches on the recovery bits for ',' and ')' (secondary 5) so a bad identifier resumes
		// at the next separator or at the close of the list.
		tok.setOn(0, 5);

		ArrayList idents = new ArrayList();

		// ---- Expect '('
		if (!tokenCheck(Token.SYMBOL, Token.LEFTPAREN, "Expecting '(' before identifiers in new function declaration.", 10)) 
			advanceTokens(tok);
		else  
			nextToken();

		// ---- An immediate ')' means no identifiers.
		if (!tokenCheck(Token.SYMBOL, Token.RIGHTPAREN)) 
			productionIdentList(idents, tok.copy(tok));

		// Clears ')' again before the final check so that, on failure, recovery moves on to the
		// function body instead of stopping in place.
		tok.setOff(0, Token.RIGHTPAREN);
		if (!tokenCheck(Token.SYMBOL, Token.RIGHTPAREN, "Expecting ')' after identifiers in new function declaration.", 11))
			advanceTokens(tok);
		else
			nextToken();

		return idents;
	}

	/**
	 * Parse an EllaVo indentifier parameter list.
	 * @param idents		current List of parsed indentifiers.
	 * @param tok			Set of tokens for error recovery.
	 **/
	private void productionIdentList(ArrayList idents, TokenSet tok)
	{
		if (!tokenCheck(Token.IDENTIFIER, Token.NEW, "Expecting identifier in new function parameter list.", 8))
			advanceTokens(tok);
		else
		{
			idents.add(Value.getValue(token));
			nextToken();
		}

		if (tokenCheck(Token.SYMBOL, Token.COMMA))
		{
			nextToken();
			productionIdentList(idents, tok.copy(tok));
		}
	}

	/**
	 * Parse an ELLAVO value field. Returns null if no value could be parsed.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo value.
	 **/
	private ValueType productionVariable(TokenSet tok)
	{ 
		ValueType val = null;

		if (tokenCheck(Token.VALUE))
		{
			val = Value.getValue(token);
			nextToken();

		}
		else if (tokenCheck(Token.IDENTIFIER, 1048578))
		{
			// -- Check for a Function Command (value function), a function call value,
			//	or a variable function call value (table command) - this is 
			//	Variable.command(parameters).
			val = ValueIdent.getPreDefined(token.value);
			nextToken();

			// -- Check for invalid function definition
			if (tokenCheck(Token.SYMBOL, Token.LEFTPAREN))
			{
				// ---- Expect a function with an optional object 
				if (val != null)
				{
					// --- Defined in Definitions. Allow a call. (For internal method calls, require the command value.)
					UserCommand command = new UserCommand();
					// A predefined identifier followed by '(' becomes a user call whose command
					// name is the identifier's resolved string value, not the identifier text
					// itself.
					command.setCommand(val.getValue(null).getValueString());
					command.setParams(productionParams(tok.copy(tok)));

					val = new ValueFunction(command);
				}
				else
				{
					// The '(' is left unconsumed after this error, so the caller sees it next and
					// may report a further mismatch.
					parseError("Illegal value for function expression.", 33);
				}

			}
			else
			{
				// ---- Variable count - this can be a list item, variable or variable function call. Tested later and combined.
				val = productionVariableItem(val, tok.copy(tok));
			}
		}

		// ---- Allow for open paran value lists
		else if (tokenCheck(Token.SYMBOL, Token.LEFTPAREN))
		{
			nextToken();

			// Get a value
			val = productionValues(null, tok.copy(tok));

			// Check for close paren
			if (!tokenCheck(Token.SYMBOL, Token.RIGHTPAREN, "Expecting ')' to end value expression.", 11))
				advanceTokens(tok);
			else  
				nextToken();

			// ---- Variable list item.
			val = productionVariableItem(val, tok.copy(tok));
		}

		else if (tokenCheck(Token.SYMBOL, Token.LEFTBRACE))
		{
			nextToken();

			val = new ValueList(productionVariables(tok.copy(tok)));
			if (!tokenCheck(Token.SYMBOL, Token.RIGHTBRACE, "Expecting '}' to end list declaration.", 31))
				advanceTokens(tok);
			else  
				nextToken();

			val = productionVariableItem(val, tok.copy(tok));
		}

		// --- Function - only if NOT an ident above. (Ident has PREFERENCE) for grammar parse
		else if (tokenCheck(Token.IDENTIFIER, Token.FUNC))
		{
			val = new ValueFunction(productionFunctionCall(tok.copy(tok)));
		}

		else 
		{
			parseError("Expecting variable or value expression.", 32);
			advanceTokens(tok);
		}

		return val;
	}

	private ArrayList productionVariables(TokenSet tok)
	{
		ArrayList params = new ArrayList();

		// ---- Nothing, for no arguments to parse.
		if (tokenCheck(Token.IDENTIFIER, 1048577) ||
				tokenCheck(Token.VALUE) ||
				tokenCheck(Token.IDENTIFIER, Token.PREDEFINED) ||
				tokenCheck(Token.SYMBOL, 1026))
		{
			productionParamList(params, tok.copy(tok));
		}
		return params;
	}

	/**
	 * Parse an ELLAVO value field.
	 * @param list			Current table.
	 * @param tok			Set of tokens for error recovery.
	 * @return              EllaVo expanded list current item
	 **/
	private ValueType productionVariableItem(ValueType list, TokenSet tok)
	{
		// ---- Expand list item
		if (tokenCheck(Token.SYMBOL, Token.LEFTBRACKET))
		{
			nextToken();

			// Item kind 1 marks bracket indexing; the index is a single variable, not a full
			// expression, so "a[i+1]" needs parentheses as "a[(i+1)]".
			ValueType item = new ValueItem(list, productionVariable(tok.copy(tok)), 1);

			if (!tokenCheck(Token.SYMBOL, Token.RIGHTBRACKET, "Expecting ']' after list item expression.", 18))
				advanceTokens(tok);
			else  
				nextToken();

			return item;
		}
		else if (tokenCheck(Token.SYMBOL, Token.PERIOD))
		{
			nextToken();
			// The token after '.' is parsed as a full variable and reduced to its string value to
			// name the member; when it is no variable, the error is reported and the list stays.
			ValueType	member = productionVariable(tok.copy(tok));
			if (member == null)
				return list;
			ValueIdent	ident = new ValueIdent(member.getValue(null).getValueString());
			// Item kind 2 marks a member access by name, while kind 1 marks an indexed access with
			// '[' ... ']'.
			ValueType	item = new ValueItem(list, ident, 2);
			return item;
		}

		return list;
	}
}
