package EllaVo.Command;

import EllaVo.System.Definition;
import EllaVo.System.Environment;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

/**
  * DefineCommand represents commands executed in the EllaVo language
  * that are definitions. It is an executable command, that can set
  * temporary or permanent variables.
  *
  */
public final class DefineCommand extends Command
{
  /**
   * Holds both the name to define and its value.
   */
  private Definition dDef;
  public DefineCommand()
  {
  }
  public DefineCommand(Definition def)
  {
    setDefinition(def);
  }
  public void setDefinition(Definition def)
  {
    dDef=def;
  }
  public Definition getDefinition()
  {
    return dDef;
  }
  /**
    * Executes the definition.
    * @return ValueType - Result or null if unused
    */
  public ValueType execute(EnvironmentSmall env)
  {
    if (env != null)
    {
      // An existing definition of that name, found from env, has only its value replaced, so it
      // stays where it was defined. The value is stored as given and is not evaluated first. A new
      // name goes into the nearest full environment. If there is none, nothing is defined.
      Definition d = env.findDefinition(dDef.getName());
      if (d == null)
      {
        // We have to find a full environment to set a variable in that doesn't exist
        Environment e = env.getFullEnvironment();
        if (e != null)
          e.setDefinition(dDef);
      }
      else
        d.setValue(dDef.getValue());
    }
    return null;
  }
  protected void executionOutput()
  {
    sBuf.append("define ");
    sBuf.append(dDef.getName());
    sBuf.append(" = ");
    sBuf.append(dDef.getValue().string);
  }
  /**
    * Returns this command formatted in EllaVo.
    * @param depth    Depth of command in hierarchy. helps to create code pretty.
    */
  public String toELLAVO(int depth)
  {
    prepareOutputDepth(depth);
    sBuf.append("define ");
    sBuf.append(dDef.getName());
    sBuf.append(" = ");
    sBuf.append(dDef.getValue().toELLAVO());
    sBuf.append(";\n");
    return sBuf.toString();
  }
}
