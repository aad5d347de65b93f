/*
 * Plays an H.264 stream inside a view: a background thread reads bytes from a file or a TCP socket
 * and splits them into NAL units at 00 00 00 01 start codes. It hands each unit to the native
 * decoder, which fills mPixel with RGB565 pixels, then calls postInvalidate. onDraw wraps those
 * pixels in a bitmap, scales it to the canvas and draws it, saving a JPEG when Video.MYCAP asks.
 * CommonInit must run before NetVideo, FileVideo or the first draw, because it creates mPixel,
 * buffer and VideoBit. SaveScreenSize supplies the screen width used to choose how a capture is
 * shown.
 */
package melvoRix.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Calendar;

class VideoView extends View implements Runnable {

	Context context2;
	Paint mPaint = null;
	Canvas mCanvas = null;
	int currentnettype =0;
	byte[] mPixel;
	ByteBuffer buffer;
	Matrix mMatrix = new Matrix();
	Bitmap VideoBit;
	boolean iscap =false ;
	Video class_alarmvideo ;
	/**
	 * Sliding window of the last four bytes seen by MergeBuffer; it equals 1 only right after a 00
	 * 00 00 01 start code. The initial value cannot match, so nothing is detected before four real
	 * bytes arrive.
	 */
	int mTrans = 0x0f0f0f0f;	
	boolean bNetVideo = false,bRecord = false, bRunning = true, isScale = false;
	String  IP, PORT, PathFileName;
	/**
	 * stopvideo is 1 while run is active and 0 once it has returned, including after a failed
	 * connect.
	 */
	int stopvideo =0, touch =0, mvideotype =0,startcapture =0;
	int screen_width = 0, screen_height = 0,videow =0,videoh=0;
	private String tmprootPath,rootPath;
	int usrid = 0,videoformat =0;//0: 704*480 or 352*240, 1: 704*576 or 352*288
	
	public  native int InitDecoder();
	public  native int DecoderNal(byte[] in, int insize,byte[] out);
	public  native int UninitDecoder();
	public  native int SleepMS(int ms);
	static 
	{
		System.loadLibrary("ffmpeg");
		System.loadLibrary("iMVR");
	}
		
	@Override
	public void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		// copyPixelsFromBuffer reads from the buffer's current position and advances it, so
		// without this rewind the next frame would read past the end.
		buffer.position(0);
		VideoBit.copyPixelsFromBuffer(buffer);
		mMatrix.reset();
		// Separate x and y factors stretch the frame to fill the view, for example 1920/704 ≈ 2.73
		// and 1080/480 = 2.25, without keeping the aspect ratio.
		float scale_height = (float)canvas.getHeight()/(float)VideoBit.getHeight(); 
		float scale_width = (float)canvas.getWidth()/(float)VideoBit.getWidth(); 
		mMatrix.postScale(scale_width,scale_height); //長寬放大縮小的比例
		Bitmap dstbmp1 = Bitmap.createBitmap(VideoBit, 0, 0, VideoBit.getWidth(), VideoBit.getHeight(), mMatrix, true);
		canvas.drawBitmap(dstbmp1, 0, 0, null);
		Calendar c;
		int mYear;
		int mMonth;
		int mDay;
		int mHour;
		int mMinute;
		int mSecond;
		// The alarm status is cleared on every frame and set to 1 only for the frame that is
		// captured.
		class_alarmvideo.setalarmstatus(0);
		if(Video.MYCAP == 1)   // 0 no thing 1 user push cap
		{
			// The request flag is cleared before the storage check, so a capture requested while
			// no storage is mounted is dropped rather than retried.
			Video.MYCAP = 0;
			if(getSDPath() == null) return;
			class_alarmvideo.setalarmstatus(1);
			c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);   //獲取當前年份
			// Calendar.MONTH is zero-based, hence +1; the padding below gives a 14-digit year,
			// month, day, hour, minute, second name under a folder named after usrid.
			mMonth = c.get(Calendar.MONTH)+1;  //獲取當前月份
			mDay = c.get(Calendar.DAY_OF_MONTH);//獲取當前月份的日期號碼
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
			mSecond = c.get(Calendar.SECOND);
			String sMonth,sDay,sHour,sMinute,sSecond;
	        sMonth = String.valueOf(mMonth);
	        sDay = String.valueOf(mDay);
	        sHour = String.valueOf(mHour);
	        sMinute = String.valueOf(mMinute);
	        sSecond = String.valueOf(mSecond);
	        if(mMonth <10 ) sMonth = "0" + String.valueOf(mMonth);
	        if(mDay <10 )sDay = "0" + String.valueOf(mDay);
	        if(mHour <10 ) sHour = "0" + String.valueOf(mHour);
	        if(mMinute <10 ) sMinute = "0" + String.valueOf(mMinute);
	        if(mSecond <10 ) sSecond = "0" + String.valueOf(mSecond);
	                
			Video.MYCAPFile = new String( getSDPath() + "/" + Integer.toString(usrid) +"/" +mYear +sMonth +sDay +sHour +sMinute +sSecond +".jpg");
			File file2 = new File(Video.MYCAPFile);
			try
	        {         	
        		FileOutputStream out = new FileOutputStream(file2);
        		// Saves the scaled bitmap as drawn, not the raw decoder frame, at JPEG quality
        		// 100.
        		if (dstbmp1.compress(Bitmap.CompressFormat.JPEG, 100, out)) 
        		{
        			out.flush();
        			out.close();
        		}
	        }
	        catch (Exception e) 
	        {
	        }
	        // Asks the media scanner to index the new file so it shows up in the gallery.
	        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  //更新Gallery的廣播
	        Uri uri = Uri.fromFile(new File(Video.MYCAPFile));
	        intent.setData(uri);
	        context2.sendBroadcast(intent);  				
			if(screen_width ==480 ||screen_width == 1920){
				class_alarmvideo.readytoshow(0);
			}else{
				class_alarmvideo.readytoshow(1);
			}
		}
	}
	/**
	 * Type 2 selects 352-pixel-wide frames and any other type selects 704; format 0 selects 240 or
	 * 480 rows and anything else 288 or 576. mPixel holds two bytes per pixel for RGB565, for
	 * example 704*480*2 = 675840 bytes.
	 */
	public void CommonInit(int  type, int m_videoformat,Video m_alarmvideo) {
				
		videoformat = m_videoformat;
		mvideotype = type;
		if(mvideotype ==  2)
		{
			if(videoformat == 0){
				videow = 352;
				videoh =240;
				mPixel = new byte[videow*videoh*2];    	
			}else{
				videow = 352;
				videoh =288;
				mPixel = new byte[videow*videoh*2];    	
			}

    	    VideoBit = Bitmap.createBitmap(videow, videoh, Bitmap.Config.RGB_565);
    	    buffer = ByteBuffer.wrap(mPixel);  
		}
		else
		{
			if(videoformat == 0){
				videow = 704;
				videoh =480;
				mPixel = new byte[videow*videoh*2];    	
			}else{
				videow = 704;
				videoh =576;
				mPixel = new byte[videow*videoh*2];    	
			}

    	    VideoBit = Bitmap.createBitmap(videow, videoh, Bitmap.Config.RGB_565);
    	    buffer = ByteBuffer.wrap(mPixel);     	    
		}			
		
		// Zeroed RGB565 pixels draw as black until the first frame is decoded.
		buffer.position(0);
		for (int i = 0; i < mPixel.length; i++){
			mPixel[i] = 0;
		}
		class_alarmvideo = m_alarmvideo;		
	}	
	public void SaveScreenSize(int srn_width, int srn_height,String filepath) {
		screen_width = srn_width;
		screen_height = srn_height;
		tmprootPath = filepath;
	}

	public void NetVideo(String ip, String port,int m_userid) {

		bNetVideo = true;
		IP = ip;
		PORT = port;
		usrid = m_userid;
		// Each call starts a new decoding thread that runs run below.
		new Thread(this).start();
	}

	public void FileVideo(String fname) {
		bNetVideo = false;
		PathFileName = fname;
		new Thread(this).start();
	}

	public VideoView(Context context) {
		super(context);
		context2 = context;
	}

	public VideoView(Context context, AttributeSet attr) {
		super(context, attr);
		context2 = context;
	}

	public String getSDPath(){ 
		   File sdDir = null; 
		   boolean sdCardExist = Environment.getExternalStorageState()   
		                       .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		   if   (sdCardExist)   
		   {                               
		     sdDir = Environment.getExternalStorageDirectory();//获取根目录 
		   }   
		   // null when no storage is mounted: then nothing is captured or recorded.
		   return sdDir == null ? null : sdDir.toString(); 
	} 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key press so none reaches other handlers.
		return true;
	}

	@Override

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_UP:
			// A finger lift anywhere on the video toggles the popup menu.
			class_alarmvideo.TogglePopupMenu();
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return false;

	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {

		return true;

	}

	@Override
	public void run() 
	{
		Socket sock = null;
		InputStream is = null;
		OutputStream os = null;
		FileInputStream iFS = null;
		FileOutputStream outFS = null;

		int NalDataLen = 0;
		int NalLen = 0;
		int bytesRead = 0, bytesReaded = 0;
		boolean bFirstNal = true;
		boolean bFindSPS = true;
		byte[] NalBuffer = new byte[307200];
		byte[] Buffer = new byte[8096];

		// The decoder is released and stopvideo reset on each exit path of this method.
		InitDecoder() ;
		stopvideo = 1;

		try 
		{
			if(!bNetVideo)
			{
				// If opening fails, iFS stays null; the first read then throws inside the loop's
				// catch, which ends playback.
				iFS = new FileInputStream(PathFileName);
			}
			else
			{
				Integer.parseInt(PORT);
				sock = new Socket();


				try 
				{
					// The connection uses port 40003 with a 15-second timeout.
					SocketAddress socketAddress = new InetSocketAddress(IP,40003);
					sock.connect(socketAddress, 15000);

				} catch (IOException e) {
					
					UninitDecoder() ;
					stopvideo = 0;
					return;
				}
				
				is = sock.getInputStream();
				os = sock.getOutputStream();

				// Builds a 12-byte request: "_o", a two-byte video type (0 to 3 in the second
				// byte; other types leave both bytes 0), then "REQUEST" and a terminating zero.
				Buffer[0] = '_';
				Buffer[1] = 'o';
				
				if(mvideotype == 0){
					Buffer[2] = 0;
					Buffer[3] = 0;
				}
				else if(mvideotype == 1){
					Buffer[2] = 0;
					Buffer[3] = 1;
				}else if(mvideotype == 2){
					Buffer[2] = 0;
					Buffer[3] = 2;
				}else if(mvideotype == 3){
					Buffer[2] = 0;
					Buffer[3] = 3;
				}			
				
				Buffer[4] = 'R';
				Buffer[5] = 'E';
				Buffer[6] = 'Q';
				Buffer[7] = 'U';
				Buffer[8] = 'E';
				Buffer[9] = 'S';
				Buffer[10] = 'T';
				Buffer[11] = 0;
				os.write(Buffer, 0, 12);
			}
		} 
		catch (IOException e) 
		{
		}


		while (bRunning) 
		{
			try 
			{
				if(!bNetVideo)
				{
					// File input is read 2048 bytes at a time, socket input up to the full buffer.
					bytesRead =iFS.read(Buffer, 0, 2048);
				}
				else
				{
					bytesRead = is.read(Buffer, 0, Buffer.length);
				}
				
			} 
			catch (Exception e) 
			{	
				Log.e("iMVR", "read failed", e);
				bytesRead = -1;
			}

			// End of file, a closed stream (read returns -1 or 0) or a failed read ends playback.
			if (bytesRead <= 0) 
			{
				Log.v("iMVR", "<0  ---bytesRead:"+bytesRead );
				break;
			}
			
			
			bytesReaded = 0;

			while ((bytesRead - bytesReaded) > 0) 
			{
				// NalLen carries over between reads so a NAL unit may span several socket buffers
		   		NalDataLen = MergeBuffer(NalBuffer, NalLen,Buffer, bytesReaded, (bytesRead - bytesReaded));

				NalLen += NalDataLen;
				bytesReaded += NalDataLen;

				// A unit that fills NalBuffer without reaching the next start code is discarded,
				// and collection restarts with a fresh start code.
				if (mTrans != 1 && NalLen >= NalBuffer.length)
				{
					NalBuffer[0] = 0;
					NalBuffer[1] = 0;
					NalBuffer[2] = 0;
					NalBuffer[3] = 1;
					NalLen = 4;
					continue;
				}

	   			if (mTrans == 1) {
					// Setting -1 makes the window need four new bytes before another match, so the
					// 01 just consumed is not matched again.
					mTrans = -1;
					if (bFirstNal)
					{
						// The bytes before the first start code are not a complete unit and are
						// discarded.
						bFirstNal = false;
					} 
					else 
					{
						if (bFindSPS)
						{
							// The low five bits of the byte after the start code are the H.264 NAL
							// unit type; units are skipped until a sequence parameter set (type 7)
							// arrives, so decoding starts from stream parameters.
							if ((NalBuffer[4] & 0x1f) != 7) 
							{
								NalBuffer[0] = 0;
								NalBuffer[1] = 0;
								NalBuffer[2] = 0;
								NalBuffer[3] = 1;
								NalLen = 4;

								continue;
							}
							else
							{
								bFindSPS = false;
							}
						}
							
						if(bRecord)
						{
			                String filename;
			                // A new timestamped .h264 file is opened at the first unit after
			                // recording starts; the file stays open until bRecord turns false.
			                if(outFS == null && getSDPath() != null)
			                {
				                try 
				                {
				                   Calendar c = Calendar.getInstance();
				                    int mYear = c.get(Calendar.YEAR);   //獲取當前年份
				                    int mMonth = c.get(Calendar.MONTH)+1;  //獲取當前月份
				                    int mDay = c.get(Calendar.DAY_OF_MONTH);//獲取當前月份的日期號碼
				                    int mHour = c.get(Calendar.HOUR_OF_DAY);
				                    int mMinute = c.get(Calendar.MINUTE);
				                    int mSecond = c.get(Calendar.SECOND);
				                    String sMonth,sDay,sHour,sMinute,sSecond;
				                    sMonth = String.valueOf(mMonth);
				                    sDay = String.valueOf(mDay);
				                    sHour = String.valueOf(mHour);
				                    sMinute = String.valueOf(mMinute);
				                    sSecond = String.valueOf(mSecond);
				                    if(mMonth <10 ) sMonth = "0" + String.valueOf(mMonth);
				                    if(mDay <10 )sDay = "0" + String.valueOf(mDay);
				                    if(mHour <10 ) sHour = "0" + String.valueOf(mHour);
				                    if(mMinute <10 ) sMinute = "0" + String.valueOf(mMinute);
				                    if(mSecond <10 ) sSecond = "0" + String.valueOf(mSecond);   
				                    
				                    filename =  new String( getSDPath() + "/" +mYear  +sMonth +sDay +sHour +sMinute +sSecond +".h264");
				 
				                	outFS = new FileOutputStream(filename);
				                } 
				                catch (FileNotFoundException e2) 
				        		{
				        			e2.printStackTrace();
				        		}	    
			                }
			                
				            int len1;
				            try 
				            {
				            	// NalBuffer starts with this unit's own start code and ends with
				            	// the next unit's four start-code bytes, so NalLen-4 covers the
				            	// whole unit plus its leading start code.
				            	len1 = NalLen -4;
				            	if(outFS != null)
				            	{
				            		outFS.write(NalBuffer,0,len1);
				            		outFS.flush();
				            	}
				    		} 
				    		catch (IOException e) 
				    		{
				    			e.printStackTrace();
				    		}	
			            }
						else
						{
							if(outFS != null)
							{
					    		try 
								{
					    			outFS.close();
								} 
								catch (IOException e) 
								{
								}
					    		outFS = null;
							}
						}
						
						
						// A positive return means a picture was written into mPixel, so only then
						// is a redraw requested.
						if(DecoderNal(NalBuffer, NalLen-4,mPixel)>0)
						{
							postInvalidate();
						}
						
						if(!bNetVideo)
						{
							if(mvideotype == 0)
							{
								// Only file playback of video type 0 calls the native sleep, with
								// an argument of 10000.
								SleepMS(10000);
							}
						}
						
						
					}

	                // The start code that ended this unit becomes the start of the next one.
	                NalBuffer[0] = 0;
	                NalBuffer[1] = 0;
	                NalBuffer[2] = 0;
	                NalBuffer[3] = 1;
					NalLen = 4;


				}
			}
		}

		try 
		{
			if(iFS!=null)
			{
				iFS.close();
			}
			if(outFS!=null)
			{
				outFS.close();
			}
			if(sock !=null)
			{
				// Both directions are shut down before the streams and socket are closed.
				sock.shutdownInput();
				sock.shutdownOutput();
			}
			
			if(os !=null)
			{
				os.close();
			}
			if(is != null)
			{
				is.close();
			}
			if(sock !=null)
			{
				sock.close();
			}
			

		} catch (IOException e) {
			Log.e("iMVR", e.getMessage());
		}
		UninitDecoder() ;
		stopvideo = 0;
	}

	
	// Copies bytes until a 00 00 00 01 start code is found or NalBuf is full; returns the number of bytes consumed
	int MergeBuffer(byte[] NalBuf, int NalBufUsed, byte[] SockBuf,int SockBufUsed, int SockRemain) 
	{
		int i = 0;
		// Stops at the end of the input or when NalBuf is full; in the latter case the caller
		// discards the partial unit.
		for (; i < SockRemain && i + NalBufUsed < NalBuf.length; i++) 
		{
			byte Temp = SockBuf[i + SockBufUsed];
			NalBuf[i + NalBufUsed] = Temp;
			// Each byte is shifted into mTrans; a negative byte sign-extends, but four shifts push
			// those bits out. For example, AB 00 00 00 01 ends at exactly 1.
			mTrans <<= 8;
			mTrans |= Temp;

			if (mTrans == 1) 
			{
				// The 01 byte has already been copied, so it is counted as consumed; mTrans keeps
				// its value across calls, which catches a start code split between two reads.
				i++;
				break;
			}
		}
		return i;
	}

}
