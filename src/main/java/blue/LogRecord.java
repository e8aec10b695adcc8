/*
 * Reads a record header of three ints from a byte buffer at the given offset, and stores them with
 * the record's index, ring number, seek position and the number of slots of size ss its length
 * spans.
 */
package blue;

class LogRecord {
	
	/**
	 * Matches the three 4-byte fields read at offset, offset + 4 and offset + 8.
	 */
	static final int HEAD_SIZE = 12;
	
	LogRecord(byte[] data, int offset, long sk,
			  int index, int ring, int ss)
	{
		bytes = Swap.Int4(data, offset);
		myId = Swap.Int4(data, offset + 4);
		length = Swap.Int4(data, offset + 8);
		ringIndex = ring;
		myIndex = index;
		seek = sk;
		// Integer division plus one, so an exact multiple still gets an extra slot: length 80, ss
		// 40 gives 3. An ss of zero throws ArithmeticException.
		ringCount = 1 + (length / ss);
	}
	int getBytes() {
		return bytes;
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" bytes = " + bytes);
		sb.append(" myId = " + myId);
		sb.append(" length = " + length);
		sb.append(" ringIndex = " + ringIndex);
		sb.append(" myIndex = " + myIndex);
		sb.append(" seek = " + seek);
		sb.append(" ringCount = " + ringCount);
		return sb.toString();
	}
	static int logCountDebug = 0;
	static int ringCountDebug = 0;
	
	int bytes;
	int myId;
	int length;
	int ringIndex;
	int myIndex;
	long seek;
	int ringCount;
	
	
	
}
