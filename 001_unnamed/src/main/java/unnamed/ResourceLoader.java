package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Loads fixed UI images and strings.
 */
public class ResourceLoader {

    // Array used as a base for file names when calling the openResource() method with an integer
    // Values must correlate with resource IDs
    String[] resourcePaths;

    public ResourceLoader() {
        String[] roots = {"/iconimages", "/mapimages", "/mapitiimages", "/guideimages", "/small_guideimages", "/itiimages", "/strings_", "/ne", "/nw", "/se", "/sw"};

        this.resourcePaths = roots;
    }

    /**
     * Opens a file based on a specified pre-set path.
     * 
     * @param resourceId - index into the table of resource paths
     */
    public DataInputStream openResource(int resourceId) throws IOException {
        String path;

        path = resourcePaths[resourceId];

        // Append the current language's suffix if we're accessing the string table
        if (resourceId == 6) {
            NavigationController navigationController = NavigationController.getInstance();
            Language language = navigationController.getLanguage();
        
            path = path.concat(language.getCode());
        }
    
        // Open the file
        return new DataInputStream(LaneImageFactory.getRequiredResourceStream(path));
    }
}
