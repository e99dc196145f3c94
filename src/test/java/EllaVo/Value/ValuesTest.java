/*
 * Checks ELLAVO values through the real parser and commands: number arithmetic and comparison,
 * month and day names, times of day, operator grouping and list indexing. eval wraps an expression
 * as "begin return ...; end" and runs it on one shared Environment. Failures are checked through
 * the error codes that ErrorLog.during collects, and the result is ValueNothing.value.
 */
package EllaVo.Value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import EllaVo.Command.Command;
import EllaVo.ErrorLog;
import EllaVo.Parser;
import EllaVo.System.Definition;
import EllaVo.System.Environment;

import org.junit.Test;

public class ValuesTest
{
	private Environment env = new Environment();

	/** Evaluates an expression through the parser and the commands, as a script does. */
	private Value eval(String expr)
	{
		return (Value) Command.executeString("begin return " + expr + "; end", env);
	}

	@Test
	public void numbersComputeAndCompare()
	{
		assertEquals(42, eval("7 * 6").getNumber());
		// Integer division: 7 / 2 gives 3.
		assertEquals(3, eval("7 / 2").getNumber());
		assertEquals(-4, eval("5 - 9").getNumber());
		// "on" counts as a number here: 1 + on = 3.
		assertEquals(3, eval("1 + on").getNumber());
		assertTrue(eval("3 > 2").getBoolean());
		assertTrue(eval("2 == monday").getBoolean());
		assertFalse(eval("3 <= 2").getBoolean());
	}

	@Test
	public void failedNumberOperationsAreReportedAndGiveNothing() throws Exception
	{
		// Dividing by zero, or adding a boolean to a number, logs E102 and gives the ValueNothing
		// singleton.
		assertTrue(ErrorLog.during(() -> assertSame(ValueNothing.value, eval("7 / 0"))).contains("E102"));
		assertTrue(ErrorLog.during(() -> assertSame(ValueNothing.value, eval("7 + true"))).contains("E102"));
		// Comparing a number with a string logs E101 and compares false.
		assertTrue(ErrorLog.during(() -> assertFalse(eval("3 == \"3\"").getBoolean())).contains("E101"));
	}

	@Test
	public void monthsAndDaysByNameWrapAndCompareWithDates()
	{
		assertEquals("SEPTEMBER", eval("Sep").toString());
		// Months wrap both ways: december + 1 is JANUARY and jan - 1 is DECEMBER.
		assertEquals("JANUARY", eval("december + 1").toString());
		assertEquals("DECEMBER", eval("jan - 1").toString());
		assertTrue(eval("3/14/2024 == march").getBoolean());
		assertTrue(eval("april > 3/14/2024").getBoolean());
		assertTrue(eval("march == 3").getBoolean());
		assertTrue(eval("thursday == 3/14/2024").getBoolean());
		// An unknown month name gives 0.
		assertEquals(0, ValueMonth.monthStringToInt("mars"));
	}

	@Test
	public void timesCountTheWholeDayFromMidnight()
	{
		// 1:00am + 13:00 is 14:00, which is later than 1:00pm (13:00).
		assertTrue(eval("1:00am + 13:00 > 1:00pm").getBoolean());
		// 12:00am is midnight, the start of the day.
		assertTrue(eval("12:00am < 1:00am").getBoolean());
	}

	@Test
	public void operatorsMatchInAnyCaseAndNestLeftToRight()
	{
		assertTrue(eval("true AND (false or true)").getBoolean());
		env.setDefinition(new Definition("num", new ValueNumber(2)));
		assertTrue(eval("(num + 1) == 3").getBoolean());
		// + binds before ==, so 2 + 1 == 3 holds without parentheses.
		assertTrue(eval("num + 1 == 3").getBoolean());
		// Operations are applied left to right: (1 + 2) * 3 = 9.
		assertEquals(9, eval("1 + 2 * 3").getNumber());
		assertEquals(8, eval("num * (1 + 3)").getNumber());

		// a nested operation prints in parentheses, so the text parses back the same
		Parser parser = new Parser();
		parser.setInputString("x = num * (1 + 3);");
		// Names print upper-case and the nested addition keeps its parentheses.
		assertEquals("X = NUM * (1 + 3);\n", parser.productionCommand().toELLAVO(0));
	}

	@Test
	public void listItemsAreSetInTheHeldListAndCountedFromZero() throws Exception
	{
		// Lists count from 0: after x[1] = 7, x[1] * 10 + x[0] = 70 + 1 = 71.
		ValueType v = Command.executeString("begin x = {1, 2, 3}; x[1] = 7; return x[1] * 10 + x[0]; end", env);
		assertEquals(71, v.getValue(env).getNumber());
		// An index past the end, or a string index, logs E109 and gives nothing.
		assertTrue(ErrorLog.during(() -> assertSame(ValueNothing.value, eval("{1, 2}[2]"))).contains("E109"));
		assertTrue(ErrorLog.during(() -> assertSame(ValueNothing.value, eval("{1, 2}[\"a\"]"))).contains("E109"));
	}
}
