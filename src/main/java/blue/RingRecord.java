package blue;

/**
 *  An object and story of each record on each ring.
 *
 */
class RingRecord {

    static final int HEAD_SIZE = 16;
    int headCount, leftCount, rightCount, topCount;  // on each ring
    long seek; // offset of data inside the ring file
    int logIndex, ringCount, logId, ringIndex;

    RingRecord( byte data[], int start, long s,
                int ringC, int index,
                int id, int ringIndex ) {
        headCount = Swap.Int4(data, start);
        leftCount = Swap.Int4(data, start + 4);
        rightCount = Swap.Int4(data, start + 8);
        topCount = Swap.Int4(data, start + 12);
        seek = s;
        logIndex = index;
        ringCount = ringC;
        logId = id;
        this.ringIndex = ringIndex;
    }  // end constructor

    /** everything including header
     */
    int getBytes() {
        return HEAD_SIZE +
                getDataBytes();
    }

    /** data bytes only, without the header
     */
    int getDataBytes() {
        return (leftCount + rightCount + topCount) * 2 * 2;
    }

    int getDataCount() {
        return (leftCount + rightCount + topCount);
    }

    /** for debugging
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Ring " + ringCount);
        sb.append(" hc " + headCount);
        sb.append(" lc " + leftCount);
        sb.append(" rc " + rightCount);
        sb.append(" tc " + topCount);
        sb.append(" seek " + seek);
        return sb.toString();
    }  // end toString

}  // end RingRecord
