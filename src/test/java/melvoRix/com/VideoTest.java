/*
 * Drives Video end to end under Robolectric against recorder.Recorder on TCP 40003. Each test
 * enters Video through iMVR's toolbar as user 7. It waits on background decoding by polling
 * VideoView fields while idling the main looper, then checks what is drawn, saved and started
 * next. The recorder server starts once and stays in a static across tests. Each test resets the
 * saved IP to loopback and Video.MYCAP to 0, and Video's server socket is closed after each test.
 */
package melvoRix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import recorder.Recorder;

/** Video against the recorder stand-in, which serves stubs/sample.h264: red left half, blue right half. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * Started lazily in setUp and shared by all tests. aResetConnectionEndsTheStream closes it and
	 * sets it to null, so the next setUp starts a new one.
	 */
	private static ServerSocket recorder;
	/**
	 * Bytes in one pass of the sample stream, used to tell when a recording holds more than two
	 * passes.
	 */
	private static final long SAMPLE_SIZE = new File("stubs/sample.h264").length();
	private File sd;
	private Video video;
	private ActivityController<Video> controller;

	@Before
	public void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
		if (recorder == null) {
			recorder = Recorder.start(Files.readAllBytes(Paths.get("stubs/sample.h264")));
		}
		// iMVR hands netip to Video as IP, and loopback reaches the recorder in this JVM.
		RuntimeEnvironment.getApplication().getSharedPreferences("MNetconfig", 0).edit().putString("netip", "127.0.0.1").commit();
		// MYCAP is static, so a value left by an earlier test would carry over into the next.
		Video.MYCAP = 0;
	}

	@After
	public void closeCaptureServer() throws IOException {
		if (video != null && video.server != null) {
			video.server.close();
		}
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round so posted
	 * UI work runs. The final assert fails the test if the condition never held.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Opens Video as a user does: iMVR's toolbar Enter for user 7. */
	private Video enter() {
		iMVR login = Robolectric.buildActivity(iMVR.class).setup().get();
		((EditText) login.findViewById(R.id.editno)).setText("7");
		((GridView) login.findViewById(R.id.GridView_toolbar)).performItemClick(null, 3, 3);
		controller = Robolectric.buildActivity(Video.class, shadowOf(login).getNextStartedActivity()).setup();
		return video = controller.get();
	}

	/** Waits for a decoded picture, then draws the video view as the screen does. */
	private static Bitmap drawFrame(Video video) throws InterruptedException {
		VideoView view = video.findViewById(R.id.videoview);
		// mPixel stays all zeros until a frame is decoded into it; tests zero it again to wait for
		// a fresh frame.
		waitFor(() -> !Arrays.equals(view.mPixel, new byte[view.mPixel.length]));
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen;
	}

	/** Left half red, right half blue, within what JPEG changes. */
	private static void assertRedAndBlue(Bitmap frame) {
		// Samples the middle row at a quarter and three quarters of the width, away from the seam
		// where compression blurs the colours.
		int y = frame.getHeight() / 2;
		int left = frame.getPixel(frame.getWidth() / 4, y);
		int right = frame.getPixel(frame.getWidth() * 3 / 4, y);
		// The 240 and 16 limits leave room for lossy compression error.
		assertTrue(Color.red(left) > 240 && Color.green(left) < 16 && Color.blue(left) < 16);
		assertTrue(Color.blue(right) > 240 && Color.green(right) < 16 && Color.red(right) < 16);
	}

	private static String next(Video video) {
		Intent next = shadowOf(video).getNextStartedActivity();
		// Null when nothing more was started. getNextStartedActivity consumes the intent, so a
		// second call sees the next one.
		return next == null ? null : next.getComponent().getClassName();
	}

	private void assertStopped(Video video) throws InterruptedException {
		VideoView view = video.findViewById(R.id.videoview);
		// Waits for VideoView.stopvideo to drop to 0, which these tests take as the stream having
		// stopped, then checks that Video is finishing.
		waitFor(() -> view.stopvideo == 0);
		assertTrue(video.isFinishing());
	}

	@Test
	public void networkStreamIsDecodedAndDrawnUntilBack() throws Exception {
		Video video = enter();
		assertEquals("No:7", ((TextView) video.findViewById(R.id.videotextno)).getText().toString());
		assertRedAndBlue(drawFrame(video));

		// Back returns to iMVR and stops the stream.
		video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(iMVR.class.getName(), next(video));
		assertStopped(video);
	}

	@Test
	public void captureButtonAndRecorderPacketSaveJpegsIntoThumbnails() throws Exception {
		Video video = enter();
		drawFrame(video);
		View large = video.findViewById(R.id.mypictureall);
		// A thumbnail tap shows the large view and a tap on the large view hides it, here before
		// any capture.
		video.findViewById(R.id.mypicture).performClick();
		large.performClick();
		assertEquals(View.INVISIBLE, large.getVisibility());
		// Capture saves a JPEG into the user's folder under the name in Video.MYCAPFile, fills the
		// first thumbnail and shows the alarm marker.
		video.findViewById(R.id.videoCapture).performClick();
		drawFrame(video);
		File first = new File(Video.MYCAPFile);
		assertEquals(new File(sd, "7"), first.getParentFile());
		assertRedAndBlue(BitmapFactory.decodeFile(first.getPath()));
		assertNotNull(((ImageView) video.findViewById(R.id.mypicture)).getDrawable());
		assertEquals(View.VISIBLE, video.findViewById(R.id.alarm).getVisibility());

		// Video's capture server must be listening before the recorder connects to TCP 40004.
		waitFor(() -> video.server != null);
		// The capture packet saves a second picture. MYCAP turning 1 shows it arrived, and
		// mypicture1 then holds it.
		Recorder.capture(InetAddress.getLoopbackAddress());
		waitFor(() -> Video.MYCAP == 1);
		drawFrame(video);
		assertNotNull(((ImageView) video.findViewById(R.id.mypicture1)).getDrawable());

		video.findViewById(R.id.mypicture1).performClick();
		assertEquals(View.VISIBLE, large.getVisibility());
		large.performClick();
		assertEquals(View.INVISIBLE, large.getVisibility());
		video.findViewById(R.id.videoReturn).performClick();
		assertStopped(video);
		// Runs Video through its full lifecycle to destruction.
		controller.pause().stop().destroy();
		// Binding 40004 succeeds only if destroying Video released that port; otherwise it throws
		// and the test fails.
		new ServerSocket(40004).close();
	}

	@Test
	public void withoutStorageCaptureAndRecordSaveNothingAndTheStreamGoesOn() throws Exception {
		Video video = enter();
		VideoView view = video.findViewById(R.id.videoview);
		drawFrame(video);
		// With storage unmounted, capture and record must save nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		video.findViewById(R.id.videoCapture).performClick();
		video.findViewById(R.id.videoRec).performClick();
		// Zeroing mPixel and waiting for it to refill twice shows that frames keep arriving.
		for (int i = 0; i < 2; i++) {
			Arrays.fill(view.mPixel, (byte) 0);
			drawFrame(video);
		}
		assertEquals(0, Video.MYCAP);
		// The toolbar Enter created the folder, and it must stay empty.
		assertEquals(0, new File(sd, "7").list().length);
		video.findViewById(R.id.videoReturn).performClick();
		assertStopped(video);
	}

	@Test
	public void aResetConnectionEndsTheStream() throws Exception {
		// Frees port 40003 for a server that sends one pass and then resets; setting null makes
		// the next setUp restart the shared recorder.
		recorder.close();
		recorder = null;
		byte[] sample = Files.readAllBytes(Paths.get("stubs/sample.h264"));
		try (ServerSocket resetting = new ServerSocket(40003)) {
			new Thread(() -> {
				try (Socket viewer = resetting.accept()) {
					// Consumes Video's 12-byte request before sending.
					viewer.getInputStream().readNBytes(12);
					viewer.getOutputStream().write(sample);
					Thread.sleep(500);
					// Linger 0 makes the close send a reset instead of a normal end of stream.
					viewer.setSoLinger(true, 0);
				} catch (IOException | InterruptedException e) {
					// the viewer hung up
				}
			}).start();
			Video video = enter();
			drawFrame(video);
			VideoView view = video.findViewById(R.id.videoview);
			// After the reset the stream must end by itself, with no Back pressed.
			waitFor(() -> view.stopvideo == 0);
		}
	}

	@Test
	public void recordingIsWrittenAndPlayedBackFromPlay() throws Exception {
		Video video = enter();
		drawFrame(video);
		// Record shows alarmrec and writes one .h264 at the storage root. Waiting until it passes
		// two sample sizes shows it keeps appending.
		video.findViewById(R.id.videoRec).performClick();
		assertEquals(View.VISIBLE, video.findViewById(R.id.alarmrec).getVisibility());
		waitFor(() -> {
			File[] recordings = sd.listFiles((dir, name) -> name.endsWith(".h264"));
			return recordings.length == 1 && recordings[0].length() > 2 * SAMPLE_SIZE;
		});
		// The CONTROL_ID menu item hides the recording marker.
		shadowOf(video).clickMenuItem(Video.CONTROL_ID);
		assertEquals(View.INVISIBLE, video.findViewById(R.id.alarmrec).getVisibility());
		video.findViewById(R.id.videoReturn).performClick();
		assertEquals(iMVR.class.getName(), next(video));
		assertStopped(video);

		// No dellabel extra, so Play plays the picked file.
		Intent fromLogin = new Intent().putExtra("Video", 0).putExtra("width", 1024).putExtra("high", 600).putExtra("userid", 7);
		Play play = Robolectric.buildActivity(Play.class, fromLogin).setup().get();
		((ListView) play.findViewById(R.id.playlist)).performItemClick(null, 0, 0);
		Video file = Robolectric.buildActivity(Video.class, shadowOf(play).getNextStartedActivity()).setup().get();
		assertRedAndBlue(drawFrame(file));
		VideoView view = file.findViewById(R.id.videoview);
		// The file stream stops on its own once played through.
		waitFor(() -> view.stopvideo == 0);

		file.findViewById(R.id.videoReturn).performClick();
		Intent back = shadowOf(file).getNextStartedActivity();
		// Return from a file goes back to Play, carrying the user number.
		assertEquals(Play.class.getName(), back.getComponent().getClassName());
		assertEquals(7, back.getIntExtra("userid", 0));
	}

	@Test
	public void popupOpensOnTouchAndItsItemsAct() throws Exception {
		Video video = enter();
		drawFrame(video);
		View view = video.findViewById(R.id.videoview);
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP on the video view toggles the popup, and onMenuOpened opens it as well.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(!popup.isShowing());
		video.onMenuOpened(0, null);
		assertTrue(popup.isShowing());

		// The items grid is the second child of the popup content's first child, so a change to
		// the popup layout breaks this path.
		GridView items = (GridView) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(1);
		// Item 0 sets MYCAP to 1, item 2 asks for an image through GET_CONTENT, and item 3 returns
		// to iMVR and stops the stream.
		items.performItemClick(null, 0, 0);
		assertEquals(1, Video.MYCAP);
		items.performItemClick(null, 2, 2);
		Intent album = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		assertEquals("image/*", album.getType());
		items.performItemClick(null, 3, 3);
		assertEquals(iMVR.class.getName(), next(video));
		assertStopped(video);
		// Nothing else was started after iMVR.
		assertNull(next(video));
	}
}
