package EllaVo.X10;

import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.X10addressPacket;
import EllaVo.System.Packet.X10functionPacket;
import EllaVo.Value.Value;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueNothing;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueX10;

import java.util.Vector;

/*********************************************************************************

	Class:		X10Tracker

	Description:

		Tracks incoming X10 address and function packets and combines
		them into a single "X10" packet holding the addresses, the
		command and any dim count.

		Addresses on a new housecode, or after a command, start a new
		packet; further addresses on the same housecode are added to it
		unless already present.  A command is added to the packet, or
		replaces the previous command if one was just seen.

*********************************************************************************/

public class X10Tracker
{

// --- Variables ------------------------------------------------------------------



/*

	Tracking state.

*/
private		int[]	iCommands = new int [256];
private		char	cLastHouseCode;
private		Packet	adjustedPacket;
private		boolean	bLastCommand;


/*********************************************************************************

	inputPacket

	Process the input packet and remember it for next time.  See
	class documentation for more.

*********************************************************************************/
public Packet inputPacket	(Packet input)
{
    // From here on input is whatever getPacketType() returns, so the instanceof checks see that
    // packet, not the original argument.
    input = input.getPacketType();

	// only X10 address and function packets.
	if (input instanceof X10addressPacket || input instanceof X10functionPacket)
	{
		char	housecode = input.getValue ("X10").getHouseCode();

		// process.
		if (input instanceof X10addressPacket)
		{
			X10addressPacket	ap = (X10addressPacket)input;

			// cLastHouseCode starts as the char 0, so the first address always starts a new
			// packet.
			if (housecode != cLastHouseCode)
			{
				bLastCommand	= false;
				adjustedPacket	= new Packet();
				adjustedPacket.setType ("X10");
				adjustedPacket.addSegment ("ADDRESS", ap.getX10());
			}
			else if (bLastCommand == false)
			{
				// take a look through to see if it's already in our packet.
				boolean bReplaced	= false;

				// Every address in the packet is compared, and the search stops at a match.
				for (int i = 0; i < adjustedPacket.getValues().size(); i++)
				{
					if (adjustedPacket.getValue (i) instanceof ValueX10)
					{
						if (ap.getX10().applyCondition ("==", adjustedPacket.getValue (i), null).getBoolean())
						{
							bReplaced	= true;
							break;
						}
					}
				}

				if (bReplaced == false)
				{
					adjustedPacket.addSegment ("ADDRESS", ap.getX10());
				}
			}
			else
			{
				bLastCommand	= false;
				adjustedPacket	= new Packet();
				adjustedPacket.setType ("X10");
				adjustedPacket.addSegment ("ADDRESS", ap.getX10());
			}
		}

		if (input instanceof X10functionPacket)
		{
			X10functionPacket	fp = (X10functionPacket)input;

			// A command on a new housecode starts a fresh packet holding only that command, which
			// the code below then overwrites in place as the last command.
			if (housecode != cLastHouseCode)
			{
				adjustedPacket	= new Packet();
				adjustedPacket.setType ("X10");
				adjustedPacket.addSegment ("COMMAND", fp.getCommand());

				if (fp.getDims() != null)
				{
					adjustedPacket.addSegment ("DIMS", fp.getDims());
				}
				bLastCommand	= true;
			}

			// Consecutive commands overwrite the command and dim count in place rather than adding
			// new segments. A later command without dims leaves the earlier DIMS value in the
			// packet.
			if (bLastCommand)
			{
				// Assumes a COMMAND segment exists whenever bLastCommand is true; a later address
				// clears the flag before a new packet is built.
				ValueCommand	c	= (ValueCommand)adjustedPacket.getValue ("COMMAND");
				c.setCommand	(fp.getCommand().getCommand());

				ValueNumber		b	= (ValueNumber)adjustedPacket.getValue ("DIMS");

				if (fp.getDims() != null)
				{
					if (b != null)
					{
						b.setNumber (fp.getDims().getNumber());
					}
					else
					{
						adjustedPacket.addSegment ("DIMS", fp.getDims());
					}
				}
			}
			else
			{
				adjustedPacket.addSegment ("COMMAND", fp.getCommand());

				if (fp.getDims() != null)
				{
					adjustedPacket.addSegment ("DIMS", fp.getDims());
				}
			}

			bLastCommand	= true;
		}

		// remember for next time
		cLastHouseCode	=  housecode;
	}

	// Null until the first address or function packet arrives; other packet types return the last
	// combined packet again, packed once more.
	if (adjustedPacket != null)
	{
		adjustedPacket.packData();
	}

	return adjustedPacket;

}	// end inputPacket



/*********************************************************************************

	getAddressValues

*********************************************************************************/
public Vector getAddressValues()
{
	return null;

}	// end getAddressValues



/*********************************************************************************

	getAddressValue

*********************************************************************************/
public Value getAddressValue()
{
	// Throws NullPointerException before any X10 packet has been tracked.
	return adjustedPacket.getValue ("ADDRESS");

}	// end getAddressValue



/*********************************************************************************

	getFunctionValue

*********************************************************************************/
public Value getFunctionValue()
{
	return adjustedPacket.getValue ("COMMAND");

}	// end getFunctionValue



/*********************************************************************************

	getFunctionExtra

	Get the "extra" command data for the function.  This will be values
	such as number of times to dim/bright.

*********************************************************************************/
public Value getFunctionExtra()
{
	// A missing dim count is reported as ValueNothing.value rather than null.
	Value	v	= adjustedPacket.getValue ("DIMS");

	return v != null ? v : ValueNothing.value;

}	// end getFunctionExtra



}	// end X10Tracker
