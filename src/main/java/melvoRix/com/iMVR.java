/*
 * A landscape login screen that keeps a numeric user number in shared preferences and treats a
 * folder named after that number, under the external storage root, as that user's record. The
 * folder buttons check for that folder, create it or delete it recursively. The enter paths start
 * Video with settings from a second preferences file, and the toolbar grid and options menu start
 * Net or Play. Each folder action first runs ReadNo and then SaveNoConfig, so the number typed
 * last is shown again on the next launch. ReadNetConfig must run before an intent is built,
 * because until then the network fields hold only their defaults.
 */
package melvoRix.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity implements OnClickListener, but every button in onCreate gets its own anonymous
 * listener instead.
 */
public class iMVR extends Activity implements View.OnClickListener {
	private static final String TAG = "iMVR";
	private EditText mEditNo;
	private EditText mEditSubject;
	private EditText mEditDate;
	private Button mButtonAdd;
	private Button mButtonEdit;
	private Button mButtonDelete;
	private Button mButtonExit;
	private Button mButtonSearch;
	private Button mButtonEnter;
	private TextView mNo;
	private TextView mSubject;
	private TextView mDate;
	private GridView toolbarGrid;
	/**
	 * These are filled from the display metrics in onCreate, used to pick a layout, and passed on
	 * to Video and Play as "width" and "high".
	 */
	int screen_width;
	int screen_height;
	/**
	 * This starts at 10000, and ReadNoConfig uses the same fallback when no number has been saved
	 * yet.
	 */
	int currentNo = 10000;
	String currentip = "192.168.1.1";
	/**
	 * currentip through currentlanguage are overwritten by each ReadNetConfig call; their initial
	 * values equal that method's fallbacks.
	 */
	int currenvideo = 0;
	int currentvideoformat = 0;

	int currentlanguage = 0;
	String tmpNo;
	String tmppath;
	File destDir;
	
	/**
	 * These values are toolbar grid positions; they match the name and image array indexes because
	 * getMenuAdapter adds rows in array order.
	 */
	private final int TOOLBAR_ITEM_CONFIG = 0;
	private final int TOOLBAR_ITEM_PLAY = 1;
	private final int TOOLBAR_ITEM_DELETE = 2;
	private final int TOOLBAR_ITEM_ENTER = 3;
    /**
     * Menu.FIRST is 1, so the options menu ids run from 1 to 4 and do not clash with the default
     * case.
     */
    public static final int NET_ID = Menu.FIRST;
    public static final int PLAY_ID = Menu.FIRST + 1;
    public static final int DEL_ID = Menu.FIRST + 2;
    public static final int EXIT_ID = Menu.FIRST + 3;
	// 工具栏菜单选项图片数组
	int[] menu_toolbar_image_array = { R.drawable.tab11_nor,
			R.drawable.tab11_nor, R.drawable.tab12_nor, R.drawable.tab13_nor};
	public ImageButton mButtonLogin;
	    /**
     * Called with the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Orientation and the no-title feature are requested before setContentView, which the
        // window feature requires.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        //分辨率width(水平方向)  
        screen_width = metric.widthPixels;  
        //分辨率high(垂直方向)  
        screen_height = metric.heightPixels;  
        
        Log.e(TAG,"screen_width1:"+screen_width);
		Log.e(TAG,"screen_height1:"+screen_height);
		
        // Layouts are chosen by width alone. For example, 1024 gives login and 1280 gives
        // login1280x720, while any width below 800 or above 1920 (say 720) falls to the last
        // branch.
        if((screen_width >= 800) && (screen_width <= 854)){
        	 setContentView(R.layout.login800x480);  //为窗口设置内容区UI
        }else if((screen_width > 854) && (screen_width <= 1024)){
        	 setContentView(R.layout.login);  //为窗口设置内容区UI
        }else if((screen_width > 1024) && (screen_width <= 1280)){
        	 setContentView(R.layout.login1280x720);  //为窗口设置内容区UI
        }else if((screen_width > 1280) && (screen_width <= 1920)){
       		 setContentView(R.layout.login1920x1080);  //为窗口设置内容区UI
       	}else{
       		 setContentView(R.layout.login2048x1440);  //为窗口设置内容区UI
       	}
       	
        mButtonLogin = (ImageButton) findViewById(R.id.log);
        mButtonAdd = (Button) findViewById(R.id.buttonAdd);
        mButtonSearch = (Button) findViewById(R.id.buttonSearch);
        mButtonExit = (Button) findViewById(R.id.buttonExit);
        mButtonEdit = (Button) findViewById(R.id.buttonEdit);
        mButtonDelete = (Button) findViewById(R.id.buttonDelete);
        mButtonEnter = (Button) findViewById(R.id.buttonEnter);

        
        mEditNo = (EditText) findViewById(R.id.editno);
        mEditSubject = (EditText) findViewById(R.id.editsubject);
        mEditDate = (EditText) findViewById(R.id.editdate);
        mNo = (TextView) findViewById(R.id.textno);      
        mSubject = (TextView) findViewById(R.id.textsubject);
        mDate = (TextView) findViewById(R.id.textdate);
        // The numeric input type limits the field to digits, which keeps ReadNo's parse from
        // failing on letters.
        mEditNo.setInputType(InputType.TYPE_CLASS_NUMBER);
        mButtonLogin.setVisibility(View.INVISIBLE); 
        // Both preference reads must come before the name array is built, because currentlanguage
        // decides which labels are used and tmpNo is taken from currentNo.
        ReadNoConfig();
        ReadNetConfig();
        // 工具栏菜单的名称
        String[] menu_toolbar_name_array = new String[4];
        // Any language value other than 0 gives the Chinese labels.
        if(currentlanguage == 0){
        	menu_toolbar_name_array[TOOLBAR_ITEM_CONFIG]="Config";
        	menu_toolbar_name_array[TOOLBAR_ITEM_PLAY]="Player";
        	menu_toolbar_name_array[TOOLBAR_ITEM_DELETE]="Delete";
        	menu_toolbar_name_array[TOOLBAR_ITEM_ENTER]="Enter";
        }else{
        	menu_toolbar_name_array[TOOLBAR_ITEM_CONFIG]="配置";
        	menu_toolbar_name_array[TOOLBAR_ITEM_PLAY]="播放";
        	menu_toolbar_name_array[TOOLBAR_ITEM_DELETE]="删除";
        	menu_toolbar_name_array[TOOLBAR_ITEM_ENTER]="登入";
        }
        
        tmpNo = Integer.toString(currentNo);
        
        mEditNo.setText(tmpNo);
		// This listener is set even though the button was just made invisible. It creates the user
		// folder if it is missing, then starts Video like Enter does.
		mButtonLogin.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
				
				// ReadNo returns false on a bad number or unmounted storage, so getSDPath below is
				// known to be non-null.
				if(!ReadNo()) return;
				SaveNoConfig();
				// The path is built from the field text, not from currentNo. These agree only
				// because ReadNo has just parsed the same text, so text such as "007" still names
				// a folder "007".
				String tmppath = getSDPath()+ "/"  + mEditNo.getText().toString();
				File destDir = new File(tmppath); 

				if (!destDir.exists()){ 
					destDir.mkdirs(); 
				}
				ReadNetConfig();
				Intent intent = new Intent();
				intent.setClass(iMVR.this, Video.class);  //设定跳转的目标Activity
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putString("IP", currentip);
				// The port is sent as a string, and the user number is sent under "CHANNEL".
				bundle.putString("PORT", "40003");
				bundle.putInt("CHANNELS", currenvideo);
				bundle.putInt("CHANNEL", currentNo);
				bundle.putInt("width", screen_width);
				bundle.putInt("high", screen_height);
				intent.putExtras(bundle);	
				startActivity(intent);		
				// finish removes this screen, so pressing back in Video does not return here.
				finish();
            }
        });  //为按钮指定监听器
		
		// Unlike the login button, Enter refuses to create a missing folder and tells the user to
		// press Add. It stores the path in the tmppath and destDir fields rather than in locals.
		mButtonEnter.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
				
				if(!ReadNo()) return;
				SaveNoConfig();
				tmppath = getSDPath()+ "/"  + mEditNo.getText().toString();
				destDir = new File(tmppath); 

				if (!destDir.exists()){ 
					Toast toast=Toast.makeText(getApplicationContext(),"No User！please press ‘Add’ button",Toast.LENGTH_LONG);
	            	toast.setGravity(Gravity.CENTER,0,0);
	            	toast.show();
					return;
				}
				ReadNetConfig();
				Intent intent = new Intent();
				intent.setClass(iMVR.this, Video.class);  //设定跳转的目标Activity
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putString("IP", currentip);
				bundle.putString("PORT", "40003");
				bundle.putInt("CHANNELS", currenvideo);
				bundle.putInt("CHANNEL", currentNo);
				bundle.putInt("width", screen_width);
				bundle.putInt("high", screen_height);
				intent.putExtras(bundle);	
				startActivity(intent);		
				finish();
            }
        });  //为按钮指定监听器
		
		// This handler behaves the same as Add: it creates the folder if it is absent, otherwise
		// it reports that the user exists.
		mButtonEdit.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
				
				if(!ReadNo()) return;
				SaveNoConfig();
				String tmppath = getSDPath()+ "/"  + mEditNo.getText().toString();
				File destDir = new File(tmppath); 

				if (!destDir.exists()){ 
					destDir.mkdirs(); 
					Toast toast=Toast.makeText(getApplicationContext(),"Create User Successful！",Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				}else{
					Toast toast=Toast.makeText(getApplicationContext(),"User exist！",Toast.LENGTH_LONG);
	            	toast.setGravity(Gravity.CENTER,0,0);
	            	toast.show();
				}

            }
        });  //为按钮指定监听器
		
		mButtonAdd.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {	
				if(!ReadNo()) return;
				SaveNoConfig();
				String tmppath = getSDPath()+ "/"  + mEditNo.getText().toString();
				File destDir = new File(tmppath); 

				if (!destDir.exists()){ 
					destDir.mkdirs(); 
					Toast toast=Toast.makeText(getApplicationContext(),"Create user successful！",Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				}else{
					Toast toast=Toast.makeText(getApplicationContext(),"User exist！",Toast.LENGTH_LONG);
	            	toast.setGravity(Gravity.CENTER,0,0);
	            	toast.show();
				}
            }
        });  //为按钮指定监听器
		
		// Search only tests whether the folder exists; it changes nothing except saving the
		// number.
		mButtonSearch.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {				
				if(!ReadNo()) return;		
				SaveNoConfig();
				String tmppath = getSDPath()+ "/"  + mEditNo.getText().toString();
				File destDir = new File(tmppath); 

				if (!destDir.exists()){ 
					Toast toast=Toast.makeText(getApplicationContext(),"no user！",Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				}else{
					Toast toast=Toast.makeText(getApplicationContext(),"user exist！",Toast.LENGTH_LONG);
	            	toast.setGravity(Gravity.CENTER,0,0);
	            	toast.show();
				}
            }
        });  //为按钮指定监听器
		
		// The number is saved even when nothing is deleted.
		mButtonDelete.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {				
				if(!ReadNo()) return;	
				
				SaveNoConfig();
				String tmppath = getSDPath()+ "/"  + mEditNo.getText().toString();
				File destDir = new File(tmppath); 
				
				// deleteFile returns false only when the path did not exist or its listing failed,
				// so "no user!" covers both cases.
				boolean del = deleteFile(destDir);
				if (del){ 
					Toast toast=Toast.makeText(getApplicationContext(),"delete user！",Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				}else{
					Toast toast=Toast.makeText(getApplicationContext(),"no user！",Toast.LENGTH_LONG);
	            	toast.setGravity(Gravity.CENTER,0,0);
	            	toast.show();
				}
            }
        });  //为按钮指定监听器

	    // Exit closes the screen without saving the number.
	    mButtonExit.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
				finish();	
            }
        });  //为按钮指定监听器
		
	 // 创建SimpleAdapter适配器将数据绑定到item显示控件上
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setSelector(R.drawable.toolbar_menu_item);
		toolbarGrid.setBackgroundResource(R.drawable.menu_bg2);
		// 设置列数
		toolbarGrid.setNumColumns(4);
		// 居中
		toolbarGrid.setGravity(Gravity.CENTER);
		// 设置行间距
		toolbarGrid.setVerticalSpacing(10);
		// 设置列间距
		toolbarGrid.setHorizontalSpacing(10);
		// Each grid cell is built from one name and one image at the same index.
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 在本例中position=id
				switch (position) {
				case TOOLBAR_ITEM_CONFIG:
					Intent intent2 = new Intent();
					intent2.setClass(iMVR.this, Net.class);  //设定跳转的目标Activity
					startActivity(intent2);
					finish();
					break;
				// Play and Delete skip ReadNo, so they pass currentNo as it was last loaded or
				// parsed, not what the field shows now.
				case TOOLBAR_ITEM_PLAY:
					ReadNetConfig();	
					Intent intent3 = new Intent();
					intent3.setClass(iMVR.this, Play.class);  //设定跳转的目标Activity
					Bundle bundle3 = new Bundle();
					bundle3.putInt("Video", currenvideo);
					bundle3.putInt("width", screen_width);
					bundle3.putInt("high", screen_height);
					bundle3.putInt("userid", currentNo);
					// "dellabel" is the only value that differs between the Play and Delete
					// entries: 0 here and 1 below.
					bundle3.putInt("dellabel", 0);
					intent3.putExtras(bundle3);	
					startActivity(intent3);
					finish();
					break;
				case TOOLBAR_ITEM_DELETE:
					ReadNetConfig();	
					Intent intent4 = new Intent();
					intent4.setClass(iMVR.this, Play.class);  //设定跳转的目标Activity
					Bundle bundle4 = new Bundle();
					bundle4.putInt("Video", currenvideo);
					bundle4.putInt("width", screen_width);
					bundle4.putInt("high", screen_height);
					bundle4.putInt("userid", currentNo);
					bundle4.putInt("dellabel", 1);
					intent4.putExtras(bundle4);	
					startActivity(intent4);
					finish();
					break;
				// The braces scope this case's locals. The steps match the login button's handler:
				// create the folder if missing, then start Video.
				case TOOLBAR_ITEM_ENTER:
					{
					// This return leaves onItemClick without starting anything when the number is
					// invalid.
					if(!ReadNo()) return;
					SaveNoConfig();
					String tmppath = getSDPath()+ "/"  + mEditNo.getText().toString();
					File destDir = new File(tmppath); 

					if (!destDir.exists()){ 
						destDir.mkdirs(); 
					}
					ReadNetConfig();
					Intent intent = new Intent();
					intent.setClass(iMVR.this, Video.class);  //设定跳转的目标Activity
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					bundle.putString("IP", currentip);
					bundle.putString("PORT", "40003");
					bundle.putInt("CHANNELS", currenvideo);
					bundle.putInt("CHANNEL", currentNo);
					bundle.putInt("width", screen_width);
					bundle.putInt("high", screen_height);
					intent.putExtras(bundle);	
					startActivity(intent);		
					finish();
					break;
					}
				default:
					break;
				}
			}
		});
    }
    
	// 生成动态数组，加入数据
	private SimpleAdapter getMenuAdapter(String[] menuNameArray,
			int[] imageResourceArray) {
		// Each map row carries an image resource id and a label under the keys bound to the item
		// layout below.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// The loop runs over the name array, so the image array must be at least as long.
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		SimpleAdapter simperAdapter = new SimpleAdapter(this, data,
				R.layout.item_menu, new String[] { "itemImage", "itemText" },
				new int[] { R.id.item_image, R.id.item_text });
		return simperAdapter;
	}
	
	/**
	 * Deletes a file or a whole directory tree, depth first. It returns true once the path existed
	 * on entry and the delete calls were made.
	 */
	public boolean deleteFile(File file) {
        boolean state = false;                                // 存放状态的变量
        if (file.exists()) {                                // 判断要删除的文件是否存在
            if (file.isFile()) {                        // 判断是否是文件
                file.delete();                            // 删除文件  
            } else if (file.isDirectory()) {            // 判断是否是文件夹
                File files[] = file.listFiles();        // 获得文件夹下所有文件，存放到files数组中
                // listFiles gives null when the directory cannot be listed; the method then stops
                // without deleting anything.
                if (files == null) return false;
                for (int i = 0; i < files.length; i++) {// 循环遍历files数组
                    // Child results are ignored, so the parent's result only reflects whether the
                    // parent existed.
                    this.deleteFile(files[i]);            // 递归调用，删除内容
                }                                        
            }                                            
            // A directory can be removed only once it is empty, so this comes after the recursive
            // loop. For a plain file, this is a second delete call.
            file.delete();                                // 删除空文件夹
            state = true;
        }
        return state;
    }
	
	/**
	 * Returns the external storage root as a string, or null when the storage state is not
	 * mounted.
	 */
	public String getSDPath(){ 
		File sdDir = null; 
		boolean sdCardExist = Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		if   (sdCardExist)   { 
		sdDir = Environment.getExternalStorageDirectory();   //获取根目录 
		}   
		return sdDir == null ? null : sdDir.toString(); 
	} 

	// Reads the user number into currentNo; false, doing nothing, when the field holds no int or
	// no storage is mounted for the user folder.
	private boolean ReadNo() {
		try {
			// An empty field, non-digits, or a value above Integer.MAX_VALUE such as "9999999999"
			// throws here. currentNo then keeps its old value.
			currentNo = Integer.parseInt(mEditNo.getText().toString());
		} catch (NumberFormatException e) {
			return false;
		}
		// If storage is not mounted, the new number has already been stored in currentNo but is
		// not saved, because callers return before SaveNoConfig.
		return getSDPath() != null;
	}
    @Override
    public void onClick(View v) {
        
    }
    
	/**
	 * A nested view that decodes a raw image resource once at construction and then paints it at
	 * the top-left corner over a light gray fill.
	 */
	private static class SampleView extends View {
      	private Bitmap  mBitmap;
      	public SampleView(Context context) {
			super(context);
			setFocusable(true);

		InputStream is = context.getResources().openRawResource(R.drawable.beach);
			// decodeStream returns null if the data cannot be decoded, and onDraw draws mBitmap
			// with no check.
			mBitmap = BitmapFactory.decodeStream(is);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.LTGRAY);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setTextSize(18);
			canvas.drawBitmap(mBitmap, 0, 0, null);
			
		}

	}
        
	
	/**
	 * Writes currentNo under "No" in the "MLGNoconfig" file. commit writes synchronously, its
	 * result is ignored, and the method always returns true.
	 */
	private boolean SaveNoConfig() {
		
    	SharedPreferences share=getSharedPreferences("MLGNoconfig", MODE_PRIVATE);
    	SharedPreferences.Editor sharedata = share.edit();	  //获得Editor

		sharedata.putInt("No", currentNo);          
		sharedata.commit();
		
		return true;
	}
	/**
	 * Loads the saved number into currentNo, falling back to 10000 on the first run. It always
	 * returns true.
	 */
	private boolean ReadNoConfig() {
		
		SharedPreferences share=getSharedPreferences("MLGNoconfig", MODE_PRIVATE);
		
		currentNo = share.getInt("No", 10000);			

		return true;
	}
	
		/**
		 * Reads the "MNetconfig" preferences into four fields, using the same defaults as their
		 * initializers. The keys must match whatever the Net screen writes.
		 */
		private boolean ReadNetConfig() {
		
		SharedPreferences share=getSharedPreferences("MNetconfig", MODE_PRIVATE);
			currentip = share.getString("netip","192.168.1.1");
			currenvideo = share.getInt("videotype",0);
			currentvideoformat= share.getInt("formattype",0);
			currentlanguage= share.getInt("languagetype",0);

		return true;
	}
	 /**
	  * onCreate has already run ReadNetConfig when the menu is created, so currentlanguage is
	  * already set here.
	  */
	 @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // A language value other than 0 or 1 matches no case, so the menu stays empty but is still
        // shown because true is returned.
        switch(currentlanguage){
        	case 0:
        		menu.add(0, NET_ID, 0, R.string.net);
        		menu.add(0, PLAY_ID, 1, R.string.play);
        		menu.add(0, DEL_ID, 2, R.string.del);
        		menu.add(0, EXIT_ID, 3, R.string.exit);
        		break;
        	case 1:
        		menu.add(0, NET_ID, 0, R.string.netc);
        		menu.add(0, PLAY_ID, 1, R.string.playc);
        		menu.add(0, DEL_ID, 2, R.string.delc);
        		menu.add(0, EXIT_ID, 3, R.string.exitc);
        		break;
        }

        return true;
    }
    /**
     * These items mirror the toolbar grid: Net, Play with dellabel 0, and Play with dellabel 1.
     * Each one finishes this screen after starting the next.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()) {
        case NET_ID:
		    Intent intent = new Intent();
			intent.setClass(iMVR.this, Net.class);  //设定跳转的目标Activity
			startActivity(intent);
			finish();
            break;
        case PLAY_ID:
        	ReadNetConfig();	
        	Intent intent2 = new Intent();
			intent2.setClass(iMVR.this, Play.class);  //设定跳转的目标Activity
			Bundle bundle2 = new Bundle();
			bundle2.putInt("Video", currenvideo);
			bundle2.putInt("width", screen_width);
			bundle2.putInt("high", screen_height);
			bundle2.putInt("userid", currentNo);
			bundle2.putInt("dellabel", 0);
			intent2.putExtras(bundle2);	
			startActivity(intent2);
			finish();
            break;
        case DEL_ID:
        	ReadNetConfig();	
        	Intent intent3 = new Intent();
			intent3.setClass(iMVR.this, Play.class);  //设定跳转的目标Activity
			Bundle bundle3 = new Bundle();
			bundle3.putInt("Video", currenvideo);
			bundle3.putInt("width", screen_width);
			bundle3.putInt("high", screen_height);
			bundle3.putInt("userid", currentNo);
			bundle3.putInt("dellabel", 1);
			intent3.putExtras(bundle3);	
			startActivity(intent3);
			finish();
            break;
        case EXIT_ID:
        	finish();
            break;
        default:
            // Ids this activity did not add go to the default handling, and its result is
            // returned.
            result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
}
