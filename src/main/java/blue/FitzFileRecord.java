/*
 * Decodes the same header layout as FileRecord but accepts the two mc magic variants instead of
 * the IOL ones. FitzTreeD reads the header through this class and uses only the step size and
 * harryFudge afterwards.
 */
package blue;

 class FitzFileRecord {
    static final int HEAD_SIZE = 64;
    static final String MAGIC1="TrD";
    static final String MAGIC2A="IOL 206A";
    static final String MAGIC2B="IOL 300A";
    static final String MAGIC2C="mc 100A";
    static final String MAGIC2D="mc 101A";
    String magic1, magic2;
    long timestamp;
    String site;
    int harryFudge;
    int stepSize;
    int recordSize;
    FitzFileRecord (byte[] sourceData, int offset) {
        int index=offset;
        int length=0;
        while ((length+index<sourceData.length)&&(sourceData[length+index]!=(byte)0))
            length++;
        if (length>4) length=4;
        magic1 = new String(sourceData,index,length);
        if (!magic1.equals(MAGIC1)) {
            System.err.println("Magic1 is wrong");
        }
        index += 4;
        length=0;
        while ((length+index<sourceData.length)&&(sourceData[length+index]!=(byte)0))
            length++;
        if (length>16) length=16;
        magic2 = new String(sourceData,index,length);
        // Only the two mc variants set harryFudge to 8. Any other value leaves it at 0 and is
        // printed for diagnosis.
        if (magic2.equals(MAGIC2C))
            harryFudge = 8;
        else if (magic2.equals(MAGIC2D))
            harryFudge=8;
        else 
            System.err.println("Magic2 is wrong "+magic2);
        index += 16;
        timestamp = Swap.Int4(sourceData,index);
        index += 4;
        recordSize = Swap.Int4(sourceData,index);
        index += 4;
        length=0;
        while ((length+index<sourceData.length)&&(sourceData[length+index]!=(byte)0))
            length++;
        if (length>20) length=20;
        site = new String(sourceData,index,length);
        index += 20;
        Swap.Int2(sourceData,index);
        index += 2;
        // Step size sits at offset+50 (4+16+4+4+20+2), and the remaining 12 bytes up to HEAD_SIZE
        // are not read here.
        stepSize = Swap.Int2(sourceData,index);
        index += 2;
    }
    int getStepSize(){ return stepSize; }
}
