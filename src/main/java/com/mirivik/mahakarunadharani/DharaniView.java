/*
 * Shows a cycle of page images from assets, pages 1 to 88 with 0 as the cover. It keeps three of
 * them cached as previous, current and next, laid side by side. Events from a MusicObject built
 * from a time table set the caption. In auto mode they also slide to the next page. The same
 * events show or hide the ad banner. A touch switches to manual mode: dragging moves the three
 * pages together, and release settles on a neighbour or returns to centre. Tapping Actualiser in
 * manual mode resynchronises to the last music event. Window focus and saved settings decide
 * playback and screen-on behaviour.
 */
package com.mirivik.mahakarunadharani;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.PowerManager;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mirivik.library.DrawingView;
import com.mirivik.library.ImageObject;
import com.mirivik.library.commerce.AdMob;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class DharaniView extends DrawingView 
{
	final int 
		DrawFullScreen = 0,
		DrawPartScreen = 1;	
	private ImageObject
		Background1,
		Background2,
		PreviousDharani,
		NowDharani,
		NextDharani,
		Actualiser;
	private DrawTextObject TextObject;	
	private SutraTracker SutraTracker;
	private MusicObject Mediaplayer;
	private AdMob AdBanner;
	boolean Drag = false;
	private SharedPreferences Settings;
	/**
	 * Captions, where entry k-1 belongs to page k.
	 */
	private String[] DharaniList = getResources().getStringArray(R.array.dharani);
	private int DharaniIndex = 0;
	/**
	 * Last music event with a non-negative page. The Actualiser tap uses it to rebuild the cache,
	 * then clears it.
	 */
	private MusicTimeEvent DharaniMusicTimeEvent = null;
	private int TextSize = 20;
	private Timer Timer = new Timer();
	private TimerTask SlideTask = null;	
	/**
	 * True while pages follow the music, false in manual touch mode.
	 */
	private boolean 
		AutoSlide = true;
	/**
	 * Finger x and page x captured at ACTION_DOWN, so a move can offset the page by the finger's
	 * travel.
	 */
	float 
		TouchX = 0,
		DharaniX = 0;
	private TextPaint Paint = new TextPaint();
	private String SyncPrompt = getResources().getString(R.string.syncPrompt);
	
	public DharaniView(Activity activity, SutraTracker tracker, AdMob admob)
	{
		super(activity);
		
    	SutraTracker = tracker;
    	AdBanner = admob;
    	Settings = activity.getSharedPreferences("PREF_MAHAKARUNADHARANI", Context.MODE_PRIVATE);
    	// Cover in the middle, page 88 to its left and page 1 to its right, so the cycle wraps
    	// both ways.
    	NowDharani = getMahakarunaDharaniDrawable(0);
    	PreviousDharani = getMahakarunaDharaniDrawable(88);
    	NextDharani = getMahakarunaDharaniDrawable(1);    	
    	setDharaniPosition(0);
    	   	
    	// Background strips are cut only when a page is shorter than the view. Example: view
    	// height 800, page height 600, scaled background height 1000. The page top is 100, so
    	// Background1 is 101 rows starting at OverHeight 100. Background2 is 800-100-600 = 100
    	// rows, taken from y = 1000-(100+100) = 800 and placed at the view's bottom.
    	if(ViewHeight > NextDharani.getHeight())
    	{
    		ImageObject Background = new ImageObject(this, R.drawable.background);
    		
    		Background.setScale(ViewWidth / Background.getWidth());
    		Background.UpdateBitmap();
    		
    		int 
    			OverHeight = (int)((Background.getHeight()-ViewHeight)/2),
    			BackgroundHeight = (int)getDharaniTopPosition(NextDharani.getHeight());
    		
    		if(BackgroundHeight > 0 && OverHeight >= 0)
    			Background1 = Background.getRectImage(0, OverHeight, (int)Background.getWidth(), BackgroundHeight + 1);
    		
    		BackgroundHeight = ViewHeight - BackgroundHeight - (int)NextDharani.getHeight();
    		
    		if(BackgroundHeight > 0 && OverHeight >= 0)
    		{
    			Background2 = Background.getRectImage(0, (int)Background.getHeight()-(OverHeight + BackgroundHeight), (int)Background.getWidth(), BackgroundHeight + 1);
    			if(Background2 != null)
    				Background2.setPosition(0, ViewHeight - Background2.getHeight());
    		}
    		// The full scaled image is finalized once both strips are cut from it.
    		Background.finalize();
    	}
    	
    	Actualiser = new ImageObject(this, R.drawable.actualiser);
    	Actualiser.setPosition(0, 0);
    	
    	Paint.setTextSize(ViewWidth / 20.0F);
    	Paint.setAntiAlias(true);
    	
    	int[][] DharaniTimer = new int[][]
    	    { 					// DharaniTimer[i][0]: page index
    			{1,35800}, 		// DharaniTimer[i][1]: time in msec
    			{2,40000},
    			{3,45650},
    			{4,48900},
    			{5,51350},
    			{6,57000},
    			{7,59900},
    			{8,60500},
    			{9,62700},
    			{10,68400},
    			{11,72500},
    			{12,77400},
    			{13,80600},
    			{14,83800},
    			{15,92000},
    			{16,96900},
    			{17,105000},
    			{18,106600},
    			{19,108300},
    			{20,110700},
    			{21,112300},
    			{22,114000},
    			{23,115600},
    			{24,118000},
    			{25,119700},
    			{26,121200},
    			{27,125200},
    			{28,128500},
    			{29,131800},
    			{30,135100},
    			{31,136800},
    			{32,138300},
    			{33,140000},
    			{34,141700},
    			{35,146400},
    			{36,148000},
    			{37,149650},
    			{38,151300},
    			{39,155000},
    			{40,157300},
    			{41,159500},
    			{42,162700},
    			{43,165900},
    			{44,167600},
    			{45,169200},
    			{46,171000},
    			{47,177300},
    			{48,180400},
    			{49,182300},
    			{50,183700},
    			{51,187100},
    			{52,188900},
    			{53,190300},
    			{54,192000},
    			{55,193700},
    			{56,195200},
    			{57,196800},
    			{58,201700},
    			{59,203600},
    			{60,205000},
    			{61,206700},
    			{62,208200},
    			{63,209800},
    			{64,211500},
    			{65,214700},
    			{66,216400},
    			{67,221250},
    			{68,222900},
    			{69,226100},
    			{70,229400},
    			{71,231600},
    			{72,232600},
    			{73,235700},
    			{74,237500},
    			{75,240800},
    			{76,242500},
    			{77,247000},
    			{78,249800},
    			{79,250400},
    			{80,251900},
    			{81,254500},
    			{82,257500},
    			{83,259400},
    			{84,261000},
    			{85,264000},
    			{86,267000},
    			{87,270000},
    			{88,273000},
    		};
    	
    	Mediaplayer = new MusicObject(activity, R.raw.dharani, 35.39f, DharaniTimer);
    	Mediaplayer.play();
    	Mediaplayer.addMusicListener(DharaniMusicListener);
    	
    	// Example: a width of 720 gives a text size of 40, and the caption box top sits 48 pixels
    	// above the bottom.
    	TextSize = ViewWidth / 18;
    	TextObject = new DrawTextObject(Color.BLACK, TextSize, 0xBBFFFFFF, 7, ViewWidth, (int)(ViewHeight-(TextSize*1.2)));
	}
	
	/**
	 * Receives the music events. NowIndex 0 only records a page view, so it changes no caption.
	 * Indices 1 to the caption count set caption NowIndex-1. In auto mode CombineSlide runs with a
	 * step of one fifteenth of the width. At page 86 the banner is shown and hidden again after
	 * 12.5 seconds, and page 1 hides it at once.
	 */
	MusicListener DharaniMusicListener = new MusicListener()
    {
    	@Override
    	public void eventActivated(MusicTimeEvent musicTimeEvent)
		{
    		if(musicTimeEvent != null)
    		{
    			if(musicTimeEvent.NowIndex >= 0)
    			{
    				DharaniMusicTimeEvent = musicTimeEvent;
    				TextObject.setTopPosition((int)(ViewHeight-(TextSize*1.2)));
    				if(musicTimeEvent.NowIndex > 0 && musicTimeEvent.NowIndex <= DharaniList.length)
    					TextObject.setText(DharaniList[musicTimeEvent.NowIndex-1]);
    				if(AutoSlide)
    					CombineSlide(musicTimeEvent.NowIndex, musicTimeEvent.NextIndex, ViewWidth / 15);
    				else
    					DharaniView.this.run();
    			}
    			
    			if(musicTimeEvent.NowIndex == 0)
    				SutraTracker.trackPageView("\u97f3\u6a02\u64ad\u653e");
    			
    			if(musicTimeEvent.NowIndex == 86)
    			{
    				AdBanner.show();
    				AdBanner.delayHide(12500);
    			}
    			if(musicTimeEvent.NowIndex == 1)
    				AdBanner.hide();
    		}
		}
    };
	
	/**
	 * x is the left edge of the current page. The previous page sits its own width to the left,
	 * and the next page sits the current page's width to the right.
	 */
	public void setDharaniPosition(int x)
	{	
		if(NowDharani != null)
			NowDharani.setPosition(x, getDharaniTopPosition(NowDharani.getHeight()));
		if(PreviousDharani != null)
			PreviousDharani.setPosition(x - PreviousDharani.getWidth(), getDharaniTopPosition(PreviousDharani.getHeight()));
		if(NextDharani != null)
			NextDharani.setPosition(x + NowDharani.getWidth(), getDharaniTopPosition(NextDharani.getHeight()));
	}
	
	/**
	 * A page less than 90 pixels shorter than the view is aligned to the top, and any other page
	 * is centred. With view height 800: a 750 page gives 0, a 600 page gives 100, and a 900 page
	 * gives -50.
	 */
	public float getDharaniTopPosition(float height)
	{
		if(ViewHeight > height && (ViewHeight - height) < 90)
			return 0;
		else
			return (ViewHeight - height) / 2;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		switch(ev.getAction()&MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				// The resync tap rebuilds the cache from the stored event. The previous page
				// becomes NowIndex-1, or 88 when NowIndex is 1 or less. With no stored event,
				// playback simply resumes on the pages already shown.
				if(Actualiser.inRectArea(ev.getX(), ev.getY()) && AutoSlide == false)
				{
					if(DharaniMusicTimeEvent != null)
					{
						NowDharani = getMahakarunaDharaniDrawable(DharaniMusicTimeEvent.NowIndex);
						NextDharani = getMahakarunaDharaniDrawable(DharaniMusicTimeEvent.NextIndex);
						DharaniIndex = DharaniMusicTimeEvent.NowIndex;
						PreviousDharani = getMahakarunaDharaniDrawable(DharaniIndex > 1 ? DharaniIndex - 1 : 88);
						DharaniMusicTimeEvent = null;
					}
					setDharaniPosition(0);
					Mediaplayer.play();
					AutoSlide = true;
					run();
					SutraTracker.trackPageView("\u81ea\u52d5\u5207\u63db");// auto-slide event
				}
				else
				{
					// Any other press enters manual mode, even one outside the page, but dragging
					// starts only when the press lands on the current page.
					AutoSlide = false;
					Drag = NowDharani.inRectArea(ev.getX(), ev.getY());
					TouchX = ev.getX();
					DharaniX = NowDharani.getX();
					SutraTracker.trackPageView("\u624b\u52d5\u5207\u63db"); // touch-slide event
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if(Drag)
				{
					// A page moved more than a quarter of its width flips. With a width of 720, x
					// below -180 goes to the next page and x above 180 to the previous one.
					// Anything else recentres with a step of one twentieth of the width.
					if(NowDharani.getX() < -(NowDharani.getWidth() / 4))
						TouchSlide(DharaniIndex + 1, ViewWidth / 10);
					else if(NowDharani.getX() > NowDharani.getWidth() / 4)
						TouchSlide(DharaniIndex - 1, ViewWidth / 10);
					else
						Center(0, ViewWidth / 20);
				}
				Drag = false;
				break;
				
			case MotionEvent.ACTION_MOVE:
				if(Drag)
				{
					setDharaniPosition((int)(DharaniX + (ev.getX()-TouchX)));
					run();
				}
				break;
		}
		return true;
	}
	
	// Drag to slide-page then auto scroll
	public void TouchSlide(int nextIndex, int step)
    {
    	// nextIndex equal to the current index does nothing and leaves the page where the drag
    	// left it. Indices wrap: 89 becomes 1 and 0 becomes 88.
    	if(DharaniIndex != nextIndex)
    	{
    		 DharaniIndex = nextIndex;
    		
    		if(DharaniIndex > 88)
    			DharaniIndex = 1;
    		if(DharaniIndex < 1)
    			DharaniIndex = 88;
    		
    		if(step != 0)
    		{
    			int TargetX = (int)NowDharani.getWidth();
    			int PositionX = (int)NowDharani.getX();
    			
    			// A page at or left of 0 finishes its slide to minus its width, moving forward.
    			// Otherwise it slides right by its width, moving back. The loop runs on the
    			// calling thread, and the last step snaps exactly onto the target.
    			if(PositionX <= 0)
    			{
    				TargetX = - TargetX;
    				step = - step;
    			}
				
				while(PositionX != TargetX)
				{
					PositionX = PositionX + step;
					if(Math.abs(TargetX - PositionX) <= Math.abs(step))
						PositionX = TargetX;
					
					setDharaniPosition(PositionX);
					run();
				}

    			// Moving forward loads the page after the new current one into the next slot, so
    			// 88 loads 1. Moving back loads the page before it into the previous slot.
    			if(step < 0)
    			{
    				int updateIndex = DharaniIndex + 1;
    				if(updateIndex > 88)
    					updateIndex = 1;
    				UpdateCache(true, updateIndex);
    			}
    			else
    			{
    				int updateIndex = DharaniIndex - 1;
    				if(updateIndex < 1)
    					updateIndex = 88;
    				UpdateCache(false, updateIndex);
    			}
    				
    		}
    	}
    }
	
	// Now page translate then next page
	public void CombineSlide(int nowIndex, int nextIndex, int step)
	{
		// PositionX is the current page's right edge, and it is moved until that edge reaches 0.
		// Example: width 720, x 0, step 48. The edge goes 720, 672, and so on down to 0, sliding
		// the current page off to the left, and the cache then rotates forward.
		DharaniIndex = nowIndex;    					
		float PositionX = NowDharani.getX() + NowDharani.getWidth();
		
		if(PositionX >= 0)
			step = - step;
		while(PositionX != 0)
		{
			PositionX = PositionX + step;
			if(Math.abs(PositionX) <= Math.abs(step))
				PositionX = 0;
			setDharaniPosition((int)(PositionX - NowDharani.getWidth()));
			run();
		}
		UpdateCache(step < 0, nextIndex);
	}
	
	/**
	 * Rotates the three slots by one. sequence true moves forward: the old previous page is
	 * finalized and nextIndex is loaded as the new next page. false mirrors this. Positions are
	 * reset to 0 afterwards.
	 */
	public void UpdateCache(boolean sequence, int nextIndex)
	{
		if(sequence)
		{
			PreviousDharani.finalize();
			PreviousDharani = NowDharani;

			NowDharani = NextDharani;
			
			NextDharani = getMahakarunaDharaniDrawable(nextIndex);
		}
		else
		{
			NextDharani.finalize();
			NextDharani = NowDharani;
			
			NowDharani = PreviousDharani;
			
			PreviousDharani = getMahakarunaDharaniDrawable(nextIndex);
		}
		setDharaniPosition(0);
	}
	
	// Slides the current page back to xPosition step by step.
	public void Center(int xPosition, int step)
	{
		float PositionX = NowDharani.getX();
		
		while(PositionX != xPosition)
		{
		  	if(PositionX < xPosition)
		  		PositionX = PositionX + step;
				else
		  		PositionX = PositionX - step;
				
					// The snap test measures distance from 0, which matches the only caller, which
					// passes 0. Example with step 36: 130, 94, 58, then 22 snaps to 0.
					if(Math.abs(PositionX) <= step)
						PositionX = xPosition;
					
					setDharaniPosition((int)PositionX);
					run();
		}
	}

    @Override
    public void draw(Canvas canvas) 
    {	
    	// Each strip is drawn only when the current or next page leaves a gap at that edge.
    	if(Background1 != null)
    		if(NowDharani.getY() > 0 || NextDharani.getY() > 0)
    			Background1.drawCanvas(canvas);
    	if(Background2 != null)
    		if((NowDharani.getY()+NowDharani.getHeight()) < ViewHeight || (NextDharani.getY()+NextDharani.getHeight()) < ViewHeight)
    			Background2.drawCanvas(canvas);
    	
    	NowDharani.drawCanvas(canvas);
    	PreviousDharani.drawCanvas(canvas);
    	NextDharani.drawCanvas(canvas);

		// The resync prompt appears only in manual mode, with its text to the right of the
		// Actualiser image. The caption is drawn last so it lies over the pages.
		if(AutoSlide == false)
		{
			Actualiser.drawCanvas(canvas);
			canvas.drawText(SyncPrompt, Actualiser.getX() + Actualiser.getWidth(), Actualiser.getY() + (Actualiser.getHeight()/2), Paint);
		}
		TextObject.drawCanvas(canvas);

    }
	
    @Override
    public void onDetached() 
    {
    	// Stops the music, finalizes every image and cancels the timer. The fields are left null
    	// afterwards.
    	Mediaplayer.stop();
    	Mediaplayer = null;
    	if(Actualiser != null)
    		Actualiser.finalize();
    	Actualiser = null;
    	if(Background1 != null)
    		Background1.finalize();
    	Background1 = null;
    	if(Background2 != null)
    		Background2.finalize();
    	Background2 = null;
    	if(NowDharani != null)
    		NowDharani.finalize();
    	NowDharani = null;
    	if(PreviousDharani != null)
    		PreviousDharani.finalize();
    	PreviousDharani = null;
    	if(NextDharani != null)
    		NextDharani.finalize();
    	NextDharani = null;
    	TextObject = null;
    	if(SlideTask != null)
    		SlideTask.cancel();
    	SlideTask = null;
    	Timer.cancel();
    	Timer = null;
    	DharaniMusicTimeEvent = null;
    	DharaniList = null;
    	Settings = null;
    }
	
	@Override
	public void onWindowVisibilityChanged(int visibility)
    {
    	if(visibility == View.GONE)
    	{
    		if(Mediaplayer != null)
    			Mediaplayer.pause();
     	}
    	super.onWindowVisibilityChanged(visibility);
    }	
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
    	if(!hasWindowFocus)
    	{
    		// On losing focus with the music on or off setting, playback pauses only when the
    		// screen is off. The keep-on setting keeps playing in auto mode. Keep-screen-on is
    		// always cleared here.
    		switch(Settings.getInt("MusicItem", R.id.musicOnItem))
			{
				case R.id.musicOnItem:
				case R.id.musicOffItem:
					if(((PowerManager)Activity.getSystemService(Context.POWER_SERVICE)).isScreenOn() == false)
					{
						Mediaplayer.pause();
						AutoSlide = false;
						run();
					}
					break;
				case R.id.musicKeepOnItem:
					Mediaplayer.play();
					AutoSlide = true;
					run();
					break;
			}
			Activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    	else{
			// On gaining focus, keep-screen-on follows BacklightItem, which defaults to off. Music
			// resumes in auto mode unless MusicItem is musicOffItem.
			if(Settings.getInt("BacklightItem", R.id.keepScreenOffItem) == R.id.keepScreenOnItem)
				Activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				Activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			if(Settings.getInt("MusicItem", R.id.musicOnItem) != R.id.musicOffItem)
			{
				Mediaplayer.play();
				AutoSlide = true;
				run();
			}
			else
			{
				Mediaplayer.pause();
				AutoSlide = false;
				run();
			}
    	}
    }
    
    public ImageObject getMahakarunaDharaniDrawable(int index)
    {
		// Example: index 7 gives mahakarunadharani07.jpg. Index 0 uses the name held in cover_file
		// instead.
		String FileName = "mahakarunadharani" + String.format("%02d", index) + ".jpg";
		
		if(index == 0)
			FileName = getResources().getString(R.string.cover_file);
		
    	InputStream Istream = null;
		try {
			// When the asset cannot be opened the stack trace is printed, and ImageObject still
			// receives a null stream. The last argument is true only for the cover.
			Istream = Activity.getAssets().open(FileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return new ImageObject(this, Istream, ViewWidth, ViewHeight, index == 0);
    }

}
