/*
 * A Nokia full-screen canvas that runs a four-mission vertical shooter. The fire key or showNotify
 * starts a worker thread. Each pass of run() plays at most one pending sound, repaints, then
 * sleeps for delay milliseconds. Each paint call both advances and draws one tick: it moves the
 * ship, scrolls the stars and the progress counter stationY, then drawAliens resolves collisions
 * and moves the enemy slots while drawWeapons advances the player's shots. Key handlers only set
 * flags, velocities and counters, which the next paint consumes, so this state is shared between
 * key-event calls and the animation thread. A level runs from a briefing screen (firstTime 0),
 * through play until stationY reaches ymax, to a completion screen that awards points, saves a
 * high score and calls init for the next level.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//main canvas where the visual of the game takes place
public class SpaceCadetCanvas extends FullCanvas implements Runnable
{
	private boolean bNewAlert;
	/**
	 * Weapon flags (laser, bomb, rocket, sphere, smartBomb) mark a shot in flight and block firing
	 * another of that kind. The *SoundPending flags are raised by game logic and cleared by run()
	 * once their sound plays.
	 */
	private boolean bGameOver, laser, bomb, rocket, last,bship,fstShot,selected,hitSoundPending,laserSoundPending,rocketSoundPending,bNewLife,
					goOn, goWait, newGame, afterPause, pause, shoot, moveToCenter, shipLongReaction, sphere,smartBomb,aliensShoot,hit; 
			 
	/**
	 * Positions are in pixels. stationY counts up from screenHeight toward ymax and serves as the
	 * level's progress meter, and delay is the sleep per run() pass in milliseconds.
	 */
	private int screenWidth, screenHeight, bombX1, bombX2, bombX3, bombY1, bombY2, bombY3, laserX, laserY, shipX, shipY, shipDX, shipDY, spareDX1,spareDX2,
				spareDY1,spareDY2, stationX, stationY, fireHold,rocketTicks,spareCount,smartBombBestDist,rocketX, rocketY, ymax, sbAlien, animTicks, animOffset,hitCooldown,
				lives, cheatCounter, keyCounter, rad, maxSpheres, score, lastCounter, maxBombs, maxRockets, firstTime, levelComplete,lastProtection,spareSb,hideTimes,aliensOnLevel,laserHits,
				lastY,flashY,flashX,spareX,spareY,starsY,spareCc,smartBombX,smartBombY,maxSmartBombs,sphereTicks,alienShotX,alienShotY,delay,starsY2,collectedBuoys; 
	  		
	/**
	 * Per-slot enemy state, indexed 0 to 8. The slot number alone decides behaviour and image: 0
	 * to 3 asteroids, 4 the buoy, 5 a ship-tracking alien, 6 a wall-bouncing alien, 7 entering
	 * from the left, 8 entering from the right.
	 */
	private int aliens[] = new int[9];
	private int alienX[] = new int[9];
	private int alienY[] = new int[9];
	private int alienDX[] = new int[9];
	private int alienDY[] = new int[9]; 
	int level;
	private SpaceCadet midlet;
	private Font font;
	private boolean alienActive[] = new boolean [9];
	boolean sound;
	private Random random = new Random();
	/**
	 * Indexed by level-1 and scrolled across the top of the briefing screen, one entry per
	 * mission.
	 */
	final String newsString[] = {"DEAR CADET, YOUR FIRST MISSION IS TAKING CARE OF A MAIL DELIVERY TO GUMBA ORBITAL SPACE STATION. BE CARE OF THE ASTEROIDS. ",
								 "YOU HAVE SUCCESSFULLY COMPLETED YOUR FIRST MISSION. YOUR NEXT MISSION IS COLLECTING 50 ALIENS' BUOYS. ",
								 "GET READY TO YOUR FIRST REAL BATTLE WITH THE CRUEL ALIENS. THE ALIENS ARE NEAR OUR COLONY ON GREENMALL PLANET. ",
								 "CONGRATULATIONS! NOW YOU ARE READY TO TAKE PART IN THE MOST IMPORTENT BATTLE. BE CAREFUL! "};
	final String lastString = "UNFORTUNATELY, YOU FAILED AND YOU WILL NOT GRADUATE OUR ACADEMY. ";
	/**
	 * Free-heap threshold in bytes; below it several methods call System.gc() before continuing.
	 */
	private final long MIN_MEMORY = 300000;
    private Thread thread = null;
    
    /**
     * Short tone replayed on every briefing frame while sound is on.
     */
    private Sound beep = new Sound(220, 10);
    Sounds sounds;
    /**
     * Static, so the images are shared by every instance; the constructor (re)loads them.
     */
    private static Image iAlien[] = new Image[9];
	private static Image mission[] = new Image[4];
    private static Image ship,bomb1,bomb2,medal,bgr,red,green,yellow,station,rocket1,exp2,general1,general2,general3,stars1,stars2;
	SpaceCadetCanvas(SpaceCadet midlet)
		{
			// A single try block covers all loads, so a failing resource leaves that image and
			// every later one null while construction still completes.
			try{
				general1 = Image.createImage ("/general1.png");
				general2 = Image.createImage ("/general2.png");
				
				ship = Image.createImage ("/ship.png");
				rocket1 = Image.createImage ("/rocket1.png");
				exp2 = Image.createImage ("/exp2.png");
				medal  = Image.createImage ("/medal.png");
				station = Image.createImage ("/station.png");
				iAlien[0] = Image.createImage ("/asteroid1.png");
				iAlien[1] = Image.createImage ("/asteroid2.png");
				iAlien[2] = Image.createImage ("/asteroid1.png");
				iAlien[3] = Image.createImage ("/asteroid2.png");
				iAlien[4] = Image.createImage ("/buoy1.png");
				iAlien[5] = Image.createImage ("/alien31.png");
				iAlien[6] = Image.createImage ("/alien41.png");
				iAlien[7] = Image.createImage ("/alien51.png");
				iAlien[8] = Image.createImage ("/alien61.png");
				stars1 = Image.createImage ("/stars1.png");
				stars2 = Image.createImage ("/stars2.png");
				bomb1 = Image.createImage ("/bomb1.png");
				bomb2 = Image.createImage ("/bomb2.png");
				bgr = Image.createImage ("/background1.png");
				red = Image.createImage ("/redMask.png");
				green = Image.createImage ("/greenMask.png");
				yellow = Image.createImage ("/yellowMask.png");
				mission[0] = Image.createImage ("/mission1.png");
				mission[1] = Image.createImage ("/mission2.png");
				mission[2] = Image.createImage ("/mission3.png");
				mission[3] = Image.createImage ("/mission4.png");
			}
			catch (IOException ie)
				{
					ie.printStackTrace();
				}
			sounds = new Sounds();
			this.midlet = midlet;
			level=0;
			sound=true;
			score=0;
			lives = 5;
			screenWidth = getWidth ();
			screenHeight = getHeight ();
			// Advances the midlet's gauge; init later moves it to 6.
			midlet.gauge.setValue(5);
			font = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}
	/**
	 * Resets per-level state and sets difficulty. Only level 1 clears score, so points carry
	 * across missions. Values outside 1 to 4 skip the switch and keep the previous delay, lives
	 * and aliensOnLevel.
	 */
	public void init(int level)
	   {
//			 get the memory
	        if(Runtime.getRuntime().freeMemory() < this.MIN_MEMORY) 
	            {
	              System.gc(); // clean the garbage
	            }
	        if (level==1)score=0;
	        levelComplete=0;
	        lastCounter=0;
		    shipLongReaction=false;
			collectedBuoys=0;
			bNewLife=false;
			hitSoundPending=false;
			starsY=screenHeight;
			lastY=0;
			bomb=false;
			rocket=false;
			laser=false;
			// Sets the level length. stationY starts at screenHeight and gains 2 per frame, so
			// play lasts (ymax-screenHeight)/2 frames. For example, with screenHeight 208 that is
			// (2080-208)/2 = 936 frames.
			ymax = screenHeight*10;
			System.out.println("inside init()");
			firstTime=0;
			last=false;
			bGameOver=false;
			this.level=level;
			shoot=false;
			shipX=screenWidth/2;
		    shipY=screenHeight-25;
		    spareDX2=0;
		    spareDX1=0;
		    spareDY2=0;
		    spareDY1=0;
		    stationX=0;
		    stationY=screenHeight;
		    fireHold=0;
		    rocketTicks=0;
		    shipDX=0;shipDY=0;
		    animTicks=0;animOffset=0;lastCounter=0;
		    levelComplete=0;
		    maxBombs=10;
		    maxRockets=10;
		    // Only slots 1 to 5 are marked inactive; slots 0, 6, 7 and 8 keep whatever state they
		    // had.
		    for (int i=1;i<6;i++) alienActive[i]=false;
		    maxSpheres=3;
		    maxSmartBombs=5;
		midlet.gauge.setValue(6);
		// Per-level settings: level 1 runs slower (30 ms sleep) with fewer lives and slots, and
		// later levels add slots up to all nine.
		switch (this.level)
		   {
			case 1:
			     delay=30;
			     lives = 4;
			     aliensOnLevel=4;
			break;
			case 2:
			     delay=20;
			     lives = 5;
			     aliensOnLevel=5;
	        break;
			case 3:
			     delay=20;
			     lives = 6;
			     aliensOnLevel=7;
	        break;
			case 4:
			     delay=20;
			     lives = 7;
			     aliensOnLevel=9;
	        break;
		   }
	   }
	/**
	 * One call is one game tick, so the order matters. Game over and the briefing return early.
	 * Otherwise the ship moves, the background and stars are drawn, and stationY decides between
	 * play and the completion screen.
	 */
	public void paint(Graphics g)
		{
			if (bGameOver) 
			{
				delay=90;
				gameOverAnimation(g);
				return;
			}
			// Past the last level this resets to level 1 and switches display, but has no return,
			// so the rest of this frame still runs.
			if (level>4)
				{
					stopAnimation();
					init(1);
					midlet.display.setCurrent(midlet.mainCanvas);
				}
		   if (firstTime==0) 
		   {
			   g.setFont (font); 
		       breakingNews(g); 
		        return;
		   }
		   // in case of collision with the margin...
		   if (shipX<2 && shipDX<0)
		     {
			   shipDX=0;
			   shipX=2;
		       }
		   if (shipDX>0 && shipX>screenWidth-2)
		     {
			   shipDX=0;
			   shipX=screenWidth-2;
		       }
		   shipX+=shipDX;
		   // Vertical range is 50 to screenHeight-25, with the same one-step overshoot as the
		   // horizontal check.
		   if (shipY<50 && shipDY<0)
		     {
			   shipDY=0;
			   shipY=50;
		       }
		   if (shipDY>0 && shipY>screenHeight-25)
		     {
			   shipDY=0;
			   shipY=screenHeight-25;
		       }
		   shipY+=shipDY;
		   	g.drawImage(bgr, 0, 0, Graphics.TOP|Graphics.LEFT);
		    // On level 2, progress is frozen by pinning stationY to 0 until 50 buoys are
		    // collected. Then it jumps past ymax, which sends this frame straight to the
		    // completion branch.
		    if (level==2) 
		      {
		    	g.drawImage(red, 0, 0, Graphics.TOP|Graphics.LEFT);
		        if (collectedBuoys<50) 
		        	{stationY=0;}
		        else stationY=ymax + 10;
		      }
		    else if (level==3) g.drawImage(green, 0, 0, Graphics.TOP|Graphics.LEFT);
		    else if (level==4) g.drawImage(yellow, 0, 0, Graphics.TOP|Graphics.LEFT);
		    // Both layers are anchored by their bottom edge and scroll at 2 and 1 px per frame for
		    // a parallax effect. Each wraps once its bottom passes twice the screen height.
		    g.drawImage(stars1,0,starsY,Graphics.BOTTOM| Graphics.LEFT);
		    g.drawImage(stars2,0,starsY2,Graphics.BOTTOM| Graphics.LEFT);
		   	starsY+=2;starsY2++;
		   if (starsY>screenHeight*2) starsY=screenHeight+4;
		   if (starsY2>screenHeight*2) starsY2=screenHeight;
		    // While stationY is below ymax the level is in play; this branch returns so the
		    // completion code below never runs mid-level.
		    if (stationY<ymax)
			     {
		            stationY+=2;
		            // Shown only on level 1, during the last screenHeight of progress. For
		            // example, with screenHeight 208, ymax 2080 and stationY 2000, y =
		            // 208-2080+2000-100 = 28.
		            if (stationY>ymax-screenHeight && level==1)g.drawImage(station,screenWidth/2,screenHeight-ymax+stationY-100,Graphics.BOTTOM|Graphics.HCENTER);
			        drawAliens(g);
			       	drawWeapons(g);
			       	g.drawImage(ship, shipX, shipY, Graphics.HCENTER | Graphics.VCENTER);
			          g.setColor(0,255,0);
			    	    g.drawString("POWER:"+lives,5,screenHeight-2, Graphics.BOTTOM | Graphics.LEFT);
			    	    g.drawString("SCORE:"+score,screenWidth-5, screenHeight-2, Graphics.BOTTOM | Graphics.RIGHT);
					    g.drawString("R:"+maxRockets,screenWidth/2-30,screenHeight-2,Graphics.BOTTOM | Graphics.LEFT);
					    g.drawString("B:"+maxBombs,screenWidth/2,screenHeight-2,Graphics.BOTTOM | Graphics.LEFT);
					    if (level==2)
					    	{
					    	    g.drawString("BUOYS:"+collectedBuoys,screenWidth/2-20,20,Graphics.BOTTOM | Graphics.LEFT);	
					    	}
				    return;		
			        }
		    // Completion screen. lastCounter counts its frames, so the 5000 bonus is added only on
		    // the first one; levelComplete is set by the fire key.
		    if (levelComplete == 0)
			  {
		    	if (lastCounter==0) score+=5000;
		    	 levelAnimation(this.level,g);
		    	 lastCounter++;
		      } 
			 else
			    {
			       // Advances to the next level; init runs after these increments.
			       lives++;
			       maxBombs+=3;
			       maxRockets+=3;
			       last=false;
			       init(++level);
			    }	  
		}
	/**
	 * animTicks gains 3 per frame, so the briefing ends by itself after 500 frames by setting
	 * firstTime to 1. keyPressed can end it sooner. Stepping by 3 flips the parity every frame,
	 * which alternates the two general images.
	 */
	private void breakingNews(Graphics g)
	{
		if(animTicks >= 1500) 
	       {
			animTicks = 0;
			animOffset = 0;
			firstTime = 1;
			return;
	       }
		animTicks+=3;
	       g.setColor(0, 0, 0);
	       g.fillRect(0, 0, screenWidth, screenHeight);
	       g.setColor(0, 0, 100);
	       g.fillRect(0, 0, screenWidth, 14);
	       g.fillRect(0, screenHeight-14, screenWidth, 14);
	       if (sound) beep.play(1);
	       // The image array has four entries, selected by level-1.
	       g.drawImage(mission [level-1], 11, 60, Graphics.TOP|Graphics.LEFT);
	       if (animTicks%2==0) g.drawImage(general1, 165, 50, Graphics.TOP|Graphics.RIGHT);
		     else           g.drawImage(general2, 165, 50, Graphics.TOP|Graphics.RIGHT);
	       if (level>4) 
	                     {
		                   g.setColor(0, 255, 0);
		                   g.drawString("CONGRATULATIONS!", 45, 5,Graphics.TOP| Graphics.LEFT);
		                   g.setColor(255, 255, 0);
		                   g.drawString("PRESS THE FIRE KEY", 40, 196, Graphics.TOP |Graphics.LEFT);
		                  }
	        else          {
	                       g.setColor(0, 255, 0);
	                       g.drawString("MISSION "+level, 18, 44,Graphics.TOP| Graphics.LEFT);
	                       g.setColor(255, 255, 0);
	                       g.drawString("PRESS THE FIRE KEY TO START", 5, 196, Graphics.TOP |Graphics.LEFT);
	                      }
	       g.setColor(0, 255, 0);
	       // The message enters at x=180 and slides left 3 px per frame.
	       g.drawString(newsString[level-1], 180-animTicks, 2,Graphics.TOP| Graphics.LEFT);
	} 
	/**
	 * paint sets delay to 90 before calling this. After animTicks passes 2000 (about 667 frames)
	 * the display returns to the main canvas; a fire press once animTicks exceeds 80 restarts at
	 * level 1.
	 */
	private void gameOverAnimation(Graphics g)
		{
			animTicks+=3;
			g.setFont (font);
		    g.setColor(0, 0, 0);
		    g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(medal, screenWidth/2+8, screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);	
	           g.setColor(0, 130, 0);
	           g.drawString(lastString, 180-animTicks,195, Graphics.TOP| Graphics.LEFT);
	        	if (animTicks>2000) 
	        		{
	        		 midlet.display.setCurrent(midlet.mainCanvas);
	        		}
		}
	 // key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6/-7 soft keys
	 protected void keyReleased(int keyCode) 
		{
		   // In long-reaction mode releasing a key leaves the velocity unchanged, so the ship
		   // keeps drifting until another direction or fire key sets it.
		   if (shipLongReaction)return;
			if (keyCode==-3)
		      {
			   shipDX=0;
		      };
		    if (keyCode==-4)
		      {
		       shipDX=0;
		      };
		    if (keyCode==-1)
		      {
			   shipDY=0;
		      };
		    if (keyCode==-2)
		        {
			     shipDY=0;
		        }; 
		}
	 /**
	  * Runs on the key-event thread and only changes state that the next paint uses. Directions
	  * set a velocity that keeps applying each frame until keyReleased clears it.
	  */
	 protected void keyPressed(int keyCode) 
		{
		    // Soft keys, or any key once past the last level, stop the thread and show the main
		    // canvas.
		    if (keyCode==-6 || keyCode==-7 || level >4 )
		      {
	               pauseAnimation();
	               midlet.display.setCurrent(midlet.mainCanvas);
		      	return;
		      }
		    if (keyCode==-5)
		    {
		    	// Restarting is allowed only after animTicks exceeds 80, that is about 27
		    	// game-over frames.
		    	if (bGameOver && animTicks>80)
					{
					    init(1);
					    pauseAnimation();
						midlet.display.setCurrent(midlet.mainCanvas);
					    return;
					}
		    	// The first fire press starts the loop; stopAnimation sets thread to null, so the
		    	// next press creates a new thread.
		    	if (thread==null)startAnimation ();
		    	// During the briefing animTicks grows from 0, so fire skips it only after 20
		    	// frames; firstTime just has to become nonzero.
		    	if (animTicks>60) firstTime++;
		        keyCounter=0;
		    	fireHold=0;
			    rocketTicks=0;
			    // On the completion screen fire moves on only after more than 40 completion
			    // frames; paint then calls init for the next level.
			    if (lastCounter >40) levelComplete =1;
			    // Fire also halts the ship before firing the laser.
			    shipDX=0; shipDY=0;
			    if (!laser) 
			    { 
			    	laserX=shipX; laserY=shipY;	
					laserSoundPending=true;
					laser = true;	
			    }
				repaint();
				serviceRepaints ();
				return;
			}
		    if (keyCode==-3)
		    {
		    	shipDX = -5; 
		    	return;
		    }
		    if (keyCode==-4)
		    {
		    	shipDX = 5;
		    	return;
		    }
			if (keyCode==-1)
		    {
		    	shipDY = -4; 
		    	return;
		    }
			if (keyCode==-2)
		    {
				shipDY = 4; 
		    	return;
		    }
		    // Laser fired from key 1 starts 5 px right of the ship centre, unlike the fire-key
		    // laser.
		    if (keyCode==Canvas.KEY_NUM1)
		      {
		    	if (laser) return;
		    		laser = true;	
				laserSoundPending=true;
				laserX=shipX+5; laserY=shipY;
				repaint();
				serviceRepaints ();
			    return;	
		      }
		    // Only one rocket at a time, and each launch uses one from maxRockets.
		    if (keyCode==Canvas.KEY_NUM2)
		      {
		    	if (rocket) return;
		    	if (maxRockets<1)return;		    		
		    	rocketSoundPending=true;
		    	maxRockets--;
		    	rocketX=shipX;
		    	rocketY=shipY;
				rocket = true;
				repaint();
				serviceRepaints ();
		    	return;
		      }
		    // Releases three bombs at the ship; drawWeapons sends one straight up and two
		    // diagonally. It reuses the rocket's sound flag.
		    if (keyCode==Canvas.KEY_NUM3)
		      {
		    	if (bomb) 	return;
		    	if (maxBombs<1)return;
		    	bombX3=bombX2=bombX1=shipX;
		    	bombY3=bombY2=bombY1=shipY;
		    	rocketSoundPending=true;
		    	maxBombs--;
		    	bomb = true;
			    return;
		      }
		    // An expanding ring around the ship, limited to maxSpheres per level.
		    if (keyCode==Canvas.KEY_NUM4)
		      {
		    	if (sphere)      return;
		    	if (maxSpheres<1)return;
		    	sphere=true;
		    	rad=0;
		    	sphereTicks=0;
		    	maxSpheres--;
			    return;
		      }	
		    // 50000 is a squared distance, so only aliens within about 223 px can become the
		    // target chosen in drawAliens.
		    if (keyCode==Canvas.KEY_NUM6)
		      {
		    	if (smartBomb)        return;
		    	if (maxSmartBombs<1)  return;
		    	smartBombBestDist=50000;
		    	smartBombX=shipX; smartBombY=shipY;
		    	maxSmartBombs--;
		    	smartBomb=true;
			    return;
		      }	
		    // Toggles whether keyReleased stops the ship.
		    if (keyCode==Canvas.KEY_STAR  || keyCode==Canvas.KEY_NUM5)
		    {   // change constant ship reaction delay
		   	  shipLongReaction=!shipLongReaction;
		   	return;
		   	}
		    // Counts presses of the pound key. Every 3rd press sets lives to 50, and every 5th
		    // sets near-complete progress and 45 buoys; the 15th press does both.
		    if (keyCode==Canvas.KEY_POUND)
		    {
		    	cheatCounter++;
		    	if (cheatCounter%3==0) lives=50;   
		    	if (cheatCounter%5==0) {stationY=ymax-10;collectedBuoys=45; }  //go to the station
		    } 
		}
	 /**
	  * Loops until stopAnimation clears goOn; the flag is read only at the top, so one more pass
	  * may finish. The else-if chain plays one sound per pass in laser, rocket, hit priority, and
	  * the others stay pending for later passes.
	  */
	 public void run() 
	    {
		   while (goOn)
		   {
	        // get the memory
	        if(Runtime.getRuntime().freeMemory() < this.MIN_MEMORY) 
	            {
	              System.gc(); // clean the garbage
	            }
		    if (sound)
	       	   {
	       	    if (laserSoundPending) 
	       	    	{sounds.playsecondSound(); laserSoundPending=false;}
	       	    else if (rocketSoundPending) 
     			    {sounds.playfourthSound(); rocketSoundPending=false;}
	       	    else if (hitSoundPending) 
			        { sounds.playthirdSound(); hitSoundPending=false;}
	       	    }
			   repaint();
	        	serviceRepaints ();
		try 
        { 
            Thread.sleep(delay); 
        } 
		catch (InterruptedException ie)
         {
            ie.printStackTrace();
         }
		   } // while (goOn)
	    }
    /**
     * Sets the run flags, then creates a thread only when none is held; otherwise it just resumes.
     */
    void startAnimation() 
	    {
	       System.out.println("in startAnimation");
	        if(Runtime.getRuntime().freeMemory() < this.MIN_MEMORY) 
	            {
	              System.gc(); // clean the garbage
	            }
	        goOn = true;
	        goWait = false;
	        afterPause = false;
	        if (thread == null) 
	            {
	              thread = new Thread(this);
	              thread.start();
	            }
	        else resumeAnimation ();
	    }
	       
    void pauseAnimation() 
	    {
	      stopAnimation();
	    }
	    
	    
    /**
     * Only raises pause; resumeAnimation clears it.
     */
    void restoreAfterInterruption() 
	    {
	        if(Runtime.getRuntime().freeMemory() < MIN_MEMORY) 
	            {
	              System.gc(); // clean up the garbage
	            }
	        this.pause = true;
	    }
	    
    void resumeAnimation() 
	    {
	      System.out.println("in resumeAnimation()");
	        if( Runtime.getRuntime().freeMemory() < MIN_MEMORY) 
	            {
	              System.gc(); // clean up the garbage
	            }
	        goOn = true;
	        goWait = false;
	        afterPause = false;
	        if( pause ) 
	            {
	              pause = false;
	            }
	    }
	    
    /**
     * Dropping the reference does not stop the thread itself; the loop ends because goOn is false.
     */
    void stopAnimation() 
	    {
	        System.out.println("in stopAnimation()");
	        goOn = false;
	        afterPause = true;
	        if (thread != null) 
	            {
	              thread = null;
	            }
	        if( Runtime.getRuntime().freeMemory( ) < MIN_MEMORY) 
	            {
	              System.gc(); // clean up the garbage
	            }
	    }
    /**
     * A score equal to the stored best also counts as highest. The best is updated in memory and
     * written as 3 bytes to record 1. openRecordStore with false needs the store to exist already;
     * otherwise the exception is printed and only the in-memory value changes. levelAnimation
     * calls this every completion frame, so the record is rewritten each time.
     */
    private boolean isHighestScore()
	  {
	    System.out.println("in isHighestScore");
	    boolean bHS = false;
	    if (score>=this.midlet.highScore)
	      {
	    	bHS = true;
	        this.midlet.highScore=  score;
	      // Open the RecordStore
	      RecordStore rms = null;
	      try 
	      {
	        rms = RecordStore.openRecordStore ("SpaceCadetScores",false);
	        rms.setRecord (1,   this.midlet.calcScore(score), 0, 3);
	      }
		  catch( RecordStoreException rse ) 
	        {
	          rse.printStackTrace ();
	        }

		    finally 
		      {
	  		    try 
	                 {
	  		    	if (rms != null) rms.closeRecordStore ();
	                 }
	  		    catch( RecordStoreException rse ) 
	                 {
	                   // can not do anything here 
	                 }
		      }
	      }
	    return bHS;
	  }
	/**
	 * Leaving the screen stops the loop, shows the main canvas and pauses the midlet; showNotify
	 * restarts the loop.
	 */
	protected void hideNotify() 
		{
		  stopAnimation();
		  midlet.display.setCurrent(midlet.mainCanvas);
		  midlet.pauseApp();
		}
	protected void showNotify() 
		{
		  startAnimation();
		}
	/**
	 * Resolves collisions first, then moves and draws. The single alien shot is tested against the
	 * ship and then each weapon in turn, and only the first match applies.
	 */
	private void drawAliens(Graphics g)
		{
		  if (aliensShoot)
		    {
		     // A hit is removed by moving the shot to screenHeight+10. From there the final branch
		     // keeps it falling 7 px per frame, and no alien can fire again until aliensShoot
		     // clears past screenHeight+150.
		     if (alienShotY>shipY-10 && alienShotY<shipY+10 && alienShotX>shipX-8 && alienShotX<shipX+8)
		       {
		    	lives--;
		    	g.drawImage(exp2, alienShotX, alienShotY, Graphics.HCENTER | Graphics.VCENTER);
		    	bship=true;
			  	hitSoundPending=true;
				alienShotY=screenHeight+10;
			    // Game over returns at once, so the enemy loop is skipped on this frame.
			    if (lives<=0)
					  {
					   animTicks=0;
					   bGameOver=true;
					   return;
			          }
		       }	
		      else if (laser && alienShotX<laserX+10 && alienShotX>laserX-10 && alienShotY>laserY && alienShotY<laserY+50)
			      {
			        laser=false;
			        alienShotY=screenHeight+10;
			        g.drawImage(exp2, alienShotX, alienShotY, Graphics.HCENTER | Graphics.VCENTER);
			      }
		      else if (rocket && alienShotX<rocketX+12 && alienShotX>rocketX-12 && alienShotY>rocketY-15 && alienShotY<rocketY+15)
			      {
				   rocket=false;
				   alienShotY=screenHeight+10;
			      g.drawImage(exp2, alienShotX, alienShotY, Graphics.HCENTER | Graphics.VCENTER);
			      }
			  else if (bomb && alienShotX>bombX1-10 && alienShotX<bombX1+10 && alienShotY>bombY1-10 && alienShotY<bombY1+10)
			     {
				  bombY1=-10;
				  alienShotY=screenHeight+10;
			      g.drawImage(exp2,  alienShotX, alienShotY, Graphics.HCENTER | Graphics.VCENTER);
			    }
			 else if (bomb && alienShotX>bombX2-10 && alienShotX<bombX2+10 && alienShotY>bombY2-10 && alienShotY<bombY2+10)
			      {
				   bombY2=-10;
				   alienShotY=screenHeight+10;
			       g.drawImage(exp2, alienShotX, alienShotY, Graphics.HCENTER | Graphics.VCENTER);
			      }
		     else if (bomb && alienShotX>bombX3-10 && alienShotX<bombX3+10 && alienShotY>bombY3-10 && alienShotY<bombY3+10)
			      {
			       bombY3=-10;
			       alienShotY=screenHeight+10;
			       g.drawImage(exp2, alienShotX, alienShotY, Graphics.HCENTER | Graphics.VCENTER);
			      }
		      else if (sphere && (rad*rad)>(shipX-alienShotX)*(shipX-alienShotX)+(shipY-alienShotY)*(shipY-alienShotY))
			      {
		    	   alienShotY=screenHeight+10;
			       g.drawImage(exp2, alienShotX, alienShotY, Graphics.HCENTER | Graphics.VCENTER);
			      }
			  else if (smartBomb && alienShotX<smartBombX+12 && alienShotX>smartBombX-12 && alienShotY>smartBombY-15 && alienShotY<smartBombY+15)
			      {
		    	  smartBomb=false;
				  alienShotY=screenHeight+10;
			      g.drawImage(exp2, alienShotX, alienShotY, Graphics.HCENTER | Graphics.VCENTER);
			      }
              else
			      {
	    	      alienShotY+=7;
		    	  if (level==1)g.setColor(0, 0,80);	
			      else g.setColor(0, 255,0);
			      g.drawLine(alienShotX,alienShotY, alienShotX, alienShotY-10);
			      if (alienShotY>screenHeight+150) aliensShoot=false;
			      }
		   }
		laserHits=0;
		// Only the first aliensOnLevel slots run: 4 asteroids on level 1, the buoy added on level
		// 2, slots 5 and 6 on level 3, all nine on level 4.
		for (int i=0;i<aliensOnLevel;i++)
		     {
		   	   hit=false;
		   	   // Touching slot 4 collects a buoy for 50 points; touching any other slot costs a
		   	   // life.
		   	   if (alienX[i]<shipX+12 && alienX[i]>shipX-12 && alienY[i]>shipY-10 && alienY[i]<shipY+10)   
			        {
			    	  if (i==4)
			          {
			    		collectedBuoys++;
			    		score+=50;
			    		alienActive[i]=false;
			    		if (sound) sounds.playfirstSound(1);
			    	  }
			   	  else 
			      {
			    	lives--;
			    	g.drawImage(exp2, alienX[i], alienY[i], Graphics.HCENTER | Graphics.VCENTER);
			    	alienActive[i]=false;
			    	bship=true;
				    hitSoundPending=true;
			    	hitCooldown=0;
				    if (lives<=0)
				      {
				       animTicks=0;
				       bGameOver=true;
				       return;
		              }
			      }
			         }	
		   	   // The laser passes through and is only counted, so one beam can destroy several
		   	   // aliens this frame. A rocket or smart bomb is used up by its hit, and a bomb that
		   	   // hits is moved off the top to -30.
		   	   if (alienActive[i])      
		   		{
				 if (laser && alienX[i]<laserX+10 && alienX[i]>laserX-10 && alienY[i]>laserY-10 && alienY[i]<laserY+50)
				            {
				    	      hit=true;
				    	      laserHits++;
				            }
				   else if (rocket && alienX[i]<rocketX+12 && alienX[i]>rocketX-12 && alienY[i]>rocketY-15 && alienY[i]<rocketY+15)
					        {
				    	      hit=true;
				    	      rocket=false;
				            }
		           else if (bomb && alienX[i]>bombX1-10 && alienX[i]<bombX1+10 && alienY[i]>bombY1-10 && alienY[i]<bombY1+10)
	                    {
	  				      hit=true;
	  				      bombY1=-30;
	                    }
	               else if (bomb && alienX[i]>bombX2-10 && alienX[i]<bombX2+10 && alienY[i]>bombY2-10 && alienY[i]<bombY2+10)
  				        {
			    	      hit=true;
			    	      bombY2=-30;
		                }
			           else if (bomb && alienX[i]>bombX3-10 && alienX[i]<bombX3+10 && alienY[i]>bombY3-10 && alienY[i]<bombY3+10)
		                    {
			    	          hit=true;
			    	          bombY3=-30;
		                    }
			           else if (sphere && (rad*rad)>(shipX-alienX[i])*(shipX-alienX[i])+(shipY-alienY[i])*(shipY-alienY[i]))
				                 {
				    	           hit=true;
			                     }
		  	      else if (smartBomb && alienX[i]<smartBombX+12 && alienX[i]>smartBombX-12 && alienY[i]>smartBombY-15 && alienY[i]<smartBombY+15)
				      {
		    	  hit=true;
		    	  smartBomb=false;
			      }
		  	      else
		  	      {
	               // Aliens that survive are compared by squared distance to keep sbAlien as the
	               // nearest target for the smart bomb.
	               if (smartBomb && smartBombBestDist>((alienX[i]-smartBombX)*(alienX[i]-smartBombX)+(smartBombY-alienY[i])*(smartBombY-alienY[i])))
	                 {
	    	          smartBombBestDist=((alienX[i]-smartBombX)*(alienX[i]-smartBombX)+(smartBombY-alienY[i])*(smartBombY-alienY[i]));
	    	          sbAlien=i;
	                 }
				    g.drawImage(iAlien[i], alienX[i], alienY[i], Graphics.HCENTER | Graphics.VCENTER);
				    aliens[i]++;
				    alienY[i]=alienY[i]+alienDY[i];
				    alienX[i]=alienX[i]+alienDX[i];
				    // Only slots 6 to 8 fire: when at least 50 px above the ship and within 8 px
				    // of its x, and no shot is already falling.
				    if (!aliensShoot && i>5 && alienY[i]<shipY-50 && alienX[i]<shipX+8 && alienX[i]>shipX-8)
				      {
				    	aliensShoot=true;
				    	alienShotX=alienX[i];
				    	alienShotY=alienY[i];
				      }
			    switch (i)
			      {
			      case 0: case 1: case 2: case 3:
			    	// Clamping to exactly -10 or screenWidth+10 keeps the asteroid alive, since
			    	// the exit test below uses strict comparisons; it then reverses direction.
			    	if (alienX[i]<-10) 
	                  {
			    	 alienX[i]=-10;
			    	 alienDX[i]=-alienDX[i];
	                  }
			    	else if (alienX[i]>screenWidth+10) 
		                  {
			    		 alienX[i]=screenWidth+10;
			    		 alienDX[i]=-alienDX[i];
		                  }  	
			      break;
			      case 5:
			    	 // Slot 5 steers toward the ship at 3 px per frame once more than 10 px off.
			    	 if (alienX[i]>shipX+10) alienDX[i]=-3;
			    	 else if (alienX[i]<shipX-10) alienDX[i]=+3;
			      break;
			      case 6:
			    	 if (alienX[i]<0) 
	                     {
			    		 alienX[i]=0;
	                     alienDX[i] =-alienDX[i];
	                     }
	                 else if (alienX[i]>screenWidth) 
	                     {
	                       alienX[i] =screenWidth;
	                       alienDX[i] =-alienDX[i];
	                     }  
	                 break;
			      }
			    // Leaving by the bottom or either side frees the slot, which respawns on the next
			    // frame.
			    if (alienY[i]>screenHeight || alienX[i]>screenWidth+10 || alienX[i]<-10) alienActive[i]=false;
		  	      }
		   	    if (hit)
		   		{
		    	 g.drawImage(exp2, alienX[i], alienY[i], Graphics.HCENTER | Graphics.VCENTER);
		    	 alienActive[i]=false;
		    	 hitSoundPending=true;
		    	 // Cases 5 to 8 fall through. Slot 5 earns 20+10+10+10 = 50, slot 6 earns 30, slot
		    	 // 7 earns 20, slot 8 earns 10, and shooting the buoy costs 50.
		    	 switch (i)
		    	  {
		    	  case 0: case 1: case 2: case 3:
		    		  score+=10;
		    	  break;
		    	  case 4: score-=50;
		    	  break;
		    	  case 5: score+=20;
		    	  case 6: score+=10;
		    	  case 7: score+=10;		    	
		    	  case 8: score+=10;
		    	  break;
		    	  }
				// The extra 50 points move the score out of the bonus window. For example, 2010
				// gives a life and becomes 2060, and 2060%1000 = 60 fails the test next time.
				if (score%1000 <50 && score>1000) 
				   {
			        lives++;
			        bNewLife=true;
			        if (sound) sounds.playfirstSound(1);
		            score+=50;
				   }
			   }
			   }
		   	   else
		   	   {
		   		// respawn an inactive alien
		   		switch (i)
		   		  {
		   		  // Asteroids enter at the top; dx = 0..3 minus 8 gives -8 to -5, always leftward,
		   		  // and dy is 2 to 6.
		   		  case 0: case 1: case 2: case 3:
		   			alienY[i]=-10;
		   			alienX[i]=Math.abs(random.nextInt())%screenWidth;
		   			alienDX[i]=Math.abs(random.nextInt())%4-8;
		   			alienDY[i]=Math.abs(random.nextInt())%5+2;
		   		  break;
		   		  case 4:
		   			alienY[i]=-10;
		   			alienX[i]=Math.abs(random.nextInt())%screenWidth;
		   			alienDX[i]=0;
		   			alienDY[i]=2;
		   		  break;
		   		  case 5:
		   			alienY[i]=-10;
		   			alienX[i]=Math.abs(random.nextInt())%screenWidth;
		   			// Aimed at the ship's current x over 60 steps in integer division. dy is 5 on
		   			// levels 1 and 2 and 6 on levels 3 and 4.
		   			alienDX[i]=(shipX-alienX[i])/60;
		   			alienDY[i]=5+level/3;
		   		  break;
		   		  case 6:
		   			alienY[i]=-10;
		   			alienX[i]=Math.abs(random.nextInt())%screenWidth;
		   			// dx 3 to 5 rightward; dy is 4 on level 3 and 5 on level 4.
		   			alienDX[i]=Math.abs(random.nextInt())%3+3;
		   			alienDY[i]=3+level/2;
		   		  break;
		   		  case 7:
		   			alienX[i]=-10;
		   			// Side entrants start within the top screenHeight-80 px and drift down 3 px
		   			// per frame while crossing.
		   			alienY[i]=Math.abs(random.nextInt())%(screenHeight-80);
		   			alienDX[i]=2+level/3;
		   			alienDY[i]=3;
		   		  break;
		   		  case 8:
		   			alienX[i]=186;
		   			alienY[i]=Math.abs(random.nextInt())%(screenHeight-80);
		   			alienDX[i]=-2-level/3;
		   			alienDY[i]=3;
		   		  break;
		   		  }
		   		alienActive[i]=true;
		   	   }
		     }
		   // Clearing the laser after the loop lets one beam destroy every alien it overlaps in
		   // the same frame.
		   if (laserHits>0) laser = false;
		}
	
	/**
	 * Advances and draws the shots that are live; collisions for these are resolved in drawAliens.
	 */
	private void drawWeapons(Graphics g)
	{
		if (laser)
		  {
		    // The laser moves 50 px per frame and ends one screen height above the ship.
		    laserY-=50;
		    g.setColor(0, 255,255);
            g.drawLine(laserX,laserY, laserX, laserY+10);
            if (laserY<shipY-screenHeight) laser=false;
		  }
		if (rocket) 
		  {
			rocketTicks++;
			g.drawImage(rocket1, rocketX, rocketY, Graphics.TOP | Graphics.HCENTER );
			rocketY -= 10;
			if (rocketY<shipY-screenHeight){rocket=false;rocketTicks=0;}
		  }
		if (bomb)
		    {
		      g.drawImage(bomb1, bombX1, bombY1, Graphics.HCENTER | Graphics.VCENTER);
		      g.drawImage(bomb1, bombX2, bombY2, Graphics.HCENTER | Graphics.VCENTER);
		      g.drawImage(bomb1, bombX3, bombY3, Graphics.HCENTER | Graphics.VCENTER);
		      // The middle bomb goes straight up at 6 px; the others go up 4 px and 4 px to either
		      // side. The bomb state ends only when all three are off-screen.
		      bombY1 -= 6;
		      bombY2 -= 4;
		      bombY3 -= 4;
		      bombX2 -= 4;
		      bombX3 += 4;
		      if (bombY1 < 0 && (bombY2 < 0||bombX2 < 0) && (bombY3 < 0||bombX3 >screenWidth))bomb = false;
		    }
		if (smartBomb) 
		    {
	         // Moves 10 px on each axis toward the target slot, so it can jitter within 10 px of
	         // it. It stays live until a hit in drawAliens clears it.
	         if (smartBombX>alienX[sbAlien]) smartBombX-=10;
	         else smartBombX+=10;
		     if (smartBombY>alienY[sbAlien]) smartBombY-=10;
		     else smartBombY+=10;
	         g.drawImage(bomb2, smartBombX, smartBombY,  Graphics.TOP | Graphics.HCENTER );
	        }
		if (sphere) 
		    {
			  // The radius grows 2 px per frame to 50 after 25 frames, then shrinks; the sphere
			  // ends once sphereTicks exceeds 50. The colour switches with rad%3 for a flicker.
			  sphereTicks++;
			  if (sphereTicks<26)rad+=2;
			  else               rad-=2;
			  if (rad%3==0) g.setColor(255,0,0);
			  else          g.setColor(255,255,0);
	          g.drawRoundRect(shipX-rad, shipY-rad, 2*rad, 2*rad, 2*rad , 2*rad);
		      if (sphereTicks>50)	sphere=false;
		    }
	}
	  /**
	   * Draws on top of the background paint already drew this frame. isHighestScore runs on every
	   * call, and the score line is centred from its measured width.
	   */
	  private void levelAnimation(int i,Graphics g)
	   {
		  g.setFont(font);
	      if (level==2) g.drawImage(red, 0, 0,Graphics.TOP| Graphics.LEFT);
	      else if (level==3)    g.drawImage(green, 0, 0, Graphics.TOP|Graphics.LEFT);
	      else if (level==4)
	                      { 
	                       // After the fourth mission the completion screen also shows a game-over
	                       // line.
	                       g.drawImage(yellow, 0, 0, Graphics.TOP|Graphics.LEFT);
	                       g.setColor(255,100,0);
	              	       g.drawString("GAME OVER!", 60,80,Graphics.TOP| Graphics.LEFT);
	                      }
        	g.setColor(255,255,255);
	        g.drawString("CONGRATULATIONS!", 37,20,Graphics.TOP| Graphics.LEFT);  
	        g.drawString("MISSION "+i+" COMPLETED!", 26,40,Graphics.TOP| Graphics.LEFT);  
	        if (isHighestScore()) g.drawString("Best result in level "+i+"!", 26,100,Graphics.TOP| Graphics.LEFT);  
	        else g.drawString("Well done!", 60,100,Graphics.TOP| Graphics.LEFT);
	        g.drawString("Your score is "+score+"!", (screenWidth-font.stringWidth("Your score is "+score+"!"))/2,120,Graphics.TOP| Graphics.LEFT);
	        g.drawString("PRESS THE FIRE KEY", 33,165, Graphics.TOP |Graphics.LEFT);
	        g.drawString("TO CONTINUE.", 53,185, Graphics.TOP |Graphics.LEFT);	 
	        
	  }
}
