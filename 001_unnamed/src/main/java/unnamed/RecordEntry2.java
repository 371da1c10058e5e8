/*
 * SearchHit subtype that passes id, p, top, owner and effectRank to SearchHit's constructor.
 */
package unnamed;

public final class RecordEntry2 extends SearchHit {

        public RecordEntry2(int index, String id, String p, String top, int owner, int effectRank) {
                super(id, p, top, owner, effectRank);
        }
}
