package sb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Base of the app's job tests: the backend stand-in runs on the port that assets/config.properties
 * names (backend.host), and Firebase starts from its provider, as Android starts it before the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		backend = new BackendServer(Paths.get("stubs/backend/data.json"), 8089).start();
		Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "sb.dag.firebaseinitprovider");
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs what the main thread has queued, as Android's looper would. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
