/*
 * Splits a character stream into typed tokens with a hand-written state machine that looks at one
 * character at a time. An init method opens a file or string and reads the first character into
 * currentChar, which is the single lookahead. nextToken then runs doScan, which walks numbered
 * states, appends characters and stops at the accept state 100 or the error state 200, leaving the
 * stopping character unread. The last state before stopping picks the token's types, and plain
 * words are further sorted by keyword tests and by lookups in FuncCommand, ValueIdent, ValueDay,
 * ValueMonth and X10Data. The reader, the lookahead and the position counters persist between
 * calls, so tokens come out strictly in input order.
 */
package EllaVo;

import EllaVo.Command.FuncCommand;
import EllaVo.Value.ValueDay;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueMonth;
import EllaVo.X10.X10Data;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;

  /**
   * Each instance holds one reader, and a successful init call replaces it and resets the
   * counters. Until an init call has run, currentChar holds its default 0, so nextToken returns
   * only EOF tokens.
   */
  public class Scanner {

    /**
     * The token most recently scanned from input.
     */
    private Token		token;
    /**
     * Most recently read character.
     */
    private char	currentChar;
    /**
     * Input stream reader.
     */
    private Reader	inStream;
    /**
     * Line count of current input file.
     */
    private int		lineCount = 0;
    /**
     * Character count of current input line.
     */
    private int		charCount = 0;

    /*
     * FUNCTIONS
     */

    /**
     * Initializes an instance of the Scanner class using the specified file.
     * 
     * @param   f	The file to read our input from.
     */
    public void initFile (String f) {
        // Any exception, such as a file that cannot be opened, is logged and not rethrown. If the
        // reader cannot be created, inStream and the counters keep their earlier values.
        try {
            Debug.log (Debug.LOG_SYSTEM, "\"Initializing ELLAVO scanner to read \"" + f + "\"...\"");
            File inFile = new File (f);
            inStream = new FileReader (inFile);
            // The counters restart before the priming read, and that read then advances charCount
            // as it would for any other character.
            lineCount = 1;
            charCount = 1;
            // Loads the first character as the lookahead. doScan tests getChar before it ever
            // reads, so this step must come before the first nextToken call.
            nextChar();
        } catch (Exception e) {
            // The stack trace goes through Debug; the caller gets no return value or exception to
            // show that setup failed.
            Debug.printCallStack ("Exception initializing scanner to read input.", e);
        }
    }

    /**
     * Initializes an instance of the Scanner class to read from a special
     * kind of passthrough stream that just contains the string s.
     *
     * @param	s	The string to use as the input stream.
     */
    public void initString (String s) {
        // An empty string makes the priming read return -1, so the first nextToken gives an EOF
        // token.
        inStream = new StringReader (s);
        lineCount = 1;
        charCount = 1;
        // This is the same priming read as in initFile, so doScan starts with the first character
        // of s already in currentChar.
        nextChar();
    }

    /**
     * Scan the next token from the input stream and return it.
     *
     * @return	a token object representing the newly scanned token
     */
    public Token nextToken () {
        // doScan assigns a freshly built Token to the field on every path, so each call returns a
        // new object and later scans do not change tokens that were already returned.
        doScan();
        return token;
    }

    /**
     * Read the next character and store it in the internal buffer.
     */
    private void nextChar () {
        // Starts at 0 so that a failed read falls through as if it had returned character 0, which
        // the rest of the scanner treats as end of input.
        int inByte = 0;
        try {
            // Reader.read gives a value from 0 to 65535 for a character, or -1 at the end of the
            // stream.
            inByte = inStream.read();
        } catch (Exception e) {
            Debug.printCallStack ("Exception scanning next character.", e);
        }

        // -1 is EOF, stored as character 0
        if (inByte == -1) {
            // A NUL character that is present in the input is stored the same way, so scanning
            // stops there just as it would at a real end of stream.
            currentChar = (char) 0;
        } else {
            currentChar = (char) inByte;
        }

        // Increment line and character counters 
        // as we read the file
        if (currentChar == '\n') {
            // The newline itself bumps the line count, and charCount is reset to 0 so that the
            // next character read on the new line lands at 1.
            lineCount++;
            charCount = 0;
        } else {
            charCount++;
        }
    }

    /**
     * Get the most recently read character from the input stream.  This
     * function just returns the char read with nextChar; EOF is
     * represented as character 0.
     *
     * @return	a character from the input stream.
     */
    private char getChar () {
        // This is a pure accessor: reading the lookahead never advances the stream, so doScan can
        // test it several times in one pass.
        return currentChar;
    }

    /**
     * Function to read a token from the input stream.
     */
    private void doScan () {
        //
        // Using a number of integers / constans to
        // represent different states for my scanner.
        //
        int iState = 0;
        // iState is the state whose rules are applied to the current character, and iNewState is
        // the state they choose. The value 100 means the token is complete and 200 means it is
        // invalid; neither one consumes the character that produced it.
        int iNewState = 0;
        // Cleared when a state reaches 100 or 200, or when input ends in blanks, in a comment, or
        // inside an open string or quoted word.
        boolean bContinue = true;

        //
        // Initialize the string to set the token's
        // value to later.
        //
        String sScanned = "";

        //
        // If the current input file has already been
        // exhausted, return an EOF token.
        //
        if (getChar() != 0) {

            // Each pass handles exactly one lookahead character. It decides the next state, then
            // either stores and consumes the character or stops with it still unread.
            do {

                // 
                // Get a character from our char source.
                //
                char cIn = getChar();
                // cReal keeps the original case for the token value, while cIn is used only to
                // choose transitions.
                char cReal = cIn;

                //
                // Map upper-case letters to their lower
                // case counterparts.
                //
                if (cIn >= 'A' && cIn <= 'Z') {
                    // Only ASCII A to Z are folded, so upper-case letters follow the same paths as
                    // lower case; for example, "7:05PM" scans like "7:05pm". All other characters
                    // pass through unchanged.
                    cIn = (char) (cIn - 'A' + 'a');
                }

                // 
                // We set our next state to the constant
                // that represents an error to start with.
                //
                iState = iNewState;
                // Any branch below that sets nothing leaves 200, so a character that is not listed
                // for the current state makes the token invalid.
                iNewState = 200;

                //
                // Clear our string on initialization.
                //
                if (iState == 0) {
                    // Blanks and comment text are appended while the scan passes through states 0
                    // to 3. Clearing whenever state 0 is re-entered drops them, so the input "  **
                    // note\nx" yields the value "x".
                    sScanned = "";
                }

                switch (iState) {

                    // 
                    // This state is called when the
                    // character from our stream is
                    // a non-specific symbol.
                    //
                    case 0:

                        // Begin quote string
                        if (cIn == '\"') {
                            // The opening double quote moves the scan to the string state but is
                            // not stored, because the append step below skips a move from state 0
                            // to state 10.
                            iNewState = 10;
                        }

                        // Line terminator
                        if (cIn == ';') {
                            iNewState = 90;
                        }

                        // Separator
                        if (cIn == ',') {
                            iNewState = 91;
                        }

                        // Begin parenthetical expression
                        if (cIn == '(') {
                            iNewState = 92;
                        }

                        // End parenthetical expression
                        if (cIn == ')') {
                            iNewState = 93;
                        }

                        // Begin arguments
                        if (cIn == '[') {
                            iNewState = 94;
                        }

                        // End arguments
                        if (cIn == ']') {
                            iNewState = 95;
                        }

                        // Begin block
                        if (cIn == '{') {
                            iNewState = 96;
                        }

                        // End block
                        if (cIn == '}') {
                            iNewState = 97;
                        }

                        // Period
                        if (cIn == '.') {
                            iNewState = 98;
                        }

                        // Subtraction or negative numbers
                        if (cIn == '-') {
                            // State 80 ends on whatever character follows, so "-5" gives an
                            // operator token followed by a separate number token.
                            iNewState = 80;
                        }

                        // Addition
                        if (cIn == '+') {
                            iNewState = 81;
                        }

                        // Division
                        if (cIn == '/') {
                            iNewState = 82;
                        }

                        // Multiplication or start of a comment
                        if (cIn == '*') {
                            // If the next character is '*' or '<', this becomes a comment rather
                            // than an operator.
                            iNewState = 83;
                        }

                        // Equality or assignment
                        if (cIn == '=') {
                            iNewState = 84;
                        }

                        // Greater than
                        if (cIn == '>') {
                            iNewState = 71;
                        }

                        // Less than
                        if (cIn == '<') {
                            iNewState = 73;
                        }

                        // Symbolic names: must begin with
                        // lower-case a-p
                        if (cIn >= 'a' && cIn <= 'p') {
                            // Letters a to p lead to state 20. One or two digits may follow and
                            // the result is typed X10; any other word character turns it into an
                            // ordinary word.
                            iNewState = 20;
                        }

                        // Symbolic names: must begin with
                        // lower-case q-z
                        if (cIn >= 'q' && cIn <= 'z') {
                            // Letters q to z go straight to the word state, so a lone "q" is a
                            // word while a lone "p" is an X10 value.
                            iNewState = 30;
                        }

                        // Quoted word
                        if (cIn == '\'') {
                            // The opening single quote is kept in the value, unlike the opening
                            // double quote of a string.
                            iNewState = 31;
                        }

                        // Number - may move on to boolean / time (0:0:0)
                        // or date (0/0/0)
                        if (cIn >= '0' && cIn <= '9') {
                            // A digit starts a number; only a number of one or two digits can go
                            // on to become a time or a date.
                            iNewState = 40;
                        }

                        // Spaces, and any other whitespace indicates a new
                        // token is soon to follow
                        if (cIn == ' ' || cIn == '\n' || cIn == '\r' || cIn == '\t') {
                            // Blanks keep the scanner in state 0. The blank is appended now and
                            // discarded by the clear at the start of the next pass.
                            iNewState = 0;
                        }

                        // A character with no branch here, such as '#', leaves 200 and yields an
                        // error token whose value is empty.
                        break;

                    // Get the rest of a comment 
                    // extending to the end of the line
                    case 1:
                        // Either a newline or a '*' ends the comment. Control returns to state 0
                        // and the same call keeps scanning for a real token, so comments never
                        // produce tokens of their own.
                        if (cIn == '\n') {
                            iNewState = 0;
                        } else
                        if (cIn == '*') {
                            iNewState = 0;
                        } else {
                            iNewState = 1;
                        }
                        break;

                    // Get the rest of a block comment
                    // Scan for > followed by *
                    case 2: 
                        // A block comment opened by "*<" closes only on ">*". Everything else,
                        // newlines included, stays inside the comment.
                        if (cIn == '>') {
                            iNewState = 3;
                        } else {
                            iNewState = 2;
                        }
                        break;

                    // A repeated '>' keeps the scan waiting for '*'; any other character returns
                    // to state 2.
                    case 3:
                        if (cIn == '>') {
                            iNewState = 3;
                        } else
                        if (cIn == '*') {
                            // The closing '*' sends the scan back to state 0, and the comment text
                            // is dropped by the clear on the next pass.
                            iNewState = 0;
                        } else {
                            iNewState = 2;
                        }

                        break;
                        
                    // String
                    case 10:
                        // Characters inside the string, newlines included, are stored as read.
                        // Only an unescaped double quote or a backslash changes the state.
                        if (cIn == '\"') {
                            iNewState = 11;
                        } else
                        if (cIn == '\\') {
                            // The backslash itself is not stored, because the append step skips
                            // moves into state 12.
                            iNewState = 12;	
                        } else {
                            iNewState = 10;
                        }
                        break;
                    case 11:
                        // The closing quote was consumed without being stored. Whatever character
                        // comes next ends the token and is left for the following call.
                        iNewState = 100;
                        break;

                    // Escaped string-characters
                    case 12: // Escaped string-char state
                        // The escaped character, even a double quote or a backslash, is stored
                        // literally; for example, a\"b between quotes yields the value a"b.
                        iNewState = 10;
                        break;
                        
                    // State representing [a---p]
                    case 20:

                        // [a-z]
                        if (cIn >= 'a' && cIn <= 'z') {
                            // Any letter or underscore after the first letter makes this an
                            // ordinary word, which is then typed by the keyword and lookup checks.
                            iNewState = 30;
                        } else

                        // _
                        if (cIn == '_') {
                            iNewState = 30;
                        } else

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            // This is the first digit after the letter, as in "a1".
                            iNewState = 21;
                        } else {
                            iNewState = 100;
                        }
                        break;

                    case 21:

                        // [a-z]
                        if (cIn >= 'a' && cIn <= 'z') {
                            iNewState = 30;
                        } else

                        // _
                        if (cIn == '_') {
                            iNewState = 30;
                        } else

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            iNewState = 22;
                        } else {
                            iNewState = 100;
                        }
                        break;

                    case 22:

                        // [a-z]
                        if (cIn >= 'a' && cIn <= 'z') {
                            iNewState = 30;
                        } else

                        // _
                        if (cIn == '_') {
                            iNewState = 30;
                        } else

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            // A third digit turns the token into a plain word, so "a12" is an X10
                            // value while "a123" is a word.
                            iNewState = 30;
                        } else {
                            iNewState = 100;
                        }
                        break;

                    // Symbol name: q--z
                    case 30:

                        // [a-z]
                        if (cIn >= 'a' && cIn <= 'z') {
                            iNewState = 30;
                        } else

                        // _
                        if (cIn == '_') {
                            iNewState = 30;
                        } else

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            iNewState = 30;
                        } else {
                            // The first character that is not a letter, digit or underscore ends
                            // the word and is left as the start of the next token.
                            iNewState = 100;
                        }
                        break;

                    // quoted word / wordString
                    case 31:		
                        // No escape is recognised here. The first single quote closes the word,
                        // and both quotes stay in the value.
                        if (cIn == '\'') {
                            iNewState = 32;
                        } else {
                            iNewState = 31;
                        }
                        break;

                    case 32:
                        // As in state 11, the character after the closing quote ends the token and
                        // is not consumed.
                        iNewState = 100;
                        break;

                    // First digit in a number
                    case 40:

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            iNewState = 41;
                        } else

                        // :
                        if (cIn == ':') {
                            // One digit followed by ':' starts a time, so the hour part needs no
                            // leading zero.
                            iNewState = 50;
                        } else

                        // /
                        if (cIn == '/') {
                            // '/' after one or two digits starts a date.
                            iNewState = 60;
                        } else {
                            iNewState = 100;
                        }
                        break;

                    // Second digit in a number
                    case 41:

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            iNewState = 42;
                        } else

                        // '/', beginning of date
                        if (cIn == '/') {
                            iNewState = 60;
                        } else 

                        // ':', beginning of boolean / time
                        if (cIn == ':') {
                            iNewState = 50;
                        } else 

                        // space and anything else
                        {
                            iNewState = 100;
                        }
                        break;

                    // Third digit in a number
                    case 42:

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            // From the third digit on, the number can only grow. A ':' or '/' here
                            // ends it, so "123/4" scans as a number, the '/' operator and another
                            // number.
                            iNewState = 42;
                        } else
                        {
                            iNewState = 100;
                        }
                        break;

                    // First digit after the colon in a
                    // boolean group or time
                    case 50:

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            // Anything but a digit right after the colon leaves 200, so "12:"
                            // followed by a blank is an invalid token with the value "12:".
                            iNewState = 51;
                        }
                        break;

                    // Second digit after the colon in a
                    // boolean group or time
                    case 51:

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            // Exactly two digits must follow each colon; a group of one digit
                            // cannot be accepted.
                            iNewState = 52;
                        }
                        break;

                    // End of the second group: may be
                    // followed by am / pm or another group
                    case 52:

                        // a - AM time
                        if (cIn == 'a') {
                            // For example, "7:05am" passes through states 40, 50, 51, 52, 56 and
                            // 57, and the character after the 'm' ends it as a TIME token with the
                            // value "7:05am".
                            iNewState = 56;
                        } else

                        // p - PM time
                        if (cIn == 'p') {
                            iNewState = 58;
                        } else

                        // : - another boolean group
                        if (cIn == ':') {
                            // A third two-digit group may follow, as in "12:30:45", which stops in
                            // state 55.
                            iNewState = 53;
                        } else {
                            iNewState = 100;
                        }
                        break;

                    // A first digit in a bg (3rd)
                    // (boolean group)
                    case 53:

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            iNewState = 54;
                        }
                        break;

                    // A second digit in a bg
                    case 54:

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            iNewState = 55;
                        }
                        break;

                    // Final digit in a series of three
                    // boolean groups
                    case 55:

                        // a - AM time
                        if (cIn == 'a') {
                            iNewState = 56;
                        } else

                        // p - PM time
                        if (cIn == 'p') {
                            iNewState = 58;
                        } else {
                            iNewState = 100;
                        }
                        break;

                    case 56:

                        // m - AM time: finished
                        if (cIn == 'm') {
                            // An 'a' or 'p' that is not followed by 'm' leaves 200, so "7:05a " is
                            // invalid rather than a time followed by a word.
                            iNewState = 57;
                        }
                        break;

                    case 57:
                        // The character after "am" or "pm" always ends the token, whatever that
                        // character is.
                        iNewState = 100;
                        break;

                    case 58:

                        // m - PM time: finished
                        if (cIn == 'm') {
                            iNewState = 59;
                        }
                        break;

                    case 59:
                        iNewState = 100;
                        break;

                    // A first digit in a date (2nd)
                    case 60:

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            // The second date part must start with a digit, so "3/" followed by
                            // anything else is invalid.
                            iNewState = 61;
                        }
                        break;

                    // A second digit in a date
                    case 61:

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            iNewState = 62;
                        } else

                        // / - beginning of end date section
                        if (cIn == '/') {
                            // A single digit may be followed straight by '/', so second parts of
                            // one or two digits are both accepted.
                            iNewState = 63;
                        } else {
                            // Stopping here gives a two-part date of the form d/d.
                            iNewState = 100;
                        }
                        break;

                    // A third digit in a date
                    case 62:

                        // / - beginning of end date section
                        if (cIn == '/') {
                            // After two digits in the second part, any character other than '/'
                            // ends the token, so "1/234" gives the date "1/23" and then the number
                            // "4".
                            iNewState = 63;
                        } else {
                            iNewState = 100;
                        }
                        break;

                    // After the second slash
                    case 63:

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            // The last part needs at least two digits; a single digit followed by
                            // anything else makes the token invalid.
                            iNewState = 64;
                        }
                        break;

                    // Last date section, 1st digit
                    case 64:

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            iNewState = 65;
                        }
                        break;

                    // Last date section, 2nd digit
                    case 65:

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            iNewState = 66;
                        } else {
                            // Two digits followed by any non-digit give a two-part year; a third
                            // digit commits the scan to four digits.
                            iNewState = 100;
                        }
                        break;

                    // Long year
                    case 66:

                        // [0-9]
                        if (cIn >= '0' && cIn <= '9') {
                            // A three-digit year is invalid, because a non-digit here leaves 200.
                            iNewState = 67;
                        }
                        break;

                    case 67:
                        iNewState = 100;
                        break;

                    // ==
                    case 70:
                        // "==" is complete once its second character has been consumed in state
                        // 84.
                        iNewState = 100;
                        break;

                    // >
                    case 71:
                        // Only '=' extends '>'; any other character leaves a lone '>' comparison.
                        if (cIn == '=') {
                            iNewState = 72;
                        } else {
                            iNewState = 100;
                        }
                        break;

                    // >=
                    case 72:
                        iNewState = 100;
                        break;

                    case 73:

                        // <=
                        if (cIn == '=') {
                            // '<' may combine with '=' or '>' into a two-character comparison, and
                            // each pair is consumed as a whole.
                            iNewState = 74;
                        } else 

                        // <>
                        if (cIn == '>') {
                            iNewState = 75;
                        } else

                        // <
                        {
                            iNewState = 100;
                        }
                        break;

                    case 74:
                        iNewState = 100;
                        break;

                    case 75:
                        iNewState = 100;
                        break;

                    // -
                    case 80:
                        iNewState = 100;
                        break;

                    // +
                    case 81:
                        iNewState = 100;
                        break;

                    // /
                    case 82:
                        iNewState = 100;
                        break;

                    // *
                    case 83:

                        // ** beginning of line comment
                        if (cIn == '*') {
                            // The second '*' is stored, but the clear on returning to state 0
                            // drops the whole comment.
                            iNewState = 1;
                        } else

                        // *< beginning of block comment
                        if (cIn == '<') {
                            // This pairs with the ">*" that states 2 and 3 wait for.
                            iNewState = 2;
                        } else

                        // *
                        {
                            iNewState = 100;
                        }
                        break;

                    // =
                    case 84:

                        // ==
                        if (cIn == '=') {
                            // A second '=' makes a comparison, while a single '=' ends as an
                            // assignment.
                            iNewState = 70;
                        } else 

                        // =
                        {
                            iNewState = 100;
                        }
                        break;

                    // ;
                    case 90:
                        // Every punctuation state stops on the next character and leaves it
                        // unread, so ";;" comes out as two tokens over two calls.
                        iNewState = 100;
                        break;

                    // ,
                    case 91:
                        iNewState = 100;
                        break;

                    // (
                    case 92:
                        iNewState = 100;
                        break;

                    // )
                    case 93:
                        iNewState = 100;
                        break;

                    // [
                    case 94:
                        iNewState = 100;
                        break;

                    // ]
                    case 95:
                        iNewState = 100;
                        break;

                    // {
                    case 96:
                        iNewState = 100;
                        break;

                    // }
                    case 97:
                        iNewState = 100;
                        break;

                    // .
                    case 98:
                        iNewState = 100;
                        break;
                }

                // If we haven't finished reading the token, store the 
                // next char in it
                if (iNewState != 100 && iNewState != 200) {
                    // The opening double quote (the move from state 0 to state 10), the backslash
                    // (state 12) and the closing double quote (state 11) are consumed without
                    // being stored. As a result, a string token's value is its body with escapes
                    // resolved.
                    if (iNewState != 12 && !(iNewState == 10 && iState == 0)) {
                        if (iNewState != 11) {
                            sScanned = sScanned + cReal;
                        }
                    }
                    // Only characters that continue the token are consumed. The character that
                    // triggers 100 or 200 stays in currentChar and starts the next scan.
                    nextChar();
                } else {
                    bContinue = false;
                }

                //
                // I make a special case for the last character in the input
                // stream
                //
                if (getChar() == 0 && iNewState <= 3) {
                    // Reaching the end of input while in blanks or a comment stops the loop with
                    // iNewState at most 3, which is later used to mark the token as EOF.
                    bContinue = false;
                }

                // Input that ends inside a string or a quoted word is an invalid token.
                if (getChar() == 0 && (iNewState == 10 || iNewState == 12 || iNewState == 31)) {
                    // Forcing 200 here makes the end of input inside an open string or quoted word
                    // produce an error token rather than an EOF token.
                    iNewState = 200;
                    bContinue = false;
                }

            } while (bContinue);
        
            // 
            // Initialize a token object to return.  Set the token value
            // equal to the String we scanned.
            //
            token = new Token();
            // The value is taken before the word checks lower-case sScanned, and Java strings are
            // immutable, so token.value keeps the input's original case.
            token.value = sScanned;
            // These counters were updated when the lookahead was read, so they give the position
            // of the character just after the token, not of its start.
            token.charCount = charCount;
            token.lineCount = lineCount;
            // Input that ends in blanks or a comment ends like an empty input.
            if (getChar() == 0 && iNewState <= 3) {
                // typeSecondary is not set in this case, and the value may still hold blank or
                // comment text that was read before the end.
                token.typePrimary = Token.EOF;
            }
            //
            // Set the primary / secondary typing
            // information for the token.
            //
            if (iNewState == 100) {
                // The type comes from iState, the last state before acceptance. Every state that
                // can move to 100 has a case here, while states such as 50 or 63 can only advance
                // or fail.
                switch (iState) {
                    case 11: 
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.STRING;
                        break;
                    // A letter from a to p, alone or followed by one or two digits.
                    case 20: 
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.X10;
                        break;
                    case 21: 
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.X10;
                        break;
                    case 22: 
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.X10;
                        break;
                    case 30:
                    case 32:

                        // Matching uses the lower-case form, so "END", "End" and "end" are all the
                        // same keyword.
                        sScanned = sScanned.toLowerCase();

                        // These checks are independent ifs with no else, so when a word matches
                        // more than one of them, the last matching check below decides its type.
                        if (sScanned.equals("ellavo")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.ELLAVO;
                        }

                        if (sScanned.equals("end")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.END;
                        }

                        if (sScanned.equals("definitions")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.DEFINITIONS;
                        }

                        if (sScanned.equals("functions")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.FUNCTIONS;
                        }

                        if (sScanned.equals("begin")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.BEGIN;
                        }

                        if (sScanned.equals("triggers")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.TRIGGERS;
                        }

                        if (sScanned.equals("mode")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.MODE;
                        }

                        if (sScanned.equals("control")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.CONTROL;
                        }

                        if (sScanned.equals("start")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.START;
                        }

                        if (sScanned.equals("finish")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.FINISH;
                        }

                        if (sScanned.equals("if")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.IF;
                        }

                        if (sScanned.equals("then")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.THEN;
                        }

                        if (sScanned.equals("else")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.ELSE;
                        }

                        if (sScanned.equals("while")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.WHILE;
                        }

                        if (sScanned.equals("do")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.DO;
                        }

                        if (sScanned.equals("trigger")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.TRIGGER;
                        }

                        if (sScanned.equals("motion")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.MOTION;
                        }

                        if (sScanned.equals("return")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.RETURN;
                        }

                        if (sScanned.equals("define")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.DEFINE;
                        }

                        if (sScanned.equals("new")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.NEW;
                        }

                        if (sScanned.equals("imports")) {
                            token.typePrimary = Token.KEYWORD;
                            token.typeSecondary = Token.IMPORTS;
                        }
					
                        // The command, predefined-identifier, day and month lookups all receive
                        // the lower-case word, and a hit in any of them overrides a keyword type
                        // set above.
                        if (FuncCommand.existsCommand (sScanned)) {
                            token.typePrimary = Token.IDENTIFIER;
                            token.typeSecondary = Token.FUNC;
                        }


                        if (ValueIdent.existsPreDefined (sScanned)) {
                            token.typePrimary = Token.IDENTIFIER;
                            token.typeSecondary = Token.PREDEFINED;
                        }

                        // The code treats a result of 0 from dayStringToInt, and likewise from
                        // monthStringToInt below, as no match.
                        if (ValueDay.dayStringToInt (sScanned) != 0) {
                            token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.DAY;
                        }

                        if (ValueMonth.monthStringToInt (sScanned) != 0) {
                            token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.MONTH;
                        }

                        // The lookup is given the upper-case form, while every other check here
                        // uses the lower-case one; it gives -1 for no match.
                        if (X10Data.stringToFunctionCode (sScanned.toUpperCase()) >= 0) {
                            token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.COMM;
                        }

                        // "or" and "and" are scanned as words and become logic symbols only at
                        // this point.
                        if (sScanned.equals ("or")) {
                            token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.LOGIC;
                        }

                        if (sScanned.equals ("and")) {
                            token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.LOGIC;
                        }

                        // "true" and "false" come through the same word path and override any
                        // earlier match.
                        if (sScanned.equals ("true")) {
                            token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.BOOLEAN;
                        }

                        if (sScanned.equals ("false")) {
                            token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.BOOLEAN;
                        }

                        // A word that matched no keyword, command, predefined identifier, day,
                        // month, function code, operator or boolean falls back to a NEW
                        // identifier.
                        if (token.typePrimary == 0) {
                            // The keyword "new" also uses the secondary type NEW, but with the
                            // primary type KEYWORD, so typePrimary is what tells the two apart.
                            token.typePrimary = Token.IDENTIFIER;
                            token.typeSecondary = Token.NEW;
                        }

                        sScanned.toUpperCase();
                        break;

                    // Plain numbers of any length end in state 40, 41 or 42.
                    case 40: 
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.NUMBER;
                        break;

                    case 41: 
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.NUMBER;
                        break;

                    case 42: 
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.NUMBER;
                        break;

                    // Times take four forms: d:dd stops in 52, d:dd:dd in 55, and either form
                    // followed by am stops in 57 or by pm in 59.
                    case 52: 
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.TIME;
                        break;

                    case 55:
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.TIME;
                        break;

                    case 57:
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.TIME;
                        break;

                    case 59: 
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.TIME;
                        break;

                    // Dates take two forms: two parts stop in 61 or 62, and three parts stop in 65
                    // with a two-digit last part or in 67 with a four-digit one.
                    case 61: 
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.DATE;
                        break;

                    case 62:
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.DATE;
                        break;

                    case 65:
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.DATE;
                        break;

                    case 67: 
                        token.typePrimary = Token.VALUE;
                        token.typeSecondary = Token.DATE;
                        break;

                    // All six comparison forms (==, >, >=, <, <= and <>) share the secondary type
                    // CONDITION; only the token value tells them apart.
                    case 70: 
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.CONDITION;
                        break;

                    case 71:
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.CONDITION;
                        break;

                    case 72: 
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.CONDITION;
                        break;

                    case 73:
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.CONDITION;
                        break;

                    case 74:
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.CONDITION;
                        break;

                    case 75:
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.CONDITION;
                        break;

                    // State 83 here is a lone '*', since "**" and "*<" moved into comment states
                    // instead.
                    case 80: 
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.OPERATOR;
                        break;

                    case 81: 
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.OPERATOR;
                        break;

                    case 82: 
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.OPERATOR;
                        break;

                    case 83: 
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.OPERATOR;
                        break;

                    // This is a single '='; "==" was already typed as a comparison above.
                    case 84: 
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.ASSIGN;
                        break;

                    // Each punctuation character gets its own secondary type, so a parser can
                    // match it without reading the value.
                    case 90: 
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.SEMICOLON;
                        break;

                    case 91:
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.COMMA;
                        break;

                    case 92:
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.LEFTPAREN;
                        break;

                    case 93: 
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.RIGHTPAREN;
                        break;

                    case 94:
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.LEFTBRACKET;
                        break;

                    case 95:
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.RIGHTBRACKET;
                        break;

                    case 96: 
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.LEFTBRACE;
                        break;

                    case 97: 
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.RIGHTBRACE;
                        break;

                    case 98:
                        token.typePrimary = Token.SYMBOL;
                        token.typeSecondary = Token.PERIOD;
                        break;
                }
            }

            // The value holds the characters that were stored before the failing one, and the
            // failing character itself was not consumed.
            if (iNewState == 200) {
                // Mark token as invalid.
                token.typePrimary = Token.ERROR;

                // Errror: invalid / unrecognized token
                Debug.error (Debug.ERROR_INVALID_TOKEN, "(Scanner) Invalid token in input stream - " + token.value);
            }
        } else {
            // Reached when the lookahead is already 0 on entry, as after the last token or after a
            // failed read; the new token's value is not set here.
            token = new Token();
            token.typePrimary = Token.EOF;
        }

    }

}
