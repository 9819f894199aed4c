/*
 * Launches InboxActivity under Robolectric and follows each activity that it or later screens
 * start. It then prints the visible text of the front screen and of any showing dialog, and draws
 * that view into a PNG. The loop idles the main looper 100 ms at a time for 50 rounds, five
 * seconds of virtual time. Each newly started activity is built from its intent, so the last one
 * built is taken as the front.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start (not a test: surefire's default includes skip this name). Launches the
 * manifest's launcher activity under Robolectric, follows the screens it opens, prints what the
 * front screen shows and writes target/start.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Activity front = Robolectric.buildActivity(InboxActivity.class).setup().get();
		for (int i = 0; i < 50; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents without a component, such as an implicit view intent, are skipped because
			// there is no class to build.
			if (next != null && next.getComponent() != null) {
				front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
		}
		System.out.println("Screen: " + front.getClass().getSimpleName());
		View root = front.getWindow().getDecorView();
		print(root, "  ");
		// When a dialog is showing, its view replaces the screen's root, so the picture shows the
		// dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			root = dialog.getWindow().getDecorView();
			print(root, "  ");
		}
		// Width and height are kept at least 1, because createBitmap rejects a zero size, which a
		// view that was never laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View v, String indent) {
		// A view that is invisible or gone is skipped along with its children; indent is passed on
		// unchanged, so every printed line has the same indent.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
		}
	}
}
