/*
 * Holds level, score, lives, five cursor slots, a dirty flag and a title. reset, also run by the
 * constructor, nulls the cursor slots and the title, clears dirty, zeroes score and level, and
 * sets lives to -1.
 */
package unnamed;

final public class ItemState {

	public int level;
  public int score;
  public int lives;
  public TextCursor first;
  public TextCursor second;
  public TextCursor third;
  public TextCursor fourth;
  public TextCursor fifth;
  public boolean dirty;
  public String title;

  public ItemState() {
    this.reset();
  }

  public final void reset() {
    this.first = null;
    this.second = null;
    this.third = null;
    this.fourth = null;
    this.fifth = null;
    this.dirty = false;
    this.title = null;
    this.score = 0;
    this.lives = -1;
    this.level = 0;
  }
}
