/*
 * Holds a moving object's position, size, speed values, velocity and angle, with fixed defaults
 * set by the constructor.
 */
package unnamed;

public abstract class NavState
{
	public int x;

	public int y;

	public int width;

	public int height;

	public int maxSpeed;

	public int speed;

	public int dx;

	public int dy;

	public int angle;

	public short radius;

	public boolean visible;

	protected NavState(final short radius)
	{
		this.maxSpeed = 20;
		this.speed = 30;
		this.radius = 15;
		this.visible = true;
	}
}
