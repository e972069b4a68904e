/*
 * Drives MainActivityMenu under Robolectric against AppTest's backend. Each test logs in or starts
 * as a guest, picks drawer items by numeric id, and checks three things: which fragment lands in
 * flContent, which intents are started, and what the backend's in-memory data holds afterwards.
 * Almost every wait goes through the private await, which advances the main looper in 50 ms steps
 * and lays the window out at 1080x1920. That layout is what lets find, itemWithText and
 * tutorialButton see bound RecyclerView children. Backend rows are read through row, user and
 * number, where a row that is not found gives null and number turns it into -1.
 */
package sb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sb.model.Cliente;
import sb.view.BiWebViewActivity;
import sb.view.TermoDeUsoActivity;
import sb.view.VideoTutorialActivity;
import sb.view.cliente.ClientesCollection;
import sb.view.cliente.PerfilClienteFormFragment;
import sb.view.custom.WebviewBI;
import sb.view.dialogs.DadosClienteDialog;
import sb.view.formaspagamento.ListaCartoesFragment;
import sb.view.home.HomeTabHost;
import sb.view.home.publicacoes.NotificacaoBaseCollection;
import sb.view.home.publicacoes.PublicacaoBaseCollection;
import sb.view.home.publicacoes.detalhes.PublicacaoViewFragment;
import sb.view.login.LogInActivity;
import sb.view.menu.MainActivityMenu;
import sb.view.pedido.PedidoCadastradoCollection;
import sb.view.pedido.PedidoTabHostFragment;
import sb.view.produto.ProdutoControllerFragment;
import sb.view.quemsomos.QuemSomosFragment;
import sb.view.titulo.TituloBaseColletion;
import sb.view.tutorial.TutorialFragment;

/** MainActivityMenu's drawer (menu.properties) and the screens it opens. */
public class MenuTest extends AppTest {

	@Test
	public void drawerShowsTheUsersItemsHeaderAndOpensEachScreen() throws Exception {
		// Signed in, the drawer shows the user's item set. Ids 4 and 12 stay hidden here, while
		// the guest test expects the same two shown.
		MainActivityMenu menu = login("ana@example.com", "123456");
		Menu items = nav(menu).getMenu();
		assertFalse(items.findItem(4).isVisible());
		assertFalse(items.findItem(12).isVisible());
		assertTrue(items.findItem(1).isVisible() && items.findItem(3).isVisible() && items.findItem(13).isVisible());

		((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		// The header is read only after the drawer opens. The picture check passes only once the
		// drawable was not created from img_visitante, so a placeholder alone keeps the wait
		// going.
		View header = nav(menu).getHeaderView(0);
		assertEquals("Mercado Bom Preço", ((TextView) header.findViewById(R.id.id_menu_empresa)).getText().toString());
		ImageView foto = header.findViewById(R.id.id_img_usuario);
		assertTrue("user's picture", await(menu, () -> foto.getDrawable() != null
				&& shadowOf(foto.getDrawable()).getCreatedFromResId() != R.drawable.img_visitante, 15000));

		// Each pair is a drawer item id and the fragment class that item must put in flContent.
		// The loop waits up to 5 s per item, then assertEquals compares the exact class, so a
		// subclass that passes isInstance would still fail.
		Object[][] screens = {{2, HomeTabHost.class}, {3, ClientesCollection.class}, {5, PedidoCadastradoCollection.class},
				{6, TituloBaseColletion.class}, {7, ListaCartoesFragment.class}, {8, QuemSomosFragment.class},
				{10, TutorialFragment.class}};
		for (Object[] s : screens) {
			items.performIdentifierAction((Integer) s[0], 0);
			await(menu, () -> ((Class<?>) s[1]).isInstance(shown(menu)), 5000);
			assertEquals("item " + s[0], s[1], shown(menu).getClass());
		}
		((RecyclerView) shown(menu).getView()).findViewHolderForAdapterPosition(2).itemView.performClick();
		Intent video = shadowOf(menu).getNextStartedActivity();
		assertEquals(VideoTutorialActivity.class.getName(), video.getComponent().getClassName());
		// The expected URL is built from backend.getPort(), so the tutorial video address must
		// point at the local backend.
		assertEquals("http://127.0.0.1:" + backend.getPort() + "/videos/tutorial-produto.mp4", video.getStringExtra("videoURL"));
	}

	@Test
	public void guestDrawerShowsFewerItems() throws Exception {
		// No login happens here, so the drawer reflects no session: items 4 and 12 are visible,
		// the seven listed ids are hidden, and the default screen is ProdutoControllerFragment.
		MainActivityMenu menu = Robolectric.buildActivity(MainActivityMenu.class).setup().get();
		idle();
		Menu items = nav(menu).getMenu();
		assertTrue(items.findItem(4).isVisible() && items.findItem(12).isVisible());
		for (int id : new int[]{1, 3, 5, 6, 7, 10, 13}) assertFalse("item " + id, items.findItem(id).isVisible());
		assertTrue(shown(menu) instanceof ProdutoControllerFragment);
	}

	@Test
	public void newsListOpensAPublicationCountsTheViewAndBuysFromIt() throws Exception {
		MainActivityMenu menu = login("ana@example.com", "123456", 1);
		// The order host can take up to 30 s to attach, so the test waits for it before opening
		// item 2.
		assertTrue("home order screen", await(menu, () -> find(menu.getSupportFragmentManager(), PedidoTabHostFragment.class, null) != null, 30000));
		nav(menu).getMenu().performIdentifierAction(2, 0);
		assertTrue(await(menu, () -> shown(menu) instanceof HomeTabHost, 5000));
		((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(1).select();
		// A one-element array lets the lambda hand the found fragment back, since a lambda cannot
		// assign a local variable.
		PublicacaoBaseCollection[] novidades = new PublicacaoBaseCollection[1];
		// The news tab is told apart from the other PublicacaoBaseCollection instances only by the
		// "tipo" argument equal to "novidade".
		assertTrue(await(menu, () -> (novidades[0] = find(menu.getSupportFragmentManager(), PublicacaoBaseCollection.class,
				f -> "novidade".equals(f.getArguments().getString("tipo")))) != null && itemWithText(novidades[0], "Nova linha de sucos") != null, 15000));

		itemWithText(novidades[0], "Nova linha de sucos").performClick();
		assertTrue(await(menu, () -> shown(menu) instanceof PublicacaoViewFragment, 5000));
		View v = shown(menu).getView();
		assertTrue(((TextView) v.findViewById(R.id.publicacao_view_header)).getText().toString().contains("Nova linha de sucos"));
		assertTrue(((TextView) v.findViewById(R.id.publicacao_view_content)).getText().toString().contains("sucos integrais"));
		assertEquals("main picture and gallery", 3, ((androidx.viewpager.widget.ViewPager) v.findViewById(R.id.viwer_page)).getAdapter().getCount());
		// number gives -1 while the row or field is missing, so the wait keeps polling until
		// publication 1 shows exactly one view.
		assertTrue("view counted", await(menu, () -> number(row("publicacoes", 1), "visualizacoes") == 1, 10000));

		// visibleChild takes the last visible child of static_space, which is the button the test
		// expects to lead to the order screen.
		visibleChild(menu.findViewById(R.id.static_space)).performClick();
		assertTrue("order screen", await(menu, () -> shown(menu) instanceof PedidoTabHostFragment, 30000));
		assertNull("opened from the publication, not through the orders item (gotoMenu checks it)", nav(menu).getCheckedItem());
	}

	@Test
	public void notificationTabListsTheUsersNotificationsAndOpensTheirScreen() throws Exception {
		MainActivityMenu menu = login("ana@example.com", "123456");
		nav(menu).getMenu().performIdentifierAction(2, 0);
		NotificacaoBaseCollection[] tab = new NotificacaoBaseCollection[1];
		assertTrue(await(menu, () -> (tab[0] = find(menu.getSupportFragmentManager(), NotificacaoBaseCollection.class, null)) != null
				&& itemWithText(tab[0], "Oferta de água mineral") != null && itemWithText(tab[0], "Seu pedido foi faturado") != null, 15000));

		// Tapping the item starts a new MainActivityMenu carrying clickAction "produtos".
		// Robolectric only records that intent, so the test builds the activity from it before
		// awaiting the view count of notification 11.
		itemWithText(tab[0], "Oferta de água mineral").performClick();
		Intent aberta = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainActivityMenu.class.getName(), aberta.getComponent().getClassName());
		assertEquals("produtos", aberta.getStringExtra("clickAction"));
		Robolectric.buildActivity(MainActivityMenu.class, aberta).setup();
		assertTrue("view counted", await(menu, () -> number(row("notificacoes", 11), "visualizacoes") == 1, 10000));
	}

	@Test
	public void whoWeAreLoadsTheCompanyPage() throws Exception {
		MainActivityMenu menu = login("ana@example.com", "123456");
		nav(menu).getMenu().performIdentifierAction(8, 0);
		assertTrue(await(menu, () -> shown(menu) instanceof QuemSomosFragment, 5000));
		WebView page = shown(menu).getView().findViewById(R.id.sobre_text);
		// The WebView URL is only set after the fragment's work runs, so the test waits for a
		// non-null last-loaded URL before comparing it.
		assertTrue(await(menu, () -> shadowOf(page).getLastLoadedUrl() != null, 10000));
		assertEquals("http://127.0.0.1:" + backend.getPort() + "/quemsomos.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void tutorialButtonPlaysTheScreensVideo() throws Exception {
		MainActivityMenu menu = login("ana@example.com", "123456");
		// Tab 1 is selected only after the order host attaches. The play button is then found in
		// the filter bar by its ic_media_play icon and by isShown, with a wait of up to 30 s.
		assertTrue("order screen", await(menu, () -> find(menu.getSupportFragmentManager(), PedidoTabHostFragment.class, null) != null, 30000));
		((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(1).select();
		ImageButton[] play = new ImageButton[1];
		assertTrue("tutorial button", await(menu, () -> (play[0] = tutorialButton(menu.findViewById(R.id.filterbar_container))) != null, 30000));
		play[0].performClick();
		Intent video = shadowOf(menu).getNextStartedActivity();
		assertEquals(VideoTutorialActivity.class.getName(), video.getComponent().getClassName());
		VideoTutorialActivity player = Robolectric.buildActivity(VideoTutorialActivity.class, video).setup().get();
		// The regex accepts any port and any word-character video name, so the assertion fixes
		// neither the backend port nor which screen's video is played.
		assertTrue(shadowOf((VideoView) player.findViewById(R.id.video)).getVideoURIString().matches("http://127.0.0.1:\\d+/videos/tutorial-\\w+\\.mp4"));
		assertFalse(player.isFinishing());
	}

	@Test
	public void pickingAnotherStoreChangesTheSessionsStore() throws Exception {
		MainActivityMenu menu = login("ana@example.com", "123456");
		nav(menu).getMenu().performIdentifierAction(3, 0);
		ClientesCollection[] lojas = new ClientesCollection[1];
		assertTrue(await(menu, () -> (lojas[0] = find(menu.getSupportFragmentManager(), ClientesCollection.class, null)) != null
				&& itemWithText(lojas[0], "Mercado Bom Preço Filial") != null, 10000));
		// Picking the branch opens DadosClienteDialog. Confirming with btnsim must switch
		// Cliente.getFirst() to code 1002 and move the drawer's check back to item 1.
		itemWithText(lojas[0], "Mercado Bom Preço Filial").performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DadosClienteDialog);
		dialog.findViewById(R.id.btnsim).performClick();
		idle();
		assertEquals("1002", Cliente.getFirst().getCodigo());
		assertEquals("Mercado Bom Preço Filial", Cliente.getFirst().getNome_fantasia());
		assertEquals("back to the orders item", 1, nav(menu).getCheckedItem().getItemId());
	}

	@Test
	public void profileRefusesAWrongCurrentPasswordAndSavesANewOne() throws Exception {
		MainActivityMenu menu = login("ana@example.com", "123456");
		PerfilClienteFormFragment perfil = openProfile(menu);
		View v = perfil.getView();
		// A wrong current password must leave the stored "123456" unchanged. The error dialog is
		// dismissed so that the second save is not judged by it.
		setText(v, R.id.input_old_pass, "000000");
		setText(v, R.id.input_new_pass, "novasenha1");
		setText(v, R.id.input_confirm_new_pass, "novasenha1");
		v.findViewById(R.id.save_form_fab).performClick();
		assertTrue(await(menu, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals("123456", user("ana@example.com").get("senha"));

		setText(v, R.id.input_old_pass, "123456");
		setText(v, R.id.input_new_pass, "novasenha1");
		setText(v, R.id.input_confirm_new_pass, "novasenha1");
		v.findViewById(R.id.save_form_fab).performClick();
		// The second save uses the right current password, so the wait ends only when the
		// backend's senha field holds the new value.
		assertTrue(await(menu, () -> "novasenha1".equals(user("ana@example.com").get("senha")), 10000));
	}

	@Test
	public void profilePhotoFromTheGalleryIsUploaded() throws Exception {
		MainActivityMenu menu = login("ana@example.com", "123456");
		PerfilClienteFormFragment perfil = openProfile(menu);
		// The bytes at the same URL are fetched before and after. The test passes when they
		// differ, so the upload must replace what that address serves.
		String endereco = Cliente.getFirst().getFoto_url(); // the drawer loads the photo from here
		byte[] antes = baixar(endereco);
		perfil.getView().findViewById(R.id.photo_usr).performClick();
		idle();
		Dialog fonte = ShadowDialog.getLatestDialog();
		ListView opcoes = fonte.findViewById(R.id.list);
		// List item 1 is the gallery source, as the ACTION_PICK assertion that follows confirms.
		shadowOf(opcoes).performItemClick(1);
		idle();
		Intent galeria = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, galeria.getAction());

		Uri foto = Uri.parse("content://media/external/images/media/7");
		// The content resolver is given the PNG bytes for the picked URI before the result is
		// delivered, so the app can open that URI when it handles the result.
		shadowOf(menu.getContentResolver()).registerInputStream(foto, new ByteArrayInputStream(png()));
		shadowOf(menu).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(foto));
		assertTrue("uploaded", await(menu, () -> !java.util.Arrays.equals(antes, baixar(endereco)), 10000));
	}

	/**
	 * Reads the whole body. An IOException is rethrown unchecked so this can run inside a
	 * BooleanSupplier given to await, where the exception ends the test.
	 */
	private static byte[] baixar(String url) {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) { return in.readAllBytes(); }
		catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
	}

	@Test
	public void profilePrivacyChoicesAreSentAndTermsOfUseOpen() throws Exception {
		MainActivityMenu menu = login("ana@example.com", "123456");
		openProfile(menu);
		menu.findViewById(R.id.privacidade).performClick();
		idle();
		Dialog privacidade = ShadowDialog.getLatestDialog();
		((SwitchCompat) privacidade.findViewById(R.id.switch_sms)).setChecked(true);
		((SwitchCompat) privacidade.findViewById(R.id.switch_email)).setChecked(false);
		// The test expects dismissing the dialog, with no other action, to send both switches; the
		// backend must then hold permiteSMS true and permiteEmail false.
		privacidade.dismiss();
		assertTrue(await(menu, () -> Boolean.TRUE.equals(user("ana@example.com").get("permiteSMS"))
				&& Boolean.FALSE.equals(user("ana@example.com").get("permiteEmail")), 10000));
		assertTrue(await(menu, () -> "Preferências salvas".equals(ShadowToast.getTextOfLatestToast()), 5000));

		menu.findViewById(R.id.termo_uso).performClick();
		Intent termo = shadowOf(menu).getNextStartedActivity();
		assertEquals(TermoDeUsoActivity.class.getName(), termo.getComponent().getClassName());
		TermoDeUsoActivity t = Robolectric.buildActivity(TermoDeUsoActivity.class, termo).setup().get();
		assertEquals("http://127.0.0.1:" + backend.getPort() + "/termo-de-uso.html",
				shadowOf((WebView) t.findViewById(R.id.webview_termo_uso)).getLastLoadedUrl());
	}

	@Test
	public void turningToLandscapeOpensTheStoresBiDashboard() throws Exception {
		// Logs in by hand instead of through login() because the test needs the ActivityController
		// to deliver a configuration change.
		LogInActivity login = startLogIn();
		((EditText) login.findViewById(R.id.usuario)).setText("ana@example.com");
		((EditText) login.findViewById(R.id.senha)).setText("123456");
		login.findViewById(R.id.acesso_privado).performClick();
		ActivityController<MainActivityMenu> controller = Robolectric.buildActivity(MainActivityMenu.class,
				awaitStarted(login, MainActivityMenu.class, 20000)).setup();
		MainActivityMenu menu = controller.get();
		idle();

		// The landscape configuration copies the current one and changes only orientation.
		// configurationChange sends it to the activity, which must start BiWebViewActivity.
		Configuration land = new Configuration(menu.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		Intent bi = shadowOf(menu).getNextStartedActivity();
		assertEquals(BiWebViewActivity.class.getName(), bi.getComponent().getClassName());
		ActivityController<BiWebViewActivity> painel = Robolectric.buildActivity(BiWebViewActivity.class, bi).setup();
		// WebviewBI.getInstance returns the WebView the dashboard loaded. Its URL ends in 1001,
		// the same Cliente code the store test sees before switching to 1002.
		WebView web = WebviewBI.getInstance(painel.get());
		assertEquals("http://127.0.0.1:" + backend.getPort() + "/bi/1001.html", shadowOf(web).getLastLoadedUrl());

		Configuration port = new Configuration(land);
		port.orientation = Configuration.ORIENTATION_PORTRAIT;
		// Returning the dashboard to portrait must make it finish.
		painel.configurationChange(port);
		assertTrue(painel.get().isFinishing());
	}

	@Test
	public void addressInMapsAndTheDarkThemeSwitch() throws Exception {
		MainActivityMenu menu = Robolectric.buildActivity(MainActivityMenu.class).setup().get();
		idle();
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		// Installing a package under the maps app's name makes the item 14 intent target it. The
		// intent must be a geo: view whose data contains the endereco_empresa string.
		shadowOf(menu.getPackageManager()).installPackage(maps);
		nav(menu).getMenu().performIdentifierAction(14, 0);
		Intent mapa = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mapa.getAction());
		assertEquals("com.google.android.apps.maps", mapa.getPackage());
		assertTrue(mapa.getData().toString().startsWith("geo:"));
		assertTrue(mapa.getData().toString().contains(menu.getString(R.string.endereco_empresa)));

		// Switching the theme recreates every open activity (this JVM's earlier tests' too), so the
		// looper is not run after it.
		SwitchCompat tema = nav(menu).getMenu().findItem(11).getActionView().findViewById(R.id.switchTheme);
		// The switch must write theme_night to these preferences and set AppCompatDelegate's
		// default night mode both ways. Opposite defaults are used in the two reads so that a
		// missing key fails each assertion.
		SharedPreferences prefs = menu.getSharedPreferences("my_preferences", Activity.MODE_PRIVATE);
		tema.setChecked(true);
		assertTrue(prefs.getBoolean("theme_night", false));
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		tema.setChecked(false);
		assertFalse(prefs.getBoolean("theme_night", true));
		assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
	}

	// ------------------------------------------------------------------ helpers

	private static NavigationView nav(MainActivityMenu menu) {
		return menu.findViewById(R.id.nav_view);
	}

	private static Fragment shown(FragmentActivity a) {
		// flContent holds the current main screen, and every "which screen is shown" check in
		// these tests reads it.
		return a.getSupportFragmentManager().findFragmentById(R.id.flContent);
	}

	/** Opens the profile from the drawer header's edit button, as a user does. */
	private PerfilClienteFormFragment openProfile(MainActivityMenu menu) throws Exception {
		((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		idle();
		nav(menu).getHeaderView(0).findViewById(R.id.usr_perfil_btn).performClick();
		assertTrue(await(menu, () -> shown(menu) instanceof PerfilClienteFormFragment, 5000));
		return (PerfilClienteFormFragment) shown(menu);
	}

	/** Runs the main looper (advancing its clock) and lays the window out until condition holds. */
	private static boolean await(Activity a, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// The timeout uses wall-clock time while idleFor advances Robolectric's clock by 50 ms per
		// round, so delayed posts still run. The sleep gives background threads time to post back.
		// The condition is tested before the deadline, so it is always evaluated at least once,
		// even with a zero timeout.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			View decor = a.getWindow().getDecorView();
			// The exact 1080x1920 measure and layout make RecyclerViews create and bind their
			// children, which the view-tree searches depend on.
			decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 1080, 1920);
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(50);
		}
	}

	/**
	 * Searches depth-first through added fragments and their child managers and returns the first
	 * fragment of type c that passes p; a null p accepts any. Fragments that are not added are
	 * skipped together with their children.
	 */
	private static <T> T find(FragmentManager fm, Class<T> c, Predicate<Fragment> p) {
		for (Fragment f : fm.getFragments()) {
			if (f == null || !f.isAdded()) continue;
			if (c.isInstance(f) && (p == null || p.test(f))) return c.cast(f);
			T t = find(f.getChildFragmentManager(), c, p);
			if (t != null) return t;
		}
		return null;
	}

	/** The item view of a collection whose texts include text, or null. */
	private static View itemWithText(Fragment collection, String text) {
		// Only children currently attached to the RecyclerView are searched, so an item that is
		// not laid out is not found.
		if (collection.getView() == null) return null;
		RecyclerView rv = collection.getView().findViewById(R.id.recyclerview);
		for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
			if (hasText(rv.getChildAt(i), text)) return rv.getChildAt(i);
		}
		return null;
	}

	private static boolean hasText(View v, String text) {
		// Matches the whole text exactly, not a substring, and recurses through every nested
		// ViewGroup.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** The floating button on screen: the last one of the container that is visible. */
	private static View visibleChild(ViewGroup g) {
		// Scans from the last child backwards and returns null when no child is VISIBLE.
		for (int i = g.getChildCount() - 1; i >= 0; i--) if (g.getChildAt(i).getVisibility() == View.VISIBLE) return g.getChildAt(i);
		return null;
	}

	private static ImageButton tutorialButton(ViewGroup filterBar) {
		for (int i = 0; filterBar != null && i < filterBar.getChildCount(); i++) {
			View b = filterBar.getChildAt(i);
			if (b instanceof ImageButton && b.isShown() && ((ImageButton) b).getDrawable() != null
					&& shadowOf(((ImageButton) b).getDrawable()).getCreatedFromResId() == android.R.drawable.ic_media_play)
				return (ImageButton) b;
		}
		return null;
	}

	private static void setText(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> row(String table, int id) {
		// Scans the backend's in-memory table, comparing ids through number, so an entry without a
		// numeric id never matches.
		for (Object r : (List<Object>) backend.getData().get(table))
			if (number((Map<String, Object>) r, "id") == id) return (Map<String, Object>) r;
		return null;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> user(String login) {
		// Matches on the exact "login" value and returns null when no user has it.
		for (Object u : (List<Object>) backend.getData().get("usuarios"))
			if (login.equals(((Map<String, Object>) u).get("login"))) return (Map<String, Object>) u;
		return null;
	}

	private static long number(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		// Gives -1 for a null map, a missing key or a non-numeric value, so waits on counts simply
		// keep polling.
		return v instanceof Number ? ((Number) v).longValue() : -1;
	}

	/** A 1x1 PNG, as a gallery would hand over. */
	private static byte[] png() {
		return java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
	}
}
