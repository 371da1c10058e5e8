/*
 * Mutable scratch record for a parse. reset returns it to inactive, with zero positions,
 * matchIndex -1 and no text.
 */
package unnamed;

public final class ParseState {

  public boolean active;
  public int count;
  public int start;
  public int end;
  public int matchIndex;
  public String text;

  public final void reset() {
    this.active = false;
    this.count = 0;
    this.start = 0;
    this.end = 0;
    this.matchIndex = -1;
    this.text = null;
  }

}
