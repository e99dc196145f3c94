/*
 * Holds one message of a binary wire format in two interchangeable forms: header fields plus
 * parallel lists of tags and Value segments, and the byte array that encodes them. The flags
 * bPacked and bUnpacked record which form is current. Readers of fields or segments call
 * unpackData first and getBytes calls packData first. Any segment change marks the bytes stale so
 * the next getBytes rebuilds them. getPacketType uses the type name in the bytes to rebuild the
 * packet as the matching subclass.
 */
package EllaVo.System.Packet;

import EllaVo.Debug;
import EllaVo.Value.Value;
import EllaVo.Value.ValueBoolean;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueDate;
import EllaVo.Value.ValueDay;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueMonth;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueTime;
import EllaVo.Value.ValueX10;

import java.util.ArrayList;
import java.util.Calendar;

public class Packet {
	/**
	 * Bit 0 of the flags byte at offset 9.
	 */
	public final static byte FLAG_RETURN	= 1<<0;

	/**
	 * Type codes written as the first byte of each segment; packSegment, unpackSegment and
	 * segmentDataSize must keep the same mapping.
	 */
	private final static byte TYPE_BOOLEAN	= (byte) 1;
	private final static byte TYPE_COMMAND	= (byte) 2;
	private final static byte TYPE_DATE		= (byte) 3;
	private final static byte TYPE_DAY		= (byte) 4;
	private final static byte TYPE_IDENT	= (byte) 5;
	private final static byte TYPE_MONTH	= (byte) 6;
	private final static byte TYPE_NUMBER	= (byte) 7;
	private final static byte TYPE_STRING	= (byte) 8;
	private final static byte TYPE_TIME		= (byte) 9;
	private final static byte TYPE_X10		= (byte) 10;

	 /**
	  * Class-wide counter that packData hands out as the ID of any packet whose ID is still zero;
	  * all Packet instances share it.
	  */
	 private static int iCount = 0;

	private byte bFlags;
	private int iReserved;
	private int iID;
	/**
	 * Total encoded size in bytes, set by packData from calcLength and written as a short at
	 * offset 18.
	 */
	private short sLength;
	private String sType = "";
	private String sSource = "";
	private String sDest = "";

	/**
	 * Entry i of vTags names entry i of vValues, and packing pairs them by index, so both lists
	 * must stay the same length.
	 */
	private ArrayList vTags;
	private ArrayList vValues;
	private byte bData[];
	/**
	 * bPacked means bData matches the fields; bUnpacked means the fields match bData; both are
	 * true after a pack or an unpack.
	 */
	private boolean bPacked;
	private boolean bUnpacked;

	/**
	 * Scratch buffer reused by getString, so calls into one Packet must not run at the same time.
	 */
	private StringBuffer sbuf = new StringBuffer(50);

	/**
	 * Starts with empty segment lists and only the field form current, so the first getBytes packs
	 * it.
	 */
	public Packet () {
		vTags = new ArrayList();
		vValues = new ArrayList();
		bPacked = false;
		bUnpacked = true;
	}

	/**
	 * Keeps the given lists themselves, not copies. Tags given here are not upper-cased, while
	 * findValue upper-cases its query, so lower-case tags are never found by name.
	 */
	public Packet (ArrayList tags, ArrayList values) {
		bUnpacked = true;
		bPacked = false;
		setTags(tags);
		setValues(values);
	}

	public Packet (byte data[]) {
		setBytes(data);
		bPacked = true;
		bUnpacked = false;
	}

	/**
	 * When both forms are current the value is written to each, so no repack is needed; the other
	 * header setters below do the same at their fixed offsets.
	 */
	public void setFlags (byte flags) {
		if (bUnpacked)	bFlags = flags;
		if (bPacked)	setByte(9, flags);
	}

	public void setReserved (int reserved) {
		if (bUnpacked)	iReserved = reserved;
		if (bPacked)	setInt(10, reserved);
	}

	public void setID (int id) {
		if (bUnpacked)	iID = id;
		if (bPacked)	setInt(14, id);
	}

	private void setLength (short length) {	sLength = length; }

	/**
	 * A null type is ignored. In the bytes the name is cut to 19 characters plus a terminating
	 * zero, while the field keeps the full string.
	 */
	public void setType (String type) {
		if (type != null) {
			if (bUnpacked)	sType = type.intern();
			if (bPacked)	setString(20, 20, type);
		}
	}

	public void setSource (String source) {
		if (source != null) {
			if (bUnpacked)	sSource = source.intern();
			if (bPacked)	setString(40, 20, source);
		}
	}

	public void setDest (String dest) {
		if (dest != null) {
			if (bUnpacked)	sDest = dest.intern();
			if (bPacked)	setString(60, 20, dest);
		}
	}

	/**
	 * Each getter parses the bytes first if the field form is stale, so a packet built from bytes
	 * does no parsing until it is read.
	 */
	public byte getFlags () { if (!bUnpacked)	unpackData();	return bFlags; }
	public int getReserved () { if (!bUnpacked)	unpackData();	return iReserved; }
	public int getID () { if (!bUnpacked)	unpackData();	return iID; }
	public short getLength () { if (!bUnpacked)	unpackData();	return sLength; }
	public String getType () { if (!bUnpacked)	unpackData();	return sType; }	
	public String getSource () { if (!bUnpacked)	unpackData();	return sSource; }
	public String getDest () { if (!bUnpacked)	unpackData();	return sDest; }

	/**
	 * Appends even when the tag already exists, so duplicates are possible, and getValue by name
	 * then returns the first. Unpacking first keeps the segments already held in the bytes ahead
	 * of the new one.
	 */
	public void addSegment (String tag, Value value) {

		if (tag != null && value != null) {
			if (!bUnpacked)	unpackData();			

			bPacked = false;

			tag = tag.toUpperCase().intern();

			vTags.add(tag);
			vValues.add(value);
		}
	}

	/**
	 * Replaces the value of the first segment with this tag, or appends a new segment if none
	 * matches; the subclasses' named accessors go through here.
	 */
	public void setSegment (String tag, Value value) {
		if (tag != null && value != null) {
			if (!bUnpacked)	unpackData();			

			bPacked = false;

			int idx = findValue(tag);
			if (idx != -1)	vValues.set(idx, value);
			else			addSegment(tag, value);
		}
	}

	/**
	 * Replaces the whole list; the caller must keep the values list the same length.
	 */
	public void setTags (ArrayList tags) {
		if (!bUnpacked)	unpackData();

		bPacked = false;
		vTags = tags;
		bPacked = false;
	}

	public void setValues (ArrayList values) {
		if (!bUnpacked)	unpackData();

		bPacked = false;
		vValues = values;
		bPacked = false;
	}

	/**
	 * Copies the buffer, cut to the length stored at offsets 18-19 once there are more than 19
	 * bytes to read it from; bData is set first because getSize reads it. A stored length that is
	 * negative or larger than the buffer keeps the whole buffer: a 200-byte buffer whose header
	 * says 88 keeps 88 bytes, and one whose header says 300 keeps all 200.
	 */
	public void setBytes (byte data[]) {
		bData = data;
		bPacked = true;
		bUnpacked = false;

		int size = (data.length > 19) ? getSize() : data.length;
		if (size < 0 || size > data.length)	size = data.length;

		bData = new byte[size];
		for(int i = 0; i < size; i++)	{ bData[i] = data[i]; }
	}

	public ArrayList getTags () { if (!bUnpacked)	unpackData();	return vTags; }
	public ArrayList getValues () { if (!bUnpacked)	unpackData();	return vValues; }
	public byte[] getBytes () { if (!bPacked)	packData();		return bData; }

	public Value getValue (int i) { if (!bUnpacked)	unpackData();	return (Value) vValues.get(i); }

	/**
	 * Returns the index of the first stored tag equal to the upper-cased query, or -1 when the
	 * query is null, nothing matches or either list is null.
	 */
	public int findValue (String tag) {
		if (!bUnpacked)	unpackData();

		if (tag != null)	tag = tag.toUpperCase();
		if (vTags == null || vValues == null)	return -1;
		for (int i = 0; i < vTags.size(); i++) {
			if (((String) vTags.get(i)).equals(tag))
				return i;
		}

		return -1;
	}

	public Value getValue (String tag) {
		int idx = findValue(tag);

		if (idx != -1)	return (Value) vValues.get(idx);
		return null;
	}

	/**
	 * Adds to the fixed 81-byte header, for each segment, one type byte, the tag plus its zero
	 * terminator, and the value's data size. One X10 segment holding a ValueX10 gives 81 + 1 + 4 +
	 * 2 = 88. The sizes must match what packSegment writes.
	 */
	private int calcLength () {
		if (!bUnpacked)	unpackData();

		int length = 81;
		if (vValues == null || vTags == null)	return length;

		length += vTags.size();

		for (int i = 0; i < vTags.size(); i++)	length += ((String) vTags.get(i)).length() +1; 
		for (int i = 0; i < vValues.size(); i++) {
			Object o = vValues.get(i);

			if (o instanceof ValueBoolean)	length += 1;
			if (o instanceof ValueCommand)	length += 1;
			if (o instanceof ValueDate)	length += 4;
			if (o instanceof ValueDay)	length += 1;
			if (o instanceof ValueIdent)	length += ((ValueIdent)o).getValueString().length() +1;
			if (o instanceof ValueMonth)	length += 1;
			if (o instanceof ValueNumber)	length += 4;
			if (o instanceof ValueString)	length += ((ValueString)o).getValueString().length() +1;
			if (o instanceof ValueTime)	length += 3;
			if (o instanceof ValueX10)	length += 2;
		}
		return length;
	}

	/**
	 * Writes the marker and protocol version that getHeader checks, so the two must change
	 * together.
	 */
	private void setHeader () {
		bData[0] = 0x58;	/* X */
		bData[1] = 0x31;	/* 1 */
		bData[2] = 0x30;	/* 0 */
		bData[3] = 0x47;	/* G */
		bData[4] = 0x49;	/* I */
		bData[5] = 0x4D;	/* M */
		bData[6] = 0x4C;	/* L */
		bData[7] = 0x49;	/* I */
		bData[8] = 0x01;	/* packet protocol version */
	}

	/**
	 * Returns false unless the first nine bytes match what setHeader writes; unpackData skips
	 * parsing on false.
	 */
	private boolean getHeader () {
		if (bData[0] != 0x58)	return false;
		if (bData[1] != 0x31)	return false;
		if (bData[2] != 0x30)	return false;
		if (bData[3] != 0x47)	return false;
		if (bData[4] != 0x49)	return false;
		if (bData[5] != 0x4D)	return false;
		if (bData[6] != 0x4C)	return false;
		if (bData[7] != 0x49)	return false;
		if (bData[8] != 0x01)	return false;	/* packet protocol version */
		return true;
	}

	/**
	 * Writes one segment at offset i: type code at i, tag and zero from i+1, then the value's
	 * data, and returns the offset just past it. A date is day, zero-based Calendar month and a
	 * two-byte year; a time is hour, minute and second. For tag DIMS with a ValueNumber at 81, the
	 * tag fills 82..86, the int fills 87..90, and 91 is returned. A value of none of these types
	 * writes only the tag and returns 0.
	 */
	private int packSegment (int i, String tag, Value segment) {
		if (tag != null)	tag = tag.toUpperCase();

		setString(i +1, tag.length() +1, tag);
		if (segment instanceof ValueBoolean) {
			setByte(i, TYPE_BOOLEAN);
			setByte(i +1 + tag.length() +1, (byte) (segment.getBoolean() ? 1 : 0));
			return i +1 + tag.length() +1 + 1;
		}

		if (segment instanceof ValueCommand) {
			setByte(i, TYPE_COMMAND);
			setByte(i +1 + tag.length() +1, (byte) segment.getCommand());
			return i +1 + tag.length() +1 + 1;
		}

		if (segment instanceof ValueDate) {
			setByte(i, TYPE_DATE);
			Calendar c = segment.getDate();
			setByte(i +1 + tag.length() +1, (byte) c.get(Calendar.DATE));
			setByte(i +1 + tag.length() +1 +1, (byte) c.get(Calendar.MONTH));
			setShort(i +1 + tag.length() +1 +2, (short) c.get(Calendar.YEAR));
			return i +1 + tag.length() +1 +4;
		}

		if (segment instanceof ValueDay) {
			setByte(i, TYPE_DAY);
			setByte(i +1 + tag.length() +1, (byte) segment.getDay());
			return i +1 + tag.length() +1 +1;
		}

		if (segment instanceof ValueIdent) {
			setByte(i, TYPE_IDENT);
			setString(i +1 + tag.length() +1, segment.getValueString().length() +1, segment.getValueString());
			return i +1 + tag.length() +1 + segment.getValueString().length() +1;
		}

		if (segment instanceof ValueMonth) {
			setByte(i, TYPE_MONTH);
			setByte(i +1 + tag.length() +1, (byte) segment.getMonth());
			return i +1 + tag.length() +1 +1;
		}

		if (segment instanceof ValueNumber) {
			setByte(i, TYPE_NUMBER);
			setInt(i +1 + tag.length() +1, segment.getNumber());
			return i +1 + tag.length() +1 +4;
		}

		if (segment instanceof ValueString) {
			setByte(i, TYPE_STRING);
			setString(i +1 + tag.length() +1, segment.getValueString().length() +1, segment.getValueString());
			return i +1 + tag.length() +1 + segment.getValueString().length() +1;
		}

		if (segment instanceof ValueTime) {
			setByte(i, TYPE_TIME);
			Calendar c = segment.getTime();
			setByte(i +1 + tag.length() +1, (byte) c.get(Calendar.HOUR_OF_DAY));
			setByte(i +1 + tag.length() +1 +1, (byte) c.get(Calendar.MINUTE));
			setByte(i +1 + tag.length() +1 +2, (byte) c.get(Calendar.SECOND));
			return i +1 + tag.length() +1 +3;
		}

		if (segment instanceof ValueX10) {
			setByte(i, TYPE_X10);
			setChar(i +1 + tag.length() +1, segment.getHouseCode());
			setByte(i +1 + tag.length() +1 +1, (byte) segment.getDeviceCode());
			return i +1 + tag.length() +1 +2;
		}

		return 0;
	}

	/**
	 * Reads the segment at offset i, appends its tag and value and returns the offset after it. If
	 * fixed-size data would run past the buffer it returns bData.length, which ends the loop in
	 * unpackData. An unknown type code adds a null value and advances past the tag only; a boolean
	 * byte other than 0 or 1 also yields null.
	 */
	private int unpackSegment (int i) {
		int type = getByte(i);
		String tag = getString(i +1);
		Value val = null;

		int length = 1 + tag.length() +1;

		if (i + length + segmentDataSize(type) > bData.length)	return bData.length;

		switch(type) {
			case TYPE_BOOLEAN:
				if (getByte(i + length) == 0)	val = new ValueBoolean(false);
				if (getByte(i + length) == 1)	val = new ValueBoolean(true);
				length += 1;
				break;

			case TYPE_COMMAND:
				val = new ValueCommand(getByte(i + length));
				length += 1;
				break;

			case TYPE_DATE:
				// Starts from the current moment, so fields the segment does not store, such as
				// the time of day, take the moment of unpacking.
				Calendar d = Calendar.getInstance();
				d.set(Calendar.DATE,	getByte(i + length));
				d.set(Calendar.MONTH,	getByte(i + length +1));
				d.set(Calendar.YEAR,	getShort(i + length +2));
				val = new ValueDate(d);
				length += 4;
				break;

			case TYPE_DAY:
				val = new ValueDay(getByte(i + length));
				length += 1;
				break;

			case TYPE_IDENT:
				val = new ValueIdent(getString(i + length));
				length += val.getValueString().length() +1;
				break;

			case TYPE_MONTH:
				val = new ValueMonth(getByte(i + length));
				length += 1;
				break;

			case TYPE_NUMBER:
				val = new ValueNumber(getInt(i + length));
				length += 4;
				break;

			case TYPE_STRING:
				val = new ValueString(getString(i + length));
				length += val.getValueString().length() +1;
				break;

			case TYPE_TIME:
				// The date part likewise comes from the moment of unpacking.
				Calendar t = Calendar.getInstance();
				t.set(Calendar.HOUR_OF_DAY,	getByte(i + length));
				t.set(Calendar.MINUTE,		getByte(i + length +1));
				t.set(Calendar.SECOND,		getByte(i + length +2));
				val = new ValueTime(t);
				length += 3;
				break;

			case TYPE_X10:
				val = new ValueX10(getChar(i + length), getByte(i + length +1));
				length += 2;
				break;
		}

		vTags.add(tag);
		vValues.add(val);

		return i + length;
	}

	/**
	 * Fixed data size per type code; strings, idents and unknown codes give 0, since a string's
	 * size depends on its terminator.
	 */
	private int segmentDataSize (int type) {
		switch(type) {
			case TYPE_BOOLEAN:	return 1;
			case TYPE_COMMAND:	return 1;
			case TYPE_DATE:		return 4;
			case TYPE_DAY:		return 1;
			case TYPE_MONTH:	return 1;
			case TYPE_NUMBER:	return 4;
			case TYPE_TIME:		return 3;
			case TYPE_X10:		return 2;
		}
		return 0;
	}

	private void setByte (int i, byte b) {
		bData[i] = b;
	}

	private void setChar (int i, char c) {
		bData[i] = (byte) c;
	}

	/**
	 * Big-endian, high byte first: 88 is written as 00 58.
	 */
	private void setShort (int i, short s) {
		bData[i] = (byte) ((s >>> 8) & 0xFF);
		bData[i +1] = (byte) (s & 0xFF);
	}

	private void setInt (int i, int s) {
		bData[i]	= (byte) ((s >>> 24) & 0xFF);
		bData[i +1] = (byte) ((s >>> 16) & 0xFF);
		bData[i +2] = (byte) ((s >>> 8) & 0xFF);
		bData[i +3] = (byte) (s & 0xFF);
	}

	/**
	 * Writes at most l-1 characters and then a zero, so a string of l or more characters is cut;
	 * with l=20, 19 characters remain. A null string writes nothing.
	 */
	private void setString (int i, int l, String s) {
		int length = 0;

		if (s != null) {
			length = s.length();

			if (length >= l) {
				System.arraycopy(s.getBytes(), 0, bData, i, l-1);
				setChar(i + l-1, '\0');
			}
			else {
				System.arraycopy(s.getBytes(), 0, bData, i, length);
				setChar(i + length, '\0');
			}
		}
	}

	/**
	 * Returns the byte signed, so stored values 128 to 255 read back as negatives; getChar gives
	 * the unsigned value.
	 */
	private byte getByte (int i) {
		return bData[i];
	}

	private char getChar (int i) {
		return (char) (bData[i] & 0xFF);
	} 

	private short getShort (int i) {
		return (short) ((bData[i] & 0xFF) << 8 | (bData[i +1] & 0xFF));
	}

	private int getInt (int i) {
		return	(bData[i] & 0xFF) << 24 | (bData[i +1] & 0xFF) << 16 |
				(bData[i +2] & 0xFF) << 8 | (bData[i +3] & 0xFF);
	}

	/**
	 * Collects bytes from offset i up to a zero byte or the end of the buffer, each byte taken as
	 * one character, and returns the interned string.
	 */
	private String getString (int i) {
		char c; 
		sbuf.setLength(0);

		for (int j = 0; i +j < bData.length && getChar(i +j) != 0; j++) {
			c = getChar(j + i);

			if (c != 0) {
				sbuf.append(c);
			}
		}

		return sbuf.toString().intern();
	}

	/**
	 * Does nothing unless the field form is current. Rebuilds bData from scratch at the size from
	 * calcLength, then writes the header fields at their fixed offsets and the segments from
	 * offset 81 on.
	 */
	public void packData () {
		if (bUnpacked) {
			if (iID == 0) {
				setID(iCount);
				iCount++;
			}

			// The length is stored as a short, so it must stay within 32767 bytes.
			setLength((short) calcLength());
			bData = new byte[sLength];

			setHeader();
			setByte(9, bFlags);
			setInt(10, iReserved);
			setInt(14, iID);
			setShort(18, sLength);
			setString(20, 20, sType);
			setString(40, 20, sSource);
			setString(60, 20, sDest);

			if (!(vValues == null || vTags == null)) {
				int size = vValues.size();
				// The count is one byte and unpackData reads it signed, so at most 127 segments
				// come back.
				setByte(80,(byte) size);

				int offset = 81;
				for (int i = 0; i < size; i++)
					offset = packSegment(offset, (String) vTags.get(i), (Value) vValues.get(i));
			}

			bPacked = true;
		}
	}

	/**
	 * Does nothing unless the bytes are current. Without more than 80 bytes and a matching header,
	 * the fields keep their earlier values, and the segment lists of a packet built from bytes
	 * stay null. The field form is marked current either way.
	 */
	public void unpackData () {
		if (bPacked) {
			if (bData.length > 80 && getHeader()) {
				bFlags = getByte(9);
				iReserved = getInt(10);
				iID = getInt(14);
				sType = getString(20).intern();
				sSource = getString(40).intern();
				sDest = getString(60).intern();

				vTags = new ArrayList();
				vValues = new ArrayList();

				int segs = getByte(80);

				int offset = 81;
				// Stops once the offset reaches the end of the buffer, so a count larger than the
				// segments present just reads fewer.
				for (int i = 0; i < segs && offset < bData.length; i++)
					offset = unpackSegment(offset);
			}

			bUnpacked = true;
		}
	}


	/**
	 * Builds a class name in this package by lower-casing the type, capitalising its first letter
	 * and appending Packet: X10FUNCTION gives X10functionPacket. Returns null for a null or empty
	 * name or a missing class, and also logs any other exception.
	 */
	public static Class findPacketType (String type) {
		String valclass;

		if (type != null && type.length() > 0) {
			type = type.toLowerCase();
			valclass = "EllaVo.System.Packet." + type.substring(0,1).toUpperCase() + type.substring(1, type.length()) + "Packet";

			try {
				return Class.forName(valclass);
			} catch (ClassNotFoundException e) {
			} catch (Exception e) {
				Debug.printCallStack("Exception creating packet object.", e);
			}
		}

		return null;
	}

	public static boolean existsPacketType (String type) {
		if (findPacketType(type) != null)	return true;
		return false;		
	}

	/**
	 * Packs if needed, reads the type name straight from the bytes and creates the matching
	 * subclass through its no-argument constructor. It then loads a copy of these bytes into the
	 * new packet and parses them. If no class matches or creation fails, this packet is unpacked
	 * and returned.
	 */
	public Packet getPacketType () {
		if (!bPacked)	packData();

		if (bPacked) {
			String type = getString(20);
			Class c = findPacketType(type);

			if (c != null) {
				try	{ 
					Packet p = (Packet) c.newInstance(); 
					// setBytes copies, so the new packet does not share this packet's buffer.
					p.setBytes(getBytes());
					p.unpackData();
					return p;
				} catch (Exception e) {
					Debug.printCallStack("Exception creating packet object.", e);
				}
			}

			unpackData();
		}

		return this;

	}


	/**
	 * Returns the length stored at offset 18, or the calculated length when there are no bytes
	 * yet; setBytes relies on this to trim its input.
	 */
	short getSize () { if ( bData == null )	return (short) calcLength();	return getShort(18); }

	/**
	 * Shows the header and tag:value pairs when the fields are current, and a hex dump of 16 bytes
	 * per line when the bytes are current; after a pack or unpack both appear.
	 */
	public String toString () {
		String outstring = "";

		if (bUnpacked) {
			outstring += "PACKET " + getType() +
				"[" + getLength() + "]" +
				"(" + getFlags() +
				", " + getReserved() +
				 ", " + getID() +
				", " + getSource() +
				", " + getDest() +
				") : ";

			if (!(vTags == null) && vTags.size()>0) {
				outstring += vTags.get(0).toString()+":";
				outstring += vValues.get(0).toString();

				for (int i = 1; i < vTags.size(); i++) {
					outstring += ", ";
					outstring += vTags.get(i).toString()+":";
					outstring += vValues.get(i).toString();
				}
			}
		}

		if (bPacked) {
			if (!(bData == null) && outstring.length() > 0)	outstring += "\r\n  ";
			for (int i = 0; i < bData.length; i++) {
				outstring += Debug.hexByte(bData[i]) + " ";
				if ((i+1) % 16 == 0)	outstring += "\r\n  ";
			}
		}

		return outstring;
	}
}
