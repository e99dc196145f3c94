/*
 * Central static logger: log formats each message with a cached timestamp and a running counter,
 * writes it to the stream for its level and to the master stream, then sends it as a packet to the
 * registered gateways. Levels are bit positions in one mask that the yesLevel family reads and
 * edits, and a message whose bit is clear is dropped before any output. setLogFile binds a level
 * to a file opened for append; until then only the master stream, which starts as standard output,
 * gets text. error and the call-stack helpers build on log, and hex shares its scratch buffer.
 */
package EllaVo;

import EllaVo.Interface.Gateway.LocalDebugGateway;
import EllaVo.Interface.OutputListener;
import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.EllavoPacket;
import EllaVo.Value.ValueDate;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueTime;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Vector;

/**
 * This class is a simple Debugging class. It uses static functions so
 * that any part of the code can just call it to print messages to
 * a log file or to stdout.
 *
 * It prints to .log files depending on what logging levels are turned on
 * and the name of the log file initialized. Therefore you may have an
 * error.log and a system.log, for example.
 */
public class Debug
    {
        /**
         * Scratch buffer shared by hex, log and error; each call clears it first, so a caller must
         * take its toString before the next of these runs.
         */
        private static StringBuffer sbuf = new StringBuffer ();
        /**
         * Receives every message that passes the level check, whatever its level; starts as
         * standard output until setLogFile(LOG_MASTER, ...) replaces it with a file.
         */
        private static PrintStream masterstream = System.out;
        /**
         * The per-level streams stay null, and so silent, until setLogFile opens a file for that
         * level.
         */
        private static PrintStream systemstream = null;
        private static PrintStream errorstream = null;
        private static PrintStream userstream = null;
        private static PrintStream executionstream = null;
        private static int iCounter = 1;
        /**
         * Scratch buffer for building the date and time prefixes inside log.
         */
        private static StringBuffer sTemp = new StringBuffer (10);
        /**
         * sToday holds month/day/year followed by a space; sDateTime is sToday followed by
         * "hour:minute:", rebuilt only when the day or minute changes.
         */
        private static String sToday = "";
        private static String sNow = "";
        private static String sDateTime = "";
        /**
         * Calendar of the last timestamp refresh; log compares it with the current time to decide
         * which cached strings to rebuild.
         */
        private static Calendar cToday = Calendar.getInstance ();

        /**
         * Seconds of the last refresh, appended after sDateTime with a leading zero below 10.
         */
        private static int lastSeconds;

        /**
         * Time of the last refresh; starting at 0 makes the first log call refresh.
         */
        private static long lastMillis = 0;

        static
            {
                // Moving the starting calendar back a day and five minutes makes the first refresh
                // see both a new day and a new minute, so sToday and sDateTime are filled before
                // first use.
                cToday.add (Calendar.DATE, -1);
                cToday.add (Calendar.MINUTE, -5);
            }

        /**
         * Gateways that receive a packet for each logged line.
         */
        private static Vector vOutputGateways = new Vector ();

        public static synchronized void addOutputListener (LocalDebugGateway l)
            {
                // contains uses equals, so adding the same gateway twice leaves one entry and one
                // packet per message.
                if (!vOutputGateways.contains (l))
                    vOutputGateways.addElement (l);
            }

        public static synchronized void removeOutputListener (OutputListener l)
            {
                vOutputGateways.removeElement (l);
            }

        /**
         * Walks a copy of the gateway list without holding the class lock, so a gateway removed
         * meanwhile is still sent this packet.
         */
        public static void transmitPacket (Packet packet)
            {
                Vector gateways = (Vector) vOutputGateways.clone ();
                for (int i = 0, cnt = gateways.size (); i < cnt; i++)
                    {
                        LocalDebugGateway client = (LocalDebugGateway) gateways.elementAt (i);
                        client.transmitDebug (packet);
                    }
            }

        // Error code 1xx
        public static final int ERROR_INVALID_PARAM_COUNT = 100;
        public static final int ERROR_INCOMPATIBLE_TYPE_COMPARISON = 101;
        public static final int ERROR_INCOMPATIBLE_TYPE_ARITHMETIC = 102;
        public static final int ERROR_INCOMPATIBLE_TYPE_PARAMETER = 103;

        public static final int ERROR_NO_VALUE = 104;
        public static final int ERROR_INVALID_TYPE_LVALUE = 105;
        public static final int ERROR_PACKET_LIST_LENGTHS = 106;
        public static final int ERROR_INVALID_PARAM_VALUE = 107;
        public static final int ERROR_UNKNOWN_IDENTIFIER = 108;
        public static final int ERROR_OUT_OF_BOUNDS = 109;

        // Error code 2xx
        public static final int ERROR_INCORRECT_SYNTAX = 200;
        public static final int ERROR_INVALID_TOKEN = 201;

        // Error code 3xx
        public static final int ERROR_NATIVE_LINK = 300;
        public static final int ERROR_TIMEOUT = 301;
        public static final int ERROR_CONNECTION_FAILURE = 302;
        public static final int ERROR_INITIALIZE_INTERFACE = 303;
        public static final int ERROR_FILE_NOT_FOUND = 304;


        /**
         * Level numbers are bit positions in levelFlags and also pick the stream in log and
         * setLogFile.
         */
        public static final int LOG_MASTER = 0;
        public static final int LOG_SYSTEM = 1;
        public static final int LOG_ERROR = 2;
        public static final int LOG_USER = 3;
        public static final int LOG_EXECUTION = 4;

        /**
         * Bit n set means level n is enabled; the starting value 1 enables only LOG_MASTER.
         */
        private static int levelFlags = 1;

        public static boolean yesLevel (int i)
            {
                // Example: with levelFlags 5 (binary 101), levels 0 and 2 are on and level 1 is
                // off.
                return (levelFlags & (1 << i)) != 0;
            }

        public static void onYesLevel (int i)
            {
                if (!yesLevel (i))
                    levelFlags |= (1 << i);
            }

        public static void offYesLevel (int i)
            {
                // Subtraction only clears the bit because the check confirms it is set;
                // subtracting an unset bit would borrow from higher bits and change other levels.
                if (yesLevel (i))
                    levelFlags -= (1 << i);
            }

        public static String logName (int l)
            {
                switch (l)
                    {
                        case LOG_MASTER:
                            return "Master";

                        case LOG_SYSTEM:
                            return "System";

                        case LOG_ERROR:
                            return "Error";

                        case LOG_USER:
                            return "User";

                        case LOG_EXECUTION:
                            return "Execution";
                    }

                // Any number outside 0 to 4 gets this name.
                return "generic";
            }

        public static void toggleYesLevel (int i)
            {
                // The notice is logged before switching off and after switching on, so in both
                // directions the level is enabled when log checks it and the notice is written.
                if (yesLevel (i))
                    {
                        log (i, "Toggling " + logName (i) + " log output off...");
                        offYesLevel (i);
                    }
                else
                    {
                        onYesLevel (i);
                        log (i, "Toggling " + logName (i) + " log output on...");
                    }
            }

        public static void setLogLevel (int i)
            {
                // Replaces the whole mask rather than one bit; setLogLevel(5) enables master and
                // error and disables every other level.
                levelFlags = i;
            }

        public static String hexByte (byte b)
            {
                // Masking with 0xff turns a negative byte into 0 to 255, so -1 gives "FF"; the
                // loop pads one digit to two, and since hex returns an empty string for zero, a
                // zero byte pads to "00".
                String s = hex (b & 0xff);
                while (s.length () < 2) s = "0" + s;
                return s;
            }

        public static String hex (final int i)
            {
                // Digits come off four bits at a time, lowest first; the unsigned shift fills with
                // zeros so a negative value still reaches 0, e.g. hex(-1) is "FFFFFFFF". Example
                // hex(42): 42 & 0xf is 10 giving "A", then 2 gives "2" placed before it, so "2A".
                // Zero skips the loop and yields an empty string.
                int val = i;
                sbuf.setLength (0);
                String next = "";
                while (val != 0)
                    {
                        int part = val & 0xf;
                        val >>>= 4;
                        switch (part)
                            {
                                case 0:
                                    next = "0";
                                    break;
                                case 1:
                                    next = "1";
                                    break;
                                case 2:
                                    next = "2";
                                    break;
                                case 3:
                                    next = "3";
                                    break;
                                case 4:
                                    next = "4";
                                    break;
                                case 5:
                                    next = "5";
                                    break;
                                case 6:
                                    next = "6";
                                    break;
                                case 7:
                                    next = "7";
                                    break;
                                case 8:
                                    next = "8";
                                    break;
                                case 9:
                                    next = "9";
                                    break;
                                case 10:
                                    next = "A";
                                    break;
                                case 11:
                                    next = "B";
                                    break;
                                case 12:
                                    next = "C";
                                    break;
                                case 13:
                                    next = "D";
                                    break;
                                case 14:
                                    next = "E";
                                    break;
                                case 15:
                                    next = "F";
                                    break;
                            }
                        // Lowest digit comes first, so prepend to keep the most significant digit on the left
                        sbuf.insert (0, next);
                    }
                return sbuf.toString ();
            }

        public static synchronized void log (int type, String s)
            {
                // Null messages and disabled levels return before any counter or timestamp change,
                // so the counter only numbers lines that are written.
                if ((s == null) || !yesLevel (type)) return;

                sbuf.setLength (0);

                long millis = System.currentTimeMillis ();
                // The calendar lookup runs at most about once per second; lines logged within that
                // window reuse the cached prefix and seconds, so their seconds can trail the clock
                // by up to a second.
                if ((millis - lastMillis) > 1000)
                    {
                        Calendar c = Calendar.getInstance ();
                        // Comparing both day of year and year means the same day number in another
                        // year still counts as a new day.
                        if (cToday.get (Calendar.DAY_OF_YEAR) != c.get (Calendar.DAY_OF_YEAR) || cToday.get (Calendar.YEAR) != c.get (Calendar.YEAR))
                            {
                                sTemp.setLength (0);
                                sTemp.append (c.get (Calendar.MONTH) + 1);
                                sTemp.append ("/");
                                sTemp.append (c.get (Calendar.DAY_OF_MONTH));
                                sTemp.append ("/");
                                sTemp.append (c.get (Calendar.YEAR));
                                sTemp.append (" ");
                                sToday = sTemp.toString ();
                            }

                        // Must run after the day check because it prepends sToday; the minute is
                        // counted from the epoch, so a new hour or day rebuilds sDateTime too.
                        // Example: 3/7/2024 at 9:05 gives "3/7/2024 9:05:" and then seconds
                        // follow.
                        if (cToday.getTimeInMillis () / 60000 != c.getTimeInMillis () / 60000)
                            {
                                sTemp.setLength (0);
                                // The hour is written without padding and the minute is padded to
                                // two digits, so 9:05 becomes "9:05:".
                                sTemp.append (c.get (Calendar.HOUR_OF_DAY));
                                sTemp.append (":");
                                if (c.get (Calendar.MINUTE) < 10)
                                    sTemp.append ("0");
                                sTemp.append (c.get (Calendar.MINUTE));
                                sTemp.append (":");
                                sNow = sTemp.toString ();
                                sTemp.insert (0, sToday);
                                sDateTime = sTemp.toString ();
                            }

                        // Keeping this calendar makes the next refresh compare against the time
                        // just printed.
                        cToday = c;

                        lastSeconds = c.get (Calendar.SECOND);

                        lastMillis = millis;
                    }

                // Example: at 9:05:07 as the twelfth logged line, message "ready" becomes sToday +
                // "9:05:07 [12] : ready".
                sbuf.append (sDateTime);
                if (lastSeconds < 10)
                    sbuf.append ("0");
                sbuf.append (lastSeconds);
                sbuf.append (" [");
                sbuf.append (iCounter);
                sbuf.append ("] : ");
                sbuf.append (s);

                // The counter is shared across all levels, so its numbers show the order of lines
                // across every log file.
                iCounter++;

                // The level's own file gets the line first; LOG_MASTER has no separate stream here
                // because the master stream below already takes it.
                switch (type)
                    {
                        case LOG_MASTER:
                            break;
                        case LOG_SYSTEM:
                            if (systemstream != null)
                                systemstream.println (sbuf.toString ());
                            break;
                        case LOG_ERROR:
                            if (errorstream != null)
                                errorstream.println (sbuf.toString ());
                            break;
                        case LOG_USER:
                            if (userstream != null)
                                userstream.println (sbuf.toString ());
                            break;
                        case LOG_EXECUTION:
                            if (executionstream != null)
                                executionstream.println (sbuf.toString ());
                            break;
                    }
                // Every enabled level reaches the master stream, not only LOG_MASTER.
                if (masterstream != null)
                    masterstream.println (sbuf.toString ());

                // The packet carries the level, the fully formatted line and a date and time read
                // from new calendars rather than the cached timestamp; it is sent while log still
                // holds the class lock.
                transmitPacket (EllavoPacket.logmessage (new ValueNumber (type), new ValueString (sbuf.toString ()), new ValueDate (Calendar.getInstance ()), new ValueTime (Calendar.getInstance ())));
            }

        public static void error (String s)
            {
                // Uses subtype 0, so the text is prefixed "E0: ".
                error (0, s);
            }

        public static synchronized void error (int subtype, String s)
            {
                // Checking the level here skips building the prefix when log would drop it anyway.
                if (!yesLevel (LOG_ERROR))
                    return;

                sbuf.setLength (0);
                sbuf.append ("E");
                sbuf.append (subtype);
                sbuf.append (": ");
                sbuf.append (s);
                // toString copies the text before log clears the shared buffer, so error(301, "no
                // reply") logs "E301: no reply"; log locks the same class, and Java locks are
                // reentrant, so the nested call does not block.
                log (LOG_ERROR, sbuf.toString ());
            }

        public static void generateCallStack (String message)
            {
                try
                    {
                        // Throwing and catching a fresh exception captures the stack at this point
                        // without needing a real failure.
                        throw new Exception ();
                    } catch (Exception e)
                    {

                        // With an error file open and the error level on, the trace is printed to
                        // standard output and logged; outside that branch it still reaches the
                        // console below.
                        if ((errorstream != null) && yesLevel (LOG_ERROR))
                            {
                                StringWriter sw = new StringWriter (1000);
                                PrintWriter pw = new PrintWriter (sw);
                                e.printStackTrace (pw);
                                System.out.println (sw.toString ());
                                log (LOG_ERROR, "Stack trace : " + message + "\n" + sw.toString ());
                            }

                        // This runs in every case; printStackTrace with no argument writes to
                        // standard error.
                        System.out.println ("Stack trace : " + message);
                        e.printStackTrace ();
                    }
            }

        public static void printCallStack (Exception e)
            {
                printCallStack ("Exception.", e);
            }

        public static void printCallStack (String message, Exception e)
            {
                // Logging here needs both an error file and the error level; the master stream
                // alone does not trigger it.
                if ((errorstream != null) && yesLevel (LOG_ERROR))
                    {
                        // Log the error
                        StringWriter sw = new StringWriter (1000);
                        PrintWriter pw = new PrintWriter (sw);
                        e.printStackTrace (pw);
                        log (LOG_ERROR, "Stack trace : " + message + "\n\n" + sw.toString ());
                    }

                // Print the error
                System.out.println ("Stack trace : " + message);
                // The message goes to standard output and the trace to standard error in every
                // case, whether or not it was logged.
                e.printStackTrace ();
            }

        public static void setLogFile (int log, String file)
            {
                // Null or empty names leave the current stream unchanged.
                if ((file != null) && (file.length () > 0))
                    {
                        try
                            {
                                // This banner is written first into each opened file, marking
                                // where a new run starts since files are opened in append mode.
                                String logstring = "\r\n====================================================\r\nOpening log file " + file + "...\r\n====================================================";
                                // Levels outside 0 to 4 open nothing.
                                switch (log)
                                    {
                                        case LOG_MASTER:
                                            // If the file cannot be opened, the constructor throws
                                            // before the assignment, so the previous stream stays
                                            // in place and the catch below drops the exception
                                            // without output.
                                            masterstream = new PrintStream (new FileOutputStream (file, true));
                                            masterstream.println (logstring);
                                            break;
                                        case LOG_SYSTEM:
                                            systemstream = new PrintStream (new FileOutputStream (file, true));
                                            systemstream.println (logstring);
                                            break;
                                        case LOG_ERROR:
                                            errorstream = new PrintStream (new FileOutputStream (file, true));
                                            errorstream.println (logstring);
                                            break;
                                        case LOG_USER:
                                            userstream = new PrintStream (new FileOutputStream (file, true));
                                            userstream.println (logstring);
                                            break;
                                        case LOG_EXECUTION:
                                            executionstream = new PrintStream (new FileOutputStream (file, true));
                                            executionstream.println (logstring);
                                            break;
                                    }
                            } catch (Exception e)
                            {
                            }
                    }
            }
    }
