package blue;

/**
 * Interface to a solver that is fed point data.
 *
 */
public interface Solve {

    public void dataReset();

    public void dataAdd( float srcData[], int count, int offset );

    public void dataAdd3( float srcData[], int count, int s0, int s1, int s2 );

    public void dataAdd4( float srcData[], int count, int sort[] );

    public boolean solve();
}
