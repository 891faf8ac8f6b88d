package fr.lorvazo.arithmetis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command, not a test (surefire's patterns skip it): mvn -q test -Dtest=Launch.
 * Starts the manifest's launcher activity (or -Dactivity=NAME, with -Ddata=URI, and -Dextras=k=v&k=v)
 * under Robolectric, lets the main looper run, clicks the views named in -Dclicks=id,id,... ("back"
 * presses the back key, "id[n]" clicks the view's child n, "broadcast:ACTION?k=v&k=v" sends that
 * broadcast as the host does), then prints what the screen shows and writes target/screen-NAME.png
 * (and target/screen-NAME-dialog.png for a dialog).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		String name = System.getProperty("activity", "GameActivity");
		String data = System.getProperty("data");
		Class<? extends Activity> cls = Class.forName("fr.lorvazo.arithmetis." + name).asSubclass(Activity.class);
		Intent intent;
		if (data != null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
		} else {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		}
		extras(intent, System.getProperty("extras", ""));
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		Activity activity = controller.get();
		settle(activity);

		String clicks = System.getProperty("clicks", "");
		for (String id : clicks.split(",")) {
			if (id.isEmpty()) continue;
			System.out.println("> " + id);
			if ("back".equals(id)) {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else if (id.startsWith("broadcast:")) {
				String[] part = id.substring("broadcast:".length()).split("\\?", 2);
				activity.sendBroadcast(extras(new Intent(part[0]), part.length > 1 ? part[1] : ""));
			} else {
				// "colors[5]" clicks the sixth child of the view colors
				String[] part = id.split("[\\[\\]]");
				View v = findView(activity, part[0]);
				(part.length > 1 ? ((ViewGroup) v).getChildAt(Integer.parseInt(part[1])) : v).performClick();
			}
			settle(activity);
		}

		System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : ""));
		print(activity.getWindow().getDecorView(), "");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				System.out.println("== dialog");
				print(d.getWindow().getDecorView(), "");
				screenshot(d.getWindow().getDecorView(), new File("target/screen-" + name + "-dialog.png"));
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("== started: " + next);
		}
		screenshot(activity.getWindow().getDecorView(), new File("target/screen-" + name + ".png"));
	}

	/** Puts "key=value&..." into the intent: true and false as booleans, other values as strings. */
	private static Intent extras(Intent intent, String pairs) {
		for (String pair : pairs.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length < 2) continue;
			if (kv[1].equals("true") || kv[1].equals("false")) {
				intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
			} else {
				intent.putExtra(kv[0], kv[1]);
			}
		}
		return intent;
	}

	/** Runs the main looper, and waits for background work, for a few seconds of screen time. */
	private static void settle(Activity activity) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
	}

	private static View findView(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View v = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
			if (v != null) return v;
		}
		return activity.findViewById(id);
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = null;
		try {
			id = v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException madeInCode) {
			// an id from View.generateViewId has no name
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + (id != null ? id : v.getClass().getSimpleName()) + ": "
					+ ((TextView) v).getText().toString().replace("\n", " | "));
		} else if (id != null && !(v instanceof ViewGroup)) {
			System.out.println(indent + id + " [" + v.getClass().getSimpleName() + "]");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), id != null ? indent + "  " : indent);
			}
		}
	}

	private static void screenshot(View root, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + file);
	}
}
