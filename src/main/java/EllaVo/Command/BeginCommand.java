package EllaVo.Command;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
  * BeginCommand represents commands executed in the EllaVo language
  * that are delineated by begin and end keywords. It acts as a container, that
  * can be run as a single entire command.
  *
  */
public final class BeginCommand extends Command
{
  /**
   * Commands run in list order.
   */
  private ArrayList vCommands = new ArrayList();

  public BeginCommand()
  {
  }

  public void addCommand(Command c)
  {
    vCommands.add(c);
  }
  public void setCommands(ArrayList commands)
  {
    // A null list keeps the current one. A non-null list is held by reference, so later changes
    // the caller makes to it show up here.
    if (commands != null)
      vCommands = commands;
  }
  public ArrayList getCommands()
  {
    return vCommands;
  }
  /**
    * Executes each command separately within a new spawned environment.
    * The return value is passed down to calling environments as if they were
    * executed within the environment. Debug information is output.
    * @return ValueType - Result or null if unused
    */
  public ValueType execute(EnvironmentSmall env)
  {
    EnvironmentSmall newenv;
    // The body runs in a spawned child of env, not in env itself.
    newenv = env.spawnEnvironment();
    newenv.executeCommands(vCommands);
    // Passes env's current return value up to env's parent, when there is one.
    if (env.getParent() != null)
      env.getParent().setReturn(env.getReturn());
    // The closing "end" line is logged at env's depth, and only when debug level 4 is on.
    if (Debug.yesLevel(Debug.LOG_EXECUTION))
    {
      prepareOutput(env);
      sBuf.append("end");
      Debug.log(Debug.LOG_EXECUTION, sBuf.toString());
    }
    return env.getReturn();
  }
  protected void executionOutput()
  {
    sBuf.append("begin");
  }
  /**
    * Returns this command formatted in EllaVo.
    * Overrides Command toELLAVO()
    * @param depth    Depth of command in hierarchy. helps to create code pretty.
    */
  public String toELLAVO(int depth)
  {
    // Example at depth 1: "  begin\n", each child at 4 spaces, then "  end\n". Each child builds
    // text in its own buffer, so appending it here does not disturb this one.
    prepareOutputDepth(depth);
    sBuf.append("begin\n");
    String out="";
    int size = vCommands.size();
    Command c;
    for (int i = 0; i < size; i++)
    {
      c = (Command)vCommands.get(i);
      sBuf.append(c.toELLAVO(depth + 1));
    }
    out+=sBuf.toString(); // Save the begin part before the buffer is reused
    prepareOutputDepth(depth);
    sBuf.append("end\n");
    out+=sBuf.toString(); // End has the same depth as begin
    return out;
  }
}
