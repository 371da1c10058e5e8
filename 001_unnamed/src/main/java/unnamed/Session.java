/*
 * Activation data whose fields are all final and set once in the constructor: hardware keys,
 * platform properties, activation code, user id, secret and trial flag.
 */
package unnamed;

import java.util.Enumeration;

public final class  Session {
    private final KeyStore hardwareKeys;
    public final TextUtil platformProps;
    public final String activationCode;
    public final String userId;
    private final String secret;
    private final boolean trialMode;

    /**
     * Only the keys and the properties are required; null for either throws
     * IllegalArgumentException. The strings may be null.
     */
    Session(KeyStore hardwareKeys,
                         TextUtil platformProps,
                         String activationCode, String userId,
                         String secret, boolean isTrial) {
        if(hardwareKeys == null)
            throw new IllegalArgumentException("Tried to create ActivationData without hardware keys");
        if(platformProps == null)
            throw new IllegalArgumentException("Tried to create ActivationData without platform properties");
        this.hardwareKeys = hardwareKeys;
        this.platformProps = platformProps;
        this.activationCode = activationCode;
        this.userId = userId;
        this.secret = secret;
        this.trialMode = isTrial;
    }

    /**
     * Returns a new enumeration over the hardware keys on every call.
     */
    public final Enumeration getKeys() {
        return new ItemEnumeration(hardwareKeys.keys);
    }
}
