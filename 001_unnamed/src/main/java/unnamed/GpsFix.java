/*
 * Holds one fix's timestamp, millis, type, delta and count; toString prints the first four as
 * labelled values.
 */
package unnamed;

public final class GpsFix {

    long timestamp;
    char millis;
    char type;
    float delta;
   public int count;

   public final String toString() {
      StringBuffer buf = new StringBuffer();
      // The char fields are cast to int so their numeric codes print; count is left out.
      buf.append("th: ").append(this.timestamp).append(" ").append("ms: ").append((int)this.millis).append(" ").append("tp: ").append((int)this.type).append(" ").append("dl: ").append(this.delta).append("\t\t");
      return buf.toString();
   }
}
