/*
 * Lists the .h264 files at the root of external storage, sorted by name, and acts on the tapped
 * entry. In delete mode (extra "dellabel" 1) it deletes the file and rebuilds the list. Otherwise
 * it starts Video with type 0 and the file's full path, and passes on the size and channel extras
 * it received. Return goes back to iMVR. mFiles backs the list adapter and ReadFileList rebuilds
 * it, so a click position indexes the name shown.
 */
package melvoRix.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Recordings screen: lists the .h264 files that Video records at the root of external storage.
 * Picking one plays it in Video; with "dellabel" 1 picking one deletes it.
 */
public class Play extends Activity {
	private ListView mListFiles;
	private Button mButtonReturn;
	/**
	 * Clicks look names up here by position, so it must hold exactly what the list shows.
	 */
	private ArrayList<String> mFiles = new ArrayList<String>();
	/**
	 * Extras from the starting intent, handed on to Video: currenvideo as CHANNELS and currentNo
	 * as CHANNEL.
	 */
	int currenvideo = 0;
	int screen_width = 0;
	int screen_height = 0;
	int currentNo = 0;
	/**
	 * 1 selects delete mode; any other value, including the missing-extra default 0, plays.
	 */
	int dellabel = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		// Video's options menu returns here without extras, so each one has a default.
		Intent from = getIntent();
		currenvideo = from.getIntExtra("Video", 0);
		screen_width = from.getIntExtra("width", 0);
		screen_height = from.getIntExtra("high", 0);
		currentNo = from.getIntExtra("userid", 0);
		dellabel = from.getIntExtra("dellabel", 0);
		setTitle(dellabel == 1 ? "Delete a recording" : "Play a recording");

		mListFiles = (ListView) findViewById(R.id.playlist);
		mButtonReturn = (Button) findViewById(R.id.playreturn);
		ReadFileList();

		mListFiles.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rebuilt from the same storage root that ReadFileList scanned.
				String path = Environment.getExternalStorageDirectory() + "/" + mFiles.get(position);
				if (dellabel == 1) {
					new File(path).delete();
					Toast toast = Toast.makeText(getApplicationContext(), "delete " + mFiles.get(position), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// Rescans the disk, so the list shows what actually remains.
					ReadFileList();
					// Keeps delete mode from also starting playback; the screen stays open for
					// further deletions.
					return;
				}
				Intent intent = new Intent();
				intent.setClass(Play.this, Video.class);
				Bundle bundle = new Bundle();
				// Type 0 with a "file" path, where iMVR sends type 1 with IP and PORT.
				bundle.putInt("type", 0);
				bundle.putString("file", path);
				bundle.putInt("CHANNELS", currenvideo);
				bundle.putInt("CHANNEL", currentNo);
				bundle.putInt("width", screen_width);
				bundle.putInt("high", screen_height);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});

		mButtonReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Play.this, iMVR.class);
				startActivity(intent);
				finish();
			}
		});
	}

	// The recordings are named yyyyMMddHHmmss.h264, so name order is time order.
	private void ReadFileList() {
		mFiles.clear();
		// listFiles returns null when the path is not a readable directory, which leaves the list
		// empty.
		File[] files = Environment.getExternalStorageDirectory().listFiles();
		if (files != null) {
			for (File f : files) {
				// Only regular files whose names end in lower-case ".h264"; folders and other
				// files are skipped.
				if (f.isFile() && f.getName().endsWith(".h264")) {
					mFiles.add(f.getName());
				}
			}
		}
		Collections.sort(mFiles);
		// A new adapter is set each time, so the view binds to the refreshed mFiles.
		mListFiles.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mFiles));
	}
}
