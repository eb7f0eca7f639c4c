/*
 * Runs the rocket game screen around a GameView: it restores the saved best distance and the "rock
 * on" flag, wires the play-again button, and places an optional banner ad. Menu choices toggle the
 * rock-on mode, show or reset the best result, open an external page or show the about dialog.
 * gameEnded turns a finished run's distance into a quip, shows the result panel and may raise the
 * stored best. playAgain hides the panel and restarts the view. Both fields persisted here live in
 * this activity's private preferences.
 */
package com.velmevel.rocketfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class RocketActivity extends Activity implements View.OnClickListener, ClearResultDlg.ClearResultListener {
	
	/**
	 * Ad unit id handed to the AdView in createAd.
	 */
	private static final String AD_UNIT_STANDARD_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	/**
	 * Preference keys shared by loadPrefs and savePrefs; renaming one loses the values already
	 * stored under it.
	 */
	private static final String YOUR_RESULT = "your result";
	private static final String ROCK_ON = "rock on";
	
	/**
	 * Best distance so far; only addResult raises it and only clearResults sets it back to zero.
	 */
	private int _yourResult = 0;
	private boolean _rockOn = true;
	
	/**
	 * Kept so updateMenu can refresh item visibility outside the framework's own menu callbacks;
	 * null until onCreateOptionsMenu runs.
	 */
	private Menu _menu = null;
	
	private AdView _adView = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Preferences must load before the game view is set up, so that rockOn at the call below
        // receives the stored flag rather than the default true.
        loadPrefs();
        
		// Volume keys then adjust the music stream, which SoundPlayer also plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_rocket);
        
        gameView().init(this);
        gameView().rockOn(_rockOn);
        playAgainBtn().setOnClickListener(this);
        
        startText().setVisibility(View.VISIBLE);
        // A banner is only added when a network is active at this moment; otherwise none is
        // created here.
        createAd();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// The game is paused before the base class applies the new configuration.
    	gameView().pause();
    	super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_rocket, menu);
        _menu = menu;
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// A null menu returns false, so no menu is shown.
    	boolean res = false;
    	if(menu != null){
    		// Only the item that switches to the opposite mode is visible, e.g. with rock on
    		// enabled the menu offers only "rock off".
    		if(gameView().isRockOn()){
    			menu.findItem(R.id.menu_rockoff).setVisible(true);
        		menu.findItem(R.id.menu_rockon).setVisible(false);
    		}else{
    			menu.findItem(R.id.menu_rockoff).setVisible(false);
    			menu.findItem(R.id.menu_rockon).setVisible(true);
    		}
    		res = true;
    	}
    	return res;
    }
    
    /**
     * On API 11 and above the menu state is pushed at once by calling onPrepareOptionsMenu
     * directly; a null _menu just makes it return false, and any thrown error is swallowed.
     */
    protected void updateMenu(){
    	try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				onPrepareOptionsMenu(_menu);
			}
		} catch (Throwable e) {
			// ignore
		}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	if(item != null){
    		try {
				
				// Each toggle updates the field, the game view and the menu, then persists the
				// flag so the next onCreate restores it.
				if(item.getItemId() == R.id.menu_rockoff){
					_rockOn = false;
					gameView().rockOn(false);
					updateMenu();
					savePrefs();
				}else if(item.getItemId() == R.id.menu_rockon){
					_rockOn = true;
					gameView().rockOn(true);
					updateMenu();
					savePrefs();
				}else if(item.getItemId() == R.id.menu_result){
					ResultDialog.show(this, _yourResult);
				}else if(item.getItemId() == R.id.menu_reset){
					showReset();
				}else if(item.getItemId() == R.id.menu_music){
		    		music();
		    	}else if(item.getItemId() == R.id.menu_about){
		    		showAbout();
		    	}
				
			} catch (Throwable e) {
				// ignore
			}
    	}
    	
        // Reports every item as handled, including ids not matched above.
        return true;
    }
    
    /**
     * Opens the page in whichever app handles ACTION_VIEW; any failure, such as no such app being
     * installed, is swallowed.
     */
    private void music(){
    	try {
    		Uri uri = Uri.parse("http://www.music.example/cd/album");
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		} catch (Throwable e) {
			// ignore
		}
    }
    
    /**
     * Views are looked up on every call rather than cached, so these helpers reflect the current
     * content view.
     */
    protected GameView gameView(){
		return findViewById(R.id.gameview);
	}
	
	protected TextView distance(){
		return findViewById(R.id.distance);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The game starts on every onStart; onResume restores its music, while onPause and onStop
		// stop it, and onPause also mutes sound effects.
		gameView().start(this);
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		gameView().restoreMusic();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gameView().stopMusic();
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		
		gameView().stopMusic();
		gameView().muteSFx(true);
	}
    
    protected LinearLayout resultView(){
		return findViewById(R.id.resultview);
	}
	
	protected TextView startText(){
		return findViewById(R.id.label);
	}
	
	protected TextView resultText(){
		return findViewById(R.id.resulttext);
	}
	
	protected Button playAgainBtn(){
		return findViewById(R.id.playagain);
	}

	@Override
	public void onClick(View c) {
		
		if(c != null){
			// Compared by identity with a fresh lookup of the same button view.
			if(c == playAgainBtn()){
				playAgain();
			}
		}
		
	}
	
	/**
	 * Chooses a quip by distance band (under 20, 50, 100, 150, 300, 700, then 700 and over), then
	 * by distance % 4 within the band. Example: distance 57 falls in the 50–99 band and 57 % 4 =
	 * 1, giving the second quip of that band.
	 */
	public void gameEnded(int distance){
		int r = distance % 4;
		String res = null;
		if(distance < 20){
			res = "\"Hah, there was a rocket on that screen!\"";
		}else if(distance < 50){ //20-50
			switch (r) {
			case 0:
				res = "\"Obviously, you failed.\"";
				break;
			case 1:
				res = "\"Damn. You ain't got it\"";
				break;
			case 2:
				res = "\"You will get it...maybe...\"";
				break;
			case 3:
				res = "\"Do you look at that screen?\"";
				break;
			default:
				res = "\"Obviously, you failed.\"";
				break;
			}
		}else if(distance < 100){
			switch (r) {
			case 0:
				res = "\"Is this a monkey test?\"";
				break;
			case 1:
				res = "\"OK. Why not try to avoid the orange lines?\"";
				break;
			case 2:
				res = "\"Quick, how many fingers am I holding up?\"";
				break;
			case 3:
				res = "\"Oh, come on!\"";
				break;
			default:
				res = "\"Is this a monkey test?\"";
				break;
			}
		}else if(distance < 150){
			switch (r) {
			case 0:
				res = "\"My grandma plays better \n than you!\"";
				break;
			case 1:
				res = "\"Of course you crashed it!\"";
				break;
			case 2:
				res = "\"Come on, it just started.\"";
				break;
			case 3:
				res = "\"Very bad play!\"";
				break;
			default:
				res = "\"My grandma plays better \n than you!\"";
				break;
			}
		}else if(distance < 300){
			switch (r) {
			case 0:
				res = "\"Keep calm! It was a cheap rocket :)\"";
				break;
			case 1:
				res = "\"Ooops! You crush it again!\"";
				break;
			case 2:
				res = "\"You need some more practice!\"";
				break;
			case 3:
				res = "\"Damn, you are playing like a drunk.\"";
				break;
			default:
				res = "\"Ooops! You crush it again!\"";
				break;
			}
		}else if(distance < 700){
			switch (r) {
			case 0:
				res = "The average Justin Bieber fan will do better job!";
				break;
			case 1:
				res = "\"Well, not that bad!\"";
				break;
			case 2:
				res = "\"Good!\"";
				break;
			case 3:
				res = "\"Blah, blah, blah. You can do it better!\"";
				break;
			default:
				res = "The average Justin Bieber fan will do better job!";
				break;
			}
		}else{
			// 700 and more
			switch (r) {
			case 0:
				res = "Are you a ninja?";
				break;
			case 1:
				res = "\"That was the Jackie Chan style!\"";
				break;
			case 2:
				res = "\"Very good. What's next? \"";
				break;
			case 3:
				res = "\"You are the rocket master!\"";
				break;
			default:
				res = "Are you a ninja?";
				break;
			}
		}
		
		resultText().setText(res);
		resultView().setVisibility(View.VISIBLE);
		// The result panel is shown before the best distance is checked and saved.
		addResult(distance);
	}
	
	public void playAgain(){
		// Resets the distance label so the old value is not shown while the new run starts.
		distance().setText("Distance: 0");
		resultView().setVisibility(View.GONE);
		
		startText().setVisibility(View.VISIBLE);
		gameView().playAgain();
	}
	
	public void hideStartText(){
		startText().setVisibility(View.GONE);
	}
	
	private void loadPrefs(){
		try {
			// getPreferences uses a file private to this activity, not the app's default
			// preferences.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			_yourResult = prefs.getInt(YOUR_RESULT, 0);
			_rockOn = prefs.getBoolean(ROCK_ON, true);
		} catch (Throwable e) {
			// ignore
		}
	}
	
	private void savePrefs(){
		try {
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putInt(YOUR_RESULT, _yourResult);
		    editor.putBoolean(ROCK_ON, _rockOn);
		    // commit writes synchronously on the calling thread, here the UI thread.
		    editor.commit();
		} catch (Throwable e) {
			// ignore
		}
	}
	
	protected void addResult(int res){
		// Uses <=, so equalling the best also writes it again; lower distances are ignored.
		if(_yourResult <= res){
			_yourResult = res;
			savePrefs();
		}
	}
	
	/**
	 * Reached through the ClearResultDlg callback clearResult once the user confirms.
	 */
	protected void clearResults(){
		_yourResult = 0;
		savePrefs();
	}
    
    private void showAbout(){
    	try {
			AboutDlg dlg = new AboutDlg(this);
			dlg.show();
		} catch (Throwable e) {
			// ignore
		}
    }
    
    private void showReset(){
    	try {
    		// The activity is both the dialog's context and its listener, so confirming calls
    		// clearResult below.
    		ClearResultDlg dlg = new ClearResultDlg(this, this);
			dlg.show();
		} catch (Throwable e) {
			// ignore
		}
    	
    }

	@Override
	public void clearResult() {
		clearResults();
	}
	
	public LinearLayout admobParentView(){
		return findViewById(R.id.banner_adview);
	}
	
	protected void createAd() {
		try {
			// Without a connection the whole block is skipped and _adView stays null.
			if(hasConnection()){
				_adView = new AdView(this);
				_adView.setAdUnitId(AD_UNIT_STANDARD_BANNER);
				// SMART_BANNER sizes the ad to the screen width.
				_adView.setAdSize(AdSize.SMART_BANNER);
				_adView.setAdListener(new MyAdListener());
				
				LinearLayout admobParent = admobParentView();
				admobParent.addView(_adView);
				
				AdRequest adRequest = new AdRequest.Builder().build();
		    	_adView.loadAd(adRequest);
			}
		} catch (Throwable t) {
		    // Errors while building the ad are only printed, so onCreate still completes.
		    t.printStackTrace();
		}
	}
	
	/**
	 * Returns true when the system reports any active network; an exception while asking yields
	 * false.
	 */
	protected boolean hasConnection(){
		boolean res = false;
		try {
			ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if(networkInfo != null){
				res = true;
			}
		} catch (Throwable e) {
			// ignore
		}
		return res;
	}
	
	/**
	 * Static so it holds no reference to the activity; every callback is empty.
	 */
	protected static class MyAdListener extends AdListener{
		public MyAdListener() {
		}
		
		@Override
		public void onAdLoaded() {
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
		}

		@Override
		public void onAdOpened() {
		}

		@Override
		public void onAdClosed() {
		}

		@Override
		public void onAdLeftApplication() {
		}
	}

}
