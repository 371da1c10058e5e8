/*
 * Runnable that calls execute on the PageLoad given at construction each time it runs.
 */
package unnamed;

public final class ActionRunner2 implements Runnable{

    private final PageLoad target;

    public ActionRunner2(PageLoad val){
        this.target = val;
    }

    public final void run() {
        target.execute();
    }
}
