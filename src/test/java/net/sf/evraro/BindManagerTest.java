/*
 * Runs under Robolectric with a bare Application. An Item bean with three properties is put into a
 * BindManager under "item". Three views are bound to its paths: a TextView through a format, an
 * EditText through IntegerConverter, and a CheckBox. The test checks what the views show after
 * refresh. It then edits the EditText and the CheckBox and checks that the bean and
 * BindManager.get both see the new values.
 */
package net.sf.evraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.sf.evraro.converters.IntegerConverter;

/** Views bound to bean properties: the view shows the property, and user edits go back to the bean. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BindManagerTest {

	public static class Item {
		private String descricao = "Cafe";
		private Integer quantidade = 3;
		private Boolean bonificado = false;
		public String getDescricao() { return descricao; }
		public void setDescricao(String descricao) { this.descricao = descricao; }
		public Integer getQuantidade() { return quantidade; }
		public void setQuantidade(Integer quantidade) { this.quantidade = quantidade; }
		public Boolean isBonificado() { return bonificado; }
		public void setBonificado(Boolean bonificado) { this.bonificado = bonificado; }
	}

	/**
	 * This listener fails the test on any binding exception and accepts every value change, so it
	 * vetoes no edit.
	 */
	private final BindListener acceptAll = new BindListener() {
		public void onBindException(View view, String expr, Object object, Exception e) { throw new AssertionError(expr, e); }
		public boolean onBindValueChange(View view, String expr, Object object) { return true; }
	};

	@Test
	public void viewsShowPropertiesAndWriteEditsBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Item item = new Item();
		BindManager bm = new BindManager(context, acceptAll).put("item", item);
		TextView titulo = new TextView(context);
		EditText quantidade = new EditText(context);
		CheckBox bonificado = new CheckBox(context);

		// %0% in the format is replaced by the property's value, so a descricao of "Cafe" shows as
		// "Produto: Cafe".
		bm.bind("item.descricao", "Produto: %0%", titulo, null);
		bm.bind("item.quantidade", quantidade, false, new IntegerConverter());
		bm.bind("item.bonificado", bonificado, null, null);
		bm.refresh();
		// The views are read only after the work that refresh queued on the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Produto: Cafe", titulo.getText().toString());
		assertEquals("3", quantidade.getText().toString());

		quantidade.setText("5");
		// Leaving the field is simulated by calling the field's focus listener with hasFocus
		// false. The bean is checked only after this call.
		quantidade.getOnFocusChangeListener().onFocusChange(quantidade, false);
		// No extra step follows setChecked, so the check change alone is expected to reach the
		// bean.
		bonificado.setChecked(true);

		assertEquals(Integer.valueOf(5), item.getQuantidade());
		assertTrue(item.isBonificado());
		// bm.get reads the same path back and gives 5 after the edit.
		assertEquals(5, bm.get("item.quantidade"));
	}
}
