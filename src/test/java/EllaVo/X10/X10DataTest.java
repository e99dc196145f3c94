/*
 * Checks X10Data's conversions of house codes A–P, device codes 1–16 and function codes 0–15 to
 * their four-bit values and back, including rejected input, and its day-of-year count.
 */
package EllaVo.X10;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class X10DataTest
{
	@Test
	public void codesConvertToTheirFourBitValuesAndBack()
	{
		for (char house = 'A'; house <= 'P'; house++)
			assertEquals(house, X10Data.byteToHouseCode(X10Data.houseCodeToByte(house)));
		// Lower-case house letters are accepted too.
		assertEquals(0x6, X10Data.houseCodeToByte('a'));
		for (int device = 1; device <= 16; device++)
			assertEquals(device, X10Data.byteToDeviceCode(X10Data.deviceCodeToByte(device)));
		for (int function = 0; function < 16; function++)
			assertEquals(function, X10Data.stringToFunctionCode(X10Data.functionCodeToString(function)));
		assertEquals(X10Data.X10_FUNCTION_DIM, X10Data.stringToFunctionCode("dim"));
		// An unknown function name and an out-of-range device both give -1.
		assertEquals(-1, X10Data.stringToFunctionCode("dimm"));
		assertEquals(-1, X10Data.deviceCodeToByte(17));
	}

	@Test
	public void dayOfYearCountsFromZeroWithATwentyNineDayFebruary()
	{
		assertEquals(0, X10Data.dayOfYear(0, 1));
		// Months count from 0: March 1 is 31 + 29 = 60.
		assertEquals(60, X10Data.dayOfYear(2, 1));
		assertEquals(365, X10Data.dayOfYear(11, 31));
	}
}
