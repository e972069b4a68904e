package sb.cartao;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Google Play services, which Robolectric lacks: the card screens first ask them to
 * bring the security provider up to date (ProviderInstaller.installIfNeeded); here it is up to date.
 */
@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller {

	/**
	 * Does nothing, so the card screens go on as though the provider were already current.
	 */
	@Implementation
	protected static void installIfNeeded(Context context) {
	}
}
