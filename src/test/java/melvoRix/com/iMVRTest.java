/*
 * Robolectric tests for the login screen iMVR. They cover its landscape lock, the number and
 * labels it restores, and the Search, Add and Delete buttons acting on a folder named by the
 * number at the storage root. They also check which screen each toolbar item, menu item and button
 * starts, and with which extras. Storage is mounted before each test, and tests write MNetconfig
 * directly to set the IP, video type and language.
 */
package melvoRix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class iMVRTest {
	private File sd;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
	}

	/**
	 * A freshly set-up iMVR with the number field overwritten.
	 */
	private iMVR login(String number) {
		iMVR login = Robolectric.buildActivity(iMVR.class).setup().get();
		((EditText) login.findViewById(R.id.editno)).setText(number);
		return login;
	}

	/**
	 * Checks the latest toast, so each click must raise its own.
	 */
	private static void click(iMVR login, int button, String toast) {
		((Button) login.findViewById(button)).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Gathers the four toolbar captions and then the first four options-menu titles.
	 * onCreateOptionsMenu fills a fresh RoboMenu because no menu is opened.
	 */
	private static String[] labels(iMVR login) {
		GridView toolbar = login.findViewById(R.id.GridView_toolbar);
		RoboMenu menu = new RoboMenu(login);
		login.onCreateOptionsMenu(menu);
		String[] labels = new String[8];
		for (int i = 0; i < 4; i++) {
			labels[i] = ((TextView) toolbar.getChildAt(i).findViewById(R.id.item_text)).getText().toString();
			labels[4 + i] = menu.getItem(i).getTitle().toString();
		}
		return labels;
	}

	private static void assertOpens(iMVR login, Class<?> screen, int dellabel) {
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Only Play is checked for dellabel and userid; 10000 is the number each caller types.
		if (screen == Play.class) {
			assertEquals(dellabel, next.getIntExtra("dellabel", -1));
			assertEquals(10000, next.getIntExtra("userid", 0));
		}
		assertTrue(login.isFinishing());
	}

	private static void assertOpensVideo(iMVR login, int number) {
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(Video.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", 0));
		assertEquals("127.0.0.1", next.getStringExtra("IP"));
		// A fixed string, the port Recorder listens on.
		assertEquals("40003", next.getStringExtra("PORT"));
		assertEquals(3, next.getIntExtra("CHANNELS", 0));
		assertEquals(number, next.getIntExtra("CHANNEL", 0));
		assertEquals(1024, next.getIntExtra("width", 0));
		assertTrue(login.isFinishing());
	}

	@Test
	public void opensLandscapeWithSavedNumberAndLabelsInTheSavedLanguage() {
		iMVR login = Robolectric.buildActivity(iMVR.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.getRequestedOrientation());
		assertEquals("10000", ((EditText) login.findViewById(R.id.editno)).getText().toString());
		// Language 0 gives the English labels, and 10000 shows before any number is saved.
		assertEquals("Config Player Delete Enter Net Play Del Exit", String.join(" ", labels(login)));

		// Search stores the typed number, which the next iMVR shows. Saving languagetype 1
		// switches every label to the second language.
		login("4321").findViewById(R.id.buttonSearch).performClick();
		RuntimeEnvironment.getApplication().getSharedPreferences("MNetconfig", 0).edit().putInt("languagetype", 1).commit();
		login = Robolectric.buildActivity(iMVR.class).setup().get();
		assertEquals("4321", ((EditText) login.findViewById(R.id.editno)).getText().toString());
		assertEquals("配置 播放 删除 登入 网络 播放 删除 退出", String.join(" ", labels(login)));
	}

	@Test
	public void addSearchAndDeleteTheUserFolder() throws Exception {
		iMVR login = login("123");
		File user = new File(sd, "123");
		// The toasts show the folder's state before and after each step.
		click(login, R.id.buttonSearch, "no user！");
		click(login, R.id.buttonAdd, "Create user successful！");
		assertTrue(user.isDirectory());
		click(login, R.id.buttonAdd, "User exist！");
		click(login, R.id.buttonSearch, "user exist！");
		assertTrue(new File(user, "20260101120000.jpg").createNewFile());
		// Delete removes the folder even when it holds a file.
		click(login, R.id.buttonDelete, "delete user！");
		assertFalse(user.exists());
		click(login, R.id.buttonDelete, "no user！");
	}

	@Test
	public void unreadableNumberOrMissingStorageDoesNothing() {
		// An empty number and 99999999999, beyond int range, are ignored without a crash.
		login("").findViewById(R.id.buttonAdd).performClick();
		login("99999999999").findViewById(R.id.buttonDelete).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		iMVR login = login("8");
		login.findViewById(R.id.buttonAdd).performClick();
		assertFalse(new File(sd, "8").exists());
		// None of these clicks raised a toast, and the screen stays open.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void enterButtonOpensVideoOnlyForAnExistingUser() {
		RuntimeEnvironment.getApplication().getSharedPreferences("MNetconfig", 0).edit()
				.putString("netip", "127.0.0.1").putInt("videotype", 3).commit();
		iMVR login = login("55");
		// Without a folder the Enter button only toasts: nothing starts and the screen stays open.
		click(login, R.id.buttonEnter, "No User！please press ‘Add’ button");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		assertTrue(new File(sd, "55").mkdirs());
		login.findViewById(R.id.buttonEnter).performClick();
		assertOpensVideo(login, 55);
	}

	@Test
	public void toolbarAndOptionsMenuOpenTheirScreens() {
		RuntimeEnvironment.getApplication().getSharedPreferences("MNetconfig", 0).edit()
				.putString("netip", "127.0.0.1").putInt("videotype", 3).commit();
		// Toolbar and menu items 0 to 2 open Net, Play, Play, with menu IDs consecutive from
		// NET_ID. item - 1 gives the expected dellabel, which is checked only for Play: 0 plays
		// and 1 deletes.
		Class<?>[] screens = { Net.class, Play.class, Play.class };
		for (int item = 0; item < 3; item++) {
			iMVR login = login("10000");
			((GridView) login.findViewById(R.id.GridView_toolbar)).performItemClick(null, item, item);
			assertOpens(login, screens[item], item - 1);
			login = login("10000");
			shadowOf(login).clickMenuItem(iMVR.NET_ID + item);
			assertOpens(login, screens[item], item - 1);
		}
		// Toolbar item 3 creates the missing folder and then opens Video, unlike the Enter button.
		iMVR login = login("66");
		((GridView) login.findViewById(R.id.GridView_toolbar)).performItemClick(null, 3, 3);
		assertTrue(new File(sd, "66").isDirectory());
		assertOpensVideo(login, 66);

		login = login("10000");
		// The Exit menu item and the Exit button both finish the screen.
		shadowOf(login).clickMenuItem(iMVR.EXIT_ID);
		assertTrue(login.isFinishing());
		login = login("10000");
		login.findViewById(R.id.buttonExit).performClick();
		assertTrue(login.isFinishing());
	}
}
