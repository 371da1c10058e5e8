/*
 * Background step that sends one authorize request for the owner's postData and parses the reply
 * into the owner's params. It builds the owner's package choices, sets its busy and ready flags,
 * and reports to the listener through onSuccess or onCancel.
 */
package unnamed;

final class AuthorizeTask extends BackgroundTask {
    private final RemoteRequest owner;

    AuthorizeTask(RemoteRequest owner) {
        super(owner);
        this.owner = owner;
    }

    public final boolean execute() {
        // An owner already marked busy is not sent again; the task stops accepting and returns
        // true.
        if (this.owner.busy) {
            this.accepting = false;
            return true;
        } else {
            this.owner.ready = false;


            String response = RemoteRequest.post(new StringBuffer()
                    .append(this.owner.url).append("authorize?bid=")
                    .append(this.owner.postData).toString());
            // The cancel check and the accepting switch share the listener lock, so a cancel
            // either wins before any owner state is parsed or arrives after accepting is false.
            synchronized (this.owner.listener) {
                if (this.cancelRequested) {
                    return false;
                }

                this.accepting = false;
            }

            if (response.length() > 0) {
                RemoteRequest.parseParams(this.owner, response);
                String countText;
                // A missing pk.count leaves choices as they were; an unparsable one stays -1 and
                // builds nothing.
                if ((countText = (String) this.owner.params.get("pk.count"))
                        != null && countText != "") {
                    int count = -1;

                    try {
                        count = Integer.parseInt(countText);
                    } catch (NumberFormatException e) {
                    }

                    if (count > 0) {
                        this.owner.choices = new PackageInfo[count];

                        for (int i = 0; i < count; ++i) {
                            this.owner.choices[i] = new PackageInfo(
                                    i, this.owner.params);
                            // One entry without pkg or rate drops the whole array: pk.count 2 with
                            // the second rate missing leaves choices null.
                            if (this.owner.choices[i].pkg == null
                                    || this.owner.choices[i].rate
                                    == null) {
                                this.owner.choices = null;
                                break;
                            }
                        }
                    }
                }

                this.owner.busy = true;
                this.owner.ready = "true"
                        .equals(this.owner.params.get("authorization"));
            } else {
                this.owner.busy = false;
            }

            return this.owner.busy;
        }
    }

    public final void onSuccess() {
        this.owner.listener.notifySuccess();
    }

    public final void onCancel() {
        this.owner.listener.notifyFailure();
    }

    public final void onFailure() {
    }
}
