/*
 * Builds a log record from a 12-byte header at an offset in a byte array, reading three ints
 * through Swap.Int4. It also keeps the caller's file position, its array index and the index of
 * its first ring. toString joins every field for debugging.
 */
package blue;

class FitzLogRecord {
    static final  int HEAD_SIZE = 12;
    FitzLogRecord (byte[] sourceData, int offset, long filePointer, int index,
                    int logIndex, int ss) {
        bytes = Swap.Int4(sourceData,offset);
        myId = Swap.Int4(sourceData,offset+4);
        length = Swap.Int4(sourceData,offset+8);
        ringIndex=logIndex;
        myIndex=index;
        seek=filePointer;
        // ss must not be zero, or the integer division throws; for example, length 100 and ss 40
        // give 1+2=3 rings.
        ringCount=1+(length/ss);
    }
    int getBytes() { return bytes; }

    public String toString() {
        StringBuffer sb=new StringBuffer();
        sb.append(" bytes = "+bytes);
        sb.append(" myId = "+myId);
        sb.append(" length = "+length);
        sb.append(" ringIndex = "+ringIndex);
        sb.append(" myIndex = "+myIndex);
        sb.append(" seek = "+seek);
        sb.append(" ringCount = "+ringCount);
        return sb.toString();
    }
    
    static int logCountDebug=0;
    static int ringCountDebug=0;
    int bytes;
    int myId;
    int length;  // wierd; don't use
    int myIndex; // index of this in my array
    int ringIndex; // index of my first ring
    int ringCount;  // number of rings
    long seek;
}
