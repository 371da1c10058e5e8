/*
 * The cellular network identifiers of the device, each read through a ValueOption. The numbered
 * getters follow the PlatformProperty ids: 3 home country code, 4 country code, 5 home network
 * code, 6 network code, 7 cell id, 8 location area code. A supports method tells whether the
 * device provides that value. The radio access technology is passed in but not read here.
 */
package unnamed;

public final class DataSource {

    private final ValueOption countryCode;
    private final ValueOption networkCode;
    private final ValueOption homeCountryCode;
    private final ValueOption homeNetworkCode;
    private final ValueOption areaCode;
    private final ValueOption cellId;

    DataSource(ValueOption countryCode, ValueOption networkCode, ValueOption homeCountryCode,
               ValueOption homeNetworkCode, ValueOption areaCode, ValueOption cellId,
               ValueOption radioAccess) {
        this.countryCode = countryCode;
        this.networkCode = networkCode;
        this.homeCountryCode = homeCountryCode;
        this.homeNetworkCode = homeNetworkCode;
        this.areaCode = areaCode;
        this.cellId = cellId;
    }

    /**
     * Country and network code of the network in use, or null if either is unknown.
     */
    public final String getNetworkOperator() {
        return join(countryCode, networkCode);
    }

    /**
     * Country and network code of the SIM's home network, or null if either is unknown.
     */
    public final String getSimOperator() {
        return join(homeCountryCode, homeNetworkCode);
    }

    private static String join(ValueOption country, ValueOption network) {
        String c = country.getLabel();
        String n = network.getLabel();
        if (c == null || n == null) {
            return null;
        }
        return c + n;
    }

    public final boolean supportsThree() {
        return homeCountryCode.visible;
    }

    public final String getThree() {
        return homeCountryCode.getLabel();
    }

    public final boolean supportsFour() {
        return countryCode.visible;
    }

    public final String getFour() {
        return countryCode.getLabel();
    }

    public final boolean supportsFive() {
        return homeNetworkCode.visible;
    }

    public final String getFive() {
        return homeNetworkCode.getLabel();
    }

    public final boolean supportsSix() {
        return networkCode.visible;
    }

    public final String getSix() {
        return networkCode.getLabel();
    }

    public final boolean supportsSeven() {
        return cellId.visible;
    }

    public final String getSeven() {
        return cellId.getLabel();
    }

    public final boolean supportsEight() {
        return areaCode.visible;
    }

    public final String getEight() {
        return areaCode.getLabel();
    }
}
