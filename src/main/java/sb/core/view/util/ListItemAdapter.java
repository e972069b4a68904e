/*
 * Binds cursor rows to collection item views and shows each row's multi-selection state.
 * onInitView runs once per holder: it makes the main image select the item while selection is
 * enabled and attaches the shared item click listener. onBindView sets the activated state and
 * fills the main text, from the TemplateItem or from column 0. It then draws the letter or check
 * avatar through updateCheckedState. Last, it hands the row to the CollectionItemRenderer. Long
 * clicks reach onItemSelected through onLongClick, using the holder stored as the view's tag.
 * multiselector and onItemSelected are inherited from CursorCollectionAdapter.
 */
package sb.core.view.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.io.Serializable;

import sb.core.R;

public class ListItemAdapter extends CursorCollectionAdapter implements View.OnLongClickListener{

	private TemplateItem templateItem;
	private View.OnClickListener onClickListener;
	private CollectionItemRenderer itemRenderer;
	private static final int HIGHLIGHT_COLOR = 0x999BE6FF;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	/**
	 * One round TextDrawable builder is shared by all rows for both the letter avatar and the
	 * checked avatar.
	 */
	private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();

	public ListItemAdapter(Activity activity, int itemResLayout, Cursor datasource,  TemplateItem templateItem, CollectionItemRenderer itemRenderer, View.OnClickListener onClickListeners) {
		super(activity, itemResLayout, datasource);
		this.onClickListener = onClickListeners;
		this.templateItem = templateItem;
		this.itemRenderer = itemRenderer;
	}

	private class ImageClickListener implements View.OnClickListener{

		private CollectionItemHolder holder;
		
		public ImageClickListener(CollectionItemHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void onClick(View v) {			
			// Seleciona o item ao clicar na imagem, se a seleção múltipla estiver ativa
			if (multiselector.isSelectable()) {
				onItemSelected(holder);
			}
		}
		
	};

	@Override
	public void onInitView(CollectionItemHolder holder) {
		holder.mainImage.setOnClickListener(new ImageClickListener(holder));
		
		if(onClickListener != null){
			holder.itemView.setOnClickListener(onClickListener);
		}
	}
		
	@Override
	public void onBindView(CollectionItemHolder holder, Cursor cursor, int position) {		
		Serializable itemId = holder.uid;
		
		if(multiselector.isSelectable()){
			// The long-click listener is only attached while the multiselector is selectable.
			holder.itemView.setOnLongClickListener(this);									
		}
		holder.itemView.setActivated(multiselector.isSelected(itemId));				
				
		if (templateItem == null) {			
			if(holder.mainText != null){
				// Without a template, the first column's text is shown, or "!ERRO!" when the
				// cursor has no columns.
				holder.mainText.setText(cursor.getColumnCount() > 0 ? cursor.getString(0) : "!ERRO!");
			}
		} else {
			if(holder.mainText != null){
				holder.mainText.setText(templateItem.format(cursor));
			}
		}
		
		// This runs after the main text is set, because the unchecked avatar takes its letter from
		// that text.
		updateCheckedState(holder, multiselector.isSelected(itemId));
						
		//Renderiza novamente o item
		itemRenderer.onItemRendering(holder, getActivity(), cursor);
	}
	
	private void updateCheckedState(CollectionItemHolder holder, boolean isChecked) {
		ImageView imagemEsquerda = holder.mainImage;
		ImageView imagemCheckEsquerda = (ImageView)holder.itemView.findViewById(R.id.collection_item_mainimage_check);

		String descricao = "";
		
		if(holder.mainText != null){
			descricao = holder.mainText.getText().toString();
		}

		try {
			// Imagem do item esta marcada
			if (isChecked) {
				// A blank gray circle replaces the letter, and the separate check image is shown
				// over it.
				TextDrawable checkDrawable = mDrawableBuilder.build(" ", 0xFF616161);
				imagemEsquerda.setImageDrawable(checkDrawable);
				holder.itemView.setBackgroundColor(HIGHLIGHT_COLOR);
	
				// Exibe a marcação sobre a imagem
				imagemCheckEsquerda.setVisibility(View.VISIBLE);
			} else {
				// The avatar shows the first character of the text, and its color comes from the
				// whole text, so equal texts share a color. Empty text makes charAt throw; the
				// catch below then leaves the previous image in place.
				TextDrawable drawable = mDrawableBuilder.build(String.valueOf(descricao.charAt(0)), mColorGenerator.getColor(descricao));
				imagemEsquerda.setImageDrawable(drawable);
				holder.itemView.setBackgroundColor(Color.TRANSPARENT);
	
				imagemCheckEsquerda.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onLongClick(View v) {		
		// The view tag must hold the row's CollectionItemHolder. Returning true consumes the long
		// click.
		onItemSelected((CollectionItemHolder) v.getTag());
		return true;
	}

	/**
	 * Redefine o CollectionItemRenderer a ser utilizado.
	 * 
	 * @see CollectionItemRenderer
	 */
	public void setItemRenderer(CollectionItemRenderer itemRenderer) {
		this.itemRenderer = itemRenderer;
	}

}
