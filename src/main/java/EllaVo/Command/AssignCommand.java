package EllaVo.Command;

import EllaVo.Debug;
import EllaVo.System.Definition;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueItem;
import EllaVo.Value.ValueType;

/**
  * AssignCommand represents commands executed in the EllaVo language
  * that are variable assignments. It assigns a value to a variable
  * identifier or to a list item.
  *
  */
public final class AssignCommand extends Command
{
  /**
   * vtIdent is the target and vcAssign is the expression. The expression is evaluated on every
   * execute, not when the command is built.
   */
  private ValueType vtIdent;
  private ValueType vcAssign;

  public AssignCommand()
  {
  }
  public AssignCommand(ValueType ident, ValueType assign)
  {
    setIdent(ident);
    setAssign(assign);
  }

  public void setIdent(ValueType ident)
  {
    vtIdent=ident;
  }
  public void setAssign(ValueType assign)
  {
    vcAssign=assign;
  }
  public ValueType getIdent()
  {
    return vtIdent;
  }
  public ValueType getAssign()
  {
    return vcAssign;
  }
  /**
    * Executes the assignment.
    * @return ValueType - Result or null if unused
    */
  public ValueType execute(EnvironmentSmall env)
  {
    // With a null environment the command does nothing and returns null.
    if (env != null)
    {
      // An identifier target always gets a new Definition holding the evaluated value, passed to
      // env.setDefinition. A list item is set through the item itself. Any other target logs error
      // 105 and assigns nothing.
      if (vtIdent instanceof ValueIdent)
      {
        String s = ((ValueIdent)vtIdent).getValueString();
        Definition def = new Definition(s, vcAssign.getValue(env));
        env.setDefinition(def);
      }
      else if (vtIdent instanceof ValueItem)
      {
        ((ValueItem)vtIdent).setValue(vcAssign.getValue(env), env);
      }
      else
        Debug.error(Debug.ERROR_INVALID_TYPE_LVALUE, "(Runtime) " + toString() + " requires variable identifier or list item identifier to do assignment.");
    }
    return null;
  }
  /**
   * Debug form uses each value's string field. toELLAVO() uses the values' own EllaVo form and
   * adds the ";".
   */
  protected void executionOutput()
  {
    sBuf.append(vtIdent.string);
    sBuf.append(" = ");
    sBuf.append(vcAssign.string);
  }
  /**
    * Returns this command formatted in EllaVo.
    * @param depth    Depth of command in hierarchy. helps to create code pretty.
    */
  public String toELLAVO(int depth)
  {
    prepareOutputDepth(depth);
    sBuf.append(vtIdent.toELLAVO());
    sBuf.append(" = ");
    sBuf.append(vcAssign.toELLAVO());
    sBuf.append(";\n");
    return sBuf.toString();
  }
}
