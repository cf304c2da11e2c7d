/*
 * Models two linked players: the active one is the pivot and its partner orbits 200000 units away
 * along the pivot's angle. Each frame the pivot moves by the shared recoil, turns, and repositions
 * its partner; a key tap swaps roles and reverses the turn. Hits with animated sprites may cost a
 * life, set recoil, and turn the orbiter back until clear. Recoil, direction, timestamps and the
 * line toggle are static, so both instances share them.
 */
import javax.microedition.lcdui.Graphics;

public final class Player extends Sprite
{
	public Player(int s)
	{
		// partner is not set here; it must be assigned before setActive, advance or updatePosition
		// run, since each reads it.
		solid=false;
		initSize();
		depth=1;
		side=s;
	}

	public final void setPosition(int x,int y)
	{
		super.setPosition(x,y);
		if(active)
			if(partner!=null)
				partner.updatePosition();
		recoilX=0;
		recoilY=0;
	}

	/**
	 * Only the orbiting player moves. It sits 200000 units from the pivot along the pivot's angle:
	 * at angle 0, cosine gives 1000 and sine gives 0, so the offset is (200000, 0).
	 */
	public final void updatePosition()
	{
		if(active)
			return;
		posX=partner.posX+200000*Player.cos(partner.angle)/1000;
		posY=partner.posY+200000*Player.sin(partner.angle)/1000;
		setVelocity(0,0);
	}

	public final void initSize()
	{
		width=80000;
		height=80000;
	}

	public final void setActive(boolean b)
	{
		// The flags are set before updatePosition so that only the new orbiter is moved.
		Stage.instance.activePlayer=b?this:partner;
		active=b;
		partner.active=!b;
		sideIndex=b?0:1;
		partner.sideIndex=1-sideIndex;
		initSize();
		partner.initSize();
		updatePosition();
		partner.updatePosition();
		resetFrame();
		partner.resetFrame();
	}

	public final void resetFrame()
	{
		setFrames(frameIndex[side][sideIndex],frameSpeed);
	}

	public final void advance(long time,long delta)
	{
		Player p=(active?this:partner);
		// lastFrame makes the shared recoil, input and rotation work run once per distinct time,
		// even when both players advance with the same time.
		if(time!=Player.lastFrame)
		{
			p.setVelocity(recoilX,recoilY);
			int ax=(recoilX<0?-1:1);
			// Decays by 0.2% per unit of delta: recoil 1000 with delta 50 drops by 100 to 900. A
			// delta above 500 overshoots past zero, and the sign check below clamps that to 0.
			recoilX=(int)(recoilX-recoilX*delta*20/10000);
			if(recoilX*ax<0)
				recoilX=0;
			int ay=(recoilY<0?-1:1);
			recoilY=(int)(recoilY-recoilY*delta*20/10000);
			if(recoilY*ay<0)
				recoilY=0;
		}
		super.advance(time,delta);
		// When neither player is active, this one becomes the pivot.
		if(!active)
			if(!partner.active)
				setActive(true);
		if(time!=Player.lastFrame)
		{
			if(!Stage.instance.timeExpired())
			{
				if(hasInput())
					if(Game.screenState!=3||Stage.instance.mode==2)
					{
						p.toggleDirection(time);
						Game.keysTapped=0;
					}
				p.rotate(delta,Player.clockwise);
			}
			else if(Game.screenState==2)
				p.rotate(delta,Player.clockwise);
			p.partner.updatePosition();
			Player.lastFrame=time;
		}
	}

	// any tapped key except the 0x20 and 0x40 bits
	private boolean hasInput()
	{
		if((Game.keysTapped&~0x40&~0x20)!=0)
			return true;
		return false;
	}

	public final void toggleDirection(long time)
	{
		if(time-Player.lastTick>100)
		{
			Player.lastTick=time;
			// The new pivot gets the opposite angle: angle 10000 gives 60000, so the old pivot
			// stays exactly 200000 units away and nothing jumps when roles swap.
			partner.angle=(angle+50000)%100000;
			setActive(false);
			Player.clockwise=!Player.clockwise;
			Stage.instance.drainTime=true;
		}
	}

	/**
	 * The step is angularSpeed*delay/100, in 1/100000 of a turn: 4347 at delay 50 gives 2173. The
	 * remainder keeps its sign, so angle can be negative, which cos accepts.
	 */
	public final void rotate(long delay,boolean dir)
	{
		angle=(int)(angle+(dir?-1:1)*Player.angularSpeed*delay/100)%100000;
	}

	public final void draw(Graphics g,long c,long delay)
	{
		if(Player.lineToggle)
		{
			int px=Game.canvas.worldToScreenX(posX);
			int py=Game.canvas.worldToScreenY(posY);
			int ppx=Game.canvas.worldToScreenX(partner.posX);
			int ppy=Game.canvas.worldToScreenY(partner.posY);
			g.setColor(0);
			g.drawLine(px,py,ppx,ppy);
		}
		// The toggle flips on every draw by either player, so when both draw each frame the link
		// line is drawn once.
		Player.lineToggle=!Player.lineToggle;
		super.draw(g,c,delay);
	}

	/**
	 * Bonuses always count, animated sprites only while lives is positive, and anything else
	 * never.
	 */
	public final boolean checkHit(Sprite s)
	{
		if(s instanceof Bonus)
			return true;
		if(!(s instanceof AnimatedSprite))
			return false;
		else
		{
			if(((AnimatedSprite)s).lives>0)
				return true;
			return false;
		}
	}

	public final boolean isActive()
	{
		return true;
	}

	public final boolean isHostile()
	{
		return true;
	}

	public final void onCollide(Sprite s,long c,long delay)
	{
		if(!(s instanceof AnimatedSprite))
			return;
		AnimatedSprite a=(AnimatedSprite)s;
		if(!active)
			if(a.extraFlag)
				return;
		a.onCollide(this,c,delay);
		// Costs a life when the sprite is persistent and time remains; the orbiter has already
		// returned for extraFlag sprites above.
		if(a.persistent)
			if(active||!a.extraFlag)
				if(!Stage.instance.timeExpired())
				{
					Game.canvas.loseLife();
					startSwing();
				}
		if(!a.extraFlag)
		{
			// push back along the current movement direction
			long force=a.extraValue*60;
			// Recoil length is about strength*60: strength 10 with movement (3,4) gives norm 5 and
			// recoil (360,480). Centres that meet give no recoil.
			long norm=Math.max(1,octagonNorm(deltaX,deltaY));
			setRecoil((int)(deltaX*force/norm),(int)(deltaY*force/norm));
		}
		if(!active)
			if(!a.extraFlag)
				if(a.altFlag||a.lives>0)
					searchBounce(delay,s);
		if(active)
			partner.updatePosition();
	}

	public final void setRecoil(int dx,int dy)
	{
		Player.recoilX=dx;
		Player.recoilY=dy;
	}

	private long octagonNorm(long x,long y)
	{
		// Approximates the length of (x, y): (3, 4) gives 5, and (10, 10) gives 15 against the
		// true 14.1.
		x=Math.abs(x);
		y=Math.abs(y);
		return (x+y+Math.max(x,y))/2;
	}

	public final boolean hitsWalls()
	{
		return true;
	}

	public final void onTrackSegment(int segIdx,long c,long delay,int offsetX,int offsetY)
	{
		// The pivot is pushed back by the segment offset and loses its recoil, while the orbiter
		// turns away from the wall.
		if(active)
		{
			setRecoil(0,0);
			posX-=offsetX;
			posY-=offsetY;
			partner.updatePosition();
		}
		else
		{
			searchBounce(delay,null);
		}
	}

	private void searchBounce(long delay,Sprite s)
	{
		// Tries both turning directions from the pivot's angle, stepping the orbiter until clear,
		// and keeps the closer result, with ties going to the first trial. clockwise flips after
		// each trial, so it is back to its starting value after the loop.
		int srcAngle=partner.angle;
		int[] distances=new int[2];
		int[] angles=new int[]{srcAngle,srcAngle};
		boolean overlapping;
		for(int i=0;i<2;i++)
		{
			partner.angle=srcAngle;
			overlapping=false;
			// Repeats while an overlap remains. When s is null, the Stage's checkWall is used.
			do
			{
				partner.rotate(delay,!Player.clockwise);
				updatePosition();
				if(s==null)
					overlapping=Stage.instance.checkWall(this)>=0;
				else overlapping=collidesWith(s);
			}
			while(overlapping);
			angles[i]=partner.angle;
			// The distance is taken the short way round the turn.
			distances[i]=Math.abs(partner.angle-srcAngle)%100000;
			distances[i]=Math.min(distances[i],100000-distances[i]);
			Player.clockwise=!Player.clockwise;
		}
		if(distances[0]<=distances[1])
		{
			// Keeps the first trial and makes its direction the turning direction; otherwise the
			// second trial's angle and position are already in place.
			Player.clockwise=!Player.clockwise;
			partner.angle=angles[0];
			updatePosition();
		}
	}

	// angle in 1/100000 of a turn, result scaled by 1000
	public static final int cos(int angle)
	{
		angle%=100000;
		while(angle<0)
			angle+=100000;
		// Maps the angle to a table index from 0 to 216 with rounding: 25000 gives
		// (25000*216+50000)/100000 = 54 and cos 0, and 50000 gives 108 and -1000.
		angle=(int)(((long)angle*Player.fullIndex+50000)/100000);
		if(angle>=0&&angle<=Player.quarterIndex)
			return Player.cosineTable[angle];
		if(angle>=Player.quarterIndex&&angle<=Player.halfIndex)
			return -Player.cosineTable[Player.halfIndex-angle];
		if(angle>=Player.halfIndex&&angle<=Player.threeQuarterIndex)
			return -Player.cosineTable[angle-Player.halfIndex];
		if(angle>=Player.threeQuarterIndex&&angle<=Player.fullIndex)
			return Player.cosineTable[Player.fullIndex-angle];
		throw new RuntimeException("Angle = "+angle);
	}

	public static final int sin(int angle)
	{
		// A quarter-turn shift: angle 0 gives cos(25000) = 0, and angle 25000 gives 1000.
		return Player.cos(25000-angle);
	}

	protected final void onCycleEnd()
	{
		resetFrame();
	}

	public final void startSwing()
	{
		setFrames(Player.swingFrames[side],Player.swingSpeed,true);
	}

	public final void startKick()
	{
		setFrames(Player.kickFrames[side],Player.kickSpeed,true);
	}

	private static int recoilX;
	private static int recoilY;
	/**
	 * Each rotate step is 4347*delay/100, so a full turn of 100000 takes about 2300 units of
	 * delay.
	 */
	public static int angularSpeed=4347;
	static boolean clockwise;
	private static final int[] cosineTable=new int[]{1000,999,998,996,993,989,984,979,973,965,957,949,939,929,918,906,893,880,866,851,835,819,802,784,766,747,727,707,686,664,642,620,597,573,549,524,500,474,448,422,396,369,342,314,286,258,230,202,173,144,116,87,58,29,0};
	private static final int quarterIndex=Player.cosineTable.length-1;
	private static final int halfIndex=2*quarterIndex;
	private static final int threeQuarterIndex=3*quarterIndex;
	private static final int fullIndex=4*quarterIndex;
	private static long lastTick;
	private static long lastFrame;
	private static final int[][][] frameIndex={{{75},{71}}, {{51},{47}}};
	private static final int[] frameSpeed={1000};
	private static final int[][] kickFrames={{73},{49}};
	private static final int[] kickSpeed={400};
	private static final int[][] swingFrames={{74},{50}};
	private static final int[] swingSpeed={400};
	int side;
	Player partner;
	private int angle;
	boolean active;
	private int sideIndex;
	static boolean lineToggle=true;
}
