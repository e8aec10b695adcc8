package blue;

/**
 * Data Source Interface for Player
 * based on idea of a set of sequential data with a current position.
 * Class should be tied to one data source though it may,
 * for example, be moved between many files within that source.
 * 
 **/
public interface PlayerInterface {

  /** Change data source to the file indicated, Relevance is dependent
   * on the original data source for example
   *  the URL of a WWW source or the file name of a local data source.
   * @param file new source to replace original in current interface.
   * @return true iff current data source IS the only source for this interface
   * <em>and</em> change has been made
   */
  
  public boolean setFile(String file);

  /** Set the current position to <code>count</code>
   *  @param count new position of player (position MUST be of some 
   *  fixed type over range 1 to totalCount)
   *  @return <code>true</code> iff current set to count (it is 
   *  legal value in possible range)
   */
  public boolean gotoCount(int count);

  /** Select data packet (element) in file matching given id.
   *  Set count, latest count returned from <code>current</code>, then
   *  <code>more()</code> would return true.
   *  @return true iff count set and access to an element with that id.
   */
  public boolean gotoLogId(int id);

  /** Is there more data in the source after this point?
   *  @return <code>true</code> iff there is more data in source.
   */
  public boolean more();

  /** totalCount of positions in this data */
  public int currentTotal();

  /** Return current count */
  public int current();

  /** Return id of most recent data accessed */
  public int id(); 

  /** Return string describing the type/grouping of packets
      (for display to user) */
  public String type();

  /** Return filename of most recently accessed source. */
  public String source();
}
