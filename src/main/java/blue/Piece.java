/*
 * A Piece reads and writes a record of eight consecutive floats in a Solution's data array,
 * starting at offset: left, bottom and front corner, then right, top and rear corner, then a
 * value, then one float packing code, column, row and zone as 6-bit fields. Several Pieces can
 * share one array at different offsets.
 */
package blue;

class Piece {
	float [] data;
	int offset;

	Piece (Solution s, int offset) {
		// Only the array reference is kept, so writes through loadData land in the Solution's own
		// array.
		data = s.data;
		this.offset = offset;
	}

	float bottomY () {
		return data[offset+1];
	}

	int code () {
		// bits 1-6
		return 0x3f & ( (int) data[offset+7]);
	}

	/**
	 * Example: column -3 is stored as 29<<6; masking with 0xfc0 and shifting gives 29, and
	 * subtracting 32 restores -3.
	 */
	int column () {
		// bits 7-12, and a column bias of half column 32
		return ((0xfc0 & ( (int) data[offset+7]))>>6) - 32;
	} 

	float frontZ () {
		return data[offset+2];
	}

	String label () {
		return Solution.codeLabel [code()];
	}

	float leftX () {
		return data[offset];
	}
	
	void loadData (float leftX, float bottomY, float frontZ, 
		float rightX, float topY, float rearZ,
		float value,
		int code, int column, int row, int zone) {
		data [offset] = leftX;
		data [offset+1] = bottomY;
		data [offset+2] = frontZ;

		data [offset+3] = rightX;
		data [offset+4] = topY;
		data [offset+5] = rearZ;

		data [offset+6] = value;

		// pack code, column, row and zone into float as well
		// there is a column bias of half of possible 64 distinct columns
		data [offset+7] = code + ((column+32)<<6) + (row<<12) + (zone<<18);
	}

	float rearZ () {
		return data[offset+5];
	}

	float rightX () {
		return data[offset+3];
	}
	
	int row () {
		// bits 13-18
		return (0x3f000 & ( (int) data[offset+7]))>>12;
	} 

	float sizeX () {
		return data[offset+3] - data[offset];
	}

	float sizeY () {
		return data[offset+4] - data[offset+1];
	}

	float sizeZ () {
		return data[offset+5] - data[offset+2];
	}

	public String toString () {
		StringBuffer sb = new StringBuffer ();

		sb.append ("(" + leftX () + ", " +
			bottomY () + ", " +
			frontZ () + ") ");
		sb.append ("(" + rightX () + ", " +
			topY () + ", " +
			rearZ () + ") ");
		sb.append (column() + " " + row() + " " +  label());
		sb.append (" $" + Solution.d.format (value ()));
		return sb.toString ();
	}

	float topY () {
		return data[offset+4];
	}

	float value () {
		return data[offset+6];
	}

	int zone () {
		// bits 19-24
		return (0xfc0000 & ( (int) data[offset+7]))>>18;
	}
}
