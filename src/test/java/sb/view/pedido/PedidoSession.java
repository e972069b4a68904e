package sb.view.pedido;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Json;

/** Test helper: waits for the order session that the menu's item 1 opens after log-in. */
public final class PedidoSession {

    private PedidoSession() {
    }

    /** Runs the main looper until condition holds or timeoutMs passes; returns whether it holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // time passes on the main thread too (the app's debounced searches and sends)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(50);
        }
    }

    /**
     * The PedidoTabHostFragment that PedidoControleDeAbertura chains once the store's data and the
     * stand-in's open order are loaded (menu item 1, the logged-in home); fails after 20 s.
     */
    public static PedidoTabHostFragment open(FragmentActivity menu) throws InterruptedException {
        PedidoTabHostFragment[] found = new PedidoTabHostFragment[1];
        boolean ok = waitFor(() -> (found[0] = find(menu.getSupportFragmentManager(), PedidoTabHostFragment.class)) != null
                && found[0].getView() != null && found[0].getCurrentTabId() != null, 20000);
        if (!ok) throw new AssertionError("the order session (PedidoTabHostFragment) did not open; shown: " + tree(menu.getSupportFragmentManager()));
        return found[0];
    }

    /** Selects the tab at index (0 offers, 1 catalogue, 2 for you, 3 cart, 4 finish) as a tap would. */
    public static <T extends Fragment> T tab(PedidoTabHostFragment host, int index, Class<T> cls) throws InterruptedException {
        host.selectTab(index);
        T[] f = (T[]) new Fragment[1];
        if (!waitFor(() -> (f[0] = find(host.getChildFragmentManager(), cls)) != null && f[0].getView() != null, 10000))
            throw new AssertionError(cls.getSimpleName() + " did not show");
        return f[0];
    }

    /** The catalogue screen of class cls once it shows inside parent. */
    public static <T extends Fragment> T shown(Fragment parent, Class<T> cls) throws InterruptedException {
        T[] f = (T[]) new Fragment[1];
        if (!waitFor(() -> (f[0] = find(parent.getChildFragmentManager(), cls)) != null && f[0].isVisible(), 10000))
            throw new AssertionError(cls.getSimpleName() + " did not show; shown: " + tree(parent.getChildFragmentManager()));
        return f[0];
    }

    /** The item views the list shows now, laid out as on a phone screen. */
    public static java.util.List<android.view.View> rows(sb.core.view.BaseCollectionFragment f) {
        androidx.recyclerview.widget.RecyclerView r = f.getRecyclerView();
        r.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 20000);
        java.util.List<android.view.View> l = new java.util.ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++) l.add(r.getChildAt(i));
        return l;
    }

    /** The text of view id in each shown row. */
    public static java.util.List<String> texts(sb.core.view.BaseCollectionFragment f, int id) {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (android.view.View v : rows(f)) l.add(String.valueOf(((android.widget.TextView) v.findViewById(id)).getText()));
        return l;
    }

    /** The shown row whose R.id.titulo reads titulo. */
    public static android.view.View row(sb.core.view.BaseCollectionFragment f, String titulo) {
        for (android.view.View v : rows(f))
            if (titulo.contentEquals(((android.widget.TextView) v.findViewById(sb.R.id.titulo)).getText())) return v;
        throw new AssertionError("no row " + titulo + " in " + texts(f, sb.R.id.titulo));
    }

    /** The quantity of a product in store 1001's open order on the stand-in (0 if none). */
    public static long quantidadeNoServidor(BackendServer backend, String produto) {
        for (Map<String, Object> o : Json.objs(backend.getData().get("pedidos")))
            if ("1001".equals(Json.str(o, "cliente")) && "aberto".equals(Json.str(o, "situacao")))
                for (Map<String, Object> i : Json.objs(o.get("itens")))
                    if (produto.equals(Json.str(i, "codigo"))) return Json.lng(i, "quantidade");
        return 0;
    }

    /** Rows in one of the app's SQLite tables. */
    public static int count(String table) {
        android.database.sqlite.SQLiteDatabase db = (android.database.sqlite.SQLiteDatabase) sb.core.foundation.SBApplication.getIocContainer().get("database");
        try (android.database.Cursor c = db.rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static String tree(FragmentManager fm) {
        StringBuilder b = new StringBuilder("[");
        for (Fragment f : fm.getFragments()) {
            b.append(f.getClass().getSimpleName()).append(f.isAdded() ? "" : "(not added)");
            if (f.isAdded()) b.append(tree(f.getChildFragmentManager()));
            b.append(' ');
        }
        return b.append(']').toString();
    }

    /** The first fragment of class cls in fm or its children. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            if (f.isAdded()) {
                T c = find(f.getChildFragmentManager(), cls);
                if (c != null) return c;
            }
        }
        return null;
    }
}
