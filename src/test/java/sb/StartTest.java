package sb;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;

import sb.view.login.LogInActivity;

public class StartTest extends AppTest {
	@Test
	public void starts() throws Exception {
		LogInActivity a = Robolectric.buildActivity(LogInActivity.class).setup().get();
		assertNotNull(a);
	}
}
