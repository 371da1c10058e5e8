/*
 * Landmark store access that saves by name and sets Container.changed after every save or delete.
 * saveLandmark looks up landmarks matching the name through findLandmarks. If one exists, it
 * copies name, description, coordinates and address onto it and updates it in place; otherwise it
 * adds the new landmark with no category.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkException;
import javax.microedition.location.LandmarkStore;

final class LandmarkSaver extends LandmarkRepository
{
	protected final void saveLandmark(LandmarkStore store, Landmark landmark) throws IOException {
		Landmark dest = null;
		Enumeration locations = null;
		if((locations = findLandmarks(store, null, landmark.getName())) != null && locations.hasMoreElements()) {
			dest = (Landmark)locations.nextElement();
			dest.setName(landmark.getName());
			dest.setDescription(landmark.getDescription());
			dest.setQualifiedCoordinates(landmark.getQualifiedCoordinates());
			dest.setAddressInfo(landmark.getAddressInfo());
			try 
			{
				// A LandmarkException from the update is ignored, so the change flag is still set.
				store.updateLandmark(dest);
			} catch(LandmarkException landmarkexception) 
			{
			}
		} else {
			store.addLandmark(landmark, null);
		}
		Container.changed = true;
	}

	protected final void deleteLandmark(LandmarkStore store, Landmark landmark) {
		super.deleteLandmark(store, landmark);
		Container.changed = true;
	}

	protected final LandmarkStore openStore() {
		// A null name selects the default landmark store.
		return LandmarkStore.getInstance(null);
	}
}
