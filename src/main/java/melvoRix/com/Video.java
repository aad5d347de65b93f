/*
 * Plays either a recorded file or a live network stream full screen through a VideoView, chosen by
 * the "type" extra, and lets the user take stills, toggle recording and go back. onCreate reads
 * the connection and screen extras and picks a layout by screen width. It then either plays the
 * file, or starts a listener on TCP port 40004 before opening the network stream. A capture is
 * requested by setting the static MYCAP flag, from a button, the popup menu or a socket packet;
 * readytoshow later puts each new MYCAPFile into five rotating thumbnails, and tapping one opens
 * it full size. Every exit clears vview.bRunning, waits on vview.stopvideo, then starts the next
 * activity and finishes; the listener ends once exitcapture is set or its server socket is closed.
 */
package melvoRix.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class Video extends Activity {
	/**
	 * Index of the next thumbnail slot readytoshow fills; the wrap in readytoshow keeps it in
	 * 0..4.
	 */
	int picCount = 0;
	/**
	 * Not assigned in this class; readytoshow decodes this path and copies it into the jpgpath
	 * field of the slot it fills.
	 */
	public static String MYCAPFile;
	/**
	 * jpgpath to jpgpath4 pair with mypictureView to mypictureView4, so a tap on a thumbnail can
	 * reload its file at full size.
	 */
	public String jpgpath;
	public String jpgpath1;
	public String jpgpath2;
	public String jpgpath3;
	public String jpgpath4;
	public String mypath;

	
	Bitmap myImg;
	
	public ImageView mypictureView;
	public ImageView mypictureView1;
	public ImageView mypictureView2;
	public ImageView mypictureView3;
	public ImageView mypictureView4;
	/**
	 * Full-size overlay; while it is visible the capture, record and return buttons and the
	 * channel label are hidden.
	 */
	public ImageView mypictureViewall;

	
	/**
	 * Taken from the "width" and "high" extras; width picks the layout, and both are passed to the
	 * VideoView and back to Play.
	 */
	int screen_height = 0;
	int screen_width = 0;

	
	/**
	 * 0 while vview.NetVideo runs in onCreate and 1 after it returns.
	 */
	int connectok = 0;
	
	/**
	 * Static capture request flag, set to 1 by the capture button, the popup menu and the socket
	 * listener; no code in this class sets it back to 0.
	 */
	public static int MYCAP = 0;
	
	String currentnet = "gprs";
	int net = 0;
	int count = 0;
	int countrec = 0;
	
	/**
	 * Opened by MyCapture on its own thread and closed from UI-thread exit paths; closing it makes
	 * a blocked accept throw, which ends that thread.
	 */
	ServerSocket server;
	/**
	 * Loop condition of MyCapture, checked only after each accepted connection, so setting it
	 * alone does not wake a blocked accept.
	 */
	boolean exitcapture = false;
	
	Thread capturethread;
	
	public int connectone = 0;
	/**
	 * 0 means file playback and 1 network stream, from the "type" extra; it also decides which
	 * activity every Return path starts.
	 */
	private int afileflag = 0;
	
	private VideoView vview;
	private Button videobuttonCapture;
	private Button videobuttonRec;
	private Button videobuttonSetting;
	private Button videobuttonReturn;
	public ImageButton videoalarm;
	public ImageButton videoalarmrec;

	private TextView videoeditno;

	
	/**
	 * onCreateOptionsMenu adds only CONTROL_ID and RETURN_ID; SCALE_ID and EXIT_ID are handled in
	 * onOptionsItemSelected.
	 */
	public static final int CONTROL_ID = Menu.FIRST; 
	public static final int RETURN_ID = Menu.FIRST + 1; 
	public static final int SCALE_ID = Menu.FIRST + 2; 
	public static final int EXIT_ID = Menu.FIRST + 3; 
	

	public int gVideoType = 0;
	private String IP;
	private String PORT;
	public int chans;
	public int chan;

	
	private PopupWindow popup;
	private View parent;
	/**
	 * Position last chosen in the title grid; the default 0 routes item clicks to case 0.
	 */
	private int titleIndex;
	
	private GridView mGridView;
	private GridView mTitleGridView;
	
	private LinearLayout mLayout;
	private ViewFlipper mViewFlipper;

	private GridView toolbarGrid;
	
	private TextView title1;
	private TextView title2;
	private TextView title3;
	
	private String PathFileName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, so the window flags are set
		// before a layout is chosen below.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);    
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);   
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		  WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Bundle bundle = this.getIntent().getExtras();
		
		// The extras must carry "type", "IP", "PORT", "CHANNELS", "CHANNEL", "width" and "high";
		// missing int keys read as 0.
		afileflag=bundle.getInt("type");
		IP=bundle.getString("IP");
	    PORT=bundle.getString("PORT");
	    chans=bundle.getInt("CHANNELS");
	    chan=bundle.getInt("CHANNEL");
	    
	    
		screen_width =  bundle.getInt("width");
		screen_height =  bundle.getInt("high");
		// Layout by width: 800 or 854 gets main800x480, 1024 gets main1024x768, 1920 gets
		// main1920x1080, and any width under 800 or over 2048 falls into the last branch,
		// main2560x1600.
		if(screen_width>=800&&screen_width<=854)  //按分辨率设置画面
		{
			setContentView(R.layout.main800x480);
		}
		else if(screen_width>854&&screen_width<=1280)
		{
			setContentView(R.layout.main1024x768);
		}
		else if(screen_width>1280&&screen_width<=1920)
		{
			setContentView(R.layout.main1920x1080);
			Log.e("iMVR","main1920x1080");
		}
		else if(screen_width>1920&&screen_width<=2048)
		{
			setContentView(R.layout.main2048x1440);
			Log.e("iMVR","main2048x1440");
		}
		else
		{
			setContentView(R.layout.main2560x1600);
			Log.e("iMVR","main2560x1600");
		}


    
        // The views exist only after setContentView, so the lookups must stay below the layout
        // choice.
        vview = (VideoView)findViewById(R.id.videoview);
        vview.SaveScreenSize(screen_width, screen_height, mypath);
    
        videobuttonCapture = (Button)findViewById(R.id.videoCapture);
        videobuttonRec = (Button)findViewById(R.id.videoRec);
        videobuttonSetting = (Button)findViewById(R.id.videoSetting);
        videobuttonReturn = (Button)findViewById(R.id.videoReturn);
        videoalarm = (ImageButton)findViewById(R.id.alarm);
        videoalarmrec = (ImageButton)findViewById(R.id.alarmrec);

        videoeditno = (TextView)findViewById(R.id.videotextno); 


    	videobuttonSetting.setVisibility(View.INVISIBLE);
    	
		mypictureView = (ImageView)findViewById(R.id.mypicture);
		mypictureView1 = (ImageView)findViewById(R.id.mypicture1);
		mypictureView2 = (ImageView)findViewById(R.id.mypicture2);
		mypictureView3 = (ImageView)findViewById(R.id.mypicture3);
		mypictureView4 = (ImageView)findViewById(R.id.mypicture4);
		mypictureViewall = (ImageView)findViewById(R.id.mypictureall);

		initPopupMenu();
		

		// The channel count and the "formattype" preference are handed over before FileVideo or
		// NetVideo starts playback.
		vview.CommonInit(chans,GetVideoFormat(),this);

		if(afileflag==0)
    	{
    		// File mode hides the channel label because the "file" extra has no channel number to
    		// show.
    		PathFileName=bundle.getString("file");    		
    		vview.FileVideo(PathFileName);
    		
    		  videoeditno.setVisibility(View.INVISIBLE);
    	}
    	else if(afileflag==1)
    	{
        	// The listener starts before NetVideo so that capture packets on port 40004 are
        	// accepted while the stream is opening.
        	MyCapture m_capture = new MyCapture();
    		capturethread = new Thread(m_capture);
    		capturethread.setPriority(Thread.MAX_PRIORITY);
    		capturethread.start();
    		
    		connectok = 0;
    		vview.NetVideo(IP,PORT, chan);
    		connectok = 1;

    		videoeditno.setText("No:"+Integer.toString(chan));
    	}

  	
		// Thumbnail tap: reload that slot's file at 1024x720, show it in the overlay and hide the
		// controls; the four handlers below differ only in slot.
		mypictureView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Bitmap b;
				b=convertToBitmap(jpgpath, 1024, 720);
				mypictureViewall.setVisibility(View.VISIBLE);
				mypictureViewall.setImageBitmap(b);
				videobuttonCapture.setVisibility(View.INVISIBLE);
				videobuttonRec.setVisibility(View.INVISIBLE);
				videobuttonReturn.setVisibility(View.INVISIBLE);
				videoeditno.setVisibility(View.INVISIBLE);
			}
			});
		mypictureView1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Bitmap b;
				b=convertToBitmap(jpgpath1, 1024, 720);
				mypictureViewall.setVisibility(View.VISIBLE);
				mypictureViewall.setImageBitmap(b);
				videobuttonCapture.setVisibility(View.INVISIBLE);
				videobuttonRec.setVisibility(View.INVISIBLE);
				videobuttonReturn.setVisibility(View.INVISIBLE);
				videoeditno.setVisibility(View.INVISIBLE);
			}
			});
		mypictureView2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Bitmap b;
				b=convertToBitmap(jpgpath2, 1024, 720);
				mypictureViewall.setVisibility(View.VISIBLE);
				mypictureViewall.setImageBitmap(b);
				videobuttonCapture.setVisibility(View.INVISIBLE);
				videobuttonRec.setVisibility(View.INVISIBLE);
				videobuttonReturn.setVisibility(View.INVISIBLE);
				videoeditno.setVisibility(View.INVISIBLE);
			}
			});
		mypictureView3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Bitmap b;
				b=convertToBitmap(jpgpath3, 1024, 720);
				mypictureViewall.setVisibility(View.VISIBLE);
				mypictureViewall.setImageBitmap(b);
				videobuttonCapture.setVisibility(View.INVISIBLE);
				videobuttonRec.setVisibility(View.INVISIBLE);
				videobuttonReturn.setVisibility(View.INVISIBLE);
				videoeditno.setVisibility(View.INVISIBLE);
			}
			});
		mypictureView4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Bitmap b;
				b=convertToBitmap(jpgpath4, 1024, 720);
				mypictureViewall.setVisibility(View.VISIBLE);
				mypictureViewall.setImageBitmap(b);
				videobuttonCapture.setVisibility(View.INVISIBLE);
				videobuttonRec.setVisibility(View.INVISIBLE);
				videobuttonReturn.setVisibility(View.INVISIBLE);
				videoeditno.setVisibility(View.INVISIBLE);
			}
			});
		
		// Tapping the overlay hides it and brings back the controls the thumbnail handlers hid.
		mypictureViewall.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mypictureViewall.setVisibility(View.INVISIBLE);
				videobuttonCapture.setVisibility(View.VISIBLE);
				videobuttonRec.setVisibility(View.VISIBLE);
				videobuttonReturn.setVisibility(View.VISIBLE);
				videoeditno.setVisibility(View.VISIBLE);
			}
			});
		
		
		// The button only raises MYCAP; it does not take the picture itself.
		videobuttonCapture.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				MYCAP = 1;
			 } 
		   });
		videobuttonRec.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// Toggling vview.bRecord and showing videoalarmrec when it is true; the popup
					// menu and CONTROL_ID run the same logic.
					vview.bRecord = !vview.bRecord;
					if(vview.bRecord)
						videoalarmrec.setVisibility(View.VISIBLE);
					else
						videoalarmrec.setVisibility(View.INVISIBLE);
				 } 
			   });
		videobuttonReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Stop playback and wait: at most 30 extra SleepMS calls in file mode and 80 in
				// network mode, leaving early once vview.stopvideo is 0, then one more SleepMS
				// before switching.
				if(afileflag==0)
				{
					vview.bRunning=false;
					 if(vview.stopvideo==1)
					 {
						 for(int mm=0;mm<30&&vview.stopvideo!=0;mm++)  
						 {		
							vview.SleepMS(100000);
						 }
					 }
					vview.SleepMS(100000);
					Intent intent = new Intent();
					intent.setClass(Video.this, Play.class);
					// Play receives the channel count under "Video" and the current channel under
					// "userid", together with the screen size.
					Bundle bundle = new Bundle();
		    		bundle.putInt("Video", chans);
					bundle.putInt("width", screen_width);
					bundle.putInt("high", screen_height);
					bundle.putInt("userid", chan);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				else
				{
					vview.bRunning=false;
					if(vview.stopvideo==1)
					 {
						 for(int mm=0;mm<80&&vview.stopvideo!=0;mm++)  
						 {		
							vview.SleepMS(100000);
						 }
					 }
					vview.SleepMS(100000);

					Intent intent = new Intent();
					intent.setClass(Video.this, iMVR.class);
					startActivity(intent);
					finish();
				}			
		     }
		  });
    }
    
	private void initPopupMenu()
	{
		// Builds ViewFlipper, then a vertical LinearLayout holding the title grid above the item
		// grid, all wrapped in one focusable PopupWindow shown from the bottom.
		mViewFlipper = new ViewFlipper(this);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_out));
		
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		
		mTitleGridView = new GridView(this);
		mTitleGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTitleGridView.setSelector(R.color.alpha_00);
		mTitleGridView.setNumColumns(1);
		mTitleGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mTitleGridView.setVerticalSpacing(1);
		mTitleGridView.setHorizontalSpacing(1);
		mTitleGridView.setGravity(Gravity.CENTER);

		// One empty title, so the title grid has a single item and titleIndex can only become 0.
		MenuTitleAdapter mta = new MenuTitleAdapter(this,new String[]{""}, 12, Color.WHITE);
		mTitleGridView.setAdapter(mta);

		mTitleGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				onChangeItem(view,position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {                   
			}
		});
		mTitleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				onChangeItem(view,position);
			} 
			});
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(2);
		mGridView.setHorizontalSpacing(2);
		mGridView.setPadding(2, 2, 2, 2);
		mGridView.setGravity(Gravity.CENTER);

		// The "languagetype" preference picks English labels at 0 and Chinese ones otherwise; both
		// lists keep the same order, which the click handler's positions rely on.
		if(GetLanguageType()==0)
		{
			mGridView.setAdapter(getMenuAdapter(
					new String[]{"Capture",
							"Record",
							"Album",
							"Return"}, //返回 
					new int[]{R.drawable.menu_test,
							R.drawable.menu_bookmark,
							R.drawable.menu_about}
					));
		}
		else
		{
			mGridView.setAdapter(getMenuAdapter(
					new String[]{"抓拍",
							"录像",
							"相册",
							"返回"}, //返回 
					new int[]{R.drawable.menu_test,
							R.drawable.menu_bookmark,
							R.drawable.menu_about}
					));
		}

		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Positions in case 0: 0 capture, 1 toggle recording, 2 album, 3 return.
				switch (titleIndex) 
				{
					case 0:
					{
						if(position==0)
						{
							Log.e("iMVR","capture");
							MYCAP = 1;
						}
						if(position==1)
						{
							Log.e("iMVR","Record");
							vview.bRecord = !vview.bRecord;
							if(vview.bRecord)
								videoalarmrec.setVisibility(View.VISIBLE);
							else
								videoalarmrec.setVisibility(View.INVISIBLE);
						}
						if(position==2)
						{
							Intent intent = new Intent();          
			                intent.setType("image/*");            
			                intent.setAction(Intent.ACTION_GET_CONTENT);   
			                Video.this.startActivity(intent);
			                finish();
						}
						if(position==3)
						{
							Log.e("iMVR","Return");
							// Same stop-and-wait as the Return button, except network mode here
							// waits at most 30 SleepMS calls rather than 80.
							if(afileflag==0)
							{				
								vview.bRunning=false;
								if(vview.stopvideo==1)
								 {
									 for(int mm=0;mm<30&&vview.stopvideo!=0;mm++)  
									 {		
										vview.SleepMS(100000);
									 }
								 }
								vview.SleepMS(100000);

								Intent intent = new Intent();
								intent.setClass(Video.this, Play.class);
								Bundle bundle = new Bundle();
					    		bundle.putInt("Video", chans);
								bundle.putInt("width", screen_width);
								bundle.putInt("high", screen_height);
								bundle.putInt("userid", chan);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
							else
							{
								vview.bRunning=false;
								if(vview.stopvideo==1)
								 {
									 for(int mm=0;mm<30&&vview.stopvideo!=0;mm++)  
									 {		
										vview.SleepMS(100000);
									 }
								 }
								vview.SleepMS(100000);

								Intent intent = new Intent();
								intent.setClass(Video.this, iMVR.class);
								startActivity(intent);
								finish();
							}
						}
						break;
					}
					case 2:
					{
						if (position == 3) 
						{
							popup.dismiss();
							
						}
						break;
					}
				}
			}
			}
     );	
	mLayout.addView(mTitleGridView);
	mLayout.addView(mGridView);
	mViewFlipper.addView(mLayout);
	// Focusable, so the popup takes touches and keys while it is open.
	popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
	popup.setFocusable(true);
	popup.update();
	
	// getItemAtPosition gives back the TextView itself because MenuTitleAdapter.getItem returns
	// its prebuilt view; the adapter must be set first.
	title1 = (TextView)mTitleGridView.getItemAtPosition(0);
	title1.setBackgroundColor(Color.TRANSPARENT);
    
	}

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
	{
    	// Each menu key press toggles the popup, anchored at the bottom of the window holding
    	// videoCapture.
    	if (popup != null) 
		{
			if (popup.isShowing()) 
			{
				popup.dismiss(); 
			}
			else 
			{
				popup.showAtLocation((View)findViewById(R.id.videoCapture),Gravity.BOTTOM, 0, 0);
			}
		}
			
		// Returning false keeps the system options menu from opening, so only the popup is shown.
		return false;
	}
    
    /**
     * One map per name, holding only "itemText"; SimpleAdapter binds the keys itemImage and
     * itemText to item_image and item_text in item_menu.
     */
    private SimpleAdapter getMenuAdapter(String[] menuNameArray,int[] imageResourceArray) 
	{       
    	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();       
    	for (int i = 0; i < menuNameArray.length; i++) 
    	{          
    		HashMap<String, Object> map = new HashMap<String, Object>(); 
    		map.put("itemText", menuNameArray[i]);           
    		data.add(map);      
    	}      
    	SimpleAdapter simperAdapter = new SimpleAdapter(this, data,R.layout.item_menu,
	    														new String[] { "itemImage", "itemText" },
	    														new int[] { R.id.item_image, R.id.item_text }); 
    	return simperAdapter; 
    } 
    
    private void onChangeItem(View view, int position) 
	{
		// Only position 0 has a case, so the switch does nothing for any other title.
		titleIndex = position;
		switch (titleIndex) 
		{
			case 0:
				title1 = (TextView) view;
				title1.setBackgroundColor(Color.TRANSPARENT);
				if (title2 != null)
					title2.setBackgroundResource(R.drawable.toolbar_menu_release);
				if (title3 != null) 
					title3.setBackgroundResource(R.drawable.toolbar_menu_release);
				mGridView.setAdapter(getMenuAdapter(
						new String[] { "Capture",
										  "Record",
										  "Album",
										  "Return"}, //返回 
						new int[] { R.drawable.menu_test,
										R.drawable.menu_bookmark,
										R.drawable.menu_about}
			));
				if(GetLanguageType()==0)
				{
					mGridView.setAdapter(getMenuAdapter(
							new String[]{"Capture",
									"Record",
									"Album",
									"Return"}, //返回 
							new int[]{R.drawable.menu_test,
									R.drawable.menu_bookmark,
									R.drawable.menu_about}
							));
				}
				else
				{
					mGridView.setAdapter(getMenuAdapter(
							new String[]{"抓拍",
									"录像",
									"相册",
									"返回"}, //返回 
							new int[]{R.drawable.menu_test,
									R.drawable.menu_bookmark,
									R.drawable.menu_about}
							));
				}
			break;
		}
	}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
	}

	// Every way out of Video ends here, so the capture listener on 40004 is released for the next one.
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Setting the flag alone leaves accept blocked; closing server makes accept throw, and
		// MyCapture.run leaves through its catch.
		exitcapture = true;
		try
		{
			if(server!=null)
			{
				server.close();
				server = null;
			}
		}catch (IOException e) {

		}
	}

    /**
     * Two-pass decode: read the size only, pick a power-of-subsampling from it, decode at that
     * reduced size, then stretch to exactly w by h.
     */
    public Bitmap convertToBitmap(String path, int w, int h) 
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();                        

        // 设置为ture只获取图片大小                                                          
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;                           
        // 返回为空                                                                    
        BitmapFactory.decodeFile(path, opts);                                         
        // After the bounds-only pass outWidth and outHeight hold the file's size; for a missing
        // file no size is read.
        int width = opts.outWidth;                                                    
        int height = opts.outHeight;                                                  
        float scaleWidth = 0.f, scaleHeight = 0.f;                                    
        // Example: 2048x1440 against 1024x720 gives 2.0 and 2.0, so inSampleSize 2 and a 1024x720
        // decode; a 640x480 file leaves both at 0.
        if (width > w || height > h) {                                                
            // 缩放                                                                   
            scaleWidth = ((float) width) / w;                                         
            scaleHeight = ((float) height) / h;                                       
        }                                                                             
        opts.inJustDecodeBounds = false;                                              
        float scale = Math.max(scaleWidth, scaleHeight);                              
        // The cast truncates, so 1.5 gives 1; BitmapFactory treats values of 1 or below as no
        // subsampling.
        opts.inSampleSize = (int)scale;
        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opts));
        // No picture at path (an empty thumbnail): the large view shows nothing.
        if (weak.get() == null) return null;
        // Scaled to exactly w by h whatever the aspect ratio, so a 4:3 picture is stretched to
        // 1024x720.
        return Bitmap.createScaledBitmap(weak.get(), w, h, true);  
    }

    public void readytoshow(int type)
    {

    	// Any open full-size view is closed first, so it never shows an older capture than the
    	// thumbnails.
    	mypictureViewall.setVisibility(View.INVISIBLE);
    	// Only type 1 fills a thumbnail; any other type just closes the overlay.
    	if(type==1)//MYCAP
   		{
   			Bitmap bm = BitmapFactory.decodeFile(MYCAPFile);
   	   		switch(picCount)
   	   		{
   	   		case 0:
   				jpgpath= MYCAPFile;
   		      	mypictureView.setImageBitmap(bm);
   				break;
   			case 1:
   				jpgpath1= MYCAPFile;
   		      	mypictureView1.setImageBitmap(bm);
   				break;
   			case 2:
   				jpgpath2= MYCAPFile;
   		      	mypictureView2.setImageBitmap(bm);
   				break;
   			case 3:
   				jpgpath3= MYCAPFile;
   		      	mypictureView3.setImageBitmap(bm);
   				break;
   			case 4:
   				jpgpath4= MYCAPFile;
   		      	mypictureView4.setImageBitmap(bm);
   				break;
   			default:
   				jpgpath= MYCAPFile;
   		      	mypictureView.setImageBitmap(bm);
   				break;
   	   		}
   			// Example: the fifth capture fills mypictureView4 and picCount wraps to 0, so the
   			// sixth replaces mypictureView.
   			picCount ++;
   			if(picCount>4){
   				picCount=0;
   			}
   		}
    }
    
    
    /**
     * Status 1 shows the alarm icon at once; it is hidden only after 11 calls in a row with any
     * other status, since count resets to 0 on each status 1 and after hiding.
     */
    public void setalarmstatus(int status)
    {
    	if(status ==1)
    	{
    		count=0;
    		videoalarm.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		count++;
    		if(count>10)
    		{
        		videoalarm.setVisibility(View.INVISIBLE);	
    			count = 0;
    		}	
    	}
    }
    
    public void setalarmrecstatus()
    {
    
    }
    
    /**
     * Writes only while os1 is set, and any IOException from the write is dropped.
     */
    private void sendCommand(byte[] msg, int off, int count)
    {
    	try{
    	if(os1!=null)
		 os1.write(msg, off, count);
		 }catch (IOException e) {

           }
    }
    
    /**
     * Both preferences come from the private "MNetconfig" file and read 0 when unset.
     */
    public int GetVideoFormat()
    {
		int nType = 0;
		SharedPreferences sprefs = getSharedPreferences("MNetconfig",MODE_PRIVATE);
		nType = sprefs.getInt("formattype", 0);
		return nType;
    }
    
    public int GetLanguageType()
    {
		int nType = 0;
		SharedPreferences sprefs = getSharedPreferences("MNetconfig",MODE_PRIVATE);
		nType = sprefs.getInt("languagetype", 0);
		return nType;
    }
   
    /**
     * Holds one prebuilt TextView per title, each styled the same way; getView hands out these
     * same views instead of inflating new ones.
     */
    public class MenuTitleAdapter extends BaseAdapter 
	{
		private Context mContext;
		private TextView[] title;
		private int fontColor;
		public MenuTitleAdapter(Context context, String[] titles, int fontSize, int color) 
		{
			mContext=context;
			fontColor=color;
			title = new TextView[titles.length];
			for (int i = 0; i < titles.length; i++) 
			{
				title[i]=new TextView(mContext);
				title[i].setText(titles[i]);
				title[i].setTextSize(fontSize);
				title[i].setTextColor(fontColor);
				title[i].setGravity(Gravity.CENTER);
				title[i].setPadding(3, 3, 3, 3);
				title[i].setBackgroundResource(R.drawable.toolbar_menu_release);
			}
		}
		@Override
		public int getCount() 
		{
			return title.length;
		}
		
		@Override
		public Object getItem(int position)
		{
			return title[position];
		}
		
		@Override
		public long getItemId(int position) 
		{
			return title[position].getId();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A view passed in for reuse is returned as it is, without being set to this
			// position's title.
			if (convertView == null) 
			{
				convertView = title[position];
			}
			return convertView;
		}
	}
       

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{  
		// Back or Home always closes the listener and returns to iMVR, in either mode, after
		// waiting up to 80 SleepMS calls for vview.stopvideo to reach 0.
		if((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_HOME))
		{
			vview.bRunning=false;
			exitcapture = true;	
			try
			{
				if(server!=null)
				{
					server.close();
					server = null;
				}
			}catch (IOException e) {

			}
			 if(vview.stopvideo==1)
			 {
				 for(int mm=0;mm<80&&vview.stopvideo!=0;mm++)  
				 {		
					 vview.SleepMS(100000);
				 }
			 }
			 vview.SleepMS(100000);

			 Intent intent = new Intent();
			 intent.setClass(Video.this, iMVR.class);
			 startActivity(intent);		 
			 finish();
		}
		
		return super.onKeyDown(keyCode, event); 
	}
    
    /**
     * The same toggle as onMenuOpened, made public so other code can open or close the popup.
     */
    public void TogglePopupMenu()
    {
    	if (popup != null) 
		{
			if (popup.isShowing()) 
			{
				popup.dismiss(); 
			}
			else 
			{
				popup.showAtLocation((View)findViewById(R.id.videoCapture),Gravity.BOTTOM, 0, 0);
			}
		}
    }
    
  
	private void SetControlsVisable(boolean bVisable)
	{
 
		if (afileflag==0)
		{

		}
	}   
     
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    { 
    	super.onCreateOptionsMenu(menu);
        menu.add(0,CONTROL_ID,0,R.string.control);
        menu.add(0,RETURN_ID,1,R.string.ret);
        return true;
    }
     
    /* Handles item selections */ 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    { 
        // CONTROL_ID toggles recording, SCALE_ID flips vview.isScale, and RETURN_ID closes the
        // listener before going to Play in file mode (with no extras) or iMVR in network mode.
        switch (item.getItemId()) 
        { 
	        case CONTROL_ID: 
	        	vview.bRecord = !vview.bRecord;
	        	if(vview.bRecord)
	        		videoalarmrec.setVisibility(View.VISIBLE);
	        	else
	        		videoalarmrec.setVisibility(View.INVISIBLE);
	            return true; 
	        case SCALE_ID: 
	        	vview.isScale = !vview.isScale;
	            return true;
	        case RETURN_ID: 
	        	exitcapture = true;	
	  			try
	  			{
	  				if(server!=null)
	  				{
	  					server.close();
	  					server = null;
	  				}
	  			}catch (IOException e) {
	
	  			}

		       if(afileflag==0)
		       {
					vview.bRunning=false;
					 if(vview.stopvideo==1)
					 {
						 for(int mm=0;mm<80&&vview.stopvideo!=0;mm++)  
						 {		
							vview.SleepMS(100000);
						 }
					 }
					vview.SleepMS(100000);

					 Intent intent = new Intent();
					 intent.setClass(Video.this, Play.class);
					 startActivity(intent);		 
					 finish();
		       }
		       else
		       {
		    	   vview.bRunning=false;
					 if(vview.stopvideo==1)
					 {
						 for(int mm=0;mm<80&&vview.stopvideo!=0;mm++)  
						 {		
							vview.SleepMS(100000);
						 }
					 }
					vview.SleepMS(100000);

					 Intent intent = new Intent();
					 intent.setClass(Video.this, iMVR.class);
					 startActivity(intent);		 
					 finish();		    	     	   
		       }
	            return true; 
	        case EXIT_ID: 
	            finish();
	            return true;
        } 
      
        return super.onOptionsItemSelected(item); 
    }
 
	Socket sock1 = null;
	OutputStream os1 = null;
	InputStream is1 = null; 

	/**
	 * Runs on capturethread: opens port 40004 and handles one connection at a time until
	 * exitcapture is set or the socket is closed.
	 */
	class MyCapture implements Runnable
	{
		/**
		 * Each connection is read once into these 22 bytes; only a single read of exactly 10 bytes
		 * with the capture byte set raises a capture.
		 */
		byte[] SockBuf = new byte[22];
		
		@Override
		public void run()
		{
         try{ 		
				Log.v("iMVR", "MyCapture");   
				// If the port cannot be bound, the IOException goes to the catch below and the
				// thread ends without listening.
				server = new ServerSocket(40004);            	 
				while(!exitcapture)
				{
			    	 // Blocks until a client connects; a close from another thread makes this
			    	 // throw instead.
			    	 Socket client = server.accept();
					 InputStream in = client.getInputStream();
        
        		     int bytesRead;       

        		     bytesRead = in.read(SockBuf, 0, SockBuf.length);
        		     
        		     Log.v("iMVR","--bytesRead:"+bytesRead);
        		     
        		     // a 10-byte packet with byte 8 set to 1 requests a capture
        		     if(bytesRead==10&&SockBuf[8]==1)
        		     {
        		    	     MYCAP = 1;
        		    	     // Besides raising MYCAP, a socket request also sets vview.iscap,
        		    	     // which the capture buttons do not.
        		    	     vview.iscap=true;
        		     }
        		     vview.SleepMS(20); 
                     in.close();
                     client.close();
                     Log.v("iMVR","close");
				} 
				// Reached only when exitcapture became true after a connection was handled.
				if(server!=null)
				{
					server.close();
					server = null;
				}
         }catch (IOException e) {
	    		// Also the normal way out when onDestroy, onKeyDown or RETURN_ID closes the server
	    		// socket during accept.
	    		Log.e("iMVR", "Exit IOException");
	   	 }
		}
	}
	

    
    }
