/*
 * Checks the Scanner on a quoted word, a comment, trailing blanks and an unclosed string. Also
 * checks that the Parser logs an error and carries on after a stray else or a member access with
 * no name. The timeouts fail any test that hangs.
 */
package EllaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParserTest
{
	private static Scanner scan(String source)
	{
		Scanner scanner = new Scanner();
		scanner.initString(source);
		return scanner;
	}

	@Test(timeout = 5000)
	public void tokensCommentsAndTheInputEndWhereTheyShould()
	{
		Scanner quoted = scan("'abc' x");
		Token word = quoted.nextToken();
		assertEquals("'abc'", word.value);
		assertEquals(2, word.typePrimary);
		assertEquals("x", quoted.nextToken().value);

		// The comment before y is skipped, so y is the first token.
		assertEquals("y", scan("*< note >>* y").nextToken().value);

		Scanner blanks = scan("a1 \n");
		blanks.nextToken();
		assertEquals(Token.EOF, blanks.nextToken().typePrimary);

		Scanner open = scan("\"abc");
		// An unclosed string gets its own token type, followed by EOF, instead of reading past the
		// end.
		assertEquals(32, open.nextToken().typePrimary);
		assertEquals(Token.EOF, open.nextToken().typePrimary);
	}

	@Test(timeout = 5000)
	public void aStrayElseOrAMissingMemberIsReportedAndParsingGoesOn() throws Exception
	{
		Parser parser = new Parser();
		assertTrue(ErrorLog.during(() -> {
			parser.setInputString("ellavo t; start begin x = 1; else x = 2; end end ellavo.");
			parser.productionEllaVo();
		}).contains("E205"));
		assertTrue(ErrorLog.during(() -> {
			parser.setInputString("y = x.;");
			parser.productionCommand();
		}).contains("E232"));
	}
}
