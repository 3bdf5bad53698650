/*
 * Tests the game end to end by starting the MIDlet in MicroEmulator with no window, then pressing
 * keys and pointers through the emulator's DisplayAccess as the phone would. The tests check the
 * screens that become current and the private fields of the MIDlet and its game canvas, which they
 * read and write by reflection. Each test gets a fresh emulator and MIDlet from start, which waits
 * for the splash before storing the midlet and game fields the tests share. Most tests walk the
 * same order: splash, menu, new game briefing, then a running mission. They synchronise with the
 * game either by polling waitFor or by queueing work on the event thread with callSerially, so
 * that field writes land between frames.
 */
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

// Runs the MIDlet in MicroEmulator with no window, presses keys as the phone does
// and reads the program's own screens and state.
public class SpaceCadetTest {

	/**
	 * Raw key codes as the emulated device sends them. SOFT is the soft key that, per the tests,
	 * quits from the menu and pauses a running mission back to the menu.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, SOFT = -7;

	/**
	 * Both are reassigned by start before every test and used by all helpers.
	 */
	SpaceCadet midlet;
	SpaceCadetCanvas game;

	/**
	 * Lets waitFor lambdas throw the checked exceptions that reflection raises.
	 */
	interface Condition { boolean met() throws Exception; }

	/**
	 * Same as Condition, but for work run on the event thread with no result.
	 */
	interface Step { void run() throws Exception; }

	@Before
	public void start() throws Exception {
		// Keeps the record store in memory and reads the application properties from the manifest.
		// It starts the MIDlet by class name, and the startup continues on the emulator's own
		// threads.
		Headless.main( new String[] { "--usesystemclassloader", "--propertiesjad",
				"src/main/resources/META-INF/MANIFEST.MF", "--rms", "memory", "SpaceCadet" } );
		// Once the MIDlet is running, this is the only reference the tests have to it.
		midlet = (SpaceCadet) MIDletBridge.getCurrentMIDlet();
		// The splash screen is created during startup, so its field can still be null here;
		// waiting makes the later fields safe to read.
		waitFor( () -> midlet.splashCanvas != null && current() == midlet.splashCanvas );
		// Read only after the splash is current, when the tests rely on the game canvas already
		// existing.
		game = midlet.spaceCadetCanvas;
	}

	@After
	public void stopGameLoop() {
		// The game canvas runs its own loop, so it is stopped after each test before the next one
		// boots another emulator.
		game.stopAnimation();
	}

	// --- what the player does ---

	@Test
	public void startLoadsEverythingAndTheSplashGoesToTheMenuAfterFiveSeconds() throws Exception {
		// By the time the splash is shown, the loading gauge has reached 10.
		assertEquals( 10, SpaceCadet.gauge.getValue() );
		assertEquals( "Loading...", midlet.loadingForm.getTitle() );
		// Startup loads the high score, which leaves exactly one record in the store.
		assertEquals( 1, store().getNumRecords() );
		// After three seconds the splash must still be up; waitFor then allows up to twenty
		// seconds for the switch to the menu.
		Thread.sleep( 3000 );
		assertSame( midlet.splashCanvas, current() );
		waitFor( () -> current() == midlet.mainCanvas );
	}

	@Test
	public void menuHighlightIsClampedAtBothEndsAndASoftKeyQuits() throws Exception {
		toMenu();
		// Three UPs from the first item leave it at 0, and nine DOWNs stop at 6, so the menu has
		// seven items, 0 to 6, matching the indexes passed to choose.
		for( int i = 0; i < 3; i++ ) key( UP );
		sync();
		assertEquals( 0, get( midlet.mainCanvas, "selected" ) );
		for( int i = 0; i < 9; i++ ) key( DOWN );
		sync();
		assertEquals( 6, get( midlet.mainCanvas, "selected" ) );
		key( SOFT );
		waitFor( () -> MIDletBridge.getCurrentMIDlet() != midlet );
	}

	@Test
	public void continueGoesBackToTheGameAsItWas() throws Exception {
		playMission();
		key( SOFT );
		waitFor( () -> current() == midlet.mainCanvas );
		set( game, "score", 340 );
		choose( 0 );
		waitFor( () -> current() == game && (Boolean) get( game, "goOn" ) );
		// At least, not equal, because the resumed mission may already have scored more.
		assertTrue( (Integer) get( game, "score" ) >= 340 );
		assertEquals( 1, game.level );
	}

	@Test
	public void newGameShowsTheScrollingBriefingAndFireStartsTheMission() throws Exception {
		toMenu();
		set( game, "score", 700 );
		choose( 1 );
		waitFor( () -> current() == game );
		// Starting a new game resets a score of 700 to 0.
		assertEquals( 0, get( game, "score" ) );
		// The briefing ignores FIRE until animTicks passes 60, and firstTime stays 0 while it is
		// shown.
		waitFor( () -> (Integer) get( game, "animTicks" ) > 60 );
		assertEquals( 0, get( game, "firstTime" ) );
		key( FIRE );
		int stationY = (Integer) get( game, "stationY" );
		// The station starts moving only once the mission runs, so its y growing by more than 10
		// proves FIRE started it.
		waitFor( () -> (Integer) get( game, "stationY" ) > stationY + 10 );
	}

	@Test
	public void highScoreShowsTheBestResult() throws Exception {
		SpaceCadet.highScore = 1230;
		toMenu();
		choose( 2 );
		waitFor( () -> current() instanceof Alert );
		// The alert text is built from the static highScore set above.
		assertEquals( "Best result : 1230", ( (Alert) current() ).getString() );
	}

	@Test
	public void soundToggleIsFollowedByTheMenuIconAndTheSounds() throws Exception {
		toMenu();
		assertTrue( game.sound );
		// The pixel at (110, 120) of the menu drawing changes with the sound setting, so it stands
		// for the sound icon.
		int on = pixel( 110, 120 );
		choose( 3 );
		sync();
		assertFalse( game.sound );
		assertNotEquals( on, pixel( 110, 120 ) );
		// Clears any state left by earlier sounds, so the DOWN key below is the only thing that
		// could play.
		game.sounds.stopAll();
		key( DOWN );
		sync();
		// With sound off, moving the highlight must leave the first sound not playing.
		assertNotEquals( Sound.SOUND_PLAYING, ( (Sound) get( game.sounds, "firstSound" ) ).getState() );
		choose( 3 );
		sync();
		assertTrue( game.sound );
		assertEquals( on, pixel( 110, 120 ) );
	}

	@Test
	public void exitQuits() throws Exception {
		toMenu();
		choose( 4 );
		waitFor( () -> MIDletBridge.getCurrentMIDlet() != midlet );
		// Exiting clears the MIDlet's display reference.
		assertNull( midlet.display );
	}

	@Test
	public void helpAndAboutShowTheAttributesAndGoBack() throws Exception {
		toMenu();
		choose( 5 );
		waitFor( () -> current() == midlet.helpForm );
		assertTrue( text( midlet.helpForm ).startsWith( "Space Cadet is a space shooter game. You are John Striker." ) );
		back();
		choose( 6 );
		waitFor( () -> current() == midlet.aboutForm );
		assertTrue( text( midlet.aboutForm ).startsWith( "Space Cadet, version 1.0.0\n" ) );
		assertTrue( text( midlet.aboutForm ).contains( "Developed by Acme Software http://www.studio.example\n" ) );
		back();
	}

	@Test
	public void arrowsMoveTheShipAndTheWeaponsFireWhileAliensFly() throws Exception {
		playMission();
		int shipX = (Integer) get( game, "shipX" );
		// Pressed but not released, so the ship keeps moving until the key goes up.
		da().keyPressed( LEFT );
		waitFor( () -> (Integer) get( game, "shipX" ) < shipX - 10 );
		da().keyReleased( LEFT );
		sync();
		assertEquals( 0, get( game, "shipDX" ) );
		// A laser shot may still be in flight, and a second one would not fire until it is gone.
		waitFor( () -> !(Boolean) get( game, "laser" ) );
		// Keys 1, 2 and 3 fire laser, rocket and bomb; each stock drops from 10 to 9.
		key( Canvas.KEY_NUM1 );
		key( Canvas.KEY_NUM2 );
		key( Canvas.KEY_NUM3 );
		sync();
		assertTrue( (Boolean) get( game, "laser" ) );
		assertEquals( 9, get( game, "maxRockets" ) );
		assertEquals( 9, get( game, "maxBombs" ) );
		int alienY = ( (int[]) get( game, "alienY" ) )[ 0 ];
		waitFor( () -> ( (int[]) get( game, "alienY" ) )[ 0 ] != alienY );
		// the smart bomb homes on the nearest alien and leaves the farther one
		int[] y = new int[ 1 ];
		// Runs between frames so that the loop cannot move anything while the fields are
		// rewritten.
		onEventThread( () -> {
			set( game, "laser", false );
			set( game, "rocket", false );
			set( game, "bomb", false );
			set( game, "aliensOnLevel", 2 );
			int x = (Integer) get( game, "shipX" );
			y[ 0 ] = (Integer) get( game, "shipY" );
			// Alien 0 is about 134 px away, since √(60²+120²); alien 1 is about 57 px away, since
			// √(40²+40²). The smart bomb must pick alien 1.
			placeAlien( 0, x - 60, y[ 0 ] - 120 );
			placeAlien( 1, x + 40, y[ 0 ] - 40 );
		} );
		key( Canvas.KEY_NUM6 );
		// Placed aliens have zero speed, so alien 1's y changes only when the bomb hits it, and
		// alien 0 keeps its y.
		waitFor( () -> ( (int[]) get( game, "alienY" ) )[ 1 ] != y[ 0 ] - 40 );
		assertEquals( y[ 0 ] - 120, ( (int[]) get( game, "alienY" ) )[ 0 ] );
	}

	@Test
	public void missionCompleteStoresTheBestScoreAndFireGoesToTheNextBriefing() throws Exception {
		newGame();
		for( int i = 0; i < 3; i++ ) key( Canvas.KEY_POUND ); // the cheat: 50 lives,
		sync();
		// The presses are made during the briefing, before the mission starts.
		assertEquals( 50, get( game, "lives" ) );
		startMission();
		key( Canvas.KEY_POUND );
		key( Canvas.KEY_POUND ); // then on to the station
		// lastCounter counts the frames of the end-of-mission sequence, and FIRE is accepted once
		// it passes 40.
		waitFor( () -> (Integer) get( game, "lastCounter" ) > 40 );
		int score = (Integer) get( game, "score" );
		assertTrue( score >= 5000 );
		assertEquals( score, SpaceCadet.highScore );
		// The one record holds calcScore of the new best score.
		assertArrayEquals( SpaceCadet.calcScore( score ), store().getRecord( 1 ) );
		key( FIRE );
		waitFor( () -> game.level == 2 );
		sync(); // the frame that calls init
		// Level 2 opens with its briefing again and carries the score over.
		assertEquals( 0, get( game, "firstTime" ) );
		assertEquals( score, get( game, "score" ) );
	}

	@Test
	public void gameOverAtNoLivesAndFireReturnsToTheMenu() throws Exception {
		playMission();
		// An alien placed on the ship costs the last life and ends the game.
		onEventThread( () -> {
			set( game, "lives", 1 );
			placeAlien( 0, (Integer) get( game, "shipX" ), (Integer) get( game, "shipY" ) );
		} );
		waitFor( () -> (Boolean) get( game, "bGameOver" ) );
		// The game-over screen ignores FIRE until animTicks passes 80.
		waitFor( () -> (Integer) get( game, "animTicks" ) > 80 );
		key( FIRE );
		waitFor( () -> current() == midlet.mainCanvas );
		assertFalse( (Boolean) get( game, "bGameOver" ) );
	}

	@Test
	public void pauseStopsTheLoopAndShowsTheMenuAndStartAppBringsBackTheScreen() throws Exception {
		playMission();
		key( SOFT );
		waitFor( () -> current() == midlet.mainCanvas );
		assertFalse( (Boolean) get( game, "goOn" ) );
		choose( 0 );
		waitFor( () -> current() == game && (Boolean) get( game, "goOn" ) );
		midlet.display.setCurrent( midlet.helpForm ); // the game canvas is hidden
		// Hiding the game canvas stops its loop and makes the menu current.
		waitFor( () -> current() == midlet.mainCanvas && !(Boolean) get( game, "goOn" ) );
		choose( 5 );
		waitFor( () -> current() == midlet.helpForm );
		// A pause and resume must leave the help form current rather than a restart screen.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		sync();
		assertSame( midlet.helpForm, current() );
	}

	// --- the rules those rest on ---

	@Test
	public void splashLeavesOnFireSoftKeysOrPointerOnly() throws Exception {
		// Key 5 is neither FIRE nor a soft key, so the splash stays.
		key( Canvas.KEY_NUM5 );
		sync();
		assertSame( midlet.splashCanvas, current() );
		// A pointer press anywhere leaves the splash.
		da().pointerPressed( 10, 10 );
		waitFor( () -> current() == midlet.mainCanvas );
	}

	@Test
	public void highScoreLoadsFromOneRecordAndResetsOnNoneOrSeveral() throws Exception {
		// The score record is three bytes long.
		store().setRecord( 1, SpaceCadet.calcScore( 123456 ), 0, 3 );
		midlet.loadHighScore();
		assertEquals( 123456, SpaceCadet.highScore );
		// A second record makes loading reset the best score to 0 and rewrite the store as one
		// record of three zero bytes.
		store().addRecord( SpaceCadet.calcScore( 99 ), 0, 3 );
		midlet.loadHighScore();
		assertEquals( 0, SpaceCadet.highScore );
		RecordStore store = store();
		assertEquals( 1, store.getNumRecords() );
		assertArrayEquals( new byte[] { 0, 0, 0 }, store.getRecord( 1 ) );
		store.closeRecordStore();
		// With no store at all, loading resets a best score of 5 to 0 and creates one record.
		RecordStore.deleteRecordStore( "SpaceCadetScores" );
		SpaceCadet.highScore = 5;
		midlet.loadHighScore();
		assertEquals( 0, SpaceCadet.highScore );
		assertEquals( 1, store().getNumRecords() );
	}

	@Test
	public void bestScoreIsSavedOnlyWhenAtLeastTheBest() throws Exception {
		// The method is private, so it is called by reflection.
		Method isHighestScore = SpaceCadetCanvas.class.getDeclaredMethod( "isHighestScore" );
		isHighestScore.setAccessible( true );
		SpaceCadet.highScore = 2000;
		set( game, "score", 1990 );
		// A score of 1990 under a best of 2000 is not a best, and nothing is written.
		assertFalse( (Boolean) isHighestScore.invoke( game ) );
		assertEquals( 2000, SpaceCadet.highScore );
		assertArrayEquals( new byte[] { 0, 0, 0 }, store().getRecord( 1 ) );
		set( game, "score", 2000 );
		// An equal score counts as a best and is written as the bytes asserted below.
		assertTrue( (Boolean) isHighestScore.invoke( game ) );
		assertArrayEquals( new byte[] { 0, 20, 0 }, store().getRecord( 1 ) );
	}

	@Test
	public void initSetsEachMissionAndKeepsTheScoreAfterTheFirst() throws Exception {
		// Each row holds the lives and aliens for levels 1 to 4.
		int[][] livesAndAliens = { { 4, 4 }, { 5, 5 }, { 6, 7 }, { 7, 9 } };
		set( game, "score", 800 );
		// Runs from level 4 down, so levels 4 to 2 show the kept 800. Level 1 runs last and must
		// reset it to 0; run first, it would zero the score for the others.
		for( int level = 4; level >= 1; level-- ) {
			game.init( level );
			assertEquals( level, game.level );
			assertEquals( livesAndAliens[ level - 1 ][ 0 ], get( game, "lives" ) );
			assertEquals( livesAndAliens[ level - 1 ][ 1 ], get( game, "aliensOnLevel" ) );
			assertEquals( level == 1 ? 0 : 800, get( game, "score" ) );
		}
	}

	@Test
	public void eachWeaponFiresOnlyItsCountAndNotTwiceAtOnce() throws Exception {
		newGame(); // still in the briefing: nothing flies away
		// Counts of 10, 10, 3 and 5 are the starting stocks of the four weapons.
		fireAll( Canvas.KEY_NUM2, "rocket", "maxRockets", 10 );
		fireAll( Canvas.KEY_NUM3, "bomb", "maxBombs", 10 );
		fireAll( Canvas.KEY_NUM4, "sphere", "maxSpheres", 3 );
		fireAll( Canvas.KEY_NUM6, "smartBomb", "maxSmartBombs", 5 );
	}

	@Test
	public void controlSystemSwitchKeepsTheShipMovingOnRelease() throws Exception {
		newGame();
		// Key 5 selects the control system where a tap of LEFT leaves the ship drifting at -5.
		// Star selects the one where releasing the key stops it.
		key( Canvas.KEY_NUM5 );
		key( LEFT );
		sync();
		assertEquals( -5, get( game, "shipDX" ) );
		key( Canvas.KEY_STAR );
		key( LEFT );
		sync();
		assertEquals( 0, get( game, "shipDX" ) );
	}

	@Test
	public void aHitScoresAndALifeIsGivenPastEachThousand() throws Exception {
		playMission();
		waitFor( () -> !(Boolean) get( game, "laser" ) );
		int[] lives = new int[ 1 ];
		onEventThread( () -> {
			set( game, "aliensOnLevel", 1 );
			set( game, "score", 995 );
			lives[ 0 ] = (Integer) get( game, "lives" );
			// The alien sits 30 px straight above the ship, in the laser's path.
			placeAlien( 0, (Integer) get( game, "shipX" ), (Integer) get( game, "shipY" ) - 30 );
		} );
		key( Canvas.KEY_NUM1 );
		waitFor( () -> (Integer) get( game, "score" ) != 995 );
		sync();
		assertEquals( 1055, get( game, "score" ) );
		assertEquals( lives[ 0 ] + 1, get( game, "lives" ) );
	}

	@Test
	public void missionTwoNeedsFiftyBuoys() throws Exception {
		set( midlet, "level", (byte) 2 );
		playMission();
		onEventThread( () -> set( game, "collectedBuoys", 49 ) );
		int frame = (Integer) get( game, "starsY2" );
		// Waiting for the stars to scroll on by more than 5 proves that frames ran with 49 buoys
		// and the mission did not end.
		waitFor( () -> (Integer) get( game, "starsY2" ) > frame + 5 );
		assertEquals( 0, get( game, "lastCounter" ) );
		onEventThread( () -> set( game, "collectedBuoys", 50 ) );
		waitFor( () -> (Integer) get( game, "lastCounter" ) > 0 );
	}

	@Test
	public void afterMissionFourTheGameReturnsToTheMenu() throws Exception {
		set( midlet, "level", (byte) 4 );
		playMission();
		// Puts the station four pixels short of ymax, which ends the mission.
		onEventThread( () -> set( game, "stationY", (Integer) get( game, "ymax" ) - 4 ) );
		waitFor( () -> (Integer) get( game, "lastCounter" ) > 40 );
		key( FIRE );
		waitFor( () -> current() == midlet.mainCanvas );
		// After the last mission the game goes back to level 1.
		assertEquals( 1, game.level );
	}

	// --- helpers ---

	private void fireAll( int key, String flying, String left, int count ) throws Exception {
		// Two quick presses fire once, because the second press finds the first shot still flying.
		// For rockets, that turns 10 into 9.
		key( key );
		key( key );
		sync();
		assertEquals( count - 1, get( game, left ) );
		// Clearing the flying flag allows each next shot. With count-1 shots left, the last of
		// count presses finds none and fires nothing.
		for( int i = 1; i <= count; i++ ) {
			set( game, flying, false );
			key( key );
			sync();
		}
		assertEquals( 0, get( game, left ) );
		assertFalse( (Boolean) get( game, flying ) );
	}

	/**
	 * With zero speed, a placed alien stays where it is put until it is hit or collides.
	 */
	private void placeAlien( int i, int x, int y ) throws Exception {
		( (int[]) get( game, "alienDX" ) )[ i ] = 0;
		( (int[]) get( game, "alienDY" ) )[ i ] = 0;
		( (int[]) get( game, "alienX" ) )[ i ] = x;
		( (int[]) get( game, "alienY" ) )[ i ] = y;
		( (boolean[]) get( game, "alienActive" ) )[ i ] = true;
	}

	/**
	 * FIRE is one of the inputs that leave the splash.
	 */
	private void toMenu() throws Exception {
		key( FIRE );
		waitFor( () -> current() == midlet.mainCanvas );
	}

	private void newGame() throws Exception {
		toMenu();
		choose( 1 );
		waitFor( () -> current() == game );
	}

	private void playMission() throws Exception {
		newGame();
		startMission();
	}

	/**
	 * Waits out the briefing's FIRE lockout, then until firstTime shows that the mission is
	 * running.
	 */
	private void startMission() throws Exception {
		waitFor( () -> (Integer) get( game, "animTicks" ) > 60 );
		key( FIRE );
		waitFor( () -> (Integer) get( game, "firstTime" ) > 0 );
	}

	/**
	 * sync lets earlier keys finish before the highlight is written directly, and FIRE then opens
	 * that item.
	 */
	private void choose( int item ) throws Exception {
		sync();
		set( midlet.mainCanvas, "selected", item );
		key( FIRE );
	}

	// the soft button that shows the form's command, pressed as the phone does
	private void back() throws Exception {
		// The form's command may reach a soft button later than the form is shown.
		waitFor( () -> softCommand() != null );
		da().commandAction( softCommand(), current() );
		waitFor( () -> current() == midlet.mainCanvas );
	}

	/**
	 * Returns the command of the first soft button that holds one, or null while none does.
	 */
	private static Command softCommand() {
		for( Object button : DeviceFactory.getDevice().getSoftButtons() ) {
			Command command = ( (SoftButton) button ).getCommand();
			if( command != null ) return command;
		}
		return null;
	}

	/**
	 * Paints the menu into an offscreen 176x220 image and returns one ARGB pixel. It reads the
	 * drawing even when the menu is not the current screen.
	 */
	private int pixel( int x, int y ) {
		Image image = Image.createImage( 176, 220 );
		midlet.mainCanvas.paint( image.getGraphics() );
		int[] rgb = new int[ 1 ];
		image.getRGB( rgb, 0, 1, x, y, 1, 1 );
		return rgb[ 0 ];
	}

	private static String text( Form form ) {
		// The tests rely on each form holding its text as its first item.
		return ( (StringItem) form.get( 0 ) ).getText();
	}

	private static RecordStore store() throws Exception {
		// Passing false opens the store without creating it, so this throws if the store is
		// missing.
		return RecordStore.openRecordStore( "SpaceCadetScores", false );
	}

	private Displayable current() {
		return midlet.display.getCurrent();
	}

	private static DisplayAccess da() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * Press and release arrive back to back, so a held key needs da() used directly.
	 */
	private static void key( int code ) {
		DisplayAccess da = da();
		da.keyPressed( code );
		da.keyReleased( code );
	}

	private void sync() throws Exception {
		// An empty step returns only after the key events sent before it have been handled.
		onEventThread( () -> {} );
	}

	// runs on the emulator's event thread, between the game's frames and key events
	private void onEventThread( Step step ) throws Exception {
		Exception[] failure = new Exception[ 1 ];
		CountDownLatch done = new CountDownLatch( 1 );
		// Runs on the event thread. An exception is kept and rethrown on the test thread, since it
		// would otherwise be lost there.
		midlet.display.callSerially( () -> {
			try { step.run(); } catch( Exception e ) { failure[ 0 ] = e; }
			done.countDown();
		} );
		// Fails the test if the event thread does not reach the step within ten seconds.
		assertTrue( done.await( 10, TimeUnit.SECONDS ) );
		if( failure[ 0 ] != null ) throw failure[ 0 ];
	}

	private static void waitFor( Condition condition ) throws Exception {
		// Polls every 10 ms and fails with "timed out" after twenty seconds.
		long end = System.currentTimeMillis() + 20000;
		while( !condition.met() ) {
			assertTrue( "timed out", System.currentTimeMillis() < end );
			Thread.sleep( 10 );
		}
	}

	private static Object get( Object o, String name ) throws Exception {
		return field( o, name ).get( o );
	}

	private static void set( Object o, String name, Object value ) throws Exception {
		field( o, name ).set( o, value );
	}

	private static Field field( Object o, String name ) throws Exception {
		// getDeclaredField looks only at the object's own class, so fields declared in a
		// superclass are not found.
		Field f = o.getClass().getDeclaredField( name );
		f.setAccessible( true );
		return f;
	}
}
