package EllaVo.Command;

import EllaVo.Debug;
import EllaVo.Parser;
import EllaVo.System.Environment;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

/**
  * Command is the heart of the X10 Gimli scripting language.
  * Command objects are Debug-loggable objects that can be
  * output as string representations of EllaVo, or can be
  * executed within an environment.
  *
  * Normally most Command classes may only receive parameters as
  * Value objects and perform an execute() method, at concurrence
  * with the type of command they are.
  *
  */
public abstract class Command
{
  /**
    * Block of spaces used for indentation.
    */
  private static char[] sBytes = new char[500];
  /**
   * 500 spaces limit indentation to depth 250. A deeper or negative depth makes prepareOutputDepth
   * throw when it copies from this array.
   */
  static
  {
    for (int i = 0; i < 500; i++)
      sBytes[i] = ' ';
  }
  /**
    * StringBuffer for fast string-generation.
    */
  protected StringBuffer sBuf = new StringBuffer(new String(sBytes));
  /**
    * Prepares the information needed for output and does debug.log(4) for
    * the command string.
    * This function is best called after successful execution of the command.
    */
  public void doOutput(EnvironmentSmall env)
  {
    // Every output method resets and reuses this command's single sBuf. A returned string is a
    // snapshot, but calling any other output method overwrites what the buffer held.
    prepareOutput(env);
    executionOutput();
    Debug.log(Debug.LOG_EXECUTION, sBuf.toString());
  }
  protected void prepareOutputDepth(int depth)
  {
    // For example, depth 3 gives 6 spaces.
    int indent=depth*2; // 2 spaces per indentation
    sBuf.setLength(0);
    sBuf.append(sBytes, 0, indent);
  }
  /**
   * Prepares the information needed for output, but does not do debug.
   * This function is best called after successful execution of the command,
   * when getting information about an operation.
   */
  protected void prepareOutput(EnvironmentSmall env)
  {
    prepareOutputDepth(env.depth());
  }
  /**
   * Appends the command dependent subsection of this command
   * to the output string.
   */
  abstract protected void executionOutput();
  /**
    * Executes the command within an EnvironmentSmall, returning the value type
    * of any return signal in the command.
    * This is the actual execution of the command, and is not debug output.
    * @return ValueType - Result or null if unused
    */
  public abstract ValueType execute(EnvironmentSmall env);
  /**
    * Returns a string representation of this command.
    * This is for sub-class communcation, and does not do debug output.
    */
  public String toString()
  {
    // No indentation is added here, and any text pending in sBuf is discarded.
    sBuf.setLength(0);
    executionOutput();
    return sBuf.toString();
  }
  /**
    * Returns this command formatted in EllaVo.
    * @param depth    Depth of command in hierarchy. helps to create code pretty.
    */
  public abstract String toELLAVO(int depth);
  /**
    * Parses, and executes the string as instructions,
    * given a certain environment in which to operate.
    * The string is not modified. Returns any return values.
    */
  public static ValueType executeString(String commandString, Environment env)
  {
    // The whole string is parsed as a single command.
    Parser parser = new Parser();
    parser.setInputString(commandString);
    Command parsedCommand = parser.productionCommand();
    EnvironmentSmall environment;
    // With an environment, the command runs in a spawned child of it. Without one, it runs in a
    // new top-level Environment.
    if (env != null)
      environment = env.spawnEnvironment();
    else
      environment = new Environment();
    return environment.executeCommand(parsedCommand);
  }
}
