/*
 * Runnable that calls execute on the Geometry given at construction each time it runs.
 */
package unnamed;

public final class ActionRunner2 implements Runnable{

    private final Geometry target;

    public ActionRunner2(Geometry val){
        this.target = val;
    }

    public final void run() {
        target.execute();
    }
}
