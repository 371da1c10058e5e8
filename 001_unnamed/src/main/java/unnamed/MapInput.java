package unnamed;

/*
 * Marks the map camera, the object that turns the user's pan and zoom input into the map's
 * view transform.
 */
public interface MapInput {
}
