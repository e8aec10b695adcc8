package blue;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

class FitzTreeD implements PlayerInterface {

    private final static String sccsId =
        "@(#)FitzTreeD.java\t3.4 07/11/01";

    String filename;    // we probably don't need to keep this.
    RandomAccessFile datafile;
    boolean fileopen=false;

    // rawdata needs to be big enough for all the ring's data
    static final int RAWDATA_SIZE=150*1024;    // or modify code to page
    byte[] rawdata = new byte[RAWDATA_SIZE];
    /**
     * Each 2-byte sample becomes one float, so a ring's data must be at most 12288 bytes (6144 x
     * 2); a larger ring makes gotoCount return false.
     */
    static final int DATA_SIZE=6144;
    float[] data = new float[DATA_SIZE];
    /**
     * 32 (x, y) pairs, the 64 values passed per ring to the solver.
     */
    float[] x32 = new float[64];  // fitz with head

    Filter f;  // to use with polyfit for ring only
    Solver sol; // to use with polyfit for Solver
    Solve s;   // generic worker -- f or sol
    
    int logCount;
    int ringCount;	/* TotalRings */
    int ringTotal;

    boolean logMode; // true if logs, false if rings
    boolean clientMode; // true if logs with aberrationClient, false if not

    List rings;             // FitzRingRecord
    List logs;             // FitzLogRecord

    int stepSize;
    int harryFudge;
    int count;
    int total;
    int id;
    String ringName=new String("New Fitzgerald -- Ring");
    String logName=new String("New Fitzgerald -- Log");
    String name;

    public FitzTreeD(boolean doLogs, boolean useRedServer) {
        logMode=doLogs;
        clientMode=useRedServer;

        if (logMode) name=logName; else name=ringName;
        
        f=new Filter(); // f is always here
        f.setScannerRange(-12.0, 12.0, 0, 666);
        f.setHeadmode(true);
        // In ring mode s is f and sol stays null; in log mode s is the solver while f still fits
        // each ring first.
        if (!logMode) s=f; else {
            // allocate solver
            sol = new Solver(useRedServer);
            s=sol;
        }
    }

    public boolean advance() {
        if ((count+1)<=total)
            return gotoCount(count+1);
        else
            return false;
    }
    private void checkX32(float[] x) {
        int count=0;
        for (int i=0;i<64;i+=2)
            if ((x[i]==0)&&(x[i+1]==0))
                count++;
        
        // Reports when more than one of the 32 pairs is (0, 0).
        if (count>1) {
            System.err.println("x32Check count is "+count);
        for (int i=0;i<64;i+=2)
                System.err.print("("+x[i]+", "+x[i+1]+")");
            System.err.println();
        }
    }
        
    public int current() {
        return count;
    }
    
    public int currentTotal() {
        return total;
    }

    public ConfigListener getConfigListener() {
        // sol exists only in log mode, so both flags are checked.
        if (logMode&&clientMode) return sol.getConfigListener();
        return null;
    }
    
    public View2D getView2D() {
        View2D answer;
        if (logMode) answer=sol; else answer=f;
        return answer;
    }
    
    public boolean gotoCount(int number) {
        if (number>total) number=total;
        if (number<0) number=0;
        // Record 1 is never taken as already loaded, because setFile sets count to 1 without
        // reading anything.
        if ((count>1)&&(count==number))
            return true; // already there
        if (logMode) {
            try {
                FitzLogRecord L = (FitzLogRecord)logs.get(number-1);
                id = L.myId;
                count = number;
                s.dataReset();
                for (int i=0;i<L.ringCount;i++) {
                    // ringIndex is used as the 0-based position of the log's first ring in rings.
                    int ringNumber=L.ringIndex+i;
                    FitzRingRecord R=(FitzRingRecord)rings.get(ringNumber);
                    long seek=R.seek;
                    datafile.seek(seek+R.HEAD_SIZE);  // read the data
                    datafile.readFully(rawdata,0,R.getDataBytes());
                    for (int j=0;j<R.getDataBytes()/2;j++)
                        data[j] = (float)(Swap.Int2(rawdata,2*j)/1000.0);
                    f.dataReset(); 
                    f.dataAdd4(data,0,R.count);
                    // x32 comes from f's result, so each ring is solved and polyfit-checked before
                    // fillFloatArray.
                    f.solve(); // gotta do f first for now, then Solver
                    f.checkPolyFit();
                    f.fillFloatArray(x32);
                    s.dataAdd(x32,0,64); // solver stores this
                }
                s.solve(); // solve the solver
                return true;
            }
            catch (Exception e) {
                System.err.println("gotoCount Exception "+e);
                return false;
            }
        } else {
            // do oldstyle rings;
            try {
                FitzRingRecord R=(FitzRingRecord)rings.get(number-1);
                long seek=R.seek;
                datafile.seek(seek+R.HEAD_SIZE);  // read the data
                datafile.readFully(rawdata,0,R.getDataBytes());
                for (int i=0;i<R.getDataBytes()/2;i++)
                    data[i] = (float)(Swap.Int2(rawdata,2*i)/1000.0);
                // extract header details for ring mode only
                count=number;
                // For example logId 12 and ringIndex 3 give 12003.
                id=R.logId*1000+R.ringIndex;  // approximate id
                s.dataReset();
                // In ring mode s is f, so this feeds the filter that checkPolyFit reads.
                s.dataAdd4(data,0,R.count); // must do data4
                s.solve();
                f.checkPolyFit(); // know it's there, get coeffs and reprocess
            }
            catch (Exception e) {
                System.err.println("gotoCount Exception "+e);
                return false;
            }
        }
        return true;
    }
    
    public boolean gotoLogId(int number) {
        // try to find the ID and go there
        // log mode just does gotoCount for a corresponding number (+/-)
        // ring mode maps the id to a log record and goes to its first ring
        int target;
        if (logMode) {
            // Steps by the id difference from the current record: at count 5 with id 105, asking
            // for 110 gives 10.
            target=number-id+count;
            // clamp values to in-range
            if (target<1) target=1;
            else if (target>total) target=total;
            return gotoCount(target);
        } else {
            // match against the id of the first log record
            target=number;
            // With no logs loaded this get throws IndexOutOfBoundsException, which is not caught
            // here.
            FitzLogRecord L=(FitzLogRecord)logs.get(0);
            target=target-L.myId;
            // clamp values to in-range
            if (target<0) target=0;
            else if (target>=logs.size()) target=logs.size()-1;
            L=(FitzLogRecord)logs.get(target);
            // found our log record, so return its first ring
            return gotoCount(L.ringIndex+1);
        }
    }
    
	/* Return the id of the current record */
    public int id() {
        return id;
    }
    
    /* Return T/F of whether there's more to page through */
    public boolean more() {
        return (count<total);
    }
    
    /** print last read (and processed) ring */
    public void print() {
        FitzRingRecord R=(FitzRingRecord)rings.get(ringCount-1);
        for (int i=0;i<R.getDataCount();i++)
            System.out.println(data[2*i]+"\t"+data[2*i+1]);
    }
    
    // private (no entry points) functions for initial file processing
    private void readAllHeaders() {
        byte[] lhData = new byte[FitzLogRecord.HEAD_SIZE];
        byte[] rhData = new byte[FitzRingRecord.HEAD_SIZE];
        try {
            // Each log header is followed by L.ringCount ring headers, each with its data after
            // it.
            while (datafile.getFilePointer() < datafile.length()) {
                long seek = datafile.getFilePointer();
                datafile.readFully(lhData);
                FitzLogRecord L = new FitzLogRecord(lhData, 0, seek, 
                               logCount, ringCount, stepSize);
                seek = datafile.getFilePointer();
                for (int i=0;i<L.ringCount;i++) {
                    seek = datafile.getFilePointer();
                    datafile.readFully(rhData); // need to add stepsize!!!!
                    FitzRingRecord R = new FitzRingRecord(rhData, 0, seek,
                                                          ringCount, logCount,
                                                          L.myId, i);
                    rings.add(R);
                    // Jumps past this ring's header and data to the next header.
                    datafile.seek(seek+R.getBytes()); // just a little ahead
                    // rings.add runs before ringCount++, so each ring's index equals its position
                    // in rings.
                    ringCount++;
                }
                logs.add(L);
                logCount++;
            }
        }
        catch (Exception e) {
            // Any read failure, such as a truncated last record, ends the scan but keeps the
            // records read so far; setFile still succeeds.
            System.err.println("log header for "+filename+" E: "+e);
        }
    }
    private void readFileHeader() throws IOException {
        byte[] fhData = new byte[FitzFileRecord.HEAD_SIZE];
        try {
            datafile.readFully(fhData);
        }
        catch (Exception ex) {
            System.err.println("Can't read header for "+filename);
            throw ex;
        }
        FitzFileRecord fileheader=new FitzFileRecord(fhData,0);
        stepSize=fileheader.getStepSize();
        harryFudge=fileheader.harryFudge;
    }

    public boolean setFile(String filename) {
        // scan file and load headers
        this.filename=filename;
        if (fileopen) {
            try{
                datafile.close();
            } catch (Exception e) {
                System.err.println("Error closing datafile");
                System.err.println("Exception "+e);
            }
        }
        fileopen=false;
        if (rings!=null) rings.clear();
        if (logs!=null) logs.clear();
        logCount=0;
        ringCount=0;
        count=1;
        total=1;
        long fileLength;
        try{
            datafile=new RandomAccessFile(filename, "r");
            fileLength=datafile.length();
        } catch (Exception e) {
            System.err.println("Error opening "+filename);
            System.err.println("Exception "+e);
            return false;
        }
        fileopen=true;
        // Lists are made once and reused; capacity guesses 4 KB per ring and 200 KB per log, so a
        // 1 MB file starts with room for 256 rings and 5 logs.
        if (rings==null) {
            int average=4*1024;
            rings = new ArrayList((int) (fileLength / average));
        }
        if (logs==null) {
            int average=200*1024;
            logs = new ArrayList((int) (fileLength / average));
        }
        try{
            // read and parse the head
            readFileHeader();
            // now read all the ring headers to build up index list
            readAllHeaders();
            // A file holding only the file header leaves total at 0.
            if (logMode) total=logCount;
            else total=ringCount;
            count=1;
        }
        catch (Exception ex) {
            // fileopen stays true here, so the next setFile still closes the file.
            count=1;
            total=1;
            return false;
        }
        // skip going to the first record; let gotoCount do it
        return true;
    }

    public String source(){ return filename; }
    public String type(){ return name; }
}
