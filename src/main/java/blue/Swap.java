package blue;

public class Swap
{
  private static final String sccsId =
"@(#)Swap.java	3.2 03/06/01";

    private static final boolean Debug = false;


    /**
     * read a little-endian Int2 starting at offset
     */
    public static short Int2(byte[] data, int offset)
    {
        // Masking with 0xff stops sign extension of each byte. Bytes 0x34, 0x12 give 0x1234, and
        // bit 15 becomes the sign.
        short s = (short) ( 0xff & data[offset++]);
        s |=  (0xff & data[offset++]) << 8;
        return s;
    }

    /**
     * read a little-endian Int4 starting at offset
     */
    public static int Int4(byte[] data, int offset)
    {
        int s = 0xff & data[offset++];
        s |= (0xff & data[offset++]) << 8 ;
        s |= (0xff & data[offset++]) << 16;
        s |= (0xff & data[offset++]) << 24;
        return s;
    }

    /**
     * read a little-endian Int8 starting at offset
     */
    public static long Int8(byte[] data, int offset)
    {
        // t is a long so that shifts of 32 and more keep their bits. An int shift would wrap the
        // count modulo 32.
        long s = 0xff& data[offset++];
        long t = 0xff& data[offset++];
        t <<= 8;
        s |= t;
        t = 0xff & data[offset++];
        t <<= 16;
        s |= t;
        t = 0xff & data[offset++];
        t <<= 24;
        s |= t;
        t = 0xff & data[offset++];
        t <<= 32;
        s |= t;
        t = 0xff & data[offset++];
        t <<= 40;
        s |= t;
        t = 0xff& data[offset++];
        t <<= 48;
        s |= t;
        t = 0xff & data[offset++];
        t <<= 56;
        s |= t;
        return s;
    }

    /**
     * read a little-endian Real4 starting at offset
     */
    public static float Real4(byte[] data, int offset)
    {
        // The bits are reinterpreted rather than converted. The offset must leave four bytes in
        // data.
        int s  = Int4(data,offset);
        return  Float.intBitsToFloat(s);
    }

    /**
     * read a little-endian Real8 starting at offset
     */
    public static double Real8(byte[] data, int offset)
    {
        long s  = Int8(data,offset);
        return  Double.longBitsToDouble(s);
    }
}
