/*
 * Converts JSR-179 Location updates and provider states into calls on a PositionTracker, each
 * tagged with this handler's LocationTracker key. handleLocation grades the horizontal accuracy
 * and scales the coordinates to fixed point. Speed and heading come from the Location when it has
 * them, and otherwise from the previous valid fix, which is kept in lastCoordinates. Subclasses
 * implement starting and stopping the provider.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public abstract class LocationFixHandler implements Runnable {
  protected PositionTracker sink;
  private LocationTracker key;
  private QualifiedCoordinates lastCoordinates;

  protected LocationFixHandler(PositionTracker t, LocationTracker id) {
    sink = t;
    key = id;
  }

  static {
    String[] methodNames = new String[] { "MTE_SATELLITE", "MTE_TIMEDIFFERENCE", "MTE_TIMEOFARRIVAL", "MTE_CELLID", "MTE_SHORTRANGE", "MTE_ANGLEOFARRIVAL", null, null, null, null, null, null, null, null, null, null, "MTY_TERMINALBASED", "MTY_NETWORKBASED", "MTA_ASSISTED", "MTA_UNASSISTED", null, null, null, null, null, null, null, null, null, null, null, null };
  }

  abstract void startProvider(LocationProvider provider);

  abstract void stopProvider(LocationProvider provider);

  protected final void handleLocation(Location location, int status) {
    if (location != null && location.isValid()) {
      sink.updateState(key, 2);
      QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
      float accuracy = coordinates.getHorizontalAccuracy();
      if (isValidFloat(accuracy)) {
        // Accuracy in metres maps to levels 1 (up to 15), 2 (up to 35) and 3 (above 35). Zero or a
        // negative value keeps level 4; for example, 20 m gives level 2.
        byte accuracyLevel = 4;
        if (accuracy > 0.0F && accuracy <= 15.0F) {
          accuracyLevel = 1;
        } else if (accuracy > 15.0F && accuracy <= 35.0F) {
          accuracyLevel = 2;
        } else if (accuracy > 35.0F) {
          accuracyLevel = 3;
        }

        sink.setMode(key, accuracyLevel);
      } else {
        // A NaN or infinite accuracy falls back to level 2.
        sink.setMode(key, (byte)2);
      }

      // degrees scaled to 32-bit fixed point (2^32 / 360)
      int latitude = (int)(coordinates.getLatitude() * 1.19304647111E07);
      // For example, 90 degrees scales to about 2^30, a quarter of the full 32-bit circle.
      int longitude = (int)(coordinates.getLongitude() * 1.19304647111E07);
      short speedKnots = 0;
      float speed;
      // When speed is invalid, the distance in metres from the previous fix is divided by the same
      // factor, which treats the two fixes as one second apart. A valid speed of 0 or below leaves
      // 0.
      if (isValidFloat(speed = location.getSpeed())) {
        if (speed > 0.0F) {
          // m/s to knots
          speedKnots = (short)((int)(speed / 0.5144456F));
        }
      } else if (this.lastCoordinates != null) {
        speedKnots = (short)((int)(this.lastCoordinates.distance(coordinates) / 0.5144456F));
      }

      short heading;
      float course = location.getCourse();
      if (isValidFloat(course)) {
        heading = (short)((int)course);
      } else if (this.lastCoordinates != null) {
        heading = (short)((int)this.lastCoordinates.azimuthTo(coordinates));
      } else {
        heading = 0;
      }

      sink.onFix(key, latitude, longitude, speedKnots, heading);
      if (isValidFloat(coordinates.getAltitude())) {
        // Altitude is truncated to whole metres and stored in a short.
        sink.altitudeLimit = (short)((int)coordinates.getAltitude());
      }

      // A new QualifiedCoordinates is built, so the kept fix is a separate object from the one the
      // provider returned.
      this.lastCoordinates = new QualifiedCoordinates(coordinates.getLatitude(), coordinates.getLongitude(), coordinates.getAltitude(), coordinates.getHorizontalAccuracy(), coordinates.getVerticalAccuracy());
    } else {
      // A null or invalid location sets state 10 and mode 3.
      sink.updateState(key, 10);
      sink.setMode(key, (byte)3);
    }
  }

  final void handleStatus(int status) {
    // LocationProvider states AVAILABLE (1), TEMPORARILY_UNAVAILABLE (2) and OUT_OF_SERVICE (3)
    // map to tracker states 2, 1 and 5. Other values do nothing.
    switch(status) {
      case 1:
        sink.updateState(key, 2);
        return;
      case 2:
        sink.updateState(key, 1);
        return;
      case 3:
        sink.updateState(key, 5);
      default:
        return;
    }
  }

  private static boolean isValidFloat(float value) {
    // Returns true only for finite, non-NaN values. JSR-179 reports unknown float fields as NaN.
    if (Float.isInfinite(value)) {
      return false;
    } else {
      return !Float.isNaN(value);
    }
  }
}
