package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class FrameInterpolator
{
	private Vector frames;
	private long lastUpdateTime = -1L;
	private long frameInterval;
	private KeyFrame lastFrame = null;

	/**
	* Sets the current set -- and time -- of KeyFrame objects, used to interpolate values.
	* 		@param aFrames the key frames.
	*/
	public synchronized final void setFrames(Vector aFrames)
	{
		frames = aFrames;
		frameInterval = (System.currentTimeMillis() - lastUpdateTime);
		lastUpdateTime = System.currentTimeMillis();
	} //end setFrames method.

	/**
	* @return true if more than one frame has been set within the last 1.5 seconds.
	*/
	public synchronized final boolean hasRecentFrames()	{
		//have we got frames?
		if (frames != null && frames.size() > 1)
		{
			//have we updated within the last 1.5 seconds?
			return ((System.currentTimeMillis() - lastUpdateTime) < 1500);
		} //end if-else.

		//otherwise.
		return false;
	} //end hasRecentFrames method.

	/**
	* @param aTime the time at which to interpolate the frame. Assumes that all time values are in milliseconds.
	* @return the frame with the supplied moment in time -- priorTime <= aTime <= laterTime.
	*/
	public synchronized final KeyFrame frameAt(long aTime) {
		//declare.
		KeyFrame newFrame = null, startFrame, endFrame;
		FrameInterpolator self = this;
		long time = aTime;
		startFrame = (KeyFrame)self.frames.firstElement();
		endFrame = (KeyFrame)self.frames.lastElement();

		//not past the last update -- use the first frame.
		if (time <= self.lastUpdateTime) {
			//return start.
			newFrame = startFrame;
			self.lastFrame = newFrame;
			return newFrame;
		} //end if.

		//declare.
		boolean validFrame = false;
		int counter = 0;

		//working copies of the first and last frames.
		KeyFrame start = new KeyFrame(startFrame.x, startFrame.y);
		KeyFrame end = new KeyFrame(endFrame.x, endFrame.y);

		//count the frames up to the given time.
		for (Enumeration e = self.frames.elements(); e.hasMoreElements();)
		{
			//iterate.
			KeyFrame frame = (KeyFrame)e.nextElement();

			//check.
			if (frame.time > time) {
				//break.
				break;
			} //end if.

			//increment.
			counter ++;
		} //end for.

		//have we got another frame?
		if (counter < self.frames.size())	{
			//get the frame.
			KeyFrame backFrame = (KeyFrame)self.frames.elementAt(counter > 0 ? counter - 1 : 0), forwardFrame = (KeyFrame)self.frames.elementAt(counter);

			//set up.
			start.x = backFrame.x;
			start.y = backFrame.y;
			start.heading = backFrame.heading;
			start.speed = backFrame.speed;
			start.time = backFrame.time;

			//next.
			end.x = forwardFrame.x;
			end.y = forwardFrame.y;
			end.heading = forwardFrame.heading;
			end.speed = forwardFrame.speed;
			end.time = forwardFrame.time;

			//done -- interpolate between the two.
			validFrame = true;
		} //end if.
		else {
			//past the last frame -- use it as is.
			KeyFrame lastKeyFrame = (KeyFrame)self.frames.lastElement();

			//end.
			end.x = lastKeyFrame.x;
			end.y = lastKeyFrame.y;
			end.heading = lastKeyFrame.heading;
			end.speed = lastKeyFrame.speed;
			end.time = lastKeyFrame.time;
		} //end else.

		//have we got a valid frame?
		if (validFrame) {
			//interpolate from the last frame or from the start frame.
			newFrame = self.interpolate(time, ((self.lastFrame != null && (System.currentTimeMillis() - self.lastUpdateTime) < (0 * self.frameInterval)) ? self.lastFrame : start), end);
			newFrame.time = time;
		} //end if.
		else {
			//set to end frame.
			newFrame = end;
		} //end else.

		//save.
		self.lastFrame = newFrame;

		//return.
		return newFrame;
	} //end frameAt method.

	private KeyFrame interpolate(long aTime, KeyFrame aStart, KeyFrame aEnd) {
		//start and end.
		KeyFrame start = aStart;
		if (aTime <= aStart.time) {
			//return.
			return aStart;
		} //end if.

		KeyFrame end = aEnd;
		if (aTime >= end.time) {
			//return.
			return aEnd;
		} //end if.

		//INTERPOLATING
		KeyFrame interpolatedFrame;
		float time = (aTime - aStart.time) / 1000.0f;
		float t = (aEnd.time - aStart.time) / 1000.0f;
		float accel = (aEnd.speed - aStart.speed) / (t);

		//distance covered = value * time + accel * time^2 / 2.
		float val = (accel * ((time * time)/ 2.0f)) + (aStart.speed * time);
		val = (float)Math.floor(val);

		float progressRatio = (aEnd.x == aStart.x && aEnd.y == aStart.y) ? time / t : val / Geometry.distance(start.y, start.x, end.y, end.x);
		float xDistance = (aEnd.x - aStart.x), yDistance = (aEnd.y - aStart.y);
		interpolatedFrame = new KeyFrame((int)(aStart.x + (xDistance * progressRatio)), (int)(aStart.y + (yDistance * progressRatio)));

		//add the change in angle.
		int clockWiseDistance = 0, counterClockWiseDistance = 0;
		KeyFrame firstFrame = aStart;
		if (firstFrame.heading < aEnd.heading)
		{
			clockWiseDistance = (int)aEnd.heading - (int)firstFrame.heading;
			counterClockWiseDistance = 360 - (int)aEnd.heading + (int)firstFrame.heading;
		} //end if.
		else if (firstFrame.heading > aEnd.heading)
		{
			clockWiseDistance = 360 - (int)firstFrame.heading + (int)aEnd.heading;
			counterClockWiseDistance = (int)firstFrame.heading - (int)aEnd.heading;
		} //end if.

		//take the shorter way round, scaled by the progress.
		short deltaAngle = (clockWiseDistance < counterClockWiseDistance) ? (short)clockWiseDistance : (short)(-counterClockWiseDistance);
		short endAngle = (short)(int)(firstFrame.heading + progressRatio * deltaAngle);
		if (endAngle >= 360)
		{
			//deal with overshoot.
			endAngle = (short)(endAngle - 360);
		} //end if.
		else if (endAngle < 0)
		{
			//deal with undershoot.
			endAngle = (short)(endAngle + 360);
		} //end if.

		//store in the new frame.
		interpolatedFrame.heading = endAngle;

		return interpolatedFrame;
	} //end interpolate method.
}
