/**
 * Marker sprite whose state, 50 to 55, picks its size, frames and motion. Each frame it moves away
 * from the anchor set by setPosition by the value Game.pingPong gives for time, along x, along a
 * diagonal or not at all, and state 51 also puts the active player on it.
 */
public final class Indicator extends Sprite
{
	/**
	 * i runs from 50 to 55. sizeIndex selects one of six rows, and i below 50 gives a negative index.
	 */
	public final void init(int i)
	{
		state=i;
		sizeIndex=i-50;
		if(sizeIndex>=SIZES.length)
			throw new RuntimeException("SIZES array in Indicator class too small : "+sizeIndex+"/"+SIZES.length);
		width=SIZES[sizeIndex][0];
		height=SIZES[sizeIndex][1];
		setFrames(FRAMES[sizeIndex],FRAME_SPEED[sizeIndex]);
		depth=0;
	}

	public final void setPosition(int x,int y)
	{
		super.setPosition(x,y);
		anchorX=x;
		anchorY=y;
		switch(state)
		{
			case 51:
			// Moves the active player onto the marker, using posX and posY as super.setPosition
			// left them.
			Stage.instance.activePlayer.setPosition(posX,posY);
			break;
		}
	}

	public final void advance(long time,long delta)
	{
		super.advance(time,delta);
		// Recomputed from time on each call, so the offset is measured from the anchor and does
		// not build up.
		int wobble=Game.pingPong(time,500,-25000,25000);
		switch(state)
		{
			case 50:
			posX=anchorX+wobble;
			break;
			case 51:
			break;
			case 52:
			posX=anchorX+wobble;
			posY=anchorY-wobble;
			break;
			case 53:
			posX=anchorX+wobble;
			posY=anchorY+wobble;
			break;
			case 54:
			posX=anchorX-wobble;
			posY=anchorY-wobble;
			break;
			case 55:
			posX=anchorX-wobble;
			posY=anchorY+wobble;
			break;
		}
	}

	private static final int[][] SIZES={{210000,140000},{210000,210000},{180000,180000},{180000,180000},{180000,180000},{180000,180000}};
	private static final int[][] FRAMES={{2},{68,67,66,65,64,63,62,61},{4},{1},{3},{0}};
	private static final int[][] FRAME_SPEED={{1000},{100,100,100,100,100,100,100,100},{1000},{1000},{1000},{1000}};
	int state;
	int sizeIndex;
	int anchorX;
	int anchorY;
}
