/*
 * Defines the integer codes a token carries and turns a token into a readable debug description.
 * Primary types are distinct powers of two, and so are the subtypes within each primary type.
 * Several codes can therefore be OR'ed into a mask and tested with a bitwise AND, as FUNCTIONCALLS
 * is. toString hands the token's own fields to valDescribe, which maps each code back to its name
 * by exact match.
 */
package EllaVo;

/**
 * A lexical token: its text, a primary type and a subtype. Subtype values repeat across primary
 * types (COMMA, FUNC, ELLAVO and NUMBER are all 1), so a subtype only has meaning together with
 * typePrimary.
 */
public class Token
{
  // Token Types
  public static final int SYMBOL      =  1; //  1
  public static final int IDENTIFIER  =  2; //  2
  public static final int KEYWORD     =  4; //  4
  public static final int VALUE       =  8; //  8
  /**
   * valDescribe has a case for EOF but none for ERROR, so an ERROR token prints as only its quoted
   * text followed by a space.
   */
  public static final int EOF         = 16; // 10
  public static final int ERROR       = 32; // 20

  // Symbol Subtypes
  public static final int COMMA         = 1;                // Parameter separator
  public static final int LEFTPAREN     = 2;
  public static final int RIGHTPAREN    = 4;
  public static final int SEMICOLON     = 8;
  public static final int ASSIGN  = 16;               // Assignment
  public static final int OPERATOR      = 32;               // Math Operators
  public static final int CONDITION     = 64;               // > < >= <= ==
  /**
   * LEFTBRACKET, RIGHTBRACKET, LEFTBRACE, RIGHTBRACE and PERIOD have no case in valDescribe, so
   * these tokens print as SYMBOL with no suffix.
   */
  public static final int LEFTBRACKET   = 128;
  public static final int RIGHTBRACKET  = 256;
  public static final int LOGIC         = 512;              // AND OR XOR NOT
  public static final int LEFTBRACE     = 1024;             // Left Brace: {
  public static final int RIGHTBRACE    = 2048;             // Right Brace: }
  public static final int PERIOD        = 4096;             // Period: .

  // Identifier Subtypes
  public static final int FUNC        =    1;             // Function name
  public static final int PREDEFINED  =    2;             // Predefined Identifier
  public static final int NEW         = 1048576;          // Newly encountered identifier

  // Keyword Subtypes
  public static final int ELLAVO        = 1;            // Main ScriptBegin token
  public static final int END            =    2;           // Main ScriptEnd token
  public static final int DEFINITIONS    =    4;           // Start Definitions block token
  public static final int FUNCTIONS      =    8;           // Start Functions block token
  public static final int BEGIN          =   16;           // Main block begin token
  public static final int TRIGGERS       =   32;           // Start Triggers block token
  public static final int MODE           =  256;           // define module's mode
  public static final int CONTROL        =  512;           // Control Keyword
  public static final int IF             = 1024;           // If keyword
  public static final int THEN           = 2048;           // Then keyword
  public static final int ELSE           = 4096;           // Else keyword
  public static final int WHILE          = 8192;           // While keyword
  public static final int DO             = 16384;          // Do keyword
  public static final int TRIGGER        = 32768;          // Trigger Prefix keyword
  public static final int START          = 65536;          // Start keyword
  public static final int FINISH         = 131072;         // Finish keyword
  public static final int MOTION         = 262144;         // Motion pre-trigger
  public static final int RETURN         = 524288;         // Return keyword

  /**
   * RETURN, DEFINE and IMPORTS have no case in valDescribe either, so those keywords print as
   * KEYWORD alone.
   */
  public static final int DEFINE=2097152;                  // Define keyword
  public static final int IMPORTS=4194304;                 // Imports keyword

  /**
   * The value is a sum of distinct powers of two, so a keyword subtype is tested against it with a
   * bitwise AND. For example, BEGIN is 16 and 16 & 3978256 is 16, which is non-zero, so BEGIN is
   * in the mask.
   */
  public static final int FUNCTIONCALLS=3978256;           // Mask of subtypes that start a command

  // Value Subtypes
  public static final int NUMBER   =  1;
  public static final int X10      =  2;
  public static final int STRING   =  4;
  public static final int TIME     =  8;
  public static final int DAY      = 16;
  public static final int MONTH    = 32;
  public static final int DATE     = 64;
  public static final int COMM     = 128;
  /**
   * BOOLEAN has no case in valDescribe, so boolean values print as VALUE with no suffix.
   */
  public static final int BOOLEAN  = 256;


  /**
   * These public fields are set directly by whatever builds the token. The description reads only
   * value and the two type codes, never charCount or lineCount.
   */
  public String value;
  public int typePrimary;
  public int typeSecondary;
  public int charCount;
  public int lineCount;

  /**
   * Builds the text by string concatenation, opening with the quoted token text; a null value
   * therefore shows as null. For example, text ";" with SYMBOL and SEMICOLON gives (";"
   * SYMBOL:SEMICOLON). Subtypes are matched exactly, so a combined mask such as IF|ELSE (5120)
   * matches no case and adds no suffix.
   */
  private String valDescribe(int primaryType, int secondaryType)
  {
    String outString = new String ("(\"" + value + "\" ");
    switch (primaryType)
    {
      case SYMBOL:
      {
        outString += "SYMBOL";
        switch(secondaryType)
        {
          case COMMA:        outString += ":COMMA"; break;
          case LEFTPAREN:    outString += ":LEFTPAREN"; break;
          case RIGHTPAREN:   outString += ":RIGHTPAREN"; break;
          case SEMICOLON:    outString += ":SEMICOLON"; break;
          case ASSIGN: outString += ":ASSIGN"; break;
          case OPERATOR:     outString += ":OPERATOR"; break;
          case CONDITION:    outString += ":CONDITION"; break;
          case LOGIC:        outString += ":LOGIC"; break;
        }
      } break;
      case IDENTIFIER:
      {
        outString += "IDENTIFIER";
        switch(secondaryType)
        {
          case FUNC:        outString += ":FUNC"; break;
          case PREDEFINED:  outString += ":PREDEFINED"; break;
          case NEW:         outString += ":NEW"; break;
        }
      } break;
      case KEYWORD:
      {
        outString += "KEYWORD";
        switch(secondaryType)
        {
          case ELLAVO:     outString += ":ELLAVO"; break;
          case END:          outString += ":END"; break;
          case DEFINITIONS:  outString += ":DEFINITIONS"; break;
          case FUNCTIONS:    outString += ":FUNCTIONS"; break;
          case BEGIN:        outString += ":BEGIN"; break;
          case TRIGGERS:     outString += ":TRIGGERS"; break;
          case MODE:         outString += ":MODE"; break;
          case CONTROL:      outString += ":CONTROL"; break;
          case IF:           outString += ":IF"; break;
          case THEN:         outString += ":THEN"; break;
          case ELSE:         outString += ":ELSE"; break;
          case WHILE:        outString += ":WHILE"; break;
          case DO:           outString += ":DO"; break;
          case TRIGGER:      outString += ":TRIGGER"; break;
          case START:        outString += ":START"; break;
          case FINISH:       outString += ":FINISH"; break;
          case MOTION:       outString += ":MOTION"; break;
        }
      } break;
      case VALUE:
      {
        outString += "VALUE";
        switch(secondaryType)
        {
          case NUMBER:   outString += ":NUMBER"; break;
          case X10:      outString += ":X10"; break;
          case STRING:   outString += ":STRING"; break;
          case TIME:     outString += ":TIME"; break;
          case DAY:      outString += ":DAY"; break;
          case MONTH:    outString += ":MONTH"; break;
          case DATE:     outString += ":DATE"; break;
          case COMM:     outString += ":COMM"; break;
        }
      } break;
      // EOF does no subtype lookup, so whatever subtype an EOF token carries never appears in the
      // output.
      case EOF: outString += "EOF"; break;
    }
    // The closing parenthesis is added for every primary type, including one that matched no case.
    outString += ")";
    return outString;
  }
  public String toString()
  {
    // Passes the token's current field values, so the description changes whenever those public
    // fields are reassigned.
    return (valDescribe(typePrimary, typeSecondary));
  }
}
