package blue;

import java.text.DecimalFormat;

/**
 *  Hold the output of a Solve as a flat float array:
 * a header followed by fixed size piece records.
 */
public class Solution {

    private static final String sccsId = "@(#)Solution.java\t3.1 11/10/00";
    static final int HEAD_SIZE = 12;
    static final int PIECE_SIZE = 8;
    static final int MAX_PIECES = 25;
    /**
     * 12 + 25 * 8 = 212 floats, room for MAX_PIECES records.
     */
    static final int SOLUTION_SIZE = HEAD_SIZE + MAX_PIECES * PIECE_SIZE;
    /**
     * Used as a sentinel: the min and max scans return 666 or -666 when no piece qualifies.
     */
    static final int INFINITY = 666;

    /** empty solution of full size
     */
    public Solution() {
        data = new float[SOLUTION_SIZE];
    }

    //---------------------------
    //  H E A D E R   A P I
    //---------------------------
    /** wrap existing solution data
     */
    public Solution( float dataIn[] ) {
        // Keeps the caller's array, so writes through this Solution show up in it and the reverse.
        data = dataIn;
    }

    /** board feet of the pieces that were cut
     */
    public float boardFeet() {
        return data[4];
    }

    /** lowest y of cant vertex
     */
    public float bottomMostCantY() {
        // Column 0 marks a cant piece; with none, INFINITY comes back.
        float answer = INFINITY;
        for (int i = 0; i < pieceCount(); i++) {
            if (pieceColumn(i) == 0) {
                if (pieceBottomY(i) < answer) {
                    answer = pieceBottomY(i);
                }
            }   // end if is a cant piece  
        }  // end for
        return answer;
    }  // end bottomMostCantY

    /** lowest y of a piece vertex
     */
    public float bottomMostY() {
        float answer = INFINITY;
        for (int i = 0; i < pieceCount(); i++) {
            if (pieceBottomY(i) < answer) {
                answer = pieceBottomY(i);
            }
        }  // end for
        return answer;
    }  // end bottomMostY

    /** size of memory
     */
    public int bytes() {
        // Counts only the header and the pieces loaded, at 4 bytes per float; e.g. 3 pieces give 4
        // * (12 + 24) = 144.
        return 4 * (HEAD_SIZE +
                pieceCount() * PIECE_SIZE);
    }  // end total size

    /** widest cant in x direction
     */
    public float cantWidth() {
        // Returns 0 when there is no cant piece.
        float max = 0;
        for (int i = 0; i < pieceCount(); i++) {
            if (pieceColumn(i) == 0) {
                float tmp = pieceSizeX(i);
                if (tmp > max) {
                    max = tmp;
                }
            }
        }  // end for
        return max;
    }  // end cantWidth

    /** prints as ?x? if 0 (empty cant);
     */
    public static String codeLabel( int i ) {
        // Index must be 0 to 9; any other throws ArrayIndexOutOfBoundsException.
        return codeLabel[i];
    }  // end label for code

    /** return index of piece at row, col
     * or -1 if none.
     */
    public int find( int col, int row ) {
        // If several pieces share a row and column, the first loaded wins.
        for (int i = 0; i < pieceCount(); i++) {
            if (pieceRow(i) == row) {
                if (pieceColumn(i) == col) {
                    return i;
                }
            }
        }  // end for
        return -1;
    }

    //---------------------
    // Some derived values
    //---------------------
    /** fraction of the front faces of all cants that are full.
     */
    public float fractionCantFullFront() {
        int cant = 0;            // cants seen
        int full = 0;            // cants with full front
        for (int i = 0; i < pieceCount(); i++) {
            if (pieceColumn(i) == 0) {
                cant++;
                if (pieceFrontZ(i) == 0) {
                    full++;
                }
            }  // end if is a cant piece
        }  // end for
        // With no cant pieces this is 0f / 0, which gives NaN, not an exception.
        return ((float) full / cant);
    }  // end fractionCantFullFront

    /** stored led value
     */
    public float led() {
        return data[6];
    }

    /** left most x of cant vertex
     */
    public float leftMostCantX() {
        float answer = INFINITY;
        for (int i = 0; i < pieceCount(); i++) {
            if (pieceColumn(i) == 0) {
                if (pieceLeftX(i) < answer) {
                    answer = pieceLeftX(i);
                }
            }  // end if is a cant piece
        }
        return answer;
    }  // end leftMostCantX

    /** left most x of a piece vertex
     */
    public float leftMostX() {
        float answer = INFINITY;
        for (int i = 0; i < pieceCount(); i++) {
            if (pieceLeftX(i) < answer) {
                answer = pieceLeftX(i);
            }
        }
        return answer;
    }

    /** lifted position above current center of the log,
     * generally the good center to set new center of log to
     */
    public float lift() {
        return data[2];
    }

    /** every solution has a header, simply loaded with data.
     */
    public void loadHeader( float value, float shift, float lift,
           float volume, float boardFeet, float sed, float led,
           float step, float sweep ) {
        data[0] = value;
        data[1] = shift;
        data[2] = lift;
        data[3] = volume;
        data[4] = boardFeet;
        data[5] = sed;
        data[6] = led;
        data[7] = step;
        data[8] = sweep;
        data[9] = 0;   // piece count, sweep angle and sweep distance start at 0
        data[10] = 0;
        data[11] = 0;
    }

    /** add a Piece to the end of the Solution
     */
    public void loadPiece( float leftX, float bottomY, float frontZ,
           float rightX, float topY, float rearZ, float value,
           int code, int column, int row, int zone ) {

        // The new record goes right after the last one; pieceCount must be valid, so loadHeader or
        // noSolution has to run first.
        int i = pieceCount();
        Piece p = new Piece(this, pieceStart(i));
        p.loadData(leftX, bottomY, frontZ, rightX, topY, rearZ, value,
                code, column, row, zone);
        // The count is bumped only after the record is written, so a failing write leaves the
        // count as it was.
        data[9] = i + 1;
    }

    /** initialize as 0 solution
     */
    public void noSolution() {
        // Also resets the piece count, so pieces loaded earlier no longer count.
        loadHeader(0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /** lowest Y of a piece vertex
     */
    public float pieceBottomY( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.bottomY();
    }  // end pieceBottomY

    /** one of the size codes
     */
    public int pieceCode( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.code();
    }

    /** column of the piece, 0 is cant
     */
    public int pieceColumn( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.column();
    }

    /** how many pieces in the best solution
     */
    public int pieceCount() {
        // The count is kept as a float in the header and truncated back to int here.
        return (int)data[9];
    }  // end pieceCount


    /** Z of front face of piece
     */
    public float pieceFrontZ( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.frontZ();
    }

    /** label of a piece
     */
    public String pieceLabel( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.label();
    }

    /** left X of piece vertex
     */
    public float pieceLeftX( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.leftX();
    }

    /** round down to integer number of feet
     */
    public int pieceLengthInFeet( int i ) {
        // Size in z is taken as inches; e.g. 100 gives 8 feet, the fraction dropped.
        return (int)(pieceSizeZ(i) / 12);
    }  // end pieceLengthInFeet

    /** Z of rear face of piece
     */
    public float pieceRearZ( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.rearZ();
    }

    /** right X of piece vertex
     */
    public float pieceRightX( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.rightX();
    }

    /** row of the piece
     */
    public int pieceRow( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.row();
    }

    /** X dimension of piece (size in x direction)
     */
    public float pieceSizeX( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.sizeX();
    }

    /** Y dimension of piece
     */
    public float pieceSizeY( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.sizeY();
    }

    /** Z dimension of piece (size between front and rear)
     */
    public float pieceSizeZ( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.sizeZ();
    }

    private int pieceStart( int i ) {
        // Record offset in data; e.g. piece 2 starts at 12 + 2 * 8 = 28.
        return HEAD_SIZE + i * PIECE_SIZE;
    }  // end pieceStart

    /** top Y of piece vertex
     */
    public float pieceTopY( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.topY();
    }  // end pieceTopY

    /** value of a piece
     */
    public float pieceValue( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.value();
    }  // end pieceValue

    /** zone of a piece, one of the ZONE_ values
     */
    public int pieceZone( int i ) {
        Piece p = new Piece(this, pieceStart(i));
        return p.zone();
    }  // end pieceZone

    /** right most x of a cant vertex
     */
    public float rightMostCantX() {
        float answer = -INFINITY;
        for (int i = 0; i < pieceCount(); i++) {
            if (pieceColumn(i) == 0) {
                if (pieceRightX(i) > answer) {
                    answer = pieceRightX(i);
                }
            }  // end if in proper column
        }  // end for
        return answer;
    }  // end rightMostCantX

    /** right most x of a piece vertex
     */
    public float rightMostX() {
        float answer = -INFINITY;
        for (int i = 0; i < pieceCount(); i++) {
            if (pieceRightX(i) > answer) {
                answer = pieceRightX(i);
            }
        }
        return answer;
    }  // end rightMostX

    /** stored sed value
     */
    public float sed() {
        return data[5];
    }

    /** replace the lift value
     */
    public void setLift( float newLift ) {
        data[2] = newLift;
    }  // end setLift

    /** Load sweep angle and sweep distance
     */
    public void setSweepValues( double angle,
           double distance ) {
        data[10] = (float)angle;
        data[11] = (float)distance;
    }  // end setSweepValues

    /** stored shift value
     */
    public float shift() {
        return data[1];
    }

    /** stored step value
     */
    public float step() {
        return data[7];
    }

    /** stored sweep angle
     */
    public float sweepAngle() {
        return data[10];
    }

    /** stored sweep distance
     */
    public float sweepDistance() {
        return data[11];
    }

    /** stored sweep per step
     */
    public float sweepPerStep() {
        return data[8];
    }

    /** return displayable string
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("shift = " + shift() + " lift = " + lift());
        // The "##0.00" format gives two decimals; e.g. 3.14159 prints as 3.14.
        sb.append(" value = " + d.format(value()) + "\n");
        for (int i = 0; i < pieceCount(); i++) {
            Piece p = new Piece(this, pieceStart(i));
            sb.append("\t" + p + "\n");
        }
        return sb.toString();
    }  // end toString

    /** highest Y of a cant vertex
     */
    public float topMostCantY() {
        float answer = -INFINITY;
        for (int i = 0; i < pieceCount(); i++) {
            if (pieceColumn(i) == 0) {
                if (pieceTopY(i) > answer) {
                    answer = pieceTopY(i);
                }
            }
        }  // end for
        return answer;
    }

    /** highest Y of a piece vertex
     */
    public float topMostY() {
        float answer = -INFINITY;
        for (int i = 0; i < pieceCount(); i++) {
            if (pieceTopY(i) > answer) {
                answer = pieceTopY(i);
            }
        }
        return answer;
    }

    /** sum of value for all region
     */
    public float value() {
        return data[0];
    }

    /** the volume of the original log
     */
    public float volume() {
        return data[3];
    }

    /** one letter label for a zone
     */
    static String zoneLabel( int i ) {
        // Index must be one of the ZONE_ values, 0 to 3.
        return zoneLabel[i];
    }  // end zoneLabel

    //---------------------------
    // P R I V A T E    S T U F F
    //---------------------------
    static final DecimalFormat d = new DecimalFormat("##0.00");
    /**
     * Order matches ZONE_INSIDE, ZONE_TOP, ZONE_BOTTOM, ZONE_FLITCH.
     */
    static final String[] zoneLabel = {"C", "T", "B", "F"};
    /**
     * Index 0 is the empty code; the rest are indexed by the piece's code.
     */
    static final String[] codeLabel = {
        "?x?", "4x4", "5/4", "1x4", "1x6", "2x4", "2x6",
        "2x8", "2x10", "2x12"
    };
    static final int ZONE_INSIDE = 0;     // piece zones
    static final int ZONE_TOP = 1;
    static final int ZONE_BOTTOM = 2;
    static final int ZONE_FLITCH = 3;
    float data[];

}  // end Solution
