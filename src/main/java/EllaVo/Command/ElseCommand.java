package EllaVo.Command;

import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

/**
  * ElseCommand represents commands executed in the EllaVo language
  * that are if-else statements. It only functions as the command part
  * however, an IFCommand is required to make it work.
  *
  */
public final class ElseCommand extends Command
{
  /**
   * Null means there is no else branch. Execution then does nothing and output is empty.
   */
  private Command cCommand;

  public ElseCommand()
  {
    cCommand = null;
  }
  public ElseCommand(Command command)
  {
    setCommand(command);
  }

  public void setCommand(Command command)
  {
    cCommand=command;
  }
  public Command getCommand()
  {
    return cCommand;
  }
  /**
    * Executes the else block, if there is one.
    * @return ValueType - Result or null if unused
    */
  public ValueType execute(EnvironmentSmall env)
  {
    // The body runs through env directly, not in a spawned environment. Its result is discarded,
    // so this always returns null.
    if (cCommand != null)
      env.executeCommand(cCommand);
    return null;
  }
  protected void executionOutput()
  {
    sBuf.append("else");
  }
  /**
    * Returns this command formatted in EllaVo.
    * @param depth    Depth of command in hierarchy. helps to create code pretty.
    */
  public String toELLAVO(int depth)
  {
    if (cCommand != null) // No else then no else block at all
    {
      prepareOutputDepth(depth);
      sBuf.append("else\n");
      sBuf.append(cCommand.toELLAVO(depth + 1));
      return sBuf.toString();
    }
    // Returning "" lets a caller append the result without checking for null.
    return "";
  }
}
