package sb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sb.core.foundation.SBApplication;
import sb.view.login.LogInActivity;

/**
 * The start: with the backend stand-in up (AppTest), the app starts as Android starts it from its
 * launcher icon (SBApplication, then the launcher activity), the user goes past the first-start
 * onboarding, and the screens are saved as pictures: target/onboarding-screen.png and
 * target/start-screen.png (the log-in screen). Run alone: mvn -B -ntp test -Dtest=StartScreenTest
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenTest extends AppTest {

	@Test
	public void startsFromTheLauncherAndSavesTheScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SBApplication);
		// Uses the manifest's launcher entry rather than naming an activity, so a change of
		// launcher shows up here.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> entry = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		assertEquals(LogInActivity.class, entry);

		Activity shown = Robolectric.buildActivity(entry, launcher).setup().get();
		Intent next = shadowOf(shown).getNextStartedActivity();
		if (shown.isFinishing() && next != null) { // first start: onboarding, then "continue"
			// Classes are taken from the started intents, so the test follows whatever the app
			// actually starts.
			Activity onboarding = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			save(onboarding, "target/onboarding-screen.png");
			onboarding.findViewById(R.id.btn_onboarding_continuar).performClick();
			// "Continue" must lead to the log-in screen, as checked below.
			next = shadowOf(onboarding).getNextStartedActivity();
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		idle();
		assertTrue(shown instanceof LogInActivity);
		assertTrue(save(shown, "target/start-screen.png").length() > 0);
	}

	/** Draws the activity's window as the screen shows it into a PNG file. */
	private static File save(Activity activity, String path) throws Exception {
		// Runs pending posts first, so what is drawn is the settled screen.
		idle();
		View decor = activity.getWindow().getDecorView();
		// From the qualifiers: 360x640 dp at xhdpi (2x) gives 720x1280 px.
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		// An explicit measure and layout at full size; without it the decor can still be 0x0 and
		// the picture blank.
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		// With NATIVE graphics mode, drawing fills real pixels into this bitmap.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(path);
		// Creates target/ if it is missing. PNG is lossless, so the 100 quality value has no
		// effect.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
