/*
 * The cell the phone is registered in, read from the platform properties each time it is polled:
 * country code, network code, location area code and cell id. The platform reports neither the
 * network type nor the signal strength, so both stay 0. No reading while any of the four is
 * unknown.
 */
package unnamed;

final class LocationSource implements EventSource {

    private final DataSource cell;

    LocationSource() {
        this.cell = NavigationController.getInstance().getTrafficEvents().getSettings();
    }

    public final InputEvent poll() {
        String mcc = cell.getFour();
        String mnc = cell.getSix();
        String lac = cell.getEight();
        String cellId = cell.getSeven();
        if (mcc == null || mnc == null || lac == null || cellId == null) {
            return null;
        }
        return new InputEvent(0, mcc, mnc, lac, cellId, 0, 0, 0, 0);
    }
}
