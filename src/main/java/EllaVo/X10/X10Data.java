package EllaVo.X10;

/*********************************************************************************

	Class:		X10Data

	Description:

		A few general X10 data/methods.

*********************************************************************************/

public class X10Data
{


/*

	X10 Function Codes.

*/
public static final byte X10_FUNCTION_ALL_UNITS_OFF			=	0x00;
public static final byte X10_FUNCTION_ALL_LIGHTS_ON			=	0x01;
public static final byte X10_FUNCTION_ON					=	0x02;
public static final byte X10_FUNCTION_OFF					=	0x03;
public static final byte X10_FUNCTION_DIM					=	0x04;
public static final byte X10_FUNCTION_BRIGHT				=	0x05;
public static final byte X10_FUNCTION_ALL_LIGHTS_OFF		=	0x06;
public static final byte X10_FUNCTION_EXTENDED_CODE			=	0x07;
public static final byte X10_FUNCTION_HAIL_REQUEST			=	0x08;
public static final byte X10_FUNCTION_HAIL_ACKNOWLEDGE		=	0x09;
public static final byte X10_FUNCTION_PRESET_DIM_1			=	0x0A;
public static final byte X10_FUNCTION_PRESET_DIM_2			=	0x0B;
public static final byte X10_FUNCTION_EXTENDED_DATA_TRANSFER=	0x0C;
public static final byte X10_FUNCTION_STATUS_ON				=	0x0D;
public static final byte X10_FUNCTION_STATUS_OFF			=	0x0E;
public static final byte X10_FUNCTION_STATUS_REQUEST		=	0x0F;



// --- Static Internal Variables --------------------------------------------------

/*

	Lookup and Conversion Data.
	****************************************************************************

	codeToValue maps house codes A-P (as 1-16) and device codes to their
	4-bit X10 values.  valueToHouseCode and valueToDeviceCode map a 4-bit
	X10 value back to its house letter or device number.

*/

private static final byte codeToValue[] =
{
	-1, 0x6, 0xE, 0x2, 0xA, 0x1, 0x9,
	0x5, 0xD, 0x7, 0xF, 0x3, 0xB, 0x0,
	0x8, 0x4, 0xC	// index 0 is unused, codes start at 1
};

/**
 * Indexed by the 4-bit X10 value 0-15; the inverse of codeToValue for device codes, so
 * codeToValue[valueToDeviceCode[v]] == v.
 */
private static final int valueToDeviceCode[] =
{
	13, 5, 3, 11, 15, 7, 1, 9, 14, 6, 4, 12, 16, 8, 2, 10
};

/**
 * Indexed by the 4-bit X10 value 0-15; valueToHouseCode[codeToValue[n]] is the nth letter, e.g.
 * value 0x6 gives 'A', value 0x0 gives 'M'.
 */
private static final char valueToHouseCode[] =
{
	'M', 'E', 'C', 'K',
	'O', 'G', 'A', 'I',
	'N', 'F', 'D', 'L',
	'P', 'H', 'B', 'J'
};



/*********************************************************************************

	houseCodeToByte

	Returns the byte from a given house code (char).

*********************************************************************************/
public static byte houseCodeToByte (char houseCode)
throws IllegalArgumentException
{
	// convert lower case to upper case.
	if (houseCode >= 'a' && houseCode <= 'z')
	{
		// Only ASCII a-z are folded; any other character falls through the switch and throws.
		houseCode = (char)(houseCode - 'a' + 'A');
	}

	// now convert.
	switch (houseCode)
	{
		case 'A':
			return codeToValue [1];
		case 'B':
			return codeToValue [2];
		case 'C':
			return codeToValue [3];
		case 'D':
			return codeToValue [4];
		case 'E':
			return codeToValue [5];
		case 'F':
			return codeToValue [6];
		case 'G':
			return codeToValue [7];
		case 'H':
			return codeToValue [8];
		case 'I':
			return codeToValue [9];
		case 'J':
			return codeToValue [10];
		case 'K':
			return codeToValue [11];
		case 'L':
			return codeToValue [12];
		case 'M':
			return codeToValue [13]; // internal m value shall be 0
		case 'N':
			return codeToValue [14];
		case 'O':
			return codeToValue [15];
		case 'P':
			return codeToValue [16];
	}

	// not a house code A-P
	throw new IllegalArgumentException ("Invalid house code: " + houseCode);

}	// end houseCodeToByte



/*********************************************************************************

	functionCodeToString

	Converts a function-code into it's corrisponding string.

*********************************************************************************/
public static String functionCodeToString (int func)
{
	// Any code outside 0x00-0x0F falls through to a null return, so callers must check for null.
	switch (func)
	{
		case X10_FUNCTION_ALL_UNITS_OFF:
			return new String ("ALLUNITSOFF");

		case X10_FUNCTION_ALL_LIGHTS_ON:
			return new String ("ALLLIGHTSON");

		case X10_FUNCTION_ON:
			return new String ("ON");

		case X10_FUNCTION_OFF:
			return new String ("OFF");

		case X10_FUNCTION_DIM:
			return new String ("DIM");

		case X10_FUNCTION_BRIGHT:
			return new String ("BRIGHT");

		case X10_FUNCTION_ALL_LIGHTS_OFF:
			return new String ("ALLLIGHTSOFF");

		case X10_FUNCTION_EXTENDED_CODE:
			return new String ("EXTENDEDCODE");

		case X10_FUNCTION_HAIL_REQUEST:
			return new String ("HAILREQUEST");

		case X10_FUNCTION_HAIL_ACKNOWLEDGE:
			return new String ("HAILACKNOWLEDGE");

		case X10_FUNCTION_PRESET_DIM_1:
			return new String ("PRESETDIM1");

		case X10_FUNCTION_PRESET_DIM_2:
			return new String ("PRESETDIM2");

		case X10_FUNCTION_EXTENDED_DATA_TRANSFER:
			return new String ("EXTENDEDDATATRANSFER");

		case X10_FUNCTION_STATUS_ON:
			return new String ("STATUSON");

		case X10_FUNCTION_STATUS_OFF:
			return new String ("STATUSOFF");

		case X10_FUNCTION_STATUS_REQUEST:
			return new String ("STATUSREQUEST");
	}

	return null;

}	// end functionCodeToString



/*********************************************************************************

	stringToFunctionCode

	Converts a function-name into it's corrisponding code.

*********************************************************************************/
public static	int stringToFunctionCode (String func)
{
	// Matching ignores case; a null func throws NullPointerException.
	if (func.equalsIgnoreCase ("ALLUNITSOFF"))
	{
		return X10_FUNCTION_ALL_UNITS_OFF;
	}
	else if (func.equalsIgnoreCase ("ALLLIGHTSON"))
	{
		return X10_FUNCTION_ALL_LIGHTS_ON;
	}
	else if (func.equalsIgnoreCase ("ON"))
	{
		return X10_FUNCTION_ON;
	}
	else if (func.equalsIgnoreCase ("OFF"))
	{
		return X10_FUNCTION_OFF;
	}
	else if (func.equalsIgnoreCase ("DIM"))
	{
		return X10_FUNCTION_DIM;
	}
	else if (func.equalsIgnoreCase ("BRIGHT"))
	{
		return X10_FUNCTION_BRIGHT;
	}
	else if (func.equalsIgnoreCase ("ALLLIGHTSOFF"))
	{
		return X10_FUNCTION_ALL_LIGHTS_OFF;
	}
	else if (func.equalsIgnoreCase ("EXTENDEDCODE"))
	{
		return X10_FUNCTION_EXTENDED_CODE;
	}
	else if (func.equalsIgnoreCase ("HAILREQUEST"))
	{
		return X10_FUNCTION_HAIL_REQUEST;
	}
	else if (func.equalsIgnoreCase ("HAILACKNOWLEDGE"))
	{
		return X10_FUNCTION_HAIL_ACKNOWLEDGE;
	}
	else if (func.equalsIgnoreCase ("PRESETDIM1"))
	{
		return X10_FUNCTION_PRESET_DIM_1;
	}
	else if (func.equalsIgnoreCase ("PRESETDIM2"))
	{
		return X10_FUNCTION_PRESET_DIM_2;
	}
	else if (func.equalsIgnoreCase ("EXTENDEDDATATRANSFER"))
	{
		return X10_FUNCTION_EXTENDED_DATA_TRANSFER;
	}
	else if (func.equalsIgnoreCase ("STATUSON"))
	{
		return X10_FUNCTION_STATUS_ON;
	}
	else if (func.equalsIgnoreCase ("STATUSOFF"))
	{
		return X10_FUNCTION_STATUS_OFF;
	}
	else if (func.equalsIgnoreCase ("STATUSREQUEST"))
	{
		return X10_FUNCTION_STATUS_REQUEST;
	}
	else
	{
		// unknown names give -1, no function code
		return -1;
	}

}	// end stringToFunctionCode



/*********************************************************************************

	byteToHouseCode

	Changes a byte representation of an X10 housecode to the same X10
	housecode in character form.

*********************************************************************************/
public static char byteToHouseCode (byte code)
{
	// No range check: a byte outside 0-15, including a negative one, throws
	// ArrayIndexOutOfBoundsException.
	return valueToHouseCode [code];

}	// end byteToHouseCode



/*********************************************************************************

	deviceCodeToByte

	Returns the byte from a given device code (integer).

*********************************************************************************/
public static byte deviceCodeToByte (int deviceCode)
{
	// 0 passes this check and reads the unused slot codeToValue[0], so it returns -1, as do
	// values above 16 or below 0.
	if (deviceCode > 16 || deviceCode < 0)
	{
		return -1;
	}

	return codeToValue [deviceCode];

}	// deviceCodeToByte



/*********************************************************************************

	byteToDeviceCode

	Changes a byte representation of an X10 device code to a given device
	code (integer)

*********************************************************************************/
public static int byteToDeviceCode (byte code)
{
	// No range check: only 0-15 index the table, anything else throws
	// ArrayIndexOutOfBoundsException.
	return valueToDeviceCode [code];

}	// end byteToDeviceCode



/*********************************************************************************

	normalizeMonth

	Clamps the month to 0 - 11.

*********************************************************************************/
public static int normalizeMonth (int month)
{
	if (month > 11) return 11;
	if (month < 0)	return 0;

	return month;

}	// end normalizeMonth



/*********************************************************************************

	normalizeDay

	Makes sure the day is within the month.

*********************************************************************************/
public static int normalizeDay (int month, int day)
{
	// Checked before the month is clamped, so zero and negatives become day 1 for any month.
	if (day < 1)	 return 1;

	month = normalizeMonth (month);

	// Months are zero-based, so 0 is January and 11 is December; these are the 31-day months.
	if (month == 0 || month == 2 || month == 4 || month == 6 || month == 7 || month == 9 || month == 11)
	{
		if (day > 31)
		{
			return 31;
		}
	}
	else if (month == 3 || month == 5 || month == 8 || month == 10)
	{
		if (day > 30)
		{
			return 30;
		}
	}
	else	// february, allowing for leap years
	{
		// February is always capped at 29 with no year given, so Feb 29 is accepted in every year.
		if (day > 29)
		{
			return 29;
		}
	}

	return day;

}	// end normalizeDay



/*********************************************************************************

	dayOfYear

	Returns the integer value of day, 0 - 365.

*********************************************************************************/
public static int dayOfYear (int month, int day)
{
	// February is counted as 29 days, so every date after February is one day later than in a
	// non-leap year; e.g. month 2, day 1 gives 31 + 29 + 0 = 60.
	int		dayMonth [] = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	int		dayCount;
	int		i;

	month = X10Data.normalizeMonth (month);
	day = X10Data.normalizeDay (month, day);

	dayCount = 0;

	// Sums only the months before the given one, e.g. month 1, day 10 gives 31 + 9 = 40; the
	// largest result is 365 for December 31.
	for (i = 0; i < month; i++)
	{
		dayCount += dayMonth [i];
	}

	// days are counted from zero.
	dayCount += day - 1;

	return dayCount;

}	// end dayOfYear



};	// end X10Data
