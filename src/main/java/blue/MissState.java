/*
 * Reads a binary file of fixed 20-byte records, groups them into rings, and replays those rings
 * through a Filter and, in log mode, a Solver. setFile opens the file, reads a 4-byte record
 * count, then scans every record once to build the list of MSRingRecord entries with each ring's
 * per-head counts, times and seek offset. gotoCount later seeks to those offsets. In ring mode it
 * processes and dumps one ring. In log mode it runs every ring through the Filter and gathers good
 * rings into the surface, laser heads and Solver. advance, more and gotoLogId move over the count
 * and total values that setFile sets.
 */
package blue;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MissState implements PlayerInterface {
    private static final String sccsId = "@(#)MissState.java\t3.8 07/16/01";
    String filename;
    // to read the data files
    RandomAccessFile datafile;
    boolean fileopen;
    /**
     * Bytes in one record; every read takes exactly this many, so all field offsets below must
     * fall inside it.
     */
    static final int ARB_SIZE = 20;

    // laser head id is at 14-15, in byte
    static final int HEAD_OFF = 14;

    // arbitrar x is at 16-17, in 1/1000 of inch
    static final int X_OFF = 16;
    // arbitrar y is at 18-19, in 1/1000 of inch
    static final int Y_OFF = 18;

    // scale from raw time stamps to log position
    static final double logSpeed = 1./9000000.;

    /**
     * Reused buffer holding one record at a time.
     */
    byte[] rawdata = new byte[ARB_SIZE];
    /**
     * One entry per record of the current ring. Amplitude comes from bytes 12-13 and head id from
     * bytes 14-15. DATA_SIZE is a compile-time constant, so using it before its declaration is
     * fine.
     */
    int ampData[] = new int[DATA_SIZE/2];
    int headData[] = new int[DATA_SIZE/2];
    // 12 ringGroups of 512 points in x and y
    static final int DATA_SIZE = 6*1024;
    /**
     * Interleaved x,y pairs in inches, so a ring may hold at most DATA_SIZE/2 = 3072 records.
     */
    float data[] = new float[DATA_SIZE];
    // mapped data
    float x32[] = new float[64];

    /**
     * s is set to this same Filter in the constructor; gotoCount casts s back to Filter for
     * closeMap and msuDump.
     */
    Filter f;
    Solver sol;
    Solve s;

    // face data
    Surface32 surf;
    // laser head data
    LaserHead lh1;
    LaserHead lh2;
    LaserHead lh3;

    // what we are viewing, as opposed to data file
    int logCount;
    int ringCount;
    int ringTotal;
    boolean logMode;
    // do all the work, or talk to a remote Solver
    boolean clientMode;
    // master list of rings
    List rings;
    // various internal information
    int logId;
    // number of data lines, from the file header
    int dataCount;
    // solver processing
    int stepSize;
    /**
     * count is the current 1-based position and total the last one; setFile sets both.
     */
    int count;
    int total;
    int id;
    /**
     * Raw record times. logStartTime is the start of the first good ring and logEndTime the start
     * of the first non-good ring after it; zero means not yet found.
     */
    long logStartTime;
    long logEndTime;

    // ringName is for X/Y mode
    String ringName;
    String logName;
    String name;

    // laser head positions
    static double headX[] = {
	    -40.5246,
	    40.5246,
	    0.};
    /**
     * Indexed by head id 0..2, in the same inch units as the decoded x,y data.
     */
    static double headY[] = {
	    -6.340299999999999, -6.340299999999999,
	    60.4012};

    DecimalFormat df = new DecimalFormat("#0.00");
    DecimalFormat dataf = new DecimalFormat("#0.000");

    /**
     * Rings with an index below skip are not dumped. stopAt ends the program once reached, and is
     * off while not positive.
     */
    int skip = 0;
    int stopAt = -1;

    /**
     * With useRedServer it returns early, leaving the heads, filter and solver null. Otherwise the
     * Filter is always built, and the surface and Solver only when doLogs is set.
     */
    public MissState (boolean doLogs, boolean useRedServer) {
	fileopen = false;
	ringName = new String ("Miss State -- Ring");
	logName = new String ("Miss State -- Log");
	if (useRedServer) {
	    System.err.println ("useRedServer does not work yet");
	    return;
	}
	    
	logMode = doLogs;
	clientMode = useRedServer;

	lh1 = new LaserHead (headX[0], headY[0]);
	lh2 = new LaserHead (headX[1], headY[1]);
	lh3 = new LaserHead (headX[2], headY[2]);

	if (logMode) {
	    name = logName;
	    surf = new Surface32 (32);
	    sol = new Solver (clientMode);
	} else {
	    name = ringName;
	}

	f = new Filter ();
	f.setScannerRange (-12., 12, 0, 666);
	f.setHeadmode (true);

	s = f;
    }
    public boolean advance () {
	if (count + 1 <= total) 
	    return gotoCount (count + 1);
	else
	    return false;
    }
    
    /**
     * Counts how many of the 32 x,y pairs are both zero and prints all pairs when more than one
     * is.
     */
    private void checkX32 (float[] x) {
	int count = 0;
	for (int i=0;i<64;i+=2) {
	     if (x[i] == 0. && x[i+1] == 0.) 
		    count ++;
	}
	if (count > 1) {
	    System.err.println ("x32Check count is " + count);
	    for (int i=0;i<64;i+=2) {
		System.err.print("(" + x[i] + ", " + x[i+1]+")");
	    }
	    System.err.println();
	}
    } 

    public Surface32 getSurf () {
	return surf;
    }
    public int current () {
	return count;
    }
    public int currentTotal () {
	return total;
    }
    /**
     * Returns null unless both log mode and client mode are set.
     */
    public ConfigListener getConfigListener () {
	if (logMode && clientMode)
	    return sol.getConfigListener ();
	else
	    return null;
    }
    public View2D getView2D () {
	View2D answer; 
	if (logMode) {
	    answer = sol;
	} else {
	    answer = f;
	}
	return answer;
    }

    // for debugging
    void checkData (int head, float x, float y, int range, int angle) {
	// Computes the expected range and angle from the head position to (x,y) and prints them beside
	// the measured values, which arrive in thousandths.
	double deltax = headX[head] - x;
	double deltay = headY[head] - y;
	// scale range to inches
	double cRange = Math.sqrt (deltax*deltax + deltay * deltay);
	double cAngle = 180 * Math.atan2 (-deltay, -deltax)/Math.PI;
	double mRange = range / 1000.;
	double mAngle = angle / 1000.;
	switch (head) {
	    case 0:
		// Head 0 example: a point at (0,-6.3403) gives deltax=-40.5246 and deltay=0, so
		// atan2(0,40.5246)=0, and the offset makes the angle -21.
		cAngle -= 21.;
		break;
	    case 1:
		// Mirrors the angle across the vertical axis, so 170 becomes 10 and -170 becomes -10,
		// before the same 21 degree offset.
		if (cAngle > 0) 
		    cAngle = 180 - cAngle;
		else
		    cAngle = -(180+cAngle);
		cAngle -= 21.;
		break;
	    case 2:
		// For the top head a point straight below gives atan2 = -90, then 90 + (-90) = 0, so the
		// angle is measured from the downward vertical.
		if (cAngle > 0) {
		    System.out.println ("overhead point");
		} else {
		    cAngle = (90 + cAngle);
		} 	
		cAngle = -cAngle;
		break;
	}
	if (Math.abs(mRange - cRange) >= 0.000) {
	    System.out.println ("head = " + head + " x = " + x + " y = " + y);
	    System.out.println ("Range computed = " + 
		    dataf.format (cRange) + " measured = " + dataf.format (mRange)
		    + " delta = " + df.format (cRange - mRange));
	    System.out.println ("Angle computed = " + 
		    dataf.format (cAngle) + " measured = " + dataf.format (mAngle)
		    + " delta = " + df.format (cAngle - (mAngle)));
	}
    }
    /**
     * Clamps the request into [0,total]. A repeat request returns early only when count > 1, so
     * position 1 is processed again on every call.
     */
    public boolean gotoCount (int number) {
	if (number > total) {
	    number = total;
	}
	if (number < 0) {
	    number = 0;
	}
	if (count > 1 && count == number) {
	    return true;
	}
	if (number == total+1) {
	    Filter f = (Filter) s;
	    System.out.println ("Closing at count = " + count + " number = " + number);
	    f.closeMap ();
	    return true;
	}
	// Log mode rebuilds everything from all rings on each call and never changes count.
	if (logMode) {
	    surf.newLog ();
	    if (lh1 != null)
		lh1.newLog ();
	    if (lh2 != null)
		lh2.newLog ();
	    if (lh3 != null)
		lh3.newLog ();
	    sol.dataReset ();
	    for (int j=0;j<ringCount;j++) {
		int i = 0;
		MSRingRecord R = null;
		try {
		    R = (MSRingRecord) rings.get (j);
		    long seek = R.seek;
		    // read one ring worth of data, its all ready normalized
		    datafile.seek (seek);
		    // Example: a raw x of 12345 thousandths becomes 12.345 inches.
		    for (i = 0;i<R.getDataCount();i++) {
			datafile.readFully (rawdata, 0, ARB_SIZE);
			// note conversion to inches here
			data[2*i] = (float) (Swap.Int2 (rawdata, X_OFF)/1000.);
			data[2*i+1] = (float) (Swap.Int2 (rawdata, Y_OFF)/1000.);
			ampData[i] = Swap.Int2 (rawdata, HEAD_OFF-2);
			headData[i] = Swap.Int2 (rawdata, HEAD_OFF);
		    }
		    s.dataReset ();
		    // The ring's records are treated as grouped by head: left, then right, then top. The
		    // head fills below use the matching index ranges [0,l), [l,l+r) and [l+r,l+r+t).
		    s.dataAdd3 (data, 0, 
			    R.leftCount, 
			    R.rightCount, 
			    R.topCount);
		    s.solve ();
		    // Only good rings feed the heads, the surface and the Solver.
		    if (R.goodRing()) {
			if (lh1 != null)
			    lh1.fill (data, 0,
				    R.leftCount);
			if (lh2 != null)
			    lh2.fill (data, 
				    R.leftCount,
				    R.rightCount + R.leftCount);
			if (lh3 != null)
			    lh3.fill (data, 
				    R.rightCount + R.leftCount,
				    R.topCount + R.rightCount + R.leftCount);
			if (surf != null)
			    surf.fillRing (this.f.getS32());
			this.f.fillFloatArray (x32);
			sol.dataAdd (x32, 0, 64);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    System.err.println ("gotoCount Exception " + e);
		    if (R != null)
			System.err.println 
			    ("i = " + i + " j = " + j 
			     + " datacount = " + R.getDataCount());
		}
	    }
	    // The Solver solves once, after every ring has been added.
	    sol.solve ();
	    return true;
	} else {
	    // one ring at a time
	    try {
		// count is 1-based; a request of 0 makes get(-1) throw, which the catch turns into false.
		MSRingRecord R = (MSRingRecord) rings.get (number-1);
		long seek = R.seek;

		// read one ring worth of data, its all ready normalized
		datafile.seek (seek);
		for (int i=0;i<R.getDataCount();i++) {
		    datafile.readFully (rawdata, 0, ARB_SIZE);
		    data[2*i] = (float) (Swap.Int2 (rawdata, X_OFF)/1000.);
		    data[2*i+1] = (float) (Swap.Int2 (rawdata, Y_OFF)/1000.);
		    ampData[i] = Swap.Int2 (rawdata, HEAD_OFF-2);
		    headData[i] = Swap.Int2 (rawdata, HEAD_OFF);
		}
		count = number;
		// Example: logId 42 and ring index 7 give id 42007.
		id = logId*1000 + R.ringIndex;

		// single ring mode
		s.dataReset ();
		s.dataAdd3 (data, 0, R.leftCount, R.rightCount, R.topCount);
		s.solve ();
		// Elapsed raw time times 1/9,000,000, so 18,000,000 ticks after the log start gives z =
		// 2.0.
		float z = (float) ((R.getTime() - logStartTime) * logSpeed);
		Filter f = (Filter) s;
		if (R.goodRing() && R.ringIndex >= skip)
		    f.msuDump (R.ringIndex, z, ampData, headData);
		if (stopAt>0 && R.ringIndex>= stopAt) {
		    System.exit(0);
		}
		return true;
	    } catch (Exception e) {
		e.printStackTrace();
		System.err.println ("gotoCount Exception " + e);
		return false;
	    }
	}
    }
    public boolean gotoLogId (int number) {
	// the file holds the one log
	if (number == logId)
	    return gotoCount (1);
	return false;
    }
    public int id () {
	return id;
    }
    public boolean more () {
	return count < total;
    }
    /**
     * Uses the last ring record's count on whatever ring data was read most recently.
     */
    public void print () {
	// print last ring
	MSRingRecord R = (MSRingRecord) rings.get (ringCount-1);
	for (int i=0;i<R.getDataCount();i++)
	    System.out.println (data[2*i] + "\t" + data[2*i+1]);
    }
    /**
     * Expects the file pointer to sit just after the 4-byte header. A ring ends when the head id
     * drops, so the heads 0,0,1,2,0 start a new ring at the second 0.
     */
    private void readAllHeaders () {
	int i = 0;
	byte[] dataLine = new byte[ARB_SIZE];
	try {
	    long timeStart = 0;
	    long lastTime = 0;
	    long thisTime = 0;
	    int lastHead = 0;
	    int head;
	    logEndTime = logStartTime = 0;

	    int lc = 0;
	    int rc = 0;
	    int tc = 0;
	    for (i= 0;i<dataCount;i++) {
		datafile.readFully (dataLine);
		head = Swap.Int2 (dataLine, HEAD_OFF);
		// Time stamp from bytes 0-7.
		thisTime = Swap.Int8 (dataLine, 0);

		if (thisTime < 0 && lastTime >= 0) {
		    System.out.println ("Negative time " + thisTime);
		    System.out.println ("LastTime time " + lastTime);
		    for (int j=0;j<8;j++) {
			System.out.println ("dataLine[" + j + "] = " + dataLine[j]);
		    }
		}
		// A zero timeStart means no record of the ring has been seen yet.
		if (timeStart == 0) {
		    timeStart = thisTime;
		    lastTime = timeStart;
		}
		if (head < lastHead) {
		    MSRingRecord R = new MSRingRecord (i, lc, rc, tc, 
			    ringCount, timeStart, lastTime);
		    rings.add (R);
		    ringCount++;
		    // The first good ring sets the start, and the next non-good ring sets the end.
		    if (logStartTime == 0) {
			if (R.goodRing())
			    logStartTime = timeStart;
		    } else if (logEndTime == 0) {
			if (! R.goodRing())
			    logEndTime = timeStart;
		    } else if (R.goodRing())
			System.out.println ("Bad Good Bad Good Error");

		    // Counts restart, and the record that broke the ring starts the next one.
		    lc = rc = tc = 0;
		    timeStart = thisTime;
		}
		lastHead = head;
		lastTime = thisTime;
		if (head == 0)
		    lc++;
		else if (head == 1)
		    rc++;
		else if (head == 2)
		    tc++;
	    }
	    // include last ring
	    if (timeStart < 0)
		System.out.println ("Negative time @ exit" +  timeStart);
	    // Closes the last ring, which no head drop ends. If it is the first good ring, start and
	    // end both take its time.
	    if (0 < lc + rc + tc) {
		MSRingRecord R = new MSRingRecord (i, lc, rc, tc, 
			ringCount, timeStart, lastTime);
		rings.add (R);
		ringCount++;
		if (logStartTime == 0) {
		    if (R.goodRing()) {
			logStartTime = timeStart;
			logEndTime = timeStart;
		    }
		} else if (logEndTime == 0) {
		    logEndTime = timeStart;
		}
	    }
	    System.out.println ("Log Time is " + (logEndTime - logStartTime));
	    if (logEndTime < logStartTime) {
		System.out.println ("LogEndTime is " + logEndTime);
		System.out.println ("LogStartTime is " + logStartTime);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    System.err.println ("log header for  " + 
		    filename + " E: " + e);
	    return;
	}
	logCount = 1;
    }
    /**
     * The first 4 bytes give the number of records, decoded with Swap.Int4.
     */
    private void readFileHeader () throws IOException {
	byte[] fhData = new byte[4];
	try {
	    datafile.readFully (fhData);
	} catch (Exception e) {
	    e.printStackTrace();
	    System.err.println ("Can't read header for  " + 
		    filename);
	    // Rethrown so setFile returns false.
	    throw e;
	}
	dataCount = Swap.Int4 (fhData, 0);
    }

    /**
     * A null or unparsable value leaves skip unchanged. setFile resets skip to 0, so this must be
     * called after it.
     */
    public void setInitialRing (String initRing) {
	try {
	    if (initRing != null) {
		skip = Integer.parseInt (initRing);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    System.err.println ("SetRing Exception " + e);
	}
    }
    public void setTerminalRing (String terminalRing) {
	try {
	    if (terminalRing != null) {
		stopAt = Integer.parseInt (terminalRing);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    System.err.println ("SetRing Exception " + e);
	}
    }

    public boolean setFile (String filename) {
	skip = 0;
	this.filename = filename;
	if (fileopen) {
	    try {
		datafile.close ();
	    } catch (Exception e) {
		e.printStackTrace();
		System.err.println ("Error closing datafile");
		System.err.println ("Exception " + e);
	    }
	}
	fileopen = false;
	if (rings != null)
	    rings.clear ();
	count = total = 1;
	long fileLength;
	try {
	    datafile = new RandomAccessFile (filename, "r");
	    fileLength = datafile.length ();
	} catch (Exception e) {
	    e.printStackTrace();
	    System.err.println ("Error opening " + filename);
	    System.err.println ("Exception " + e);
	    return false;
	}
	fileopen = true;
	ringCount = 0;
	try {
	    // get log id
	    String no = filename.substring (filename.length()-6);
	    logId = Integer.parseInt (no);
	} catch (Exception e) {
	    e.printStackTrace();
	    System.err.println ("Error getting id from " + filename);
	    System.err.println ("Exception " + e);
	    logId = 0;
	}
	// Capacity is estimated at one ring per 700 bytes of file.
	if (rings == null) {
	    int average = 700;
	    rings = new ArrayList ((int) (fileLength/average));
	}
	try {
	    readFileHeader ();
	    // read ring headers giving location of each one
	    // in the file, as well as counts
	    readAllHeaders ();
	    // readAllHeaders handles its own errors, so only a header read failure reaches the catch
	    // below.
	    if (logMode) {
		total = logCount;
	    } else 
		total = ringCount;
	    count = 1;
	    return true;
	} catch (Exception ex) {
	    count = total = 1;
	    return false;
	}
    }

    public String source () {
	return filename;
    }

    public String type () {
	return name;
    }
}
