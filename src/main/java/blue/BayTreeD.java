package blue;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays back a Cedar Mill data file one record at a time. In ring mode each ring goes through the
 * Filter alone. In log mode every ring of a log is filtered, and the 64 floats from each are fed
 * to the Solver, which solves once per log.
 */
class BayTreeD implements PlayerInterface {

    private final static String sccsId = "@(#)BayTreeD.java\t3.2 07/11/01";

    String filename;

    RandomAccessFile datafile;

    boolean fileopen = false;

    final static int RAWDATA_SIZE = 153600;

    byte[] rawdata = new byte[RAWDATA_SIZE];

    final static int DATA_SIZE = 6144;

    float[] data = new float[DATA_SIZE];

    float[] x32 = new float[64];

    Filter f;

    Solver sol;

    Solve s;

    // number of data log records read
    int logCount;

    // number of data ring records read
    int ringCount;

    int ringTotal;

    // is true if data processing is to be done on the log level
    boolean logMode;

    // true if connection to redServer should be established
    boolean clientMode;

    List rings;

    List logs;

    int stepSize;

    int harryFudge;

    // current and total log or ring record, depending on mode
    int count, total;

    int id;

    String ringName = new String("New Cedar Mill -- Ring");

    String logName = new String("New Cedar Mill -- Log");

    String name;

    // Constructor - create BayTreeD instance
    public BayTreeD(boolean doLogs, boolean useRedServer) {
        logMode = doLogs;
        clientMode = useRedServer;
        if (logMode) {
            name = logName;
        } else {
            name = ringName;
        }
        f = new Filter();
        // set predefined values for the scanner properties
        f.setScannerRange(-12.0, 12.0, 0.0, 666.0);
        f.setHeadmode(true);
        // if only processing ring by ring, then go with a regular Filter
        if (!logMode) {
            // s is the Filter itself in ring mode and the Solver in log mode, so gotoCount can
            // drive either through the same calls.
            s = f;
        } else {
            // create a solver
            sol = new Solver(useRedServer);
            s = sol;
        }
    }

    // Move to the next available ring or log record; return error if we try to
    // go past the end of the file
    public boolean advance() {
        boolean more = false;
        if (count + 1 <= total) {
            more = gotoCount(count + 1);
        }
        return more;
    }

    // Paranoia check. Report snapshots that hold more than one (0, 0) point
    private void checkX32(float[] x) {
        int count = 0;
        for (int i = 0; i < 64; i += 2) {
            if (x[i] == 0.0f && x[i + 1] == 0.0f) {
                count++;
            }
        }
        if (count > 1) {
            System.err.println("x32Check count is " + count);
            for (int i = 0; i < 64; i += 2) {
                System.err.print("(" + x[i] + ", " + x[i + 1] + ")");
            }
            System.err.println();
        }
    }

    // Returns the index of the current ring; this starts with index 1 as the
    // start
    public int current() {
        return count;
    }

    // Returns the total ring count for a Datafile
    public int currentTotal() {
        return total;
    }

    // Return a reference to the solver's configuration listener when running
    // in LogMode with a server connection; otherwise null
    public ConfigListener getConfigListener() {
        // sol is only created in log mode, so this checks both flags before touching it.
        if (logMode && clientMode) {
            return sol.getConfigListener();
        }
        return null;
    }

    // return either a filter or solver; both implement View2D
    public View2D getView2D() {
        View2D answer;
        if (logMode) {
            answer = sol;
        } else {
            answer = f;
        }
        return answer;
    }

    // Go to the specified ring or log record, depending on processing mode;
    // return error if this is too big
    public boolean gotoCount(int number) {
        // truncate number if there is an error going too far
        if (number > total) {
            number = total;
        }
        if (number < 0) {
            number = 0;
        }
        // paranoia;; this is the case when we call gotoCount to go back to the
        // same data record, then start collecting the ring data of that record
        // now to fill the contour (which has been reset)
        if ((count > 1) && (count == number)) {
            return true;
        }
        // Look for the appropriate log record
        if (logMode) {
            try {
                // collect subrecords
                LogRecord L = (LogRecord) logs.get(number - 1);
                id = L.myId;
                // count and id are set before the rings are read, so on an exception below they
                // already name the new record.
                count = number;
                s.dataReset();
                for (int i = 0; i < L.ringCount; i++) {
                    // filter each ring in the set and feed its result to the solver
                    int ringNumber = L.ringIndex + i;
                    RingRecord R = (RingRecord) rings.get(ringNumber);
                    long seek = R.seek;
                    // Skip the ring header and read only its sample bytes.
                    datafile.seek(seek + RingRecord.HEAD_SIZE);
                    datafile.readFully(rawdata, 0, R.getDataBytes());
                    for (int j = 0; j < (R.getDataBytes() / 2); j++) {
                        // Each sample is a 2-byte integer scaled down by 1000, so 1500 becomes
                        // 1.5f. data holds 6144 floats, so a ring with more than 12288 data bytes
                        // throws and the catch returns false.
                        data[j] = (float) (Swap.Int2(rawdata, 2 * j) / 1000.0);
                    }
                    // f is reused for every ring and must be emptied first, or samples from the
                    // previous ring would mix in.
                    f.dataReset();
                    // all dimensions of scanner are hardwired
                    f.dataAdd3(data, 0, R.leftCount, R.rightCount, R.topCount);
                    f.solve();
                    f.fillFloatArray(x32);
                    s.dataAdd(x32, 0, 64);
                }
                // Solve once after all rings of the log have been added.
                s.solve();
                return true;
            } catch (Exception e) {
                System.err.println("gotoCount Exception " + e);
                return false;
            }
        } else {
            // ring mode
            try {
                RingRecord R = (RingRecord) rings.get(number - 1);
                long seek = R.seek;
                datafile.seek(seek + RingRecord.HEAD_SIZE);
                datafile.readFully(rawdata, 0, R.getDataBytes());
                for (int i = 0; i < (R.getDataBytes() / 2); i++) {
                    data[i] = (float) (Swap.Int2(rawdata, 2 * i) / 1000.0);
                }
                // In ring mode count changes only after the read has succeeded.
                count = number;
                // For example, log 12, ring 3 gives id 12003. This stays distinct only while
                // ringIndex is below 1000.
                id = R.logId * 1000 + R.ringIndex;
                // all dimensions of scanner are hardwired
                s.dataReset();
                s.dataAdd3(data, 0, R.leftCount, R.rightCount, R.topCount);
                s.solve();
                return true;
            } catch (Exception e) {
                System.err.println("gotoCount Exception " + e);
                return false;
            }
        }
    }

    public boolean gotoLogId(int number) {
        int target;
        if (logMode) {
            // desired is an id
            // current is currentId
            // number of logs to advance is desired - currentId
            target = number - id + count;
            if (target < 1) {
                target = 1;
            } else if (target > total) {
                target = total;
            }
            return gotoCount(target);
        } else {
            // id is a count of the number of Logs that have gone by
            // it needs to be adjusted by the id of the first log record
            target = number;
            LogRecord L = (LogRecord) logs.get(0);
            // This assumes ids are consecutive from the first log. With a first id of 100, asking
            // for 103 gives index 3.
            target -= L.myId;
            if (target < 0) {
                target = 0;
            } else if (target >= logs.size()) {
                target = logs.size() - 1;
            }
            L = (LogRecord) logs.get(target);
            // Convert the 0-based ring position to the 1-based count that gotoCount expects.
            return gotoCount(L.ringIndex + 1);
        }
    }

    // Returns the id of the current ring or log record, depending on operating
    // mode
    public int id() {
        return id;
    }

    // Returns TRUE iff there are more data records, depending on operating mode
    public boolean more() {
        return count < total;
    }

    // Dumps the last ring snapshot to TTY
    public void print() {
        RingRecord R = (RingRecord) rings.get(ringCount - 1);
        for (int i = 0; i < R.getDataCount(); i++) {
            System.out.println(
                    "" + data[2 * i] + "\t" + data[2 * i + 1]);
        }
    }

    // Read all log and ring headers/stores the header records to memory
    // readAllHeaders will complete the LogRecord/RingRecord arrays; it should
    // not be called more than once
    private void readAllHeaders() {
        // log headers are 12 bytes long
        byte[] lhData = new byte[LogRecord.HEAD_SIZE];
        try {
            while (datafile.getFilePointer() < datafile.length()) {
                long seek = datafile.getFilePointer();
                datafile.readFully(lhData);
                LogRecord L = new LogRecord(lhData, 0,
                        seek, logCount, ringCount, stepSize);
                // The buffer only grows, to twice the size of the log that did not fit.
                if (L.getBytes() > rawdata.length) {
                    rawdata = new byte[2 * L.getBytes()];
                }
                // Loop through the rings that follow the log header
                seek = datafile.getFilePointer();
                // clamp the read to the bytes left in the file
                int bufCount = L.bytes - harryFudge;
                if (seek + bufCount >= datafile.length()) {
                    bufCount = (int) (datafile.length() - seek);
                }
                datafile.readFully(rawdata, 0, bufCount);
                int off = 0;
                // Rings lie back to back in the buffer. seek + off is the ring's file offset,
                // which gotoCount later seeks to.
                for (int i = 0; i < L.ringCount; i++) {
                    RingRecord R = new RingRecord(rawdata, off,
                            seek + off, ringCount, logCount, L.myId, i);
                    rings.add(R);
                    off += R.getBytes();
                    ringCount++;
                }
                logs.add(L);
                logCount++;
            }
        } catch (Exception e) {
            System.err.println("log header for " + filename + " E: " + e);
        }
    }

    // Read the file header and set stepSize and harryFudge
    private void readFileHeader() throws IOException {
        byte[] fhData = new byte[FileRecord.HEAD_SIZE];
        try {
            datafile.readFully(fhData);
        } catch (Exception ex) {
            System.err.println("Can't read header for " + filename);
            // Rethrown so that setFile returns false.
            throw ex;
        }
        FileRecord fileheader = new FileRecord(fhData, 0);
        stepSize = fileheader.getStepSize();
        harryFudge = fileheader.harryFudge;
    }

    // Open the datafile, scan for all record headers and collect the record
    // information into an array in memory
    public boolean setFile(String filename) {
        this.filename = filename;
        // A previous file is closed and both lists are cleared, so one instance can be pointed at
        // another file.
        if (fileopen) {
            try {
                datafile.close();
            } catch (Exception e) {
                System.err.println("Error closing datafile");
                System.err.println("Exception " + e);
            }
        }
        fileopen = false;
        if (rings != null) {
            rings.clear();
        }
        if (logs != null) {
            logs.clear();
        }
        logCount = 0;
        ringCount = 0;
        count = 1;
        total = 1;
        long fileLength;
        try {
            datafile = new RandomAccessFile(filename, "r");
            fileLength = datafile.length();
        } catch (Exception e) {
            System.err.println("Error opening " + filename);
            System.err.println("Exception " + e);
            return false;
        }
        fileopen = true;
        if (rings == null) {
            // size the ArrayList from an estimated 4K per ring
            int average = 4096;
            // Initial capacity only; a 4 MB file gives 1024 ring slots.
            rings = new ArrayList((int) (fileLength / average));
        }
        if (logs == null) {
            // size the ArrayList from an estimated size per log
            int average = 25 * 32 * 256;
            // 204800 bytes per log, so a 4 MB file gives 20 slots.
            logs = new ArrayList((int) (fileLength / average));
        }
        try {
            readFileHeader();
            readAllHeaders();
            if (logMode) {
                // total counts logs or rings to match the mode that count steps through.
                total = logCount;
            } else {
                total = ringCount;
            }
            count = 1;
            return true;
        } catch (Exception ex) {
            // On failure count and total are both 1, so more() is false.
            count = 1;
            total = 1;
            return false;
        }
    }

    // returns the source file name
    public String source() {
        return filename;
    }

    // returns the data source type name
    public String type() {
        return name;
    }

}
