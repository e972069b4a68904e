package sb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import sb.view.TermoDeUsoActivity;

public class ResourcesTest extends AppTest {

	@Test
	public void everyLayoutInflatesInAnAppActivityWithItsTheme() throws Exception {
		// A real app activity, so every layout inflates with the app's theme and an action bar, as
		// on a device.
		TermoDeUsoActivity activity = Robolectric.buildActivity(TermoDeUsoActivity.class).setup().get();
		assertNotNull(activity.getSupportActionBar());
		assertEquals(R.style.AppTheme, activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).theme);

		// All failures are collected, so one run lists every layout that does not inflate.
		List<String> failed = new ArrayList<>();
		for (Field layout : R.layout.class.getFields()) {
			// The app's own layouts (R also holds the libraries'); the sign-up's host, whose
			// navigation fragment wants its activity, opens in the sign-up's own test.
			if (!new File("src/main/res/layout/" + layout.getName() + ".xml").exists()
					|| layout.getName().equals("cadastro_novo_usuario_root")) continue;
			try {
				// Passing a parent with attach false resolves the root's layout params without
				// adding the view.
				LayoutInflater.from(activity).inflate(layout.getInt(null), new FrameLayout(activity), false);
			} catch (Exception e) {
				failed.add(layout.getName() + ": " + e);
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
		// LogInActivity plays its video by this number.
		assertEquals(2131755012, activity.getResources().getIdentifier("video_login", "raw", activity.getPackageName()));
	}
}
