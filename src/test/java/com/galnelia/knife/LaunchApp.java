/*
 * Starts the app's launcher activity in a Robolectric host with a local knife service running,
 * then reports what the first screen shows. The test starts KnifeService, writes its loopback
 * address and port into the settings preferences, then builds the launcher activity and drains the
 * main looper before reading anything. It passes the decor view to dump, which walks the tree
 * depth first and appends one indented line per view to a shared StringBuilder. It renders the
 * same root to a PNG and prints the report, then tears the activity down before the service stops.
 */
package com.galnelia.knife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnelia.knife.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;

import knifeservice.KnifeService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, in its host Robolectric: the manifest's launcher activity, with the knife service
 * stand-in started on a free loopback port and the network setting pointed at it, then prints the screen's view tree
 * and writes target/launch-screen.png. Run: mvn -q test -Dtest=LaunchApp (not one of the tests: its name is outside
 * Surefire's default includes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		// The port is given as 0, and getPort() is read back afterwards for both the preferences
		// and the report. Each run gets a fresh temporary data folder.
		KnifeService service = new KnifeService(0, KnifeService.DATA, Files.createTempDirectory("knife-service").toFile());
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, and this happens before the activity is built, so the first
		// screen reads this address and port.
		context.getSharedPreferences(Settings.SP_SETTINGS, Context.MODE_PRIVATE).edit()
				.putString("upload_ip", "127.0.0.1").putString("upload_port", Integer.toString(service.getPort())).commit();
		// The package manager gives back whichever activity the manifest marks as launcher. If
		// there is no launcher entry, intent is null and the next line fails.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so the decor view
		// is attached and laid out before its sizes are read.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
		// Idling runs the messages posted during startup, so the title, the toast and the view
		// tree reflect them.
		shadowOf(Looper.getMainLooper()).idle();
		Activity activity = controller.get();
		StringBuilder out = new StringBuilder("== launching " + intent.getComponent().flattenToShortString()
				+ " (application " + context.getClass().getName() + ")\n");
		out.append("== knife service stand-in: http://127.0.0.1:").append(service.getPort()).append("/\n");
		out.append("== title: ").append(activity.getTitle()).append('\n');
		// Only the latest toast is reported. The call returns null when no toast was shown.
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("== toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		View root = activity.getWindow().getDecorView();
		dump(root, "", out);
		// The bitmap takes the laid-out size of the decor view. A zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file goes under the target folder of user.dir. FileOutputStream throws if that
		// folder does not exist.
		String png = System.getProperty("user.dir") + "/target/launch-screen.png";
		try (FileOutputStream file = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		out.append("== screenshot: ").append(png);
		System.out.println(out);
		// The controller moves the activity through these states one at a time and in this order.
		controller.pause().stop().destroy();
		service.stop();
	}

	/**
	 * Appends one line for the view, then recurses into a ViewGroup's children with two more
	 * spaces of indent, so depth shows as indentation. For example, a visible TextView with no id,
	 * sized 200x40 and showing OK, gives: TextView (200x40) text="OK".
	 */
	private static void dump(View view, String indent, StringBuilder out) {
		out.append(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				// getResourceEntryName throws when the id is not a resource name, for example an
				// id generated at runtime. The raw number is printed instead.
				out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				out.append(" #").append(view.getId());
			}
		}
		if (view.getVisibility() != View.VISIBLE) {
			// Visibility has three values, so anything that is neither VISIBLE nor GONE is
			// INVISIBLE.
			out.append(view.getVisibility() == View.GONE ? " [GONE]" : " [INVISIBLE]");
		}
		out.append(" (").append(view.getWidth()).append('x').append(view.getHeight()).append(')');
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text is skipped. A hint is printed whenever it is not null, even if it is
			// empty.
			if (text.getText().length() > 0) out.append(" text=\"").append(text.getText()).append('"');
			if (text.getHint() != null) out.append(" hint=\"").append(text.getHint()).append('"');
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			out.append(" image=").append(((ImageView) view).getDrawable().getClass().getSimpleName());
		}
		if (view.getContentDescription() != null) out.append(" desc=\"").append(view.getContentDescription()).append('"');
		out.append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent + "  ", out);
			}
		}
	}
}
