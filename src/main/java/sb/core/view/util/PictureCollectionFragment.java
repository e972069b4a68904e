/*
 * Shows a list of GalleryItem pictures as a multi-select gallery with edit and remove actions.
 * onInit reads the layout and limit settings from the fragment arguments. notifyListChange turns
 * pictureList into in-memory rows (_id, url, resId, online, valid), adds a camera placeholder row
 * while below the limit, and sets them as the datasource. Clicking the placeholder, which has a
 * null uid, calls the add-picture listener. Remove deletes the chosen pictures and dispatches
 * PICTURE_REMOVE, while edit dispatches a PictureEvent. onItemRendering dims the placeholder.
 */
package sb.core.view.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sb.core.R;
import sb.core.util.GalleryItem;
import sb.core.view.AcaoItem;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.support.SingleSelectionValidator;

public class PictureCollectionFragment extends BaseCollectionFragment {

	/**
	 * notifyListChange sorts this list in place, which removal's binary search depends on.
	 * setPictureList stores the caller's list itself, so the caller's list gets sorted.
	 */
	private List<GalleryItem> pictureList = new ArrayList<>();

	private Integer maxPicQuantity;
	AcaoItem acaoEditar, acaoRemover;
	/**
	 * Alpha used for the placeholder row's image.
	 */
	private final float COLOR_TRANSLUCID = 0.5f;
	private Integer sizeX, sizeY;
	private String compressionAlgo;
	private Integer compressionQuality;
	private View.OnClickListener addPictureClick;

	public enum PictureEventType {
		PICTURE_EDIT,
		PICTURE_REMOVE
	}

	public static class PictureEvent {
		Object itemId;
		PictureEventType type;

		public PictureEvent(PictureEventType type, Object itemId) {
			this.itemId = itemId;
			this.type = type;
		}

		public Object getItemId() {
			return itemId;
		}

		public PictureEventType getType() {
			return type;
		}
	}


	@Override
	protected void onInit(Bundle savedInstanceState) {
		setCollectionType(BaseCollectionFragment.CollectionType.GALLERY);
		setChoiceMode(ChoiceMode.MULTI_SELECTION);

		Bundle args = getArguments();

		// getArguments must not be null here.
		if (args.containsKey("columns")) {
			setNumberOfColumns(args.getInt("columns"));
		}

		// One visible row is used when "rows" is absent.
		setNumberOfVisibleRows(args.containsKey("rows") ? args.getInt("rows") : 1);

		sizeX = args.getInt("sizeX", 0);
		sizeY = args.getInt("sizeY", 0);
		compressionAlgo = args.getString("compressionAlgo");
		// Without a default, getInt gives 0 when "compressionQuality" is absent.
		compressionQuality = args.getInt("compressionQuality");
		// A missing "max" argument leaves the limit null, which means no limit.
		maxPicQuantity = args.containsKey("max") ? args.getInt("max") : null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View layout = getView().findViewById(R.id.base_collection_layout);
		layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey("max")) {
			// A restored state without "max" keeps the limit taken from the arguments.
			maxPicQuantity = savedInstanceState.getInt("max");
		}
	}

	@Override
	protected String getSelect() {
		return null;
	}

	@Override
	protected String getItemTemplate() {
		return "";
	}

	@Override
	protected void onReady() {
		acaoEditar = adicionarAcao("Editar", R.drawable.ic_edit_black_24dp, new SingleSelectionValidator());
		acaoRemover = adicionarAcao("Remover", R.drawable.ic_delete_black_24dp);

		notifyListChange();
	}

	public void notifyListChange() {
		List<Object[]> rows = new ArrayList<>();
		int quantity;

		if (maxPicQuantity == null) {
			quantity = pictureList.size();
		} else{
			// With max 3 and 5 pictures, 3 rows are built and the loop ends with i = 3, so no
			// placeholder is added. With max 3 and 2 pictures, the 2 rows are followed by the
			// placeholder.
			quantity = Math.min(maxPicQuantity, pictureList.size());
		}

		int i;

		for (i = 0; i < quantity; i++) {
			GalleryItem pic = pictureList.get(i);

			//Cada linha corresponde a uma imagem da lista
			rows.add(new Object[]{
				pic.getId(),
				pic.getUrl().toString(),
				0,
				pic.isOnline(),
				1
			});
		}

		// Item para adicionar nova imagem, enquanto o limite não for atingido
		if (maxPicQuantity == null || i < maxPicQuantity) {
			// The placeholder has a null id and url, the camera icon as resId and valid set to 0.
			// onItemClick and onItemRendering recognise it by the null id and url.
			rows.add(new Object[]{
				null,
				null,
				android.R.drawable.ic_menu_camera,
				false,
				0
			});
		}

		setDatasource(new String[]{"_id", "url", "resId", "online", "valid"}, rows);
		// Sorting happens after the rows are built, so the rows follow the list's order as it was
		// before this call.
		Collections.sort(pictureList);
	}

	@Override
	protected void onItemClick(CollectionItemHolder holder, String itemID) {
		// Only the placeholder has a null uid. With no add-picture listener set, its click falls
		// through.
		if (holder.uid == null) {
			if (addPictureClick != null) {
				addPictureClick.onClick(holder.itemView);
				return;
			}
		}

		final Serializable uid = holder.uid;
	}

	@Override
	protected void aoSelecionarAcao(AcaoItem acao, List<Serializable> checkedItemIds) {
		if (acao == acaoRemover) {
			for (Object itemId : checkedItemIds) {
				// The search uses a GalleryItem built from the id text and relies on pictureList
				// being sorted. A negative result means the id is not in the list, and that id is
				// skipped.
				int idx = Collections.binarySearch(pictureList, new GalleryItem(String.valueOf(itemId)));

				if(idx > -1){
					pictureList.remove(idx);
				}
			}

			if (checkedItemIds.size() > 0) {
				Bundle args = new Bundle();
				// The removed ids go into the event as an Object[] under "itemIds".
				args.putSerializable("itemIds", checkedItemIds.toArray());
				dispatchEvent(this, PictureEventType.PICTURE_REMOVE, args);
			}

			notifyListChange();
		} else if (acao == acaoEditar) {
			Bundle args = new Bundle();
			// The edit action was registered with a SingleSelectionValidator, so exactly one id is
			// expected. It must be a String for this cast.
			args.putString("id", (String) checkedItemIds.get(0));
			dispatchEvent(this, new PictureEvent(PictureEventType.PICTURE_EDIT, args));
		}
	}

	@Override
	public void onItemRendering(CollectionItemHolder holder, Context context,
			Cursor cursor) {
		String url = cursor.getString(1);

		if (url == null) {
			// A null url marks the placeholder, which gets a dark tint and half opacity. Real
			// pictures get their filter and alpha reset below, since recycled views may have been
			// the placeholder.
			holder.mainImage.setColorFilter(0x50000000);
			holder.mainImage.setAlpha(COLOR_TRANSLUCID);
		} else {
			holder.mainImage.setColorFilter(Color.TRANSPARENT);
			holder.mainImage.setAlpha(1f);
		}
	}

	@Override
	public void onItemViewDattachFromWindow(CollectionItemHolder holder) {
	}

	public void setAddPictureClick(View.OnClickListener addPictureClick) {
		this.addPictureClick = addPictureClick;
	}

	public void setPictureList(List<GalleryItem> pictureList) {
		this.pictureList = pictureList;
	}

}
