/*
 * Runs a purchase as a BackgroundTask. execute builds a query from the owner's url, postData,
 * package name and rate, posts it, and succeeds only when the parsed purchased parameter equals
 * true, ignoring case. The callbacks set or clear the owner's busy flag and notify its listener.
 */
package unnamed;

final class PurchaseTask extends BackgroundTask {

	private String packageName;
  private String rate;
  private final RemoteRequest owner;

  PurchaseTask(RemoteRequest remote, String packageName,
      String amount) {
    super(remote);
    
    this.owner = remote;
    this.packageName = null;
    this.rate = null;
    this.packageName = packageName;
    this.rate = amount;
  }

  public final boolean execute() {
    String url = this.owner.url + "purchase?bid=" + this.owner.postData + "&pkg=" + this.packageName + "&rate="
        + this.rate;

    String payload = url;
    String json = RemoteRequest.post(payload);

    // Cancellation is checked under the listener lock before accepting is cleared, so a cancel
    // that arrives during the post makes execute return false without parsing the reply.
    synchronized (this.owner.listener) {
      if (super.cancelRequested) {
        return false;
      }
      super.accepting = false;
    }

    RemoteRequest.parseParams(this.owner, json);

    String purchaseState = (String) this.owner.params.get("purchased");
    
    boolean purchaseSuccessful = purchaseState != null && purchaseState.equalsIgnoreCase("true");

    return purchaseSuccessful;
  }

  public final void onSuccess() {
    this.owner.busy = false;
    this.owner.listener.onStart();
  }

  public final void onFailure() {
    this.owner.listener.onFailed();
  }

  public final void onCancel() {
    this.owner.busy = true;
    this.owner.listener.onDone();
  }

}
