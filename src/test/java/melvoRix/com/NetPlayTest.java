/*
 * Robolectric tests for the settings and recordings screens. One test saves settings in Net,
 * follows the started intent into iMVR, and reloads Net to check the values. It then checks that
 * the saved values reach iMVR's Enter intent and the size of Video's bitmap. The other tests
 * create files in the mounted external storage and check Play's sorted list, the extras it hands
 * to Video and delete mode.
 */
package melvoRix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetPlayTest {
	private File sd;

	@Before
	public void mount() {
		// Mounted before each test so the screens see files created under sd.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
	}

	/**
	 * Starts Play with video type 1, a 1024 by 600 screen, user 9 and the given delete flag.
	 */
	private Play play(int dellabel) {
		Intent intent = new Intent().putExtra("Video", 1).putExtra("width", 1024).putExtra("high", 600)
				.putExtra("userid", 9).putExtra("dellabel", dellabel);
		return Robolectric.buildActivity(Play.class, intent).setup().get();
	}

	/**
	 * Fills in Net's widgets and clicks Save, which commits, starts iMVR and finishes Net.
	 */
	private static void save(Net net, String ip, int video, int format, int language) {
		((EditText) net.findViewById(R.id.netip)).setText(ip);
		((Spinner) net.findViewById(R.id.videotype)).setSelection(video);
		((Spinner) net.findViewById(R.id.formattype)).setSelection(format);
		((Spinner) net.findViewById(R.id.languagetype)).setSelection(language);
		net.findViewById(R.id.netsave).performClick();
	}

	@Test
	public void settingsSavedInNetReachIMVRAndVideo() {
		Net net = Robolectric.buildActivity(Net.class).setup().get();
		assertEquals("192.168.1.1", ((EditText) net.findViewById(R.id.netip)).getText().toString());
		save(net, "127.0.0.1", 2, 1, 1);
		assertTrue(net.isFinishing());
		// Language 1 was just saved, so the iMVR built from Net's started intent shows its first
		// toolbar caption in the second language.
		iMVR login = Robolectric.buildActivity(iMVR.class, shadowOf(net).getNextStartedActivity()).setup().get();
		GridView toolbar = login.findViewById(R.id.GridView_toolbar);
		assertEquals("配置", ((TextView) toolbar.getChildAt(0).findViewById(R.id.item_text)).getText().toString());

		net = Robolectric.buildActivity(Net.class).setup().get();
		assertEquals("127.0.0.1", ((EditText) net.findViewById(R.id.netip)).getText().toString());
		assertEquals(2, ((Spinner) net.findViewById(R.id.videotype)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) net.findViewById(R.id.formattype)).getSelectedItemPosition());
		// Saves again with language 0 and the same other values.
		save(net, "127.0.0.1", 2, 1, 0);

		// Enter opens Video only if the user's folder exists, and 10000 is the number iMVR shows
		// when none has been saved.
		assertTrue(new File(sd, "10000").mkdirs());
		login = Robolectric.buildActivity(iMVR.class).setup().get();
		login.findViewById(R.id.buttonEnter).performClick();
		Intent enter = shadowOf(login).getNextStartedActivity();
		assertEquals("127.0.0.1", enter.getStringExtra("IP"));
		// CHANNELS carries the saved videotype, 2 here.
		assertEquals(2, enter.getIntExtra("CHANNELS", 0));
		Video video = Robolectric.buildActivity(Video.class, enter).setup().get();
		VideoView view = video.findViewById(R.id.videoview);
		// With the settings saved above, Video's frame bitmap is 352 by 288.
		assertEquals(352, view.VideoBit.getWidth());
		assertEquals(288, view.VideoBit.getHeight());
		// Back stops Video, as VideoTest checks, so its work does not outlive the test.
		video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void playListsRecordingsAndPlaysThePickedOne() throws Exception {
		// Created out of name order, so the first list entry shows the sort. The .jpg must be left
		// out, giving a count of 2.
		assertTrue(new File(sd, "20260101000002.h264").createNewFile());
		assertTrue(new File(sd, "20260101000001.h264").createNewFile());
		assertTrue(new File(sd, "20260101000003.jpg").createNewFile());
		Play play = play(0);
		ListView list = play.findViewById(R.id.playlist);
		assertEquals(2, list.getCount());
		assertEquals("20260101000001.h264", list.getItemAtPosition(0));
		// Position 1 after sorting is the later-named recording.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(play).getNextStartedActivity();
		assertEquals(Video.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));
		// The storage root plus "/" plus the name, as Play builds it.
		assertEquals(sd + "/20260101000002.h264", next.getStringExtra("file"));
		assertEquals(1, next.getIntExtra("CHANNELS", 0));
		assertEquals(9, next.getIntExtra("CHANNEL", 0));
		assertEquals(1024, next.getIntExtra("width", 0));
		assertEquals(600, next.getIntExtra("high", 0));
	}

	@Test
	public void deleteModeDeletesThePickedRecordingAndReturns() throws Exception {
		assertTrue(new File(sd, "20260101000001.h264").createNewFile());
		assertTrue(new File(sd, "20260101000002.h264").createNewFile());
		Play play = play(1);
		ListView list = play.findViewById(R.id.playlist);
		// Position 0 is the earlier-named file. Delete mode removes it from disk, toasts its name
		// and relists.
		list.performItemClick(null, 0, 0);
		assertFalse(new File(sd, "20260101000001.h264").exists());
		assertEquals("delete 20260101000001.h264", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getCount());
		assertEquals("20260101000002.h264", list.getItemAtPosition(0));

		// Return starts iMVR and finishes Play.
		play.findViewById(R.id.playreturn).performClick();
		assertEquals(iMVR.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		assertTrue(play.isFinishing());
	}
}
