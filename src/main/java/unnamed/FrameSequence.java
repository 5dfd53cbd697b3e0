/*
 * Holds one action's frames as parallel arrays of part ids and stored durations, both indexed by
 * frame position.
 */
package unnamed;

public final class FrameSequence {

	public int	 frameCount;
	public short[]  frameIds;
	public short[]  durations;

	public FrameSequence(int frameCount) {
		this.frameCount	= frameCount;
		frameIds		= new short[frameCount];
		durations	   = new short[frameCount];
	}

	// Durations are stored in units of 80
	public final long getDuration(int frameIndex) {
		// Example: a stored 3 gives 240, the wait ActionAnimator compares against elapsed
		// GameView.timeNow() time.
		return durations[frameIndex] * 80;
	}

	public final int getFrameId(int frameIndex) {
		return frameIds[frameIndex];
	}

}
