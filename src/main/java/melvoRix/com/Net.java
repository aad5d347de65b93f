/*
 * Edits four settings kept in the private preferences file "MNetconfig". When created it loads the
 * stored values, or defaults, into the widgets; Save writes them back and returns to iMVR.
 */
package melvoRix.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Settings screen: the recorder's IP, its video type, the picture format and the language, kept
 * in "MNetconfig" where iMVR and Video read them.
 */
public class Net extends Activity {
	private EditText mEditIp;
	private Spinner mVideoType;
	private Spinner mFormatType;
	private Spinner mLanguageType;
	private Button mButtonSave;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net);
		mEditIp = (EditText) findViewById(R.id.netip);
		mVideoType = (Spinner) findViewById(R.id.videotype);
		mFormatType = (Spinner) findViewById(R.id.formattype);
		mLanguageType = (Spinner) findViewById(R.id.languagetype);
		mButtonSave = (Button) findViewById(R.id.netsave);

		SharedPreferences share = getSharedPreferences("MNetconfig", MODE_PRIVATE);
		mEditIp.setText(share.getString("netip", "192.168.1.1"));
		// Spinners are stored by position, not by value, so reordering a spinner's entries changes
		// what every saved setting means.
		mVideoType.setSelection(share.getInt("videotype", 0));
		mFormatType.setSelection(share.getInt("formattype", 0));
		mLanguageType.setSelection(share.getInt("languagetype", 0));

		mButtonSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor sharedata = getSharedPreferences("MNetconfig", MODE_PRIVATE).edit();
				// The IP text is saved as typed.
				sharedata.putString("netip", mEditIp.getText().toString());
				sharedata.putInt("videotype", mVideoType.getSelectedItemPosition());
				sharedata.putInt("formattype", mFormatType.getSelectedItemPosition());
				sharedata.putInt("languagetype", mLanguageType.getSelectedItemPosition());
				// commit() finishes the write before iMVR is started, so the next screen reads the
				// new values.
				sharedata.commit();
				Intent intent = new Intent();
				intent.setClass(Net.this, iMVR.class);
				startActivity(intent);
				// finish() takes this screen off the back stack, so Back from iMVR does not come
				// here.
				finish();
			}
		});
	}
}
