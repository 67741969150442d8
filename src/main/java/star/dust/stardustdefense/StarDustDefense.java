/*
 * Runs a space shooter as an Android activity built on Processing, with banner and interstitial
 * ads. setup builds the world objects once. Each draw frame clears the screen, updates the world
 * while in play, checks for the ship's death, then draws the UI. In play, the world is drawn with
 * the player's ship held at screen centre, and the ship turns toward the device tilt. Touches fire
 * the ship's cannon and move the game through its states via UI.Pressed. The inner classes share
 * outer fields such as gamestate, center, the two beam systems and the tilt values ax and ay. The
 * ad flags are shared between draw and UI.Pressed, which set them and post messages, and mHandler,
 * which acts on them.
 */
package star.dust.stardustdefense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;

import apwidgets.APMediaPlayer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.core.PVector;
import processing.data.Table;
import processing.data.TableRow;

public class StarDustDefense extends PApplet {

	/* Start of Advertisement's Parameters and Vaiable */
	
	private static final String LOG_TAG = "StarDustDefense";
	/**
	 * Ad unit identifiers passed to the banner and interstitial AdViews in onCreate. The test
	 * device id is added to both ad requests, next to the emulator.
	 */
	private static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private static final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	/**
	 * Values for Message.what posted to mHandler: 1 applies the requested banner visibility, 2
	 * tries to show the interstitial.
	 */
	private static final int BANNER_DISPLAY_DATA = 1;
	private static final int INTERSTITIAL_DISPLAY_DATA = 2;
	private AdView banner_adView;
	private RelativeLayout adsLayout;
	private InterstitialAd interstitial;
	private AdRequest interstitial_adRequest;
	/**
	 * BANNER_ADisVisible is the requested banner state, and BANNER_ADhasDisplayed records what
	 * mHandler last applied. draw posts a banner message only when both are false, so it posts
	 * once per game over.
	 */
	private boolean BANNER_ADisVisible = true;
	private boolean BANNER_ADhasDisplayed = false;
	/**
	 * INTERSTITIAL_ADisLoaded is set by the AdListener and cleared after a show. ADisAllowed is
	 * set on game over and cleared when play starts or after a show. ADhasDisplayed blocks a
	 * second show on the same game-over screen until UI.Pressed clears it when play starts.
	 */
	private boolean INTERSTITIAL_ADisLoaded = false;
	private boolean INTERSTITIAL_ADisAllowed = false;
	private boolean INTERSTITIAL_ADhasDisplayed = false;
	
	/* End of Advertisement's Parameters and Vaiable */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// PApplet sets up its own content here, so the ad layer added below with addContentView is
		// stacked over the sketch rather than replacing it.
		super.onCreate(savedInstanceState);

        /* Start of Ads setups */
		Window window = getWindow();
        
        // The banner sits inside its own RelativeLayout, and mHandler toggles the visibility of
        // this layout rather than of the AdView itself.
        adsLayout = new RelativeLayout(this);
        // The layout wraps its width and fills the height, and its gravity of BOTTOM places the
        // banner at the bottom edge, over the sketch.
        RelativeLayout.LayoutParams lp2 =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        adsLayout.setGravity(Gravity.BOTTOM);

        // Setup and create an instance of the Ad View
        banner_adView = new AdView(this);
        banner_adView.setAdSize(AdSize.BANNER); // Sets the ad size
        banner_adView.setAdUnitId(BANNER_AD_UNIT_ID);  // Sets the ad unit id
        adsLayout.addView(banner_adView);

        // Initiate a request to load an ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(TEST_DEVICE_ID).build();
        // The banner starts loading right away and is shown from the start, because
        // BANNER_ADisVisible starts true. It is hidden only when the message posted at the start
        // of play arrives.
        banner_adView.loadAd(adRequest);

        // Add out Ad View at the last
        window.addContentView(adsLayout, lp2);
        Log.d(LOG_TAG, "Banner Added");
        
        // A single InterstitialAd is reused. Each later load reuses interstitial_adRequest, which
        // is built once below.
        interstitial = new InterstitialAd(this);
        // Insert the Ad Unit ID
        interstitial.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);

        // Create ad request.
        interstitial_adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .addTestDevice(TEST_DEVICE_ID).build();

        // Begin loading your interstitial.
        interstitial.loadAd(interstitial_adRequest);
        // Set AdListener for the interstitial ad
        interstitial.setAdListener(new AdListener() {
        	@Override
			public void onAdLoaded() {
        		// Only a successful load is handled. If a load fails, the flag stays false and the
        		// next INTERSTITIAL_DISPLAY_DATA message starts another load.
        		INTERSTITIAL_ADisLoaded = true;
			}
        });
		/* End of Ads setups */
	}
	
	/**
	 * new Handler() binds to the looper of the thread that constructs the activity, so the view
	 * changes in handleMessage run there and not inside draw. draw only posts delayed messages.
	 */
	private Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        // VISIBLE shows the ad layer and GONE removes it from layout. BANNER_ADhasDisplayed
	        // mirrors the state just applied.
	        if(msg.what == BANNER_DISPLAY_DATA){
	        	if (BANNER_ADisVisible) {
	        		Log.d(LOG_TAG,"Banner Visible");
	        		BANNER_ADhasDisplayed = true;
	        		adsLayout.setVisibility(View.VISIBLE);
	        	} else {
	        		Log.d(LOG_TAG,"Banner Gone");
	        		BANNER_ADhasDisplayed = false;
	        		adsLayout.setVisibility(View.GONE);
	        	}
		    } else if (msg.what == INTERSTITIAL_DISPLAY_DATA) {
		    	Log.d(LOG_TAG,"Get Message");
		    	Log.d(LOG_TAG,"ADisAllowed " + INTERSTITIAL_ADisAllowed);
		    	// With no ad ready, this message only starts a load and the show below is skipped.
		    	// An ad that finishes loading afterwards waits for another message.
		    	if (!INTERSTITIAL_ADisLoaded) {
		    		interstitial.loadAd(interstitial_adRequest);
		    	}
		    	if (INTERSTITIAL_ADisAllowed && INTERSTITIAL_ADisLoaded) {
		    		// After a show, a fresh load starts and all three flags reset. isLoaded waits
		    		// for the listener, isAllowed stops reposting, and hasDisplayed blocks another
		    		// show until the next game starts.
		    		interstitial.show();
		    		Log.d(LOG_TAG,"Show Ad");
		    		// Load the next interstitial.
		    		Log.d(LOG_TAG,"Load new Ad");
		    		interstitial.loadAd(interstitial_adRequest);
		    		INTERSTITIAL_ADisLoaded = false;
		    		INTERSTITIAL_ADisAllowed = false;
		    		INTERSTITIAL_ADhasDisplayed = true;
		    	}
		    }
	    }
	};
	 
	/**
	 * Runs once, once the screen size is known. The stage is a square six screen heights on a
	 * side: with height 720 it is 4320 by 4320, centred at (2160, 2160).
	 */
	public void setup() {
		//Global Setup
		Stage_Width = height * 6;
		Stage_Height = height * 6;
		orientation(LANDSCAPE);
		accel = new AccelerometerManager(this);
		laser_sound = new APMediaPlayer(this);
		laser_sound.setMediaFile("laser.wav");
		
		// The order matters. Field and StarShip read Stage_Width and Stage_Height, UI reads
		// starship.maxhp and the stage size for the minimap, and StorageSetup calls
		// generalUI.setHiscore, so each line comes after what it reads.
		field = new Field();
		starship =  new StarShip();
		// center refers to the same PVector object as starship.pos, so the camera translation and
		// the star culling follow the ship without any further assignment. The restart code
		// changes pos.x and pos.y in place, which keeps the link.
		center = starship.pos;
		beamsystem = new BeamSystem();
		generalUI = new UI();
		enemy = new EnemyVehicle();
		enemybeamsystem = new BeamSystem();
		
		StorageSetup();
	}
	
	/**
	 * States advance StartGame → GetReady (play button) → InPlay (any tap) → GameOver (ship hp
	 * reaches 0) → GetReady (restart button).
	 */
	GameState gamestate = GameState.StartGame;
	/**
	 * Packed ARGB colours from color(). The beam_ colours draw player beams and enemy hit bursts,
	 * and the beam2_ colours draw enemy beams and the ship's own hit burst.
	 */
	int starcolor = color(255, 210, 72);
	int orange0 = color(252, 135, 30);
	int orange1 = color(254, 179, 64);
	int orange2 = color(254, 255, 198);
	int orange3 = color(224, 92, 69);
	int beam_a = color(192, 32, 232);
	int beam_b = color(237, 80, 135);
	int beam_c = color(246, 222, 251);
	int beam2_a = color(240, 80, 16);
	int beam2_b = color(248, 160, 0);
	int beam2_c = color(255, 242, 219);
	/**
	 * spring, friction and gravity are read only by Ball. spring scales the overlap push between
	 * circles, and friction (-0.9) reverses and shrinks a velocity component on contact with a
	 * rectangle.
	 */
	float spring = 0.05f;
	boolean Enable_gravity = false;
	PVector gravity = new PVector(0, 0.1f);
	float friction = -0.9f;
	/**
	 * StarShip.move multiplies velocity by damping every frame. With no thrust, speed falls to
	 * about 13% after 100 frames (0.98^100 ≈ 0.133).
	 */
	float damping = .98f;
	
	float Stage_Width;
	float Stage_Height;
	Field field;
	PVector center;
	StarShip starship;
	BeamSystem beamsystem;
	BeamSystem enemybeamsystem;
	MiniMap minimap;
	EnemyVehicle enemy;
	Flock flock;
	Path path;
	UI generalUI;
	AccelerometerManager accel;
	APMediaPlayer laser_sound;
	/**
	 * Latest accelerometer axes, set in accelerationEvent and zeroed in mouseReleased.
	 * StarShip.turn treats ax = ay = 0 as no steering input.
	 */
	float ax,ay,az;
	
	public void draw() {
		//General Draw
		rectMode(CORNER);
		// The screen is cleared with a full-size opaque rectangle. rectMode is reset to CORNER
		// first because other drawing code leaves it at CENTER.
		fill(0,255);
		rect(0,0,width,height);
		if (gamestate==GameState.InPlay) {
			// Cleared on every play frame, so an interstitial is never allowed while the game is
			// running.
			INTERSTITIAL_ADisAllowed = false;
			pushMatrix();
			// Moving to screen centre and then back by the ship's position puts the ship at screen
			// centre. With width 1280, height 720 and the ship at (2160, 2160), the world origin
			// lands at (-1520, -1800).
			translate(width/2,height/2);
			translate(-center.x,-center.y);
			drawbackground();
			starship.update();
			beamsystem.update();
			// Order within the frame: the ship moves, player beams advance, and the ship is tested
			// against the enemy beams of the previous frame. Enemy vehicles then test themselves
			// against player beams inside enemy.update, and the enemy beams advance last.
			starship.Hit(enemybeamsystem.beams);
			enemy.update();
			enemybeamsystem.update();
			popMatrix();
		}
		
		// Checked on every frame in every state. While the game is over, StorageSave runs on each
		// frame until a restart restores hp, and each call keeps the file at a single row.
		if (starship.isDead()) {
			StorageSave();
			gamestate=GameState.GameOver;
			// Each branch sets its flag before posting, so later frames fail the first test and
			// each message is posted only once per game over. The 100 ms delay hands the view work
			// to mHandler.
			if (!BANNER_ADisVisible && !BANNER_ADhasDisplayed) {
				BANNER_ADisVisible = true;
				mHandler.sendEmptyMessageDelayed(BANNER_DISPLAY_DATA, 100);
			}
			if (!INTERSTITIAL_ADisAllowed && !INTERSTITIAL_ADhasDisplayed) {
				INTERSTITIAL_ADisAllowed = true;
				mHandler.sendEmptyMessageDelayed(INTERSTITIAL_DISPLAY_DATA, 100);
			}
		}
		// Drawn after popMatrix, so the UI uses plain screen coordinates.
		generalUI.display();
	}
	
	public void mouseDragged() {
	}
	/**
	 * The play check runs before generalUI.Pressed, so the tap that moves GetReady to InPlay does
	 * not fire a shot on that same frame.
	 */
	public void mousePressed() {
		if (gamestate==GameState.InPlay) {
			starship.firecannon();
		}
		generalUI.Pressed();
	}
	
	public void mouseReleased() {
		// Releasing a touch zeroes the tilt, so the ship stops turning and thrusting until the
		// next accelerometer event.
		ax=0;
		ay=0;
	}
	
	public void resume() {
		// The null check covers a call to resume or pause before setup has created accel.
		if (accel != null) {
	        accel.resume();
	    }
	}

	/* Only need to pause if the sketch uses the accelerometer data */
	public void pause() {
	    if (accel != null) {
	        accel.pause();
	    }
	}
	
	public void shakeEvent(float strength) {
		 //Used by the accelerometer manager to report information about the accelerometer.
		  //Called when a shaking motion is detected with the magnitude of the shake
		  //(effectively, how hard the user shook it). 
		  //@param strength  a measure of the strength of the shaking motion

		redraw(); //Force calling of draw method, remove this to manage your own re-draw logic
	}
	
	public void accelerationEvent(float x, float y, float z) {
		  // Stores the raw axis values for StarShip.turn, then requests a frame with redraw.
		  ax = x;
		  ay = y;
		  az = z;
		  redraw(); //Force calling of draw method, remove this to manage your own re-draw logic
	}
	
	public void fire_sound() {
		laser_sound.setVolume(0.8f,0.8f);
		// Rewinding to the start lets each shot restart the sample, even if the previous one is
		// still playing.
		laser_sound.seekTo(0);
		laser_sound.start();
	}
	
	public void button_sound() {
	}
	
	public void end_sound() {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Release MediaPlayer resource on exit
		if (laser_sound != null) laser_sound.release();
	}
	
	//---------- Start of function
	public void drawbackground() {
		field.display();
	}

	public void drawCylinder() {
	}
		
	/**
	 * p counts as on segment ab when the cross product is within 1 of zero and its projection lies
	 * between a and b. Because the tolerance is on the raw cross product, it shrinks as the
	 * segment grows: for a segment of length 10, 1 unit equals a perpendicular distance of 0.1.
	 */
	public boolean isBetween(PVector p, PVector a, PVector b) {
		boolean result = false;
		
		//  its position relative to the segment given by vector ab based on their relationship
		//  in this order in the plane, the cross product is positive if p is to the left 
		//  of the segment, and negative if p is to the right of the segment.

		// This tells you if p is on the left or right of the segment containing a and b. 
		// To see if it's between a and b, you can use the same methodology with a line containing
		// one of those two points, perpendicular to the line containing a and b.
		
		float crossproduct = (p.y - a.y) * (b.x - a.x) - (p.x - a.x) * (b.y - a.y);
		
		// Example with a=(0,0), b=(10,0), p=(5,0.05): the cross product is 0.05·10 − 5·0 = 0.5,
		// which is within 1, so the projection test runs next.
		if (abs(crossproduct) > 1) {
			// Not on the line
		}
		else {
			// The dot product measures how far p projects along ab, compared with the squared
			// length. With a=(0,0) and b=(10,0): p=(5,0) gives 50 ≤ 100, which is true, and
			// p=(12,0) gives 120 > 100, which is false.
			float dotproduct = (p.x - a.x) * (b.x - a.x) + (p.y - a.y) * (b.y - a.y);
			float squaredlengthba = (b.x - a.x)*(b.x - a.x) + (b.y - a.y)*(b.y - a.y);
			if (dotproduct < 0) {
				// Before a
			}
			else if (dotproduct > squaredlengthba) {
				// Beyond b
			}
			else {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Projects p onto the infinite line through a and b, without clamping to the segment. With
	 * a=(0,0), b=(10,0) and p=(3,4), ab becomes (1,0) and is scaled by 3, giving (3,0).
	 */
	public PVector getNormalPoint(PVector p, PVector a, PVector b) {
		PVector ap = PVector.sub(p,a);
		PVector ab = PVector.sub(b,a);
		ab.normalize();
		ab.mult(ap.dot(ab));
		PVector normalPoint = PVector.add(a, ab);
		return normalPoint;
	}
	
	/**
	 * A null list yields false. Entries are compared by identity, which is correct for enum
	 * constants.
	 */
	public boolean isType(ArrayList<ParticleType> particletypes, ParticleType checktype) {
		boolean result = false;
		if (particletypes != null) {
			for (int i = 0; i < particletypes.size(); i++) {
				if (particletypes.get(i) == checktype) {
					result = true;
					return result;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Pulls pos back onto the circle of radius Stage_Width/2 around the stage centre, changing pos
	 * in place. On a 4320 stage, (4500, 2160) is 2340 from the centre, above 2160, so at angle 0
	 * it becomes (4320, 2160).
	 */
	public void stayinBorder(PVector pos) {
		PVector temp = pos.get();
		temp.sub(new PVector(Stage_Width/2,Stage_Height/2));
		// The radius comes from Stage_Width alone, which matches the drawn border only because the
		// stage is square.
		if (temp.mag() > Stage_Width/2) {
			float ang = atan2(temp.y,temp.x);
			pos.x = Stage_Width/2+Stage_Width/2*cos(ang);
			pos.y = Stage_Height/2+Stage_Height/2*sin(ang);
		}
	}
	
	/**
	 * Tests a circle against an axis-aligned rectangle given by its centre and full width and
	 * height. The rectangle ignores any rotation the beam has on screen.
	 */
	public boolean intersectCR(float c_x, float c_y, float c_r, float r_x, float r_y, float r_w, float r_h) {
		boolean result = true;
		
		// temporary variables to set edges for testing
		PVector circleDistance = new PVector(0,0);
		circleDistance.x = abs(c_x - r_x);
		circleDistance.y = abs(c_y - r_y);

		// The first two tests reject a circle beyond the rectangle expanded by the radius. The
		// next two accept a circle whose centre lies within the rectangle's span on one axis. Only
		// the corner regions reach the distance check below.
		if (circleDistance.x > (r_w/2 + c_r)) {
			result = false; 
			} else if  (circleDistance.y > (r_h/2 + c_r))  {
				result = false; 
				} else if  (circleDistance.x <= (r_w/2))  {
					result = true;  
					} else if  (circleDistance.y <= (r_h/2))  {
						result = true; 
						} else{
							// Corner case example: a circle at (0,0) with r=5 and a 4×4 rectangle
							// at (6,6). The offsets 6 and 6 pass the first tests, then (6−2)² +
							// (6−2)² = 32 > 25, so the result is false.
							float cornerDistance_sq = (circleDistance.x - r_w/2)*(circleDistance.x - r_w/2) + (circleDistance.y - r_h/2)*(circleDistance.y - r_h/2);
							if (cornerDistance_sq <= c_r*c_r) {
								result = true;
							}
							else {
								result = false;
							}
						}
		return result;
	}
	
	/**
	 * Strictly less, so points exactly r apart are not within the distance.
	 */
	public boolean withinDist(PVector pos, PVector other, float r) {
		float d = PVector.dist(pos, other);
		return d< r;
	}
	
	/**
	 * Overlap test for two axis-aligned rectangles, each given by its centre and full size.
	 */
	public boolean intersectRR(float r1_x, float r1_y, float r1_w, float r1_h,
			float r2_x, float r2_y, float r2_w, float r2_h) {
		// are the sides of one rectangle touching the other?
		float r1_left = r1_x - r1_w/2;
		float r1_right = r1_x + r1_w/2;
		float r1_top = r1_y - r1_h/2;
		float r1_bot = r1_y + r1_h/2;
		
		float r2_left = r2_x - r2_w/2;
		float r2_right = r2_x + r2_w/2;
		float r2_top = r2_y - r2_h/2;
		float r2_bot = r2_y + r2_h/2;
		
		// The comparisons are strict, so touching edges count as overlap. Two 10×10 boxes at (0,0)
		// and (10,0) share the edge x=5 and return true.
		return !(r2_left > r1_right || 
		           r2_right < r1_left || 
		           r2_top > r1_bot ||
		           r2_bot < r1_top);
		
	} 

	/**
	 * Replaces path with a closed outline through three stage points; the fourth point repeats the
	 * first.
	 */
	public void newPath() {
		path = new Path ();
		path.addPoint(Stage_Width/2, Stage_Height/2);
		path.addPoint(Stage_Width/2, Stage_Height*1/4);
		path.addPoint(Stage_Width*3/4, Stage_Height*1/4);
		path.addPoint(Stage_Width/2, Stage_Height/2);
	}
	
	// Storage
	String basePath;
	String filePath;
	Table table;
	public void StorageSetup() {
		// sketchPath is the sketch's own folder, so the scores file sits at
		// <sketchPath>/data/data.csv. mkdirs creates the folder if it is missing.
		basePath = sketchPath;
		basePath += "/data/";
		filePath = basePath + "data.csv";
		try{
			File newDir = new File(basePath);
			newDir.mkdirs();
			File newFile = new File(filePath);
			// The last row of data.csv holds the best score; a missing file starts a new table
			// with a "Best" column. A read error leaves the score at 0 and starts a new table too.
			if (newFile.exists()) {
				// The "header" option reads the first line as column names, so the lookup of
				// "Best" by name works.
				table = loadTable(filePath, "header");
				int best = table.getInt(table.lastRowIndex(), table.getColumnIndex("Best"));
				generalUI.setHiscore(best);
			} else {
				// Make a new table
				table = new Table();
				table.addColumn("Best");
			}
		} catch (Exception e) {
			table = new Table();
			table.addColumn("Best");
			}
	}
	
	public void StorageSave() {
		// Storage
		TableRow newRow = table.addRow();
		try {
			newRow.setInt("Best", generalUI.getHiscore());
			// A loaded table holds one row, so after the add it holds two and row 0 is dropped. A
			// new table holds only the new row. Either way exactly one row is written.
			if (table.lastRowIndex() >= 1) {
				table.removeRow(0);
			}
			saveTable(table, filePath);
		} catch (Exception e){
			}
	}
	//---------- End of function
	
	class Ball {
		/**
		 * A Ball with l and h both non-zero acts as a rectangle of width l and height h in
		 * intersectRectCirle. Otherwise it is a circle of radius r.
		 */
		float l = 0;
		float w = 0;
		float h = 0;
		PVector vel;
		PVector accel;
		PVector pos;
		public float r;
		float mass;
		int clr;
		float maxspeed;
		float maxforce;
		int count = 0;
		CharacterType charactertype;
		ArrayList<Ball> others;
		ArrayList<ParticleType> particletypes;
		PVector desired_pos;
		ParticleType particletype;
		
		Ball() {
		}
		
		/**
		 * Builds a circle with mass and radius given. The others list starts empty and is filled
		 * through addCollision or replaced through setCollision.
		 */
		Ball(PVector l, float r, float mass, int c, ArrayList<ParticleType> particletypes) {
			others = new ArrayList<Ball>();
			vel = new PVector(0,0);
			accel = new PVector(0,0);
			pos = l;
			this.r = r;
			this.mass = mass;
			this.clr = c;
			this.particletypes = particletypes;
		}
		
		/**
		 * Builds a moving Ball with a fixed radius of 25 and a mass of 5. v is stored directly as
		 * the velocity.
		 */
		Ball(PVector l, PVector v, float ms, float mf, int c, ArrayList<ParticleType> particletypes) {
			others = new ArrayList<Ball>();
			this.clr = c;
			pos = l;
			vel = v;
			maxspeed = ms;
			maxforce = mf;
			accel = new PVector(0,0);
			this.r = 25;
			this.particletypes = particletypes;
			mass = 5;
		}
		
		public CharacterType getCharacterType() {
			return charactertype;
		}

		public void setCollision(ArrayList<Ball> others) {
			this.others = others;
		}
		
		public void addCollision(Ball other) {
			others.add(other);
		}
		
		public void removeCollisionObject(Ball other) {
			others.remove(other);
		}
		
		public void addCollisionObjects(Ball o) {
			others.add(o);
		}
		
		/**
		 * The id parameter is not read. A Ball marked NoColide skips all collision. A rectangle
		 * Ball does its contact handling in intersectRectCirle and skips the circle pass. A circle
		 * runs the pass below against every entry of others.
		 */
		public void collide(int id) {
			if (isType(particletypes, ParticleType.NoColide)) {
			}
			else {
				if (others == null ) {

				}
				else {
					if (intersectRectCirle()) {
					}
					else {
						for (int i = 0; i < others.size(); i++) {
							Ball b = others.get(i);
							// collide with others
							if (b == this) {

							}
							else {
								if (isType(b.particletypes, ParticleType.NoColide)) {
									return;
								}
								// Reaching an other marked NoColide returns from collide at once,
								// so entries after it are not checked on this call.
								float dx = b.pos.x - pos.x;
								float dy = b.pos.y - pos.y;
								PVector dPos = PVector.sub(b.pos, pos);
								float distance = dPos.mag();
								float minDist = b.r + r;
								if (distance < minDist) { 
									PVector dVel = PVector.sub(b.vel, vel);
									float dvdr = dPos.dot(dVel);
									float Fn = (2 * mass * b.mass * dvdr / ((mass + b.mass) * distance));
									PVector.mult(dPos, Fn / distance);
									float angle = atan2(dy, dx);
									// The target point lies minDist from this ball toward b, and
									// b's shortfall from it, scaled by spring, is split between
									// the two velocities. At (0,0) and (30,0) with both radii 25,
									// the target is (50,0) and ax = 20·0.05 = 1, so this ball's
									// vel.x drops by 1 and b's rises by 1.
									float targetX = pos.x + cos(angle) * minDist;
									float targetY = pos.y + sin(angle) * minDist;
									float ax = (targetX - b.pos.x) * spring;
									float ay = (targetY - b.pos.y) * spring;
									vel.x -= ax;
									vel.y -= ay;
									b.vel.x += ax;
									b.vel.y += ay;
								}
							}
						}
					}
				}
			}
		}
		
		public void collide_mech(Ball b) {
			
		}
		
		/**
		 * Returns true whenever this Ball is a rectangle, whether or not anything touched, which
		 * tells collide to skip its circle pass.
		 */
		public boolean intersectRectCirle() {
			boolean result;
			if (h != 0 && l != 0) {
				for (int i = 0; i < others.size(); i++) {
					Ball b = others.get(i);

					// collide with others
					if (b == this) {

					}
					else {
						if (isType(b.particletypes, ParticleType.NoColide)) {
							continue;
						}
						float dx = abs(pos.x - b.pos.x);
						float dy = abs(pos.y - b.pos.y);
						if (dx > (l/2 + b.r)) { 
						} else { if (dy > (h/2 + b.r)) { 
						} else {
								float minDist = b.r + r;
								// For each face that b has crossed while moving toward it, b is
								// placed just outside that face, and this Ball's own velocity on
								// that axis is multiplied by friction (-0.9), which reverses it.
								if (b.pos.x + b.r > pos.x - l/2 && b.vel.x>0) {
									b.pos.x = pos.x - l/2 - b.r;
									vel.x *= friction;
								}
								if (b.pos.x - b.r < pos.x + l/2 && b.vel.x<0) {
									b.pos.x = pos.x + l/2 + b.r;
									vel.x *= friction;
								}
								if (b.pos.y + b.r > pos.y - h/2 && b.vel.y>0) {
									b.pos.y = pos.y - h/2 - b.r;
									vel.y *= friction;
								}
								if (b.pos.y - b.r < pos.y + h/2 && b.vel.y<0) {
									b.pos.y = pos.y + h/2 + b.r;
									vel.y *= friction;
								}
								
							} } 
					}
				}
				result = true;
			}
			else {
				result = false;
			}
			return result;
		}
		
		public void update() {
			move();
			display();
		}
		
		/**
		 * Stationary balls neither move nor get clamped. Others add gravity (if enabled) and the
		 * accumulated force to velocity, cap the speed, move, clear the force, and are held inside
		 * the stage circle.
		 */
		public void move() {
			if (isType(particletypes, ParticleType.Stationary)) {

			}
			else {
				if (Enable_gravity) {
					vel.add(gravity);
				}
				vel.add(accel);
			
				// Because accel is cleared after use, forces from applyForce add up only within a
				// single frame.
				vel.limit(maxspeed);
				count = 0;
				pos.add(vel);
				accel.mult(0);
			
				stayinBorder(pos);
			}
		}
		
		public void applyForce(PVector force) {
			accel.add(force);
		}
		
		public void display() {
			fill(clr);
			if (isType(particletypes, ParticleType.Invisible)) {

			}
			else {
				ellipse(pos.x, pos.y, r*2, r*2);	
			}
		}
	}

	/**
	 * A closed polyline, drawn as a green band with a thin black centre line.
	 */
	class Path {
		float radius;    // Width of the path
		float out_radius;
		ArrayList<PVector> points;  // A path is an arraylist of points (PVector objects)
		Path() {
			// width is an int, so width/30 truncates: width 1280 gives radius 42. out_radius is 50
			// times that.
			radius = width/30;
			out_radius = 50*radius;
			points = new ArrayList<PVector>();  // Arraylist to hold vectors
		}

		public void addPoint(float x,float y) {
			PVector point = new PVector(x,y);
			points.add(point);
		}
		// Draw the path
		public void display() {
			// The wide green stroke is drawn first and the 1-pixel black stroke over it. Stroke
			// settings are reset afterwards for later drawing.
			strokeJoin(ROUND);
			stroke(0,255,0);
			strokeWeight(radius*2);
			noFill();
			beginShape();
			for (PVector v : points) {
				vertex(v.x, v.y);
			}
			endShape(CLOSE);
			stroke(0);
			strokeWeight(1);
			noFill();
			beginShape();
			for (PVector v : points) {
				vertex(v.x, v.y);
			}
			endShape(CLOSE);
		}
	}

	
	/**
	 * An enemy ship that steers toward the player by turning and thrusting along its facing, and
	 * fires Beam2 shots. EnemyVehicle owns the instances and updates them.
	 */
	class Vehicle {
		PVector pos;
		float r;
		float maxspeed;
		float maxforce;
		PVector acceleration;
		PVector velocity;
		ParticleSystem ps;
		float orientation;
		boolean hit = false;
		int hitTime = 0;
		/**
		 * For hitTotalTime ms after a hit, Hit ignores further beams and explode draws the burst.
		 * fireRate is the minimum gap between shots, and point is added to the score on death.
		 */
		int hitTotalTime = 300;
		int hp = 2;
		float turnspeed = 1*PI/60;
		int firetime = 0;
		int fireRate = 5000;
		int point = 1;

		/**
		 * Grows by the heading error on every tilt_ang call and is never reset, so its term in the
		 * turn rate increases over the ship's life.
		 */
		float tilt_error = 0;
		
		VehicleType vehicletype = VehicleType.minion;
		
		PImage img;

		Vehicle() {

		}
		
		/**
		 * Sizes scale with the screen width using integer division: width 1280 gives r=42,
		 * maxspeed=6 and maxforce=0.6.
		 */
		Vehicle(float x, float y, PImage img) {
			pos = new PVector(x,y);
			r=width/30;
			maxspeed = width/200;
			maxforce = maxspeed/10;
			acceleration = new PVector(0, 0);
			velocity = new PVector(0, 0);
			ps = new ParticleSystem();
			orientation=0;
			this.img=img;
		}

		public void applyForce(PVector force) {
			acceleration.add(force);
		}  

		/**
		 * Separation, from every vehicle and from the player ship, is applied as a direct force.
		 * The seek result only supplies a direction to turn, and movement then comes from thrust
		 * along the facing.
		 */
		public void applyBehaviors(ArrayList<Vehicle> vehicles) {
			ArrayList<PVector> veh = new ArrayList<PVector>();
			for (Vehicle v : vehicles) {
				veh.add(v.pos);
			}
			veh.add(starship.pos);
			PVector separateForce = separate(veh);
			PVector seekForce = seek(new PVector(starship.pos.x, starship.pos.y));
			// height/100 is integer division: 720 gives a factor of 7.
			separateForce.mult(height/100);
			applyForce(separateForce);
			seekForce.mult(height/100);
			turn(seekForce);
		}

		public PVector seek(PVector target) {
			PVector desired = PVector.sub(target, pos);
			desired.normalize();
			desired.mult(maxspeed);
			PVector steer = PVector.sub(desired, velocity);
			steer.limit(maxforce);
			return steer;
		}  	
		
		/**
		 * Returns the zero vector when no neighbour is close enough. Otherwise it returns a steer
		 * of at most maxforce away from the weighted average of close neighbours.
		 */
		public PVector separate (ArrayList<PVector> vehicles) {
			// The threshold is drawn again on each call, somewhere between 2r and 4r.
			float desiredseparation = random(r*2, r*4);
			PVector sum = new PVector();
			int count = 0;
			for (PVector other : vehicles) {
				float d = PVector.dist(pos, other);
				// The check d > 0 skips the vehicle's own position. Dividing the unit offset by d
				// makes nearer neighbours push harder.
				if ((d > 0) && (d < desiredseparation)) {
					PVector diff = PVector.sub(pos, other);
					diff.normalize();
					diff.div(d);
					sum.add(diff);
					count++;
				}
			}
			// The average is scaled up to full speed, then the current velocity is subtracted, in
			// the steer = desired − velocity pattern.
			if (count > 0) {
				sum.div(count);
				sum.normalize();
				sum.mult(maxspeed);
				sum.sub(velocity);
				sum.limit(maxforce);
			}
			return sum;
		}
		
		/**
		 * A zero target leaves the facing unchanged. thrust runs with the old facing before the
		 * facing is updated.
		 */
		public void turn(PVector target) {
			if (target.x==0 && target.y==0) {

			}
			else {
				float ang = target.heading();
				// heading() returns values in (−π, π], and adding 2π maps them to [0, 2π) to match
				// orientation.
				if (ang < 0) { ang += 2*PI; }
				thrust(ang,orientation);
				orientation += tilt_ang(ang,orientation);
				// Wraps orientation back into [0, 2π] after a turn step.
				orientation = (orientation>2*PI)?orientation-2*PI:(orientation<0)?orientation+2*PI:orientation;
			}
		}
		
		/**
		 * Returns a signed turn step that grows with the heading error and with the accumulated
		 * tilt_error. It turns negative when the error is over π, which is the shorter way round.
		 */
		public float tilt_ang(float ang,float orientation) {
			float new_ang = ang-orientation;
			if (new_ang < 0) { new_ang += 2*PI; }
			tilt_error += new_ang; 
			// Example: with an error of π/2 (1.571) on the first call, (1.571/3000 + 1.571/4e7)·50
			// ≈ 0.026 radians this frame.
			float turnspeed = (new_ang/3000+tilt_error/40000000)*50;
			if (new_ang > PI) {
				turnspeed = -turnspeed;
			}
			return turnspeed;
		}
		
		/**
		 * Thrusts only when the target lies within 45° of the facing, adding maxforce·0.1 along
		 * the facing. At most 2 exhaust particles are alive at once, each spawned r/2 behind the
		 * centre.
		 */
		public void thrust(float ang,float orientation) {
			float new_ang = ang-orientation;
			if (new_ang < 0) { new_ang += 2*PI; }
			if ((new_ang < PI/4) || (new_ang > 7*PI/4) ) {
				PVector force = PVector.fromAngle(orientation);
				force.mult(maxforce*0.1f);  
				acceleration.add(force);
				// The same vector, reversed and scaled by the integer −height/250 (−2 at height
				// 720), becomes the exhaust particle's acceleration.
				force.mult(-height/250);
				if (ps.getSize() < 2) {
					int clr = color(random(150,255),random(0,100),random(0,100));
					ps.addParticle(pos.x - cos(orientation)*r/2, pos.y - sin(orientation)*r/2, force, clr);	
				}
			}
		}
		
		/**
		 * Order per frame: move, advance and draw the exhaust, draw the ship, then try to fire.
		 */
		public void update() {

			move();
			ps.run();
			display();
			fire();
			
		}
		
		public void move() {
			velocity.add(acceleration);
			velocity.limit(maxspeed);
			pos.add(velocity);
			acceleration.mult(0);
		}

		/**
		 * Uses whatever imageMode was last set. StarShip.display, which runs earlier in each play
		 * frame, sets CENTER.
		 */
		public void display() {
			noStroke();
			pushMatrix();
			translate(pos.x,pos.y);
			rotate(orientation);
			// The image is drawn r wide, so its visible radius is r/2, while Hit tests a circle of
			// radius r.
			image(img, 0, 0, r, r);  
			explode();
			popMatrix();
		}
		
		public void displayCircle( ) {
			if (hit==true) {
				fill(255,0,0);
			}
			else {
				fill(255,255,0);
			}
			noStroke();
			pushMatrix();
			translate(pos.x, pos.y);
			ellipse(0,0,r*2,r*2);
			explode();
			popMatrix();
		}
		
		/**
		 * Fires only when the player is within one screen height, at least fireRate ms after the
		 * last shot, and inside a 12° cone (π/15) ahead. The beam leaves along the facing, not
		 * straight at the player.
		 */
		public boolean fire() {
			boolean result = false;
			// firetime starts at 0, so no shot can happen before millis() reaches fireRate.
			if (withinDist(pos, starship.pos, height)) {
				int time = millis();
				if (time - firetime >= fireRate) {
					PVector temp = new PVector(starship.pos.x-pos.x,starship.pos.y-pos.y);
					float ang = temp.heading();  
					if (ang < 0) { ang += 2*PI; }
					float new_ang = ang-orientation;
					if (new_ang < 0) { new_ang += 2*PI; }
					// The bounds π/15 and 29π/15 form a symmetric 12° window around a heading
					// error of 0, which wraps at 2π.
					if ((new_ang < PI/15) || (new_ang > 29*PI/15) ) {
						enemybeamsystem.addBeam(pos.x, pos.y, r/15, orientation, velocity, BeamType.Beam2);
						firetime = millis();
						result = true;
					}
				}
			}
			return result;
		}
		
		/**
		 * Tests the beam's current w×h box, centred at its position, against the circle. A hit
		 * costs one hp and opens a hitTotalTime grace window during which no beam counts.
		 */
		public boolean Hit(Beam b) {
			boolean result;
			int time = millis();
			if (time - hitTime < hitTotalTime){
				result = false;
			}
			else {
				if (intersectCR(pos.x, pos.y, r, b.pos.x, b.pos.y, b.w, b.h)) {
					hit = true;
					hitTime = time;
					hp--;
					result = true;
				}
				else{
					result = false;
				}
			}
			return result;
		}
		
		/**
		 * Drawn inside the vehicle's translated frame. X and Y fall in [0, r), so the burst always
		 * sits on the positive side of both local axes.
		 */
		public void explode() {
			int time = millis();
			if (time - hitTime <= hitTotalTime) {
				fill(beam_a);
				float R = random(0.2f*r,0.6f*r);
				float X = random(r);
				float Y = random(r);
				ellipse(X,Y,R*2,R*2);
				fill(beam_b);
				R *= 0.8f; 
				ellipse(X,Y,R*2,R*2);
			}
		}
		
		public boolean isDead() {
			return hp <= 0;
		}
	}
	
	/**
	 * The player ship. Its hull turns toward the device tilt, while the cannon aims at the touch
	 * point, and both draw around the same position.
	 */
	public class StarShip {
		
		PVector pos;
		PVector vel;
		PVector accel;
		float w, h;
		PImage[] cannon_img, turn_img, thrust_img,cannon_projectile_head_img;
		PImage[] img;
		int imgCount;
		int img_R = 50;  
		int img_w = 374;  
		int img_h = 295;  
		float w_scale = w/img_w;
		float h_scale = 0.1f;
		float cannon_R, turn_R, thrust_R, cannon_projectile_head_R;
		/**
		 * Timestamps start at −500 so the overlays stay hidden at startup. At time 0, 0 − (−500) =
		 * 500 is not below 400.
		 */
		int cwTime = -500;
		int ccwTime = -500;
		int TurnTime = 400;
		int thrustTime = -500;
		int thrustTotalTime = 400;
		int fireTime = -500;
		int fireTotalTime = 200;
		
		float turnspeed = 2*PI/80;
		float speed = 0.01f;
		boolean hit = false;
		int hitTime = 0;
		int hitTotalTime = 300;
		
		int maxhp = 5;
		int hp = maxhp;
		
		ParticleSystem ps;
		float orientation;
		float cannon_orientation;
		
		// constructor
		StarShip() {
			// w = height/12 (60 at height 720), and h keeps the image's aspect ratio: 60·295/374 ≈
			// 47.3.
			w = height / 12;
			w_scale = w/img_w;
			h_scale = w_scale; 
			h = h_scale*img_h; 
			pos = new PVector(Stage_Width/2,Stage_Height/2);
			vel = new PVector(0,0);
			accel = new PVector(0,0);
			imgCount = 1;

			img = new PImage[imgCount];
			img[0] = loadImage("starship.png");
			cannon_img = new PImage[2];
			cannon_img[0] = loadImage("cannon.png");
			cannon_img[1] = loadImage("cannon2.png");
			cannon_R = w/7;
			cannon_projectile_head_img = new PImage[1];
			cannon_projectile_head_img[0] = loadImage("beam_head.png");
			turn_img = new PImage[1];
			turn_img[0] = loadImage("starship_turn.png");
			turn_R = w/12;

			thrust_img = new PImage[2];
			thrust_img[0] = loadImage("starship_thrust_1.png");
			thrust_img[1] = loadImage("starship_thrust_2.png");
			thrust_R = w/6;
			 
			ps = new ParticleSystem();
			orientation=0;
			cannon_orientation=0;
		}
		
		// function
		public void update() {
			turn();
			move ();
			display();
			// Holding a touch keeps firing, with more than fireTotalTime ms between shots.
			// firecannon also sets fireTime, so the first repeat waits 200 ms after a tap.
			if (mousePressed == true) {
				int time = millis(); 
				if (time - fireTime > fireTotalTime) {
					starship.firecannon();
					fireTime = time;
				}
			}
		}

		/**
		 * No tilt means no turn and no thrust. Otherwise the tilt direction is used as the target
		 * heading for both.
		 */
		public void turn() {
			if (ax==0 && ay==0) {

			}
			else {
				// Puts ay first as x and ax as y, so device tilt in landscape maps onto screen
				// directions.
				PVector vec = new PVector(ay,ax);
				float ang = vec.heading();
				if (ang < 0) { ang += 2*PI; }
				thrust(ang,orientation);
				orientation += tilt_ang(ang,orientation);
				orientation = (orientation>2*PI)?orientation-2*PI:(orientation<0)?orientation+2*PI:orientation;
			}
		}
		
		/**
		 * Turns a fixed 2π/80 (4.5°) per frame the shorter way, and records cwTime or ccwTime so
		 * display shows the side thrusters.
		 */
		public float tilt_ang(float ang,float orientation) {
			float turnAmount = 0;
			float new_ang = ang-orientation;
			if (new_ang < 0) { new_ang += 2*PI; }
			// A dead zone of 12° around the target keeps the ship from jittering once it faces the
			// tilt direction.
			if ((new_ang < 1*PI/15) || (new_ang > 29*PI/15) ) {

			}
			else {
				if (new_ang > PI) {
					ccwTime = millis();
					turnAmount = -turnspeed;
				}
				else {
					cwTime = millis();
					turnAmount = turnspeed;
				}
			}
			return turnAmount;
		}
		
		/**
		 * Thrusts along the facing only when the target is within 45°, and records thrustTime for
		 * the flame overlay. Up to 40 exhaust particles live at once.
		 */
		public void thrust(float ang,float orientation) {
			float new_ang = ang-orientation;
			if (new_ang < 0) { new_ang += 2*PI; }
			if ((new_ang < PI/4) || (new_ang > 7*PI/4) ) {
				thrustTime = millis();
				PVector force = PVector.fromAngle(orientation);
				force.mult(0.2f);  
				accel.add(force);
				// After the 0.2 scale, this makes the particle's acceleration −0.5 along the
				// facing, so exhaust drifts backward.
				force.mult(-2.5f);
				if (ps.getSize() < 40) {
					ps.addParticle(pos.x - cos(orientation)*w/2, pos.y - sin(orientation)*h/2, force);
				}
			}
		}
		
		/**
		 * The order is add force, damp, cap the speed, move, clear the force, then clamp to the
		 * stage. Exhaust particles are advanced and drawn here too.
		 */
		public void move() {
			// Integer division: width 1280 gives a top speed of 51 per frame.
			float topspeed = width / 25;
			vel.add(accel);
			vel.mult(damping);
			vel.limit(topspeed);
			pos.add(vel);
			accel.mult(0);
			ps.run();
			stayinBorder(pos);
		}
		
		public boolean firecannon() {
			// The ship is always drawn at screen centre in play, so the direction from centre to
			// the touch is the aim direction in world space.
			PVector vec = new PVector(mouseX-width/2, mouseY-height/2);
			float ang = vec.heading();
			if (ang < 0) { ang += 2*PI; }
			cannon_orientation = ang;
			fireTime = millis();
			PVector temp = new PVector(0,0);
			// Two beams leave from points w·15% ahead and cannon_R·35% to each side, rotated to
			// the aim. With w=60 that is 9 ahead and about ±3 to the sides. Each beam inherits the
			// ship's velocity while charging.
			temp.x += w*15/100;
			temp.y += cannon_R*35/100;
			temp.rotate(cannon_orientation);
			temp.add(pos);
			beamsystem.addBeam(temp.x, temp.y, w/21, ang, vel, BeamType.Beam1);
			PVector temp1 = new PVector(0,0);
			temp1.x += w*15/100;
			temp1.y -= cannon_R*35/100;
			temp1.rotate(cannon_orientation);
			temp1.add(pos);
			beamsystem.addBeam(temp1.x, temp1.y, w/21, ang, vel, BeamType.Beam1);
			
			fire_sound();
			return true;
		}
 
		/**
		 * The hull and its overlays draw under the hull's rotation. The matrix is then popped and
		 * rebuilt with the cannon's rotation, so the cannon turns independently.
		 */
		public void display() {
			int time = millis();
			imageMode(CENTER);

			pushMatrix();
			translate(pos.x,pos.y);
			rotate(orientation);
			// The flame shows for thrustTotalTime ms after the last thrust, and each frame picks
			// its image from the parity of the millisecond clock.
			if (time - thrustTime < thrustTotalTime) { 
				pushMatrix();
					translate(-42*w/100,0*h/100);
					tint(0,random(200,255),0,random(200,255)); //Apply color

					// time%2 picks image 0 or 1, so the flame flickers between the two images from
					// frame to frame.
					image(thrust_img[time%2], 0, 0,thrust_R*2,thrust_R*2);
					noTint();
				popMatrix();
			}
			image(img[0], 0, 0, w, h); 
			explode();

			// A clockwise turn shows a large puff at the upper rear and a small one at the lower
			// rear. The ccw block below swaps the sizes.
			if (time - cwTime < TurnTime) {
				pushMatrix();
					translate(-41*w/100,-32*h/100);
					tint(255, random(230,255));  // Apply transparency without changing color
					image(turn_img[0], 0, 0, turn_R*2, turn_R*2);
				popMatrix(); 				
				pushMatrix();
					translate(-38*w/100,32*h/100);
					image(turn_img[0], 0, 0, turn_R, turn_R);
					noTint();
				popMatrix();
			}	

			if (time - ccwTime < TurnTime) {			
				pushMatrix();
					translate(-38*w/100,-32*h/100);
					tint(255, random(230,255));  // Apply transparency without changing color
					image(turn_img[0], 0, 0, turn_R, turn_R);
				popMatrix();
				pushMatrix();
					translate(-41*w/100,32*h/100);
					image(turn_img[0], 0, 0, turn_R*2, turn_R*2);
					noTint();
				popMatrix();
			}

			// Leaves the hull frame before the cannon is drawn with cannon_orientation. The cannon
			// image switches while a shot is recent.
			popMatrix();
			pushMatrix();
			translate(pos.x,pos.y);
			rotate(cannon_orientation);
			
			if (time - fireTime < fireTotalTime) {
				image(cannon_img[1], 0, 0, w, h);
				float pct = (float) (time - fireTime)/fireTotalTime;
				cannon_projectile_head_R = w*pct/15;
				pushMatrix();
					translate(w/6,w/7*35/100);
				popMatrix();  		
				pushMatrix();
					translate(w/6,-w/7*35/100);
				popMatrix(); 
			}
			else {
				image(cannon_img[0], 0, 0, w, h);
			}
			popMatrix();
		}
		
		/**
		 * Returns false for an empty list, or at once if a hit landed within the last hitTotalTime
		 * ms. Otherwise the first overlapping beam costs one hp, and the beam itself is left in
		 * flight.
		 */
		public boolean Hit(ArrayList<Beam> beam) {
			boolean result;
			for (Beam b : beam) {
				int time = millis();
				// The grace check sits inside the loop, so during grace the method returns on the
				// first beam without testing any.
				if (time - hitTime < hitTotalTime){
					result = false;
					return result;
				}
				else {
					// Both rectangles are treated as axis-aligned with their full w and h,
					// whatever their drawn rotation.
					if (intersectRR(b.pos.x, b.pos.y, b.w, b.h, pos.x, pos.y, w, h)) {
						hitTime = time;
						hp--;
						result = true;
						return result;
					}
				}
			}
			result = false;
			return result;
		}
		
		/**
		 * Drawn in the hull's rotated frame at a random spot within w×h, in the enemy beam
		 * colours.
		 */
		public void explode() {
			int time = millis();
			if (time - hitTime <= hitTotalTime) {
				fill(beam2_a);
				float R = random(0.2f*w,0.6f*w);
				float X = random(w);
				float Y = random(h);
				ellipse(X,Y,R*2,R*2);
				fill(beam2_b);
				R *= 0.8f; 
				ellipse(X,Y,R*2,R*2);
			}
		}
		
		public boolean isDead() {
			return hp <= 0;
		}
	}
	
	/**
	 * Owns the beams of one side: beamsystem holds the player's and enemybeamsystem the enemies'.
	 * Its image is also used by Beam.display for every beam.
	 */
	class BeamSystem {
		ArrayList<Beam> beams;
		PImage cannon_projectile_head_img;

		BeamSystem() {
			beams = new ArrayList<Beam>();
			cannon_projectile_head_img = loadImage("beam_head.png");
		}

		/**
		 * The launch push is the unit direction times width/100 (12 at width 1280). The shooter's
		 * velocity is passed through for the charge phase.
		 */
		public void addBeam(float x, float y, float h, float orientation, PVector vel, BeamType beamtype) {
			PVector force = PVector.fromAngle(orientation);
			// width/100 is integer division, so widths under 100 give a zero push.
			force.mult(width/100);
			beams.add(new Beam(new PVector(x, y), h, force, vel, beamtype));
		}

		public int getSize()
		{
			return beams.size();
		}

		public void update() {
			// Walks backward so that removing index i does not skip the next beam.
			for (int i = beams.size()-1; i >= 0; i--) {
				Beam b = beams.get(i);

				b.run();
				if (b.isDead()) {
					beams.remove(i);
				}
			}
		}
	}
	
	/**
	 * A shot in two phases. It first charges at the muzzle while riding the shooter's velocity,
	 * then jumps forward and flies in a straight line. w and h, the sizes used for hits, grow
	 * during charging.
	 */
	public class Beam {
		PVector pos;
		PVector pos_s;
		PVector vel_base;
		PVector vel;
		PVector accel;
		float orientation;
		float w, h, max_w, max_h, pct;
		int clr1,clr2,clr3;
		boolean dead = false;
		boolean shifted = false;
		int lifespan = 100;
		float cannon_projectile_head_R;
		BeamType beamtype;
		
		Beam(PVector pos, float max_h, PVector force, PVector vel, BeamType beamtype) {
			// The shooter's velocity PVector itself is stored, not a copy, so the charging beam
			// follows the shooter's current motion.
			this.vel_base = vel;
			this.pos = pos.get();
			pos_s = pos.get();
			this.vel = new PVector(0, 0);
			accel = force.get();
			orientation = accel.heading();
			w = 100;
			h = 10;
			// The full length is five times the full thickness, taken from the parameter before
			// the field is assigned.
			max_w = 5*max_h;
			this.max_h = max_h;
			this.beamtype = beamtype;
			setbeamclr(beamtype);
		}
		
		public void setbeamclr(BeamType beamtype) {
			switch(beamtype) {
			case Beam1:
				clr1 = beam_a;
				clr2 = beam_b;
				clr3 = beam_c;
				break;
			case Beam2:
				clr1 = beam2_a;
				clr2 = beam2_b;
				clr3 = beam2_c;
				break;
			default:
				clr1 = beam_a;
				clr2 = beam_b;
				clr3 = beam_c;
				break;
			}
		}
		
		public void move_base() {
			pos.add(vel_base);
		}
		
		public void move() {
			vel.add(accel);
			pos.add(vel);
			accel.mult(0);
		}
		
		/**
		 * lifespan counts frames, so a beam runs 101 frames. pct rises by 0.2 per frame, so after
		 * about five frames it passes 1.
		 */
		public void run() {
			lifespan--;
			pct = pct + 0.2f;
			// On the first frame past pct 1, the beam jumps forward by max_w. Charging draws
			// forward of pos and flight draws behind pos, so the body appears to continue from
			// where charging ended.
			if ((pct > 1.0f) && (shifted == false)) {
				shifted = true;
				pos.x += max_w * 1.0f * cos(orientation); 
				pos.y += max_w * 1.0f * sin(orientation);
			}
			// A frame with pct exactly 1.0 matches neither test, so it neither moves nor draws.
			if (pct < 1.0f) {
				move_base();
			}
			if (pct > 1.0f) {
				move();
			}
			display();
		}
		
		/**
		 * While charging, w and h grow with pct, and a head image shrinks to nothing once pct
		 * reaches 0.5. In flight, w and h keep their last charged values.
		 */
		public void display() {
			if (pct < 1.0f) {
				// Example: with max_h 3, max_w is 15, so at pct 0.6 the charging beam is 9 long
				// and 1.8 thick.
				h = pct * max_h;
				w = pct * max_w;
				if (pct < 0.5f) {
					cannon_projectile_head_R = pct * w;
				}
				else {
					cannon_projectile_head_R = 0;
				}
				pushMatrix();
				translate(pos.x, pos.y);
				rotate(orientation);
				noStroke();
				rectMode(CENTER);
				ellipseMode(CENTER);
				fill(clr1);
				// RIGHT
				ellipse(w, 0,h,h);
				rect(w/2, 0, w, h);
				// MIDDLE
				fill(clr2);
				float h2 = h*0.6f;
				ellipse(w, 0,h2,h2);
				rect(w/2, 0, w, h2);
				
				image(beamsystem.cannon_projectile_head_img, max_w/20, 0,cannon_projectile_head_R*2,cannon_projectile_head_R*2);
				popMatrix();
			}
			else if (pct > 1.0f) {
				// The flight shape extends from pos back to −w with round caps, in three nested
				// layers, the innermost a translucent core.
				pushMatrix();
				translate(pos.x, pos.y);
				rotate(orientation);
				noStroke();
				rectMode(CENTER);
				ellipseMode(CENTER);
				//LEFT position
				fill(clr1);
				ellipse(0, 0,h,h);
				ellipse(-w, 0,h,h);
				rect(-w/2, 0, w, h);
				//MIDDLE position
				fill(clr2);
				float h2 = h*0.6f;
				ellipse(0, 0,h2,h2);
				ellipse(-w, 0,h2,h2);
				rect(-w/2, 0, w, h2);
				//Arc position
				fill(clr3,50);
				float h3 = h2*0.4f;
				
				arc(0, 0, h3, h3, 3*PI/2, 5*PI/2);
				arc(-w, 0, h3, h3, PI/2, 3*PI/2);
				rect(-w/2, 0, w, h3);
				popMatrix();
			}
		}
		
		/**
		 * Dies once lifespan goes below zero.
		 */
		public boolean isDead() {
			if (lifespan < 0) {
				return true;
			} else {
				return dead;
			}
		}
	}
	
	/**
	 * A list of exhaust particles, each moved and drawn on run and dropped once its lifespan runs
	 * out.
	 */
	class ParticleSystem {

		ArrayList<Particle> particles;

		ParticleSystem() {
			particles = new ArrayList<Particle>();
		}

		public void addParticle(float x, float y, PVector force) {
			particles.add(new Particle(new PVector(x, y), force));
		}
		
		public void addParticle(float x, float y, PVector force, int clr) {
			particles.add(new Particle(new PVector(x, y), force, clr));
		}

		public int getSize()
		{
			return particles.size();
		}

		public void run() {
			// Walks backward so that removing index i does not skip the next particle.
			for (int i = particles.size()-1; i >= 0; i--) {
				Particle p = particles.get(i);
				p.run();
				if (p.isDead()) {
					particles.remove(i);
				}
			}
		}
	}

	/**
	 * A spiky exhaust puff that fades out, with its life counted in alpha units.
	 */
	class Particle {
		PVector pos;
		PVector acceleration;
		PVector velocity;
		float pct;
		float lifespan_s;
		float lifespan;
		int stoke;
		int clr;
		int time;
		float R;
		float start_orientation;

		/**
		 * The starting lifespan is random in [0, 255) and also serves as the fill alpha. It falls
		 * by 2 per frame, so a particle lasts up to about 128 frames. R reads starship.w, so the
		 * ship must exist before any particle.
		 */
		Particle() {
			acceleration = new PVector();
			velocity = PVector.random2D();
			pos = new PVector();
			lifespan_s = random(0, 255);
			lifespan = lifespan_s;
			clr = color(random(0,100),random(150,255),random(0,100));
			R = random(starship.w/40,starship.w/70)*2;
			start_orientation = random(0,2*PI);
			stoke = (int)random(4,9);
		}

		/**
		 * Starts in a random unit direction, and the constant acceleration from dir then bends the
		 * path each frame.
		 */
		Particle(PVector l, PVector dir) {
			this();
			acceleration = dir.get();
			pos = l.get();
		}

		Particle(PVector l, PVector dir, int clr) {
			this();
			acceleration = dir.get();
			pos = l.get();
			this.clr = clr;
		}

		public void run() {
			update();
			display();
		}

		public void update() {
			// The acceleration is not cleared, so the push from dir keeps adding to the velocity
			// every frame.
			velocity.add(acceleration);
			pos.add(velocity);
			lifespan -= 2.0;
		}

		public void display() {
			// pct is the remaining fraction of life, and it shrinks the spikes toward the centre
			// dot as the particle fades.
			pct = lifespan/lifespan_s;
			noStroke();
			fill(clr, lifespan);
			pushMatrix();
			translate(pos.x, pos.y);
			for (int i = 0; i <= stoke; i++) {
				pushMatrix();
				rotate(start_orientation+i*2*PI/stoke);
				beginShape();
				vertex(R/2*pct,0);
				vertex(-R/2*pct,0);
				vertex(0,R*4*pct);
				endShape();
				popMatrix();
			}
			ellipse(0, 0, R*2, R*2);
			popMatrix();
		}

		public boolean isDead() {
			if (lifespan < 0.0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * The screen overlay: minimap, HP bar, scores and the state buttons. Pressed is the state
	 * machine driven by touches.
	 */
	public class UI {
		int Hiscore = 0;
		int score = 0;
		/**
		 * The font is loaded once at size 32, and display later sets it at sizes scaled to the
		 * screen height.
		 */
		PFont scorefont = createFont("space_invaders.ttf", 32);
		HPBar hpbar;
		Button restartbutton;
		Button playbutton;

		UI() {
			// Assigns the outer minimap field as well, so MiniMap exists only once UI has been
			// built.
			minimap = new MiniMap();
			hpbar = new HPBar(starship.maxhp, "starship.png","cannon.png");
			restartbutton = new Button("restart_196.png", new PVector(width / 2, height*5/10), width / 10);
			playbutton = new Button("play_196.png", new PVector(width*50/100, height*5/10), width / 10);
		}

		/**
		 * The high score follows the running score live, so a save at game over already holds the
		 * best value.
		 */
		public void scores(int score) {
			this.score += score;
			if (this.score > Hiscore) {
				Hiscore = this.score;
			}
		}
		
		public int getHiscore() {
			return Hiscore;
		}
		
		public void setHiscore(int i) {
			Hiscore = i;
		}

		/**
		 * Text starts just right of the minimap. The play button shows only at StartGame and the
		 * restart button only at GameOver.
		 */
		public void display() {
			minimap.display();
			hpbar.display(starship.hp);
			fill(255,0,0);
			textFont(scorefont, height / 40);
			// height/40 in integer division sets both the text size and the first line's y. The
			// score line sits two steps lower.
			text("HI Score: " + Hiscore, minimap.w + width / 120, height / 40, width, height);
			text("Score: " + score, minimap.w + width / 120, height / 40 * 3, width, height);
			if (gamestate == GameState.StartGame) {
				generalUI.playbutton.display();	
			}
			if (gamestate == GameState.GetReady) {
				textFont(scorefont, height / 8);
				text("Get Ready!", width*25/100, height*4/10, width, height);
			} else if (gamestate == GameState.GameOver) {
				restartbutton.display();
			}
		}

		/**
		 * Called on every touch after any cannon fire.
		 */
		public void Pressed() {
			if (gamestate == GameState.StartGame) {
				if(playbutton.pressed()) {
					gamestate = GameState.GetReady;
				}
			} else if (gamestate == GameState.GetReady) {
				// Any tap in GetReady starts play, asks mHandler to hide the banner, and clears
				// both interstitial flags so the next game over can show an ad again.
				gamestate = GameState.InPlay;
				BANNER_ADisVisible = false;
				INTERSTITIAL_ADisAllowed = false;
				INTERSTITIAL_ADhasDisplayed = false;
				mHandler.sendEmptyMessageDelayed(BANNER_DISPLAY_DATA, 100);
			} else if (gamestate == GameState.GameOver) {
				// Every tap on the game-over screen sets the requested banner state to visible,
				// even one that misses the restart button.
				BANNER_ADisVisible = true;
				// The play and restart buttons share the same spot. A restart clears the score,
				// recentres the ship, restores its hp, rearms both bosses, empties all vehicles
				// and beams, and spawns a fresh wave of 25.
				if (restartbutton.pressed()) {
					score = 0;
					starship.pos.x = Stage_Width / 2;
					starship.pos.y = Stage_Height / 2;
					starship.hp = starship.maxhp;
					enemy.boss1_added = false;
					enemy.boss2_added = false;
					for (int i = enemy.vehicles.size() - 1; i >= 0; i--) {
						enemy.vehicles.remove(i);
					}
					for (int i = beamsystem.beams.size() - 1; i >= 0; i--) {
						beamsystem.beams.remove(i);
					}
					for (int i = enemybeamsystem.beams.size() - 1; i >= 0; i--) {
						enemybeamsystem.beams.remove(i);
					}
					enemy.begin();				
					gamestate = GameState.GetReady;
				}
			}
		}
	}

	/**
	 * Draws the ship's health as a rounded bar in the top-right corner, with two icons at its left
	 * end.
	 */
	public class HPBar {
		int HPBar_Length = width/10;
		int HPBar_Height = height/60;
		int HPBar_TopGap = height/60;
		PImage img;
		PImage img2;
		int HPMax;

		HPBar(int maxhp, String str_img, String str_img2){
			img = loadImage(str_img);
			img2 = loadImage(str_img2);
			HPMax = maxhp;
		}

		public void display(int HP) {
			noFill();
			stroke(255);
			strokeWeight(1);
			rectMode(CORNER);
			rect(width-HPBar_Length-width/80, HPBar_TopGap+HPBar_Height, HPBar_Length, HPBar_Height, HPBar_Height/2, HPBar_Height/2, HPBar_Height/2, HPBar_Height/2);
			// map turns hp into pixels: with HPBar_Length 128 and HPMax 5, 3 hp gives 76.8.
			// Negative values are clamped so the fill never draws backwards.
			float HP_Length = map(HP, 0, HPMax, 0, HPBar_Length);
			if (HP_Length < 0) {
				HP_Length = 0;
			}
			noStroke();
			fill(255, 0, 0, 140);
			rect(width-HPBar_Length-width/80, HPBar_TopGap+HPBar_Height,HP_Length, HPBar_Height, HPBar_Height/2, HPBar_Height/2, HPBar_Height/2, HPBar_Height/2);
			fill(255, 10);
			rect(width-HPBar_Length-width/80+HPBar_Length*0.1f, HPBar_TopGap+HPBar_Height*1.5f,HPBar_Length*0.8f, HPBar_Height*0.2f, HPBar_Height/2, HPBar_Height/2, HPBar_Height/2, HPBar_Height/2);
			image(img, width-HPBar_Length-width/80-width/60,HPBar_TopGap+HPBar_Height*1.5f, height/25, height/25);
			image(img2, width-HPBar_Length-width/80-width/60,HPBar_TopGap+HPBar_Height*1.5f, height/25, height/25);
		}
	}

	/**
	 * A square overview in the top-left corner showing the field, the ship and the enemies, scaled
	 * down from the whole stage.
	 */
	public class MiniMap {
		float w = width * 2 /10;
		float h;

		float x_scale;
		float y_scale;

		MiniMap() {
			// The side is 20% of the smaller screen side: 144 at height 720.
			if (height < width) {
				w = height * 2 /10;
			}
			h = w;
			// Scales from the stage to the minimap: 144/4320 = 1/30 for a 4320 stage.
			x_scale = w / Stage_Width;
			y_scale = h / Stage_Height;
		}

		public void display() {
			rectMode(CORNER);
			fill(0);
			stroke(255);
			strokeWeight(3);
			rect(0, 0, w, h);
			noStroke();
			pushMatrix();
			scale(x_scale, y_scale);
			// Stars are switched off only for this scaled draw and switched back on, so the main
			// view still shows them.
			field.stars_on = false;
			field.display();
			field.stars_on = true;
			popMatrix();

			noStroke();
			fill(0, 255, 0);
			rect(starship.pos.x * x_scale, starship.pos.y * y_scale, w / 15, h / 15);	
			fill(0, 0, 255);
			enemy.minimapdisplay(x_scale, y_scale, w, h);
		}
	}
	
	/**
	 * Owns all enemy vehicles. It spawns them over time, checks them against player beams, scores
	 * kills, and adds the two bosses at score thresholds.
	 */
	public class EnemyVehicle {
		int spawnTime = -500;
		int spawnRate = 1000;
		ArrayList<Vehicle> vehicles;
		PImage img;
		PImage boss_img;
		boolean boss1_added = false;
		boolean boss2_added = false;
		EnemyVehicle() {
			vehicles = new ArrayList<Vehicle>();
			img = loadImage("invader.png");
			boss_img = loadImage("boss_1.png");
			begin ();
		}

		/**
		 * Adds a wave of 25 enemies at once. It runs on construction and on each restart.
		 */
		public void begin() {
			for (int i = 0; i < 25; i++) {
				addEnemy();
			}
		}

		public void addEnemy() {
			// Picks one of 8 spawn points: the four corners and the four edge midpoints of the
			// stage square. The midpoints lie on the circular border and the corners outside it.
			int spawnspot = (int)random(0, 8);
			if (spawnspot == 0) {
				vehicles.add(new Vehicle(0, 0, img));
			}
			if (spawnspot == 1) {
				vehicles.add(new Vehicle(Stage_Width/2, 0, img));
			}
			if (spawnspot == 2) {
				vehicles.add(new Vehicle(Stage_Width, 0, img));
			}
			if (spawnspot == 3) {
				vehicles.add(new Vehicle(0, Stage_Height/2, img));
			}
			if (spawnspot == 4) {
				vehicles.add(new Vehicle(Stage_Width, Stage_Height/2, img));
			}
			if (spawnspot == 5) {
				vehicles.add(new Vehicle(0, Stage_Height, img));
			}
			if (spawnspot == 6) {
				vehicles.add(new Vehicle(Stage_Width/2, Stage_Height, img));
			}
			if (spawnspot == 7) {
				vehicles.add(new Vehicle(Stage_Width, Stage_Height, img));
			}
		}
		
		public void addBoss() {
			vehicles.add(new BossVehicle(Stage_Width/2, 0, boss_img));
		}
 
		/**
		 * While fewer than 30 vehicles exist, adds one every spawnRate ms. Boss checks run only on
		 * a frame that spawns.
		 */
		public void spawn() {
			if (vehicles.size() < 30) {
				int time = millis();
				if (time - spawnTime >= spawnRate) {
					spawnTime = time;
					addEnemy();
					// Each boss is added once, the first above 30 points and the second above 100,
					// until a restart rearms them.
					if (generalUI.score>30 && boss1_added == false) {
						addBoss();
						boss1_added = true;
					}
					if (generalUI.score>100 && boss2_added == false) {
						addBoss();
						boss2_added = true;
					}
				}	
			}
		}

		public void checkCollision() {
		}

		/**
		 * Walks backward so that removing index i does not skip the next vehicle.
		 */
		public void update() {
			for (int i = vehicles.size() - 1; i >= 0; i--) {
				Vehicle v = vehicles.get(i);
				// The vehicle receives the whole list, including itself, which separate skips
				// because its distance is 0.
				v.applyBehaviors(vehicles);
				// At most one hit per vehicle per frame: the loop stops at the first beam that
				// lands.
				for (Beam b : beamsystem.beams) {
					if (v.Hit(b)) {
						break;
					}
				}
				// For a boss, isDead also starts its dying phase, so it is called exactly once per
				// frame here.
				if (v.isDead()) {
					generalUI.scores(v.point);
					vehicles.remove(i);
				}
				v.update();
			}
			spawn();
		}

		public void display() {
		}
		
		/**
		 * Minions show as small red squares and bosses as squares twice the size, at positions
		 * scaled to the minimap.
		 */
		public void minimapdisplay(float x_scale,float y_scale,float w,float h) {
			for (Vehicle v : vehicles) {
				noStroke();
				fill(255,0,0);
				if (v.vehicletype == VehicleType.minion) {
					rect(v.pos.x * x_scale, v.pos.y * y_scale, w / 30, h / 30);	
				}
				if (v.vehicletype == VehicleType.boss){
					rect(v.pos.x * x_scale, v.pos.y * y_scale, w / 15, h / 15);
				}
			}
		}
	}

	/**
	 * A large enemy with 40 hp that is worth 50 points. It fires without a range limit and, after
	 * its hp runs out, stays on screen exploding for 5 seconds before it is removed.
	 */
	public class BossVehicle extends Vehicle{
		boolean dying = false;
		int dyingStartTime = 0;
		int dyingTotalTime = 5000;
		PVector hitpos;
		BossVehicle(float x, float y, PImage img) {
			pos = new PVector(x,y);
			hitpos = new PVector(0,0);
			r=width/8;
			maxspeed = width/300;
			maxforce = maxspeed/10;
			acceleration = new PVector(0, 0);
			velocity = new PVector(0, 0);
			ps = new ParticleSystem();
			orientation=0;
			this.img=img;
			// The fields are set here directly because the constructor does not call Vehicle's.
			hp = 40;
			point = 50;
			vehicletype = VehicleType.boss;
		}
	
		/**
		 * A dying boss stops steering completely.
		 */
		public void applyBehaviors(ArrayList<Vehicle> vehicles) {
			if (dying == false) {
				ArrayList<PVector> veh = new ArrayList<PVector>();
				for (Vehicle v : vehicles) {
					veh.add(v.pos);
				}
				veh.add(starship.pos);
				PVector separateForce = separate(veh);
				PVector seekForce = seek(new PVector(starship.pos.x, starship.pos.y));
	
				// height/600 in integer division is 1 at height 720, against 7 for minions, so
				// bosses are barely pushed apart.
				separateForce.mult(height/600);
				applyForce(separateForce);
				seekForce.mult(height/100);
				turn(seekForce);
			}
		}

		/**
		 * The same controller as Vehicle, but with a gain of 10 instead of 50, so the boss turns
		 * five times slower for the same error.
		 */
		public float tilt_ang(float ang,float orientation) {
			float new_ang = ang-orientation;
			if (new_ang < 0) { new_ang += 2*PI; }
			tilt_error += new_ang; 
			// Example: an error of π/2 on the first call gives about 0.0052 radians, against 0.026
			// for a minion.
			float turnspeed = (new_ang/3000+tilt_error/40000000)*10;
			if (new_ang > PI) {
				turnspeed = -turnspeed;
			}
			return turnspeed;
		}
		
		/**
		 * Thrusts five times harder than a minion (maxforce·0.5), with up to 20 yellowish exhaust
		 * particles.
		 */
		public void thrust(float ang,float orientation) {
			float new_ang = ang-orientation;
			if (new_ang < 0) { new_ang += 2*PI; }
			if ((new_ang < PI/4) || (new_ang > 7*PI/4) ) {
				PVector force = PVector.fromAngle(orientation);
				force.mult(maxforce*0.5f);  
				acceleration.add(force);
				force.mult(-height/250);
				if (ps.getSize() < 20) {
					int clr = color(random(180,255),random(180,255),random(0,100));
					ps.addParticle(pos.x - cos(orientation)*r/2, pos.y - sin(orientation)*r/2, force, clr);	
				}
			}
		}
		
		/**
		 * While dying, the boss neither moves nor fires, but it is still drawn with its burst.
		 */
		public void update() {
			if (dying == false) {
				move();
				ps.run();
				fire();
			}
			display();
		}
		
		/**
		 * Fires at most every fireRate ms when the player lies within a 30° cone ahead, at any
		 * distance.
		 */
		public boolean fire() {
			boolean result = false;
			int time = millis();
			if (time - firetime >= fireRate) {
				PVector temp = new PVector(starship.pos.x-pos.x,starship.pos.y-pos.y);
				float ang = temp.heading();  
				if (ang < 0) { ang += 2*PI; }
				float new_ang = ang-orientation;
				if (new_ang < 0) { new_ang += 2*PI; }
				if ((new_ang < PI/6) || (new_ang > 11*PI/6) ) {
					// The beam starts on the boss's rim in the exact direction of the player but
					// travels along the facing, with a thickness of r/4.
					enemybeamsystem.addBeam(pos.x+r*cos(ang), pos.y+r*sin(ang), r/4, orientation, velocity, BeamType.Beam2);
					firetime = millis();
					result = true;
				}
			}
			return result;
		}

		public void display() {
			noStroke();
			pushMatrix();
			translate(pos.x, pos.y);
			rotate(orientation);
			imageMode(CENTER);
			image(img, 0, 0, r*2, r*2);
			explode();
			popMatrix();
		}
		
		/**
		 * The hit circle is centred a quarter radius left of pos on the world x axis, with three
		 * quarters of the radius. hitpos stores the beam's position for the burst.
		 */
		public boolean Hit(Beam b) {
			boolean result;
			int time = millis();
			if (time - hitTime < hitTotalTime){
				result = false;
			}
			else {
				// r is a float, so r·1/4 and r·3/4 are not truncated.
				if (intersectCR(pos.x-r*1/4, pos.y, r*3/4, b.pos.x, b.pos.y, b.w, b.h)) {
					hitpos = b.pos.get();
					hit = true;
					hitTime = time;
					hp--;
					result = true;
				}
				else{
					result = false;
				}
			}
			return result;
		}

		/**
		 * Returns true only after the dying phase: the first call with hp ≤ 0 starts the phase and
		 * returns false, and later calls return true once 5000 ms have passed.
		 */
		public boolean isDead() {
			boolean result = false;

			// Setting dying here freezes the boss, and its update and applyBehaviors both check
			// the flag.
			if (hp <= 0 && dying == false) {
				dying = true;
				dyingStartTime = millis();
			}
			else if (dying == true){
				if (millis()-dyingStartTime > dyingTotalTime) {
					result = true;
				}
			}

			return result;
		}
		
		/**
		 * Bursts are centred near the last hit position, within ±r/4, and keep drawing for as long
		 * as the boss is dying.
		 */
		public void explode() {
			int time = millis();
			if (time - hitTime <= hitTotalTime || dying == true) {
				fill(beam_a);
				float R = random(0.2f*r,0.6f*r);
				float X = random(hitpos.x-pos.x-r/4, hitpos.x-pos.x+r/4);
				float Y = random(hitpos.y-pos.y-r/4, hitpos.y-pos.y+r/4);
				ellipse(X,Y,R*2,R*2);
				fill(beam_b);
				R *= 0.8f; 	
				ellipse(X,Y,R*2,R*2);
			}
		}
	}

	/**
	 * Holds boids and runs the flocking rules on each of them with the full list.
	 */
	class Flock {
		ArrayList<Boid> boids; // An ArrayList for all the boids

		Flock() {
			boids = new ArrayList<Boid>(); // Initialize the ArrayList
		}

		public void run() {
			for (Boid b : boids) {
				// Each boid sees the same list, including itself, which the rules skip by
				// requiring d > 0.
				b.run(boids); // Passing the entire list of boids to each boid individually
			}
		}

		public void addBoid(Boid b) {
			boids.add(b);
		}
	}
	
	/**
	 * A flocking agent. Forces from separation, alignment and cohesion add up each frame, and it
	 * is then moved and held inside the stage circle.
	 */
	class Boid {
		PVector pos;
		PVector velocity;
		PVector acceleration;
		float r;
		float maxspeed; // Maximum speed
		float maxforce; // Maximum steering force

		/**
		 * Speed and force limits scale with screen width: at width 1280, maxspeed is 25 and
		 * maxforce is 2.
		 */
		Boid(float x, float y) {
			acceleration = new PVector(0, 0);
			velocity = new PVector(random(-1, 1), random(-1, 1));
			pos = new PVector(x, y);
			r = width/50;
			maxspeed = width/50;
			maxforce = width/600;
		}

		public void run(ArrayList<Boid> boids) {
			flock(boids);
			update();
			borders();
			render();
		}

		public void applyForce(PVector force) {
			// We could add mass here if we want A = F / M
			acceleration.add(force);
		}

		// We accumulate a new acceleration each time based on three rules
		public void flock(ArrayList<Boid> boids) {
			// Separation is weighted 1.5 and the other two 1.0, so avoiding neighbours wins when
			// the rules conflict.
			PVector sep = separate(boids);   // Separation
			PVector ali = align(boids);      // Alignment
			PVector coh = cohesion(boids);   // Cohesion
			// Arbitrarily weight these forces
			sep.mult(1.5f);
			ali.mult(1.0f);
			coh.mult(1.0f);
			// Add the force vectors to acceleration
			applyForce(sep);
			applyForce(ali);
			applyForce(coh);
		}

		// Method to update location
		public void update() {
			// Update velocity
			velocity.add(acceleration);
			// Limit speed
			velocity.limit(maxspeed);
			pos.add(velocity);
			// Reset accelertion to 0 each cycle
			acceleration.mult(0);
		}

		// A method that calculates and applies a steering force towards a target
		// STEER = DESIRED MINUS VELOCITY
		public PVector seek(PVector target) {
			PVector desired = PVector.sub(target, pos);  // A vector pointing from the location to the target
			// Normalize desired and scale to maximum speed
			desired.normalize();
			desired.mult(maxspeed);
			// Steering = Desired minus Velocity
			PVector steer = PVector.sub(desired, velocity);
			steer.limit(maxforce);  // Limit to maximum steering force
			return steer;
		}

		public void render() {
			// Draw a triangle rotated in the direction of velocity
			float theta = velocity.heading2D() + radians(90);
			fill(255, 0, 0);
			stroke(0);
			pushMatrix();
			translate(pos.x, pos.y);
			rotate(theta);
			beginShape(TRIANGLES);
			vertex(0, -r*2);
			vertex(-r, r*2);
			vertex(r, r*2);
			endShape();
			popMatrix();
		}

		// Keep the boid inside the circular stage
		public void borders() {
			stayinBorder(pos);
		}

		// Separation
		// Method checks for nearby boids and steers away
		public PVector separate (ArrayList<Boid> boids) {
			// Neighbours closer than width/15 (85 at 1280) push the boid away, weighted by 1/d.
			float desiredseparation = width/15;
			PVector steer = new PVector(0, 0, 0);
			int count = 0;
			// For every boid in the system, check if it's too close
			for (Boid other : boids) {
				float d = PVector.dist(pos, other.pos);
				// If the distance is greater than 0 and less than an arbitrary amount (0 when you are yourself)
				if ((d > 0) && (d < desiredseparation)) {
					// Calculate vector pointing away from neighbor
					PVector diff = PVector.sub(pos, other.pos);
					diff.normalize();
					diff.div(d);        // Weight by distance
					steer.add(diff);
					count++;            // Keep track of how many
				}
			}
			// Average -- divide by how many
			if (count > 0) {
				steer.div(count);
			}

			// As long as the vector is greater than 0
			if (steer.mag() > 0) {
				// Implement Reynolds: Steering = Desired - Velocity
				steer.normalize();
				steer.mult(maxspeed);
				steer.sub(velocity);
				steer.limit(maxforce);
			}
			return steer;
		}

		// Alignment
		// For every nearby boid in the system, calculate the average velocity
		public PVector align (ArrayList<Boid> boids) {
			// Neighbours within width/10 (128 at 1280) pull the boid's velocity toward their
			// average direction at full speed, limited to maxforce.
			float neighbordist = width/10;
			PVector sum = new PVector(0, 0);
			int count = 0;
			for (Boid other : boids) {
				float d = PVector.dist(pos, other.pos);
				if ((d > 0) && (d < neighbordist)) {
					sum.add(other.velocity);
					count++;
				}
			}
			if (count > 0) {
				sum.div(count);
				sum.normalize();
				sum.mult(maxspeed);
				PVector steer = PVector.sub(sum, velocity);
				steer.limit(maxforce);
				return steer;
			} else {
				return new PVector(0, 0);
			}
		}

		// Cohesion
		// For the average location (i.e. center) of all nearby boids, calculate steering vector towards that location
		public PVector cohesion (ArrayList<Boid> boids) {
			// Averages the positions of neighbours within width/10 and seeks that point. With no
			// neighbours it returns zero.
			float neighbordist = width/10;
			PVector sum = new PVector(0, 0);   // Start with empty vector to accumulate all locations
			int count = 0;
			for (Boid other : boids) {
				float d = PVector.dist(pos, other.pos);
				if ((d > 0) && (d < neighbordist)) {
					sum.add(other.pos); // Add location
					count++;
				}
			}
			if (count > 0) {
				sum.div(count);
				return seek(sum);  // Steer towards the location
			} else {
				return new PVector(0, 0);
			}
		}
	}
	
	/**
	 * A tap target drawn as an image, or as a circle when no image is given.
	 */
	public class Button {
		PVector pos;
		int r;
		PImage img;
		
		public Button() {
		
		}

		public Button (PVector pos, int r) {
			this.r = r;
			this.pos = pos;
		}
		
		public Button (String img_name, PVector pos, int r) {
			this.img = loadImage(img_name);
			this.r = r;
			this.pos = pos;
		}

		public void display() {
			if (img!= null) {
				imageMode(CENTER); 
				image(img, pos.x , pos.y,  r*2, r*2);
			}
			else {
				ellipse(pos.x, pos.y, r*2, r*2);
			}
		}

		/**
		 * The hit test is the square of side 2r around pos, not the circle. With pos (640, 360)
		 * and r 128, x must lie strictly between 512 and 768.
		 */
		public boolean pressed() {
			boolean result;
			if((mouseX > pos.x-r && mouseX < pos.x+r) && (mouseY > pos.y-r && mouseY < pos.y+r)) {
				button_sound();
				result = true;
			} else {
				result = false;
			}
			return result;
		}

		/**
		 * The same square test as pressed, without calling button_sound.
		 */
		public boolean released() {
			if((mouseX > pos.x-r && mouseX < pos.x+r) && (mouseY > pos.y-r && mouseY < pos.y+r)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * The playfield: a white circular border the size of the stage, plus the star layer and the
	 * planets.
	 */
	public class Field {
		boolean stars_on = true;
		/**
		 * Map_w and Map_h copy the stage size when the Field is created, and the constructor
		 * writes those values back, so setup must set the stage size first.
		 */
		float Map_w = Stage_Width;
		float Map_h = Stage_Height;
		StarField starfield;
		ArrayList<Planet> planet; 
		Field() {
			Stage_Width = Map_w;
			Stage_Height = Map_h;	
			starfield = new StarField(); 			
			//Add planets
			planet = new ArrayList<Planet>();
			planet.add(new Planet(Stage_Width/2,Stage_Height*3/10, "moon.png"));
			planet.add(new Earth(Stage_Width/2,Stage_Height/2+height/2));
		}

		public void display() {
			fill(0,255);
			noStroke();
			rectMode(CORNER);
			stroke(255);
			strokeWeight(width/100);
			// The border circle sits at the stage centre with a diameter equal to the stage,
			// matching the limit enforced by stayinBorder.
			ellipse(Map_w/2, Map_h/2, Map_w, Map_h);
			noStroke();
			if (stars_on) {
				starfield.display();
			}
			for (Planet p : planet) {
				p.display();
			}
		}	
	}
	
	/**
	 * A body drawn as an image of radius R, or as a red circle when no image was loaded.
	 */
	public class Planet {
		PVector pos;
		float R = width / 10;
		PImage img;
		Planet() {
		}
		Planet (float x, float y) {
			pos = new PVector(x, y);
		}
		Planet (float x, float y, String str) {
			pos = new PVector(x, y);
			img = loadImage(str);
		}

		/**
		 * Uses the current imageMode, which is CENTER after StarShip.display and Button.display.
		 */
		public void display() {
			fill(255, 0, 0);
			if (img == null) {
				ellipse(pos.x, pos.y, R*2, R*2);
			}
			else {
				image(img, pos.x, pos.y, R*2, R*2);
			}
		}
	}

	/**
	 * An animated planet. It declares its own pos and R, which hide Planet's, and its display
	 * draws only from them.
	 */
	public class Earth extends Planet {
		PImage[] img;
		PVector pos;
		int R = width / 10;
		int img_R = 50;  
		int imgCount;
		int TotalTime;
		int StartTime = 0;

		Earth( float x, float y) {
			pos = new PVector(x,y);
			imgCount = 15;
			TotalTime = imgCount*1000;
			img = new PImage[imgCount];
			for (int i = 0; i < imgCount; i++) {
				String str = "earth" + (i+1) + ".png";
				img[i] = loadImage(str); 
			}
		}

		public void display() {  
			// Shows each image for 250 ms, so the 15 images cycle every 3.75 s. 1000 ms after
			// StartTime, i is 4. At index 15 the cycle restarts from 0.
			int i = floor((millis()-StartTime)/250.0f);
			if (i >= imgCount) {
				i = 0;
				StartTime = millis();
			}
			image(img[i], pos.x, pos.y, R*2, R*2);
		}
	}
	
	/**
	 * Scatters twinkling stars over a grid of cells and draws only those near the ship.
	 */
	public class StarField {
		ArrayList<Star> star; 
		int N = 20;

		StarField() {
			star = new ArrayList<Star>(); 
			// Cells run from −2 to N+1 on each axis, 24×24 = 576 stars in all, covering the stage
			// plus a margin of two cells on every side.
			for (int i = -2; i < N+2; i++) {
				for (int j = -2; j < N+2; j++) {
					star.add(new Star(i*(Stage_Width/N),(i+1)*(Stage_Width/N),j*(Stage_Height/N),(j+1)*(Stage_Height/N)));
				}
			}

		}

		public void display() {
			// Stars more than one screen width or height from center are skipped, which limits
			// drawing to the area around the ship.
			for ( Star s : star) {
				// draw star only when it is within the radius of the screen
				if ((s.x > center.x + width) || (s.x < center.x - width) || (s.y > center.y + height) || (s.y < center.y - height)) {

				}
				else {
					s.display();
				}
			}
		}

		/**
		 * One star confined to a grid cell. It fades in and out, and when each cycle ends it
		 * respawns with a new position, colour and shape inside the same cell.
		 */
		private class Star {
			float xs,xe,ys,ye,x,y,R,vx,vy,pct,start_orientation;
			int clr, stoke, Rate = 5, time;
			/**
			 * Random starting times spread the stars' cycles so they do not all pulse together.
			 */
			int sparkleStart = (int)random(0,8000);
			int sparkleTotalTime = (int)random(8000,30000);

			Star(float xs, float xe, float ys, float ye) {
				this.xs = xs;
				this.xe = xe;
				this.ys = ys;
				this.ye = ye;
				star_start();
			}

			/**
			 * Chooses a new position inside the cell, a small drift, a random colour, a radius and
			 * a spike count. About half the stars get no extra spikes and the rest get between 2
			 * and 9.
			 */
			public void star_start() {		
				x = random(xs, xe);
				y = random(ys, ye);
				vx = random(xs, xe)/(xe-xs)*random(-1,1);
				vy = random(ys, ye)/(ye-ys)*random(-1,1);
				clr = color(random(0,255),random(0,255),random(0,255));
				stoke = (int)random(2);
				if (stoke==1) {
					stoke = (int)random(2,10);
				}
				R = random(width/600,width/1000);
				start_orientation = random(0,2*PI);
			}

			/**
			 * Each frame moves the star by 1/400 of its drift and advances its fade cycle.
			 */
			public void display( ) {
				x += vx/400;
				y += vy/400;
				time = millis();
				noStroke();
				// At the end of a cycle, the timer restarts and the star respawns fully
				// transparent.
				if (time - sparkleStart >= sparkleTotalTime) {
					sparkleStart = millis();
					star_start();
					pct = 0;
				}
				else {
					// pct climbs from 0 to 1 over the first half of the cycle and folds back down
					// over the second half. With a 10000 ms cycle, 7500 ms elapsed gives 1.5,
					// which folds to 0.5.
					pct = (float)(time - sparkleStart)/(sparkleTotalTime/2);
					if (pct > 1) {
						pct = 2-pct;
					}
				}
				fill(clr,pct*255);
				pushMatrix();
				translate(x, y);
				for (int i = 0; i <= stoke; i++) {
					pushMatrix();
					rotate(start_orientation+i*2*PI/stoke);
					beginShape();
					vertex(R/2*pct,0);
					vertex(-R/2*pct,0);
					vertex(0,R*12*pct);
					endShape();
					popMatrix();
				}
				ellipse(0, 0, R*2, R*2);
				popMatrix();
			}
		}
	}
	//---------- Class
	@Override
	public int sketchWidth() {
		// The sketch fills the whole display, and setup locks the orientation to landscape.
		return displayWidth;
	}

	@Override
	public int sketchHeight() {
		return displayHeight;
	}
	//---------- End of Class

}
