package EllaVo.Command;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueDate;
import EllaVo.Value.ValueDay;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueList;
import EllaVo.Value.ValueMonth;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValuePacket;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueTime;
import EllaVo.Value.ValueType;
import EllaVo.Value.ValueX10;

import java.util.ArrayList;

/**
  * FuncCommand represents commands executed in the EllaVo language
  * that are function calls. It is a base class for a standard function.
  * FuncCommands are initialized with a String object for a command
  * followed by any number of executable parameters.
  *
  * Every FuncCommand subclass should be in the package
  * "EllaVo.Command.Function". The name of
  * the Java class is required to be the name of the command it
  * represents (all lower case letters, with the first letter in upper case)
  * and "Command" appended to it.
  * For example, if you have a command named "APPLE", your will need to
  * make an FuncCommand subclass named AppleCommand, in a file called
  * AppleCommand.java with a folder path of "EllaVo/Command/Function/AppleCommand.java".
  * Not following this naming scheme will cause the
  * FuncCommand not to be found when looking it up by name.
  *
  */
public class FuncCommand extends Command
{
  /**
   * Always upper-case and interned, so it can be compared with == to other interned upper-case
   * strings.
   */
  private String sComm;

  /**
    * Internal ArrayList of all parameters passed to command.
    */
  private ArrayList vParams;
  /**
   * vPreparedParams is the same list as vParams until prepareParams replaces it with a new one.
   * getParams() and every typed getter read the prepared list.
   */
  private ArrayList vPreparedParams;


  /**
   * Set by each getParam call. The typed getters read it immediately after calling getParam.
   */
  private ValueType vParam;
  private String sParamString;
  public FuncCommand()
  {
    vParams = new ArrayList();
    vPreparedParams=vParams;
  }
  /**
   * params is kept by reference, not copied.
   */
  public FuncCommand(String command, ArrayList params)
  {
    setCommand(command);
    setParams(params);
  }
  /**
    * Tries to return the class of a command based on its name.
    * @param command    Name of command, in any case.
    */
  public static Class findCommand(String command)
  {
    // Turn command to lowercase, then capitalize its first letter
    command=command.toLowerCase();
    // The name is lower-cased and then its first letter upper-cased, so "apple" or "APPLE" maps to
    // "EllaVo.Command.Function.AppleCommand". An empty name throws here, before the lookup.
    String commname=command.substring(0,1).toUpperCase()+
      command.substring(1,command.length());
    String commclass="EllaVo.Command.Function."
      +commname+"Command";
    try
    {
     // A missing class returns null with no log. Any other failure is logged and also returns
     // null.
     return Class.forName(commclass);
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
    catch (Exception e)
    {
      Debug.printCallStack("Exception creating external command object.",e);
      return null;
    }
  }
  public static boolean existsCommand(String command)
  {
    if (findCommand(command)!=null)
      return true;
    return false;
  }
  /**
    * Creates a new FuncCommand, an extension of this class,
    * if a matching class exists.
    */
  public static FuncCommand InitCommand(String command, ArrayList params)
  {
    // The class found must be a FuncCommand subclass with a no-argument constructor. If creating
    // it fails, or no class is found, a plain FuncCommand is returned instead. That object only
    // evaluates its parameters when executed.
    Class c=findCommand(command);
    // We found a command class, generate it for use
    if (c!=null)
    {
      try
      {
        FuncCommand func=(FuncCommand)c.newInstance();
        func.setCommand(command);
        func.setParams(params);
        return func;
      }
      catch(Exception e)
      {
        Debug.printCallStack("Problem generating FuncCommand object.",e);
      }
    }
    return new FuncCommand(command, params);
  }
  public void setCommand(String command)
  {
    // Intern the string, so its value is always the same in memory as
    // another reference with the same word.
    // This will make string comparison processing much faster.
    sComm=command.toUpperCase().intern();
  }
  public void setParams(ArrayList params)
  {
    // A null list keeps the current one. Either way, the prepared list goes back to sharing the
    // raw list, and the parameter text is rebuilt from the raw values.
    if (params != null)
      vParams = params;
    vPreparedParams=vParams;
    makeParamString();
  }
  public String getCommand()
  {
    return sComm;
  }
  protected ArrayList getActualParams()
  {
    return vParams;
  }
  public ArrayList getParams()
  {
    return vPreparedParams;
  }
  /**
   * Shallow copy of the raw parameters, with no evaluation.
   */
  public void prepareParams()
  {
    // parameters are prepared just to help parameter reference values
    vPreparedParams=new ArrayList();
    int size=vParams.size();
    for(int i=0;i<size;i++)
      vPreparedParams.add(vParams.get(i));
  }
  /**
   * Each raw parameter is evaluated in env into a new list. The raw list is left as it was, so
   * each execution evaluates the parameters again.
   */
  public void prepareParams(EnvironmentSmall env)
  {
    // parameters are prepared just to help parameter reference values
    vPreparedParams=new ArrayList();
    int size=vParams.size();
    for(int i=0;i<size;i++)
      vPreparedParams.add(((ValueType)vParams.get(i)).getValue(env));
  }

  /**
    * Returns the number of parameters within this command
    * @return        Number of parameters within command param array
    */
  protected int getNumParams()
  {
    return vPreparedParams.size();
  }
  /**
    * Checks if proper number of parameters in command.
    * @return        True if exactly correct number, else false
    * @param num     Number of parameters that should exist
    */
  protected boolean checkNumParams(int num)
  {
    // On a mismatch it logs error 103 and returns false. Stopping is left to the caller.
    if (getNumParams() == num)
      return true;
    // Throw error, incorrect num of params
    Debug.error(103, "(Runtime) Expecting " + num + " parameters for " + this.toString() + ".");
    return false;
  }
  /**
    * Returns parameter numbered starting at zero as the base number.
    * This function does not do error-checking for non-existing parameters.
    * @return         Specific parameter or null
    * @param i        Number of parameter, with zero as starting base value
    */
  protected ValueType getParam(int i)
  {
    // Grab ith Parameter
    vParam = null;
    // 0 is the first element of a list, so element i is really element i+1
    if (vPreparedParams.size() > i && i >= 0)
      vParam = (ValueType)(vPreparedParams.get(i));
    return vParam;
  }

  /**
    * Returns parameter numbered starting at zero as the base number,
    * but only if it is an identifier value or subclass value.
    */
  protected ValueIdent getIdentParam(int i)
  {
    // Each typed getter works the same way. A missing, negative-index or wrongly typed parameter
    // logs error 103, numbering parameters from 1. It then returns a new empty value instead of
    // null, so callers can go on without a null check.
    if (getParam(i) instanceof ValueIdent)
      return (ValueIdent)vParam;
    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_PARAMETER, "(Runtime) Expecting identifier as parameter " + (i+1) + " of " + this.toString() + ".");
    return new ValueIdent();
  }
  /**
    * Returns parameter numbered starting at zero as the base number,
    * but only if it is a number value or subclass value.
    */
  protected ValueNumber getNumberParam(int i)
  {
    if (getParam(i) instanceof ValueNumber)
      return (ValueNumber)vParam;
    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_PARAMETER, "(Runtime) Expecting number as parameter " + (i+1) + " of " + this.toString() + ".");
    return new ValueNumber();
  }
  /**
    * Returns parameter numbered starting at zero as the base number,
    * but only if it is an X10 value or subclass value.
    */
  protected ValueX10 getX10Param(int i)
  {
    if (getParam(i) instanceof ValueX10)
      return (ValueX10)vParam;
    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_PARAMETER,  "(Runtime) Expecting X10 address as parameter " + (i+1) + " of " + this.toString() + ".");
    return new ValueX10();
  }
  /**
    * Returns parameter numbered starting at zero as the base number,
    * but only if it is a string value or subclass value.
    */
  protected ValueString getStringParam(int i)
  {
    if (getParam(i) instanceof ValueString)
      return (ValueString)vParam;
    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_PARAMETER, "(Runtime) Expecting string as parameter " + (i+1) + " of " + this.toString() + ".");
    return new ValueString();
  }
  /**
    * Returns parameter numbered starting at zero as the base number,
    * but only if it is a time value or subclass value.
    */
  protected ValueTime getTimeParam(int i)
  {
    if (getParam(i) instanceof ValueTime)
      return (ValueTime)vParam;
    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_PARAMETER,  "(Runtime) Expecting time as parameter " + (i+1) + " of " + this.toString() + ".");
    return new ValueTime();
  }
  /**
    * Returns parameter numbered starting at zero as the base number,
    * but only if it is a day value or subclass value.
    */
  protected ValueDay getDayParam(int i)
  {
    if (getParam(i) instanceof ValueDay)
      return (ValueDay)vParam;
    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_PARAMETER, "(Runtime) Expecting day as parameter " + (i+1) + " of " + this.toString() + ".");
    return new ValueDay();
  }
  /**
    * Returns parameter numbered starting at zero as the base number,
    * but only if it is a month value or subclass value.
    */
  protected ValueMonth getMonthParam(int i)
  {
    if (getParam(i) instanceof ValueMonth)
      return (ValueMonth)vParam;
    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_PARAMETER, "(Runtime) Expecting month as parameter " + (i+1) + " of " + this.toString() + ".");
    return new ValueMonth();
  }
  /**
    * Returns parameter numbered starting at zero as the base number,
    * but only if it is an X10 command value or subclass value.
    */
  protected ValueCommand getCommandParam(int i)
  {
    if (getParam(i) instanceof ValueCommand)
      return (ValueCommand)vParam;
    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_PARAMETER,
      "(Runtime) Expecting X10 command as parameter " + (i+1) + " of " + this.toString() + ".");
    return new ValueCommand();
  }
  /**
    * Returns parameter numbered starting at zero as the base number,
    * but only if it is a date value or subclass value.
    */
  protected ValueDate getDateParam(int i)
  {
    if (getParam(i) instanceof ValueDate)
      return (ValueDate)vParam;
    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_PARAMETER, "(Runtime) Expecting date as parameter " + (i+1) + " of " + this.toString() + ".");
    return new ValueDate();
  }
  /**
    * Returns parameter numbered starting at zero as the base number,
    * but only if it is a list value.
    */
  protected ValueList getListParam(int i)
  {
    if (getParam(i) instanceof ValueList)
      return (ValueList)vParam;
    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_PARAMETER, "(Runtime) Expecting list as parameter " + (i+1) + " of " + this.toString() + ".");
    return new ValueList();
  }
  /**
    * Returns parameter numbered starting at zero as the base number,
    * but only if it is a Packet value or subclass value.
    */
  protected ValuePacket getPacketParam(int i)
  {
    if (getParam(i) instanceof ValuePacket)
      return (ValuePacket)vParam;
    Debug.error(Debug.ERROR_INCOMPATIBLE_TYPE_PARAMETER, "(Runtime) Expecting packet as parameter " + (i+1) + " of " + this.toString() + ".");
    return new ValuePacket();
  }
  /**
    * Executes the command.
    * @return ValueType Result always null for generic command
    */
  public ValueType execute(EnvironmentSmall env)
  {
    // The base command only evaluates its parameters into the prepared list and returns null.
    prepareParams(env);
    return null;
  }
  private void makeParamString()
  {
    // Built from the raw parameters when they are set, not from the prepared values. For example,
    // parameters a and 5 give "(a, 5)", and no parameters give "()".
    StringBuffer s=new StringBuffer(50);
    s.append("(");
    if (vParams.size() > 0)
    {
      s.append(((ValueType)vParams.get(0)).string);
      for(int i=1;i<vParams.size();i++)
      {
        s.append(", ");
        s.append(((ValueType)vParams.get(i)).string);
      }
    }
    s.append(")");
    sParamString=s.toString();
  }
  protected void executionOutput()
  {
    // The debug form is the command name followed by the cached parameter text, for example
    // "NAME(a, 5)".
    sBuf.append(getCommand());
    sBuf.append(sParamString);
  }
  /**
    * Returns this command formatted in EllaVo.
    * @param depth    Depth of command in hierarchy. helps to create code pretty.
    */
  public String toELLAVO(int depth)
  {
    // Uses each parameter's EllaVo form and ends the statement with ";\n".
    prepareOutputDepth(depth);
    sBuf.append(getCommand());
    sBuf.append("(");
    if (vParams.size() > 0)
    {
      sBuf.append(((ValueType)vParams.get(0)).toELLAVO());
      for(int i=1;i<vParams.size();i++)
      {
        sBuf.append(", ");
        sBuf.append(((ValueType)vParams.get(i)).toELLAVO());
      }
    }
    sBuf.append(")");
    sBuf.append(";\n");
    return sBuf.toString();
  }
}
