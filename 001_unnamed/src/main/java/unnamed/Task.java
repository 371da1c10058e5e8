/*
 * A step-driven activation state machine. Each call to advance tests the abstract predicates in a
 * fixed priority order, picks a state and runs its action. Several states call advance again,
 * until the machine reaches the start state, a stopping state or the finish state. The paused
 * state runs performActivation, which collects hardware keys and platform properties into a
 * Session and reports either onActivated or onActivationFailed.
 */
package unnamed;

public abstract class Task {

    private boolean started;

    /**
     * Set while the machine has been started by run; cleared by callers that want the next run to
     * start it again (after new settings or a server list arrive).
     */
    public boolean running;

    /**
     * Set once doPrepare has run, so later passes skip the prepare state.
     */
    public boolean setupDone;

    private int state;

    /**
     * Guaranteed non-null by the constructor.
     */
    private final StateToggle activationType;

    public Task(StateToggle info) {
        if (info == null) {
            throw new IllegalArgumentException("No ActivationType specified");
        }

        this.activationType = info;
    }

    /**
     * Priority order: blocked gives 6, installed gives 0, paused gives 2, enabled gives 3, not yet
     * set up gives 4, satisfied gives 5, and anything else gives 6. For example, a task that is
     * not blocked, installed, paused or enabled, and not set up, runs doPrepare, then advances
     * again and reaches 5 or 6.
     */
    public final void advance() {
        if (isBlocked()) {
            state = 6;
        } else if(isInstalled()) {
            state = 0;
        } else if (isPaused()) {
            state = 2;
        } else if (activationType.isEnabled()) {
            state = 3;
        } else if(!setupDone) {
            state = 4;
        } else if(isSatisfied()) {
            state = 5;
        } else {
            state = 6;
        }

        switch (state) {
            case 0: {
                doStart();

                break;
            }
            case 1: {
                started = false;
                onActivationFailed(1);
                break;
            }
            case 2: {
                // Repeats only while activation succeeds. On failure onActivationFailed has
                // already been called and the recursion stops.
                if (performActivation()) {
                    advance();
                }
                break;
            }
            case 3: {
                // If the activation type is not visible, advance stops here without finishing.
                if (activationType.isVisible()) {
                    advance();
                }

                break;
            }
            case 4: {
                doPrepare();
                // Set before recursing, so the next pass skips state 4 and moves on.
                setupDone = true;
                advance();

                break;
            }
            case 5: {
                doRun();
                // Keeps running doRun as long as the predicates keep selecting state 5.
                advance();

                break;
            }
            case 6: {
                doFinish();
                break;
            }
        }
    }

    /**
     * Starts the machine unless it is already running.
     */
    public final void run() {
        if (!running) {
            running = true;
            advance();
        }
    }

    /**
     * Starts the machine again, also when it ran before (after the user confirmed a message).
     */
    public final void launch() {
        running = false;
        run();
    }

    /**
     * Set while the machine waits for the user to finish a form before it goes on; the screen
     * manager's tryResume clears it and resumes the machine.
     */
    private boolean pending;

    public final boolean isPending() {
        return pending;
    }

    public final void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Goes on from where the machine stopped.
     */
    public final void resume() {
        launch();
    }

    protected abstract boolean isBlocked();

    protected abstract boolean isInstalled();

    protected abstract boolean isPaused();


    protected abstract void doStart();

    protected abstract void doPrepare();

    protected abstract void doRun();

    protected abstract void doFinish();

    protected abstract boolean isSatisfied();

    /**
     * Runs two phases: keys from createRequest become a KeyStore, and platform items become a
     * TextUtil. Both go into the Session. A key failure returns false before any attribute is
     * read.
     */
    private boolean performActivation() {
        String activation;
        String uin;
        String  carrierDeviceId;
        TextUtil publisher;
        KeyStore keyStore;

        BaseActionHandler msg = createRequest();

        try {
            final PacketQueue output = new PacketQueue();
            msg.handle(output);
            // An empty key queue is reported as code 0, which is mapped to error type 1 below.
            if(output.isEmpty()) {
                throw new HardwareKeyException(0);
            }

            int size = output.getSize();
            HardwareKey[] keyArray = new HardwareKey[size];

            for(int i = 0; i < size; i++) {
                HardwareKey key = (HardwareKey) output.get(i);

                // The owner check is repeated for every key, and any failure aborts with error
                // type 0.
                if(msg.owner != null && !msg.owner.isReady()) {
                    throw new WrappedException(key);
                }

                keyArray[i] = key;
            }

            keyStore = new KeyStore(keyArray);
        } catch (WrappedException ex) {
            onActivationFailed(0);

            return false;
        } catch (HardwareKeyException ex) {
            int errorType;
            // Code 1 maps to error type 2; every other code maps to 1.
            switch (ex.code) {
                case 1:
                    errorType = 2;
                    break;

                default:
                    errorType = 1;
                    break;
            }

            onActivationFailed(errorType);
            return false;
        }

        activation = readAttribute("WF-Activation");
        uin = readAttribute("WF-Uin");
        carrierDeviceId = readAttribute("CarrierDeviceId");

        String verified = readAttribute("MIDlet-For-Java-Verified");

        // demo is true only when the attribute is exactly "1"; a missing attribute gives false.
        boolean demo = verified != null && verified.equals("1");
        Handler handler = getDeviceInfo();
        DeviceState systemState = getPlatformInfo();
        final PacketQueue out = new PacketQueue();

        if(systemState != null) {
            DataSource info = systemState.getSettings();

            // platform is always 1000 here, so networkType is always "3GPP".
            int platform = 1000;
            String networkType;
            switch (platform) {
                case 1000:
                    networkType = "3GPP";
                    break;
                case 1001:
                    networkType = "CDMA";
                    break;
                case 1002:
                    networkType = "IDEN";
                    break;
                default:
                    throw new IllegalArgumentException("PlatformProperty created with an invalid predefined value");
            }

            out.add(new TitledItem(0, new NamedToken(networkType)));

            // Each optional item is added only when the settings support it, and keeps its fixed
            // id as the first argument.
            if(info.supportsThree()) {
                out.add(new TextItemThree(3, info));
            }

            if(info.supportsFive()) {
                out.add(new TextItemFive(5, info));
            }

            if(info.supportsFour()) {
                out.add(new TextItemFour(4, info));
            }

            if(info.supportsSix()) {
                out.add(new TextItemSix(6, info));
            }

            if(info.supportsEight()) {
                out.add(new TextItemEight(8, info));
            }

            if(info.supportsSeven()) {
                out.add(new TextItemSeven(7, info));
            }
        }

        // Called even when systemState was null and the queue is empty. Every queued item must be
        // a PlatformProperty or the cast below fails.
        handler.handle(out);
        final int count = out.getSize();
        PlatformProperty[] array = new PlatformProperty[count];
        for(int i = 0; i < count; i++) {
            array[i] = (PlatformProperty) out.get(i);
        }

        publisher = new TextUtil(array);

        onActivated(new Session(keyStore, publisher, activation, uin, carrierDeviceId, demo));

        return true;
    }

    protected abstract DeviceState getPlatformInfo();

    protected abstract BaseActionHandler createRequest();

    protected abstract Handler getDeviceInfo();

    protected abstract void onActivated(Session session);

    protected abstract String readAttribute(String prop);

    protected abstract void onActivationFailed(int errorType);
}
