package com.welvotor.phoenix.voipconfiguration;

/**
 * The java representation of the VoIPTrunks in tsDB.
 * 
 * @xpath /db/platform
 */
public final class VoIPTrunks {
  private int available;

  /**
   * Four slots, one per box; the loader binds index 0 to box[1] up to index 3 to box[4], so a
   * resize must match the loader's read-only list.
   */
  private int[] count = new int[4];

  private int reserved;

  private int reservedExternalLines;

  /**
   * Five slots, one per service provider entry sp[0] to sp[4], matching the five reservedLines
   * properties in the loader.
   */
  private int[] reservedLines = new int[5];

  /**
   * Gets the available
   * 
   * @return the available
   */
  public int getAvailable() {
    return this.available;
  }

  /**
   * Gets the count
   * 
   * @return the count
   * @xpath box[1]/VoIPTrunks
   * @xpath box[2]/VoIPTrunks
   * @xpath box[3]/VoIPTrunks
   * @xpath box[4]/VoIPTrunks
   */
  public int[] getCount() {
    return this.count;
  }

  /**
   * Gets the reserved
   * 
   * @return the reserved
   */
  public int getReserved() {
    return this.reserved;
  }

  /**
   * Gets the reservedExternalLines
   * 
   * @xpath /db/VoIP/sys/tsReservedExternalLines
   * @return the reservedExternalLines
   */
  public int getReservedExternalLines() {
    return this.reservedExternalLines;
  }

  /**
   * Gets the reservedLines
   * 
   * @xpath /db/VoIP/sys/sp[0]/reservedLines
   * @xpath /db/VoIP/sys/sp[1]/reservedLines
   * @xpath /db/VoIP/sys/sp[2]/reservedLines
   * @xpath /db/VoIP/sys/sp[3]/reservedLines
   * @xpath /db/VoIP/sys/sp[4]/reservedLines
   * @return the reservedLines
   */
  public int[] getReservedLines() {
    return this.reservedLines;
  }

  /**
   * Gets the sum of the counts
   * 
   * @return total
   */
  public int getTotal() {
    // Sums every slot of count, so the result covers all boxes; a count of {2, 4, 0, 0} gives 6.
    int total = 0;
    for (int ix = 0; ix < this.count.length; ix++) {
      total += this.count[ix];
    }

    return total;
  }

  /**
   * Gets the sum of all the reserved
   * 
   * @return sum
   */
  public int getAllReserved() {
    // Starts from the external reservation and adds each provider's reservation; 3 external plus
    // {1, 0, 2, 0, 0} gives 6. The reserved field is not part of this sum.
    int reserved = this.reservedExternalLines;
    for (int ix = 0; ix < this.reservedLines.length; ix++) {
      reserved += this.reservedLines[ix];
    }
    return reserved;
  }

  public void setAvailable(int available) {
    this.available = available;
  }

  /**
   * Stores the array as given, so the getter and the loaders share the same array instance as the
   * caller.
   */
  public void setCount(int[] count) {
    this.count = count;
  }

  public void setReserved(int reserved) {
    this.reserved = reserved;
  }

  public void setReservedExternalLines(int reservedExternalLines) {
    this.reservedExternalLines = reservedExternalLines;
  }

  public void setReservedLines(int[] reservedLines) {
    this.reservedLines = reservedLines;
  }
}
