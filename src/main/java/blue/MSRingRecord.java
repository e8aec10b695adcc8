/*
 * Holds one ring's sensor counts, its message and ring indices and start and end times, and
 * derives a byte offset and a validity check from them.
 */
package blue;

class MSRingRecord {
	
	static final long longTime = 10 * 1000 *1000;
	static final int tooFew = 5;
	
	MSRingRecord(int i,int lc, int rc, int tc,
			     int ringC, long t1, long t2) {
		ringI = i;
		leftCount = lc;
		rightCount = rc;
		topCount = tc;
		allCount = lc + rc + tc;

		
		// The offset uses ringI minus the total count: i 20 with counts 5, 5 and 5 gives seek 5 *
		// ARB_SIZE + 4.
		i = i - allCount;
		seek = i * MissState.ARB_SIZE + 4;
		ringIndex = ringC;
		timeStart = t1;
		timeEnd = t2;
		// Reversed times are only printed; the record is still built.
		if(t2 < t1) {
			System.out.println("Time Flip");
			System.out.println("Start Time " + t1);
			System.out.println("Stop  Time " + t2);
			System.out.println("Delta " + (t1 - t2));
			System.out.println(toString());
		}
	}
	int getBytes() {
		return getDataBytes();
		// dont count the 4 header bytes (would have been OK!)
	}
	int getDataBytes() {
		return allCount * MissState.ARB_SIZE;
	}
	int getDataCount() {
		return allCount;
	}
	long getTime() {
		return timeStart;
	}
	/**
	 * Good needs at least tooFew samples from each sensor and a span no longer than longTime.
	 */
	public boolean goodRing() {
		if((leftCount < tooFew) ||
		   (rightCount < tooFew) ||
		   (topCount < tooFew)) {
			return false;
		}
		if((timeEnd - timeStart) > longTime) {
			System.out.println("Failef for delta = " + (timeEnd - timeStart));
			return false;
		}
		return true;
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Ring " + ringIndex);
		sb.append(" lc " + leftCount);
		sb.append(" rc " + rightCount);
		sb.append(" tc " + topCount);
		sb.append(" seek " + seek);
		// goodRing prints its own line when the span is too long.
		sb.append(" good is " + goodRing());
		if((timeEnd - timeStart) > longTime) {
			sb.append(" delta is " + (timeEnd - timeStart));
		}
		return sb.toString();
	}
	/*
	 * assume only 3 senson for now
	 */

	int leftCount;
	int rightCount;
	int topCount;
	int allCount;
	long seek;
	int ringIndex; // this is the ring index
	int ringI; // this is the message count index;
	long timeStart;
	long timeEnd;
}
