/*
 * Runs the Space Cadet game. On first launch, startApp starts a background thread that shows a
 * loading form with a 0–10 gauge, loads the high score from a record store and builds the game
 * canvas, the menu canvas and the help and about forms. It then creates the splash canvas, which
 * shows itself and gives way to the menu after five seconds or on a key or pointer press. The menu
 * sends the player to the game, a high-score alert, a sound toggle, help, about or exit.
 * currentDisplayable is shared by the nested classes and records the screen to restore after the
 * app is paused. The high score is kept as three bytes in a single record.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SpaceCadet extends MIDlet implements CommandListener {


	static final boolean		REAL_DEVICE = false;
	static final boolean		DEBUG = true;
	Display						display;
	Displayable					currentDisplayable, previousDisplayable;
	Form						loadingForm;
	Form						helpForm;
	Form						aboutForm;
	SplashCanvas				splashCanvas;
	MainCanvas					mainCanvas;
	SpaceCadetCanvas			spaceCadetCanvas;

	private Thread				thread;
	/**
	 * Static so that Sounds can advance it while the game canvas loads; destroyApp sets it to
	 * null.
	 */
	static	Gauge				gauge;
	
	boolean						firstTime;

	private Command				solveCommand,
								exitCommand;
	Command						backCommand;
	/**
	 * With DEBUG true and REAL_DEVICE false this is 1, otherwise 0; this value is passed to the
	 * game canvas init.
	 */
	private byte				level = ( DEBUG && REAL_DEVICE == false ? 1 : 0 );	
	
	//high score
	public static int highScore=0;
	
	final String				APP_VERSION = "version " + getAppProperty( "MIDlet-Version" ),
								APP_NAME = getAppProperty( "MIDlet-Name" ),
								APP_SPLASH = "/SpaceCadetSplash.png",
								APP_MENU = "/SCMenu.png",
								MAIN_STR = getAppProperty( "MIDlet-Description" ),
								ABOUT_STR = "Space Cadet, " 
										+ APP_VERSION 
										+ "\nCopyright 2003 Acme Software. All rights reserved. Developed by " 
										+ getAppProperty( "MIDlet-Vendor" ) + " " 
										+ getAppProperty( "MIDlet-Info-URL" ) 
										+ "\nSoftware is provided \"AS IS\" without warranty of any kind. In no event, shall we be liable for any claim, damages or other liability.",
								HELP_STR =  getAppProperty( "MIDlet-Description" )+" "
										+"You are "
										+ "John Striker. "
										+ "You are an excellent student in the Military Academy. "	
										+ "You are about to take the last exams. "
										+ "The coming exam deals with danger aliens, asteroids fields and more. "

										+"Use the navigation keys to move the ship "
										+ "up/down/left/right. "

										+"Press '1' to use your laser. "
										+ "Press '2' to launch your rockets. "
										+ "Press '3' to throw bombs. "
										+ "Press '5' to switch the control system "
										+ "your ship uses. "
										+ "Press '4' to turn on the power shield. "
										+ "Please note that you can turn on your power shield "
										+ "3 times only (in a level). "
										+ "Press '6' to throw smart bombs. "
										+ "Please note that you have 5 smart bombs in a level. "


										+ "For further assistance, please send us an email "
											+ "at support@studio.example.";


	/**
	 * Only backCommand is handled; it returns from help or about to the menu and records the menu
	 * as the screen to restore after a pause.
	 */
	public void commandAction( Command cmd, Displayable disp ) {
		if( cmd == backCommand ) {
			currentDisplayable = mainCanvas;
			display.setCurrent( currentDisplayable );
		}
	}	/* end commandAction() */

	public void startApp() {
		// display is null only before the first launch or after destroyApp, so this tells a fresh
		// start from a resume.
		if( display == null ) { // this is a new MIDlet, as opposed to returning after minimization
			// Loading runs on its own thread so startApp can return while the gauge is updated
			// step by step.
			thread = new Thread() { public void run() { try {
				display = Display.getDisplay( SpaceCadet.this );		
				loadingForm = new Form( "Loading..." );
				currentDisplayable = loadingForm;
				// A non-interactive gauge with a maximum of 10; the fixed values set below (1, 4,
				// 7, 8, 9, 10) mark the loading stages.
				gauge = new Gauge( "Please wait.", false, 10, 0 );
				loadingForm.append( gauge );
				gauge.setValue( 0 );
				display.setCurrent( loadingForm );
				backCommand = new Command( "Back", Command.BACK, 2 );

				firstTime = true;
				// load high score from record store
				loadHighScore();
				
				gauge.setValue( 1 );			
				spaceCadetCanvas = new SpaceCadetCanvas( SpaceCadet.this );
				gauge.setValue( 4 );				
				spaceCadetCanvas.init( level );
				gauge.setValue( 7 );				
				mainCanvas = new MainCanvas( SpaceCadet.this );
				gauge.setValue( 8 );

				aboutForm = new Form( "About" );
				aboutForm.append( ABOUT_STR );
				aboutForm.addCommand( backCommand );
				aboutForm.setCommandListener( SpaceCadet.this );
				gauge.setValue( 9 );

				helpForm = new Form( "Help" );
				helpForm.append( HELP_STR );
				helpForm.addCommand( backCommand );
				helpForm.setCommandListener( SpaceCadet.this );
				gauge.setValue( 10 );


				// Must come last: the constructor makes the splash current, replacing the loading
				// form, and its dismiss switches to mainCanvas, which must already exist.
				splashCanvas = new SplashCanvas( SpaceCadet.this );

			} catch( Exception e ) { e.printStackTrace(); } } };
			thread.start();
		} else { // returning from minimized state
			// Restores the screen saved in pauseApp or set by the last navigation.
			display.setCurrent( currentDisplayable );
		}
	}	/* end startApp() */


	public void pauseApp() {
		if( currentDisplayable != mainCanvas ) { // as long as we are not on the mainCanvas,
			// when we return from minimized state we will come back to the current displayable.
			// if the user is on mainCanvas, return from minimized state to the mainCanvas
			currentDisplayable = display.getCurrent();
		}
	}


	/**
	 * destroyApp releases the references before notifyDestroyed tells the platform that the MIDlet
	 * has ended.
	 */
	public void exit() {
		destroyApp( true );
		notifyDestroyed();
	}


	/**
	 * The flag b is not used; every screen and command reference is set to null.
	 */
	public void destroyApp( boolean b ) {
		display = null;
		currentDisplayable = null;
		helpForm = null;
		aboutForm = null;
		mainCanvas = null;
		loadingForm = null;
		gauge = null;
		exitCommand = null;
		backCommand = null;
		spaceCadetCanvas = null;
		splashCanvas = null;
		thread = null;
	}


	static class MainCanvas extends FullCanvas {
		private int	width;
		private int	height;
		private Image menuImage;
		private Image soundOnImage;
		private Image soundOffImage;

		/**
		 * Top y positions of the seven menu rows, matching switch cases 0 to 6; each highlight bar
		 * is 20 pixels tall.
		 */
		private int[] points;

		/**
		 * Starts on row 1, whose case re-initialises the game canvas before showing it.
		 */
		private int selected ;

		private boolean exitChosen = false;

		private final SpaceCadet midlet;

		MainCanvas( final SpaceCadet midlet ) {
			this.midlet = midlet;            
			points = new int[]{50,50+21,92,113,134,155,176};
			selected = 1;
			width = getWidth();
			height = getHeight();

			try{
				menuImage = Image.createImage(midlet.APP_MENU);
				soundOnImage = Image.createImage("/on.png");
				soundOffImage = Image.createImage("/off.png");
			} catch ( IOException e ) {
				e.printStackTrace();
			}
		}

		/**
		 * If the game's sound flag is on, every key press first plays the first clip once.
		 */
		protected void keyPressed( int kc ) {
			//sounds
			if ( midlet.spaceCadetCanvas.sound ){
				midlet.spaceCadetCanvas.sounds.playfirstSound(1);
			}

			// Key codes -6 and -7 are the soft keys, and both quit.
			if( kc == -7 || kc == -6 ) { //softkey pressed
				//quit
				midlet.exit();
			} else if( kc  == -5 ) { //FIRE pressed -- center in joypad was pressed
				switch( selected ) {
				case 0:
					// Row 0 resumes the current game and initialises the canvas only if its level
					// is still 0.
					if( midlet.spaceCadetCanvas.level == 0 ) { // never been played before
						midlet.spaceCadetCanvas.init( midlet.level );
					}
					midlet.currentDisplayable = midlet.spaceCadetCanvas;
					midlet.display.setCurrent( midlet.currentDisplayable );
					break;
				case 1:
					//should initialize the canvas
					midlet.spaceCadetCanvas.init( midlet.level );									
					midlet.currentDisplayable = midlet.spaceCadetCanvas;
					midlet.display.setCurrent( midlet.currentDisplayable );
					break;
				case 2:
					//show high score...
					Alert alert = new Alert( 
							"High Scores:", 
							"Best result : " +highScore, 
							null, 
							AlertType.INFO 
					);
					alert.setTimeout( 4000 );
					// After the 4000 ms timeout the alert returns to this menu canvas.
					midlet.display.setCurrent( alert, this );					
					break;					
				case 3:

					//turn on and off sounds
					midlet.spaceCadetCanvas.sound = !midlet.spaceCadetCanvas.sound;

					break;
					
				case 4:
					// Exit is deferred until after the switch; the early return below skips the
					// repaint once the MIDlet has been destroyed.
					exitChosen=true;
					break;
				case 5:

                    //help
					midlet.currentDisplayable = midlet.helpForm;
					midlet.display.setCurrent( midlet.currentDisplayable );
					break;
				case 6:
					//about
					midlet.currentDisplayable = midlet.aboutForm;
					// Falls through into the empty default.
					midlet.display.setCurrent( midlet.currentDisplayable );

				default:
				}

			}else if( kc  == -2 ) { 
				selected++;
				if (selected>points.length-1)selected=points.length-1;

			}else if( kc  == -1 ) { 
				selected--;
				if (selected<0)selected=0;
			}

			if (exitChosen){
				midlet.exit();
				return;
			}
			repaint();
			serviceRepaints();
		}

		protected void paint( Graphics g ) {
			// clear the background
			g.setColor( 255, 102, 0 );
			g.fillRect( 0, 0, width, height );            
			// fill selected 
			g.setColor( 255, 255, 0 );
			// The bar is drawn before the menu image, so the image sits on top of it; for example,
			// selected 3 puts the bar at y 113, the same row as the sound icon.
			g.fillRect( 0, points[selected], width, 20 );				

			// draw Menu
			g.drawImage(menuImage , 0, 0, g.TOP|g.LEFT);

			// draw the sound (off or on?)
			if (midlet.spaceCadetCanvas.sound){
				g.drawImage(soundOnImage ,102, 113 , g.TOP|g.LEFT);
			}else{
				g.drawImage(soundOffImage ,102, 113 , g.TOP|g.LEFT);
			}
		}
	}	//end MainCanvas

	static class SplashCanvas extends FullCanvas {

		private Timer					timer;
		private Image                 	splashImg;
		private int						width;
		private int						height;
		private int						x;
		private int						y;
		private Font bigFont;
		private Font smallFont;

		private final SpaceCadet midlet;

		SplashCanvas( final SpaceCadet midlet ) {
			this.midlet = midlet;
			timer = new Timer();
			width = getWidth();
			height = getHeight();
			bigFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
			smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
			try{
				splashImg = Image.createImage(midlet.APP_SPLASH);
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			x = getWidth() / 2;
			y = getHeight() / 2;

			midlet.display.setCurrent( this );
		}

		protected void showNotify() {
			// Runs each time the splash becomes visible and dismisses it after 5000 ms.
			timer.schedule( new CountDown( this ), 5000 );
		}

		protected void keyPressed( int kc ) {
			if( kc == -7 || kc == -5 || kc == -6) { //softkey or select pressed
				dismiss();
			}
		} 

		protected void pointerPressed( int x, int y ) {
			dismiss();
		}

		protected void paint( Graphics g ){
			// display the splash screens
			g.drawImage(
					splashImg,
					x,
					y,
					Graphics.VCENTER|Graphics.HCENTER
			);
		}

		/**
		 * Reached from a key or pointer press, or from the timer's CountDown task.
		 */
		private void dismiss() {
			// stop the countdown and go to the mainCanvas
			timer.cancel();
			midlet.currentDisplayable = midlet.mainCanvas;
			midlet.display.setCurrent( midlet.currentDisplayable );
		}

		 private static class CountDown extends TimerTask {
		 private final SplashCanvas canvas;

		 private CountDown( final SplashCanvas canvas ) {
		 this.canvas = canvas;
		 }

		 public void run() { 
		 canvas.dismiss();
		 }
		 }
	}	/* end SplashCanvas */

	/**
	 * Splits a score into three base-100 digits, for example 123456 into 12, 34 and 56; the first
	 * byte holds score/10000 and fits only up to 127, that is, scores up to 1,279,999.
	 */
	static byte[] calcScore( int score ) {
		byte[] finalScore = new byte[ 3 ];
		finalScore[ 0 ] = (byte)(score / 10000);
		finalScore[ 1 ] = (byte)(( score % 10000 ) / 100);
		finalScore[ 2 ] = (byte)(score % 100 );
		return finalScore;
	}

	/**
	 * Exactly one record means it is read as the high score; zero records or more than one lead to
	 * the store being cleared and a single zero score being written.
	 */
	final void loadHighScore() {
		// open on record store and look for high score, if there is none, store it.
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore( "SpaceCadetScores", true );
			
// if there is a record set the score local 
			if (recordStore.getNumRecords()==1){

// load the one record and set the high score
				byte[] data = recordStore.getRecord(1);
				// Reverses calcScore: 12, 34 and 56 give 12*10000 + 34*100 + 56 = 123456.
				highScore =  data[0]*10000 + data[1]*100 + data[2];


			}else{

// if there is more than one record we delete all and create a new record
				if (recordStore.getNumRecords() > 0)
				{
					// The store is closed before deleting it, because MIDP refuses to delete a
					// record store that is still open.
					recordStore.closeRecordStore();
					deleteScoresDatabase();
				}

				// Reopening with create set to true makes a fresh, empty store to hold the new
				// record.
				recordStore = RecordStore.openRecordStore( "SpaceCadetScores", true );

// add a new score=0
				recordStore.addRecord( calcScore(0), 0, 3 );

				highScore=0;
			}
		} catch( RecordStoreException e ) {
			// database has errors --> delete it
			deleteScoresDatabase();
			e.printStackTrace();
		} finally {
			// Closes the store opened last on every path, whether or not an exception was thrown.
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch( RecordStoreException e ) {}
		}
	}

	private void deleteScoresDatabase()
	{
		try {
			RecordStore.deleteRecordStore( "SpaceCadetScores" );
		} catch( RecordStoreException e ) {
			e.printStackTrace();
		}
	}        
}
