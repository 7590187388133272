package com.domain.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does with the app, through Main as Robolectric launches it. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private Process standIn;
	private Main main;

	/** Starts stubs/DomainService.java, the service.example stand-in, and waits for its port. */
	private void startStandIn() throws Exception {
		// Uses the launcher of the JVM running the tests, so the single source file runs without a
		// separate compile step.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		standIn = new ProcessBuilder(java, "stubs/DomainService.java").inheritIO().start();
		// Polls port 80 every 100 ms for up to 60 s; a successful connect means the server is
		// accepting, and the assert fails early if the process has already exited, such as when it
		// cannot bind the port.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (Exception e) {
				assertTrue("stand-in did not start", standIn.isAlive() && System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Runs even when a test fails, so a leftover process never holds port 80 for the tests after
	 * it.
	 */
	@After
	public void stopStandIn() throws Exception {
		if (standIn != null) {
			standIn.destroy();
			standIn.waitFor();
		}
	}

	private void start() {
		// setup() takes the activity through create, start and resume, so the layout and the
		// action bar exist before any helper runs.
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Idles the main looper, where AsyncTask results land, until the condition holds. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Fails after 20 s; the sleep gives background threads time to finish, and idle then runs
		// whatever they posted to the main thread.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Selects an options menu item and returns the dialog it shows. */
	private Dialog menuItem(int id) {
		// The menu is empty until onCreateOptionsMenu fills it, and the assert requires the
		// handler to report the item as consumed.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertTrue(main.onOptionsItemSelected(menu.findItem(id)));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private AlertDialog openExtensions() {
		return (AlertDialog) menuItem(R.id.action_settings);
	}

	/** Ticks the given extensions in the settings dialog, in that order. */
	private void pick(String... extensions) {
		AlertDialog dialog = openExtensions();
		for (String extension : extensions) {
			// The dialog's list positions follow main.extensions, so the index found there is the
			// row to click.
			int i = Arrays.asList(main.extensions).indexOf(extension);
			// Each click toggles the tick, so naming an extension twice clears it again.
			dialog.getListView().performItemClick(null, i, i);
		}
		dialog.dismiss();
	}

	private void type(String name) {
		((EditText) main.findViewById(R.id.editText1)).setText(name);
		main.findViewById(R.id.button1).performClick();
	}

	/** Picks the extensions, checks the name and waits for the rows and the progress to close. */
	private ListView check(String name, String... extensions) throws Exception {
		pick(extensions);
		type(name);
		// Read straight after the click, the latest dialog must be the progress dialog, which
		// proves that a check actually started.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		ListView list = main.findViewById(R.id.listView1);
		await(() -> list.getAdapter() != null && !progress.isShowing());
		return list;
	}

	/** Checks the name with a picked extension and waits for "Data Problem !" with the progress closed. */
	private void checkFails(String name) throws Exception {
		type(name);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog must also be closed on failure, not only after a successful reply.
		await(() -> "Data Problem !".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
	}

	private static String row(ListAdapter adapter, int position) {
		// Each row is inflated fresh with no recycled view, and its two texts are joined for a
		// single comparison, for example "ornek.net BOŞ".
		View row = adapter.getView(position, null, null);
		return ((TextView) row.findViewById(R.id.domName)).getText() + " "
				+ ((TextView) row.findViewById(R.id.domStat)).getText();
	}

	@Test
	public void startShowsLayoutAndBannerFromServer() throws Exception {
		startStandIn();
		start();
		assertNotNull(main.findViewById(R.id.editText1));
		assertNotNull(main.findViewById(R.id.button1));
		assertNotNull(main.findViewById(R.id.listView1));
		int options = main.getActionBar().getDisplayOptions();
		// The DISPLAY_SHOW_HOME bit must be cleared.
		assertEquals(0, options & ActionBar.DISPLAY_SHOW_HOME);
		View banner = main.findViewById(R.id.imageView1);
		// The banner arrives asynchronously from the server, and the 320 by 50 size asserted below
		// is that of the image the server sends.
		await(() -> banner.getBackground() != null);
		BitmapDrawable image = (BitmapDrawable) banner.getBackground();
		assertEquals(320, image.getBitmap().getWidth());
		assertEquals(50, image.getBitmap().getHeight());
	}

	@Test
	public void extensionDialogKeepsTicks() {
		start();
		AlertDialog dialog = openExtensions();
		assertEquals("Uzantı Seç", shadowOf(dialog).getTitle().toString());
		assertEquals(39, dialog.getListView().getAdapter().getCount());
		dialog.dismiss();
		// Trace: net is ticked, com is ticked, then net is unticked, leaving "com," as the
		// comma-terminated list of ticked extensions.
		pick("net", "com", "net");
		assertEquals("com,", main.secilenuzantilar);
		ListView list = openExtensions().getListView();
		for (int i = 0; i < list.getCount(); i++) {
			list.getAdapter().getView(i, null, list);
			assertEquals(main.extensions[i].equals("com"), list.isItemChecked(i));
		}
	}

	@Test
	public void aboutShowsAlertLayout() {
		start();
		Dialog dialog = menuItem(R.id.action_about);
		// The about dialog has no title, and its text is the second child of the inflated layout.
		assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		ViewGroup alert = (ViewGroup) ((ViewGroup) dialog
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(main.getString(R.string.hakkinda), ((TextView) alert.getChildAt(1)).getText().toString());
	}

	@Test
	public void checkShowsOneRowPerExtensionInPickedOrder() throws Exception {
		startStandIn();
		start();
		// The name is typed as "Ornek" but the rows show "ornek", and the rows keep the order in
		// which the extensions were ticked (net before com).
		ListView list = check("Ornek", "net", "com");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("ornek.net BOŞ", row(list.getAdapter(), 0));
		assertEquals("ornek.com DOLU", row(list.getAdapter(), 1));
	}

	@Test
	public void replyMissingAnExtensionReportsProblem() throws Exception {
		// Binds port 80 itself instead of launching the process, and replies with the 9-byte body
		// {"net":1}, which leaves out the ticked com so the app must report a problem; the finally
		// block frees the port even if the test fails.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/dom/kontrol.php", exchange -> {
			exchange.sendResponseHeaders(200, 9);
			exchange.getResponseBody().write("{\"net\":1}".getBytes());
			exchange.close();
		});
		server.start();
		try {
			start();
			pick("net", "com");
			checkFails("ornek");
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void checkRefusesOrReportsProblems() throws Exception {
		start();
		// With nothing ticked the check is refused before any request is made, so no dialog is
		// ever created.
		type("ornek");
		assertEquals("Lütfen uzantı seçin!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		pick("com");
		// A one-character name is refused by the length rule.
		type("o");
		assertEquals("Lütfen arama alanına en az iki karakterli bir terim girin !",
				ShadowToast.getTextOfLatestToast());

		// No stand-in is running, so service.example refuses the connection.
		checkFails("ornek");
	}

	@Test
	public void freeRowOpensRedirect() throws Exception {
		startStandIn();
		start();
		ListView list = check("ornek", "net", "com");
		// Position 0 is ornek.net; the redirect URL carries only the extension, not the name.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://service.example/dom/redirect.php?ref=net", intent.getDataString());
		// A refused check leaves the shown rows working.
		type("o");
		list.performItemClick(null, 0, 0);
		assertEquals(intent.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void takenRowShowsWhois() throws Exception {
		startStandIn();
		start();
		ListView list = check("ornek", "net", "com");
		// Position 1 is ornek.com, and its whois dialog loads a URL built from the full name.
		list.performItemClick(null, 1, 1);
		Dialog whois = ShadowDialog.getLatestDialog();
		assertTrue(whois.isShowing());
		WebView web = whois.findViewById(R.id.webView1);
		assertEquals("http://service.example/whois.php?domain=ornek.com", shadowOf(web).getLastLoadedUrl());
		// A failed check leaves no rows from the earlier one to tap.
		stopStandIn();
		checkFails("ornek");
		assertEquals(0, list.getCount());
	}
}
