/*
 * Exercises the app's push and link entry points from the app's own start. A Firebase data message
 * is handed straight to AppFCMService, the posted Notification is read back from the shadow
 * NotificationManager, and MainActivityMenu is built from the notification's saved content intent,
 * as a tap would do. Results are checked through the fragment in flContent and through the
 * backend's data, such as the visualizacoes count that views reads. Dynamic links are simulated by
 * serializing DynamicLinkData into LogInActivity's launch intent.
 */
package sb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Json;
import sb.core.AppFCMService;
import sb.model.AppContext;
import sb.view.login.LogInActivity;
import sb.view.menu.MainActivityMenu;
import sb.view.pedido.PedidoCadastradoCollection;
import sb.view.titulo.TituloBaseColletion;

/** Push notifications, links into the app and the push token, from the app's own start. */
public class PushAndLinksTest extends AppTest {

	/** A data message as Firebase hands it to the app's service. */
	static Notification push(String... keyValues) {
		Bundle data = new Bundle();
		// Arguments alternate key and value, so an odd count throws on the missing value.
		for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
		Robolectric.buildService(AppFCMService.class).create().get().onMessageReceived(new RemoteMessage(data));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// id_notification must be present and numeric, since it is parsed to look up the posted
		// notification; a missing value makes Integer.parseInt throw.
		return shadowOf(nm).getNotification(Integer.parseInt(data.getString("id_notification")));
	}

	static Fragment screen(MainActivityMenu menu) {
		return menu.getSupportFragmentManager().findFragmentById(sb.core.R.id.flContent);
	}

	long views(long id) {
		// Returns -1 when no notification has that id, so waits keep polling until the row exists
		// with its count.
		for (Map<String, Object> n : Json.objs(backend.getData().get("notificacoes")))
			if (Json.lng(n, "id") == id) return Json.lng(n, "visualizacoes");
		return -1;
	}

	@Test
	public void tappedNotificationOpensItsScreenAndCountsTheView() throws Exception {
		login("ana@example.com", "123456");
		Notification n = push("title", "Oferta de água mineral", "body", "5% de desconto", "click_action", "geralVC", "storyboard", "Titulos",
				"clienteId", "", "badge", "3", "id_notification", "11", "produtos", "[]", "codigo_oferta", "", "grupo_oferta", "");
		assertEquals("Oferta de água mineral", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("5% de desconto", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(3, n.number);

		// The activity is built from the intent saved inside the content PendingIntent, which
		// stands in for the user's tap.
		MainActivityMenu menu = Robolectric.buildActivity(MainActivityMenu.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertTrue(waitUntil(() -> screen(menu) instanceof TituloBaseColletion && views(11) == 1, 20000));

		Notification carrinho = push("title", "Seu carrinho", "body", "Conclua o pedido", "click_action", "CarrinhoId", "storyboard", "Pedidos",
				"clienteId", "", "badge", "1", "id_notification", "12", "produtos", "[]");
		MainActivityMenu pedidos = Robolectric.buildActivity(MainActivityMenu.class, shadowOf(carrinho.contentIntent).getSavedIntent()).setup().get();
		// This wait ends only once the activity's intent no longer carries the storyboard extra.
		assertTrue("cart tab loaded", waitUntil(() -> !pedidos.getIntent().hasExtra("storyboard"), 30000));
	}

	@Test
	public void withoutSessionTheTapGoesToLogInFirstThenToItsScreen() throws Exception {
		startLogIn();
		Notification n = push("title", "Seu pedido foi faturado", "body", "Pedido 4998", "click_action", "geralVC", "storyboard", "HistoricoPedido",
				"clienteId", "1001", "badge", "1", "id_notification", "12", "produtos", "[]");
		// Without a session the activity must start LogInActivity. The test then builds that
		// activity from the recorded intent to carry the flow on.
		MainActivityMenu semSessao = Robolectric.buildActivity(MainActivityMenu.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		Intent toLogIn = shadowOf(semSessao).getNextStartedActivity();
		assertEquals(LogInActivity.class.getName(), toLogIn.getComponent().getClassName());

		LogInActivity login = Robolectric.buildActivity(LogInActivity.class, toLogIn).setup().get();
		((EditText) login.findViewById(R.id.usuario)).setText("ana@example.com");
		((EditText) login.findViewById(R.id.senha)).setText("123456");
		login.findViewById(R.id.acesso_privado).performClick();
		Intent next = awaitStarted(login, MainActivityMenu.class, 20000);
		MainActivityMenu menu = Robolectric.buildActivity(MainActivityMenu.class, next).setup().get();
		// After login the notification's storyboard must still be honoured, with the orders screen
		// shown and notification 12 counted once.
		assertTrue(waitUntil(() -> screen(menu) instanceof PedidoCadastradoCollection && views(12) == 1, 20000));
	}

	@Test
	public void aPushWithoutProductsIsShown() throws Exception {
		login("ana@example.com", "123456");
		assertEquals("Novidades", push("title", "Novidades", "body", "Veja", "click_action", "geralVC", "storyboard", "Titulos",
				"clienteId", "", "badge", "1", "id_notification", "13").extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void linkIntoTheAppOpensItsScreenAfterLogIn() throws Exception {
		startLogIn();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dag.page.link/titulos"), RuntimeEnvironment.getApplication(), LogInActivity.class);
		// The link data goes into the launch intent under the Firebase dynamic-links extra key.
		// Its deep link carries storyboard=Titulos, which must survive login.
		SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData("https://dag.page.link/titulos",
				"https://app.example.com/abrir?storyboard=Titulos&view=geralVC", 0, 0L, null, null), link, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class, link).setup().get();
		idle();
		((EditText) login.findViewById(R.id.usuario)).setText("bruno@example.com");
		((EditText) login.findViewById(R.id.senha)).setText("senha123");
		login.findViewById(R.id.acesso_privado).performClick();
		Intent next = awaitStarted(login, MainActivityMenu.class, 20000);
		MainActivityMenu menu = Robolectric.buildActivity(MainActivityMenu.class, next).setup().get();
		assertTrue(waitUntil(() -> screen(menu) instanceof TituloBaseColletion, 20000));
	}

	@Test
	public void newTokenIsKeptAndSentAtLogIn() throws Exception {
		// The new token is stored but marked as not registered. The following login must send it,
		// after which it appears under the user's ultimoAcesso token.
		Robolectric.buildService(AppFCMService.class).create().get().onNewToken("token-novo-123");
		assertEquals("token-novo-123", AppContext.getFirst().getFirebaseTokenAtual());
		assertFalse(AppContext.getFirst().getFirebaseTokenFoiRegistrado());
		login("bruno@example.com", "senha123");
		Map<String, Object> bruno = Json.objs(backend.getData().get("usuarios")).stream().filter(u -> "bruno@example.com".equals(Json.str(u, "login"))).findFirst().get();
		assertEquals("token-novo-123", Json.str(Json.obj(bruno.get("ultimoAcesso")), "token"));
	}
}
