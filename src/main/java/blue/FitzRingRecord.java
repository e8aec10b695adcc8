/*
 * Builds a ring record from a 24-byte header at an offset in a byte array: an int type, a float z
 * and four int counts, plus the caller's file position and log and ring indices. The size methods
 * chain, from the count sum to data bytes to the full size.
 */
package blue;

class FitzRingRecord {
    static final int HEAD_SIZE = 24;

    FitzRingRecord (byte[] sourceData, int offset, long filePointer, int index,
                    int logIndex, int logId, int ringIndex) {
        type = Swap.Int4(sourceData,offset);
        z = Swap.Real4(sourceData,offset+4);
        count[0] = Swap.Int4(sourceData,offset+8);
        count[1] = Swap.Int4(sourceData,offset+12);
        count[2] = Swap.Int4(sourceData,offset+16);
        count[3] = Swap.Int4(sourceData,offset+20);
        seek=filePointer;
        this.logIndex=logIndex;
        // The index argument is stored in ringCount, which toString prints as the ring number.
        ringCount=index;
        this.logId=logId;
        this.ringIndex=ringIndex;
    }
    int getBytes() {return getDataBytes()+HEAD_SIZE;}
    /**
     * For example, counts 3,0,2,1 sum to 6, which gives 24 data bytes and a getBytes of 48.
     */
    int getDataBytes() {return getDataCount()*2*2;}
    int getDataCount() {return count[0]+count[1]+count[2]+count[3];}

    public String toString() {
        StringBuffer sb=new StringBuffer();
        sb.append("Ring "+ringCount);
        sb.append(" type "+type);
        sb.append(" z "+z);
        sb.append(" count[0] "+count[0]);
        sb.append(" count[1] "+count[1]);
        sb.append(" count[2] "+count[2]);
        sb.append(" count[3] "+count[3]);
        sb.append(" seek "+seek);
        return sb.toString();
    }
    
    int type;
    float z;
    int[] count=new int[4];
    long seek;

    int logIndex;
    int ringIndex;
    int logId;
    int ringCount;
}
