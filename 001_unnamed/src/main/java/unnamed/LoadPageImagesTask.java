/*
 * Runnable that calls execute on the PageLoad given at construction each time it runs.
 */
package unnamed;

public final class LoadPageImagesTask implements Runnable{

    private final PageLoad target;

    public LoadPageImagesTask(PageLoad val){
        this.target = val;
    }

    public final void run() {
        target.execute();
    }
}
