/*
 * ViewPager adapter that shows one offer image per page. Glide loads each image from a URL list
 * with request headers from the entity loader's autenticarFtp. Tapping a page smooth-scrolls the
 * fragment's RecyclerView to the adapter position stored for that page. mOfertaPosition is read by
 * the same page index as mResources, so both lists need an entry for every page.
 */
package sb.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.custom.JSLEntityLoader;
import sb.view.pedido.tabs.OportunidadeCollectionFragment;

public class JSLOfertaPageAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<String> mResources;
    /**
     * Indexed by page position; each entry is the RecyclerView position to scroll to for that
     * page.
     */
    private List<Integer> mOfertaPosition;
    private OportunidadeCollectionFragment mCollectionFragment;
    private RequestOptions myOptions;

    /**
     * One scroller is shared by all pages; each tap resets its target before starting it.
     */
    private RecyclerView.SmoothScroller smoothScroller;

    /**
     * Stored as a byte, so the value wraps: a page at position 127 gives (byte) 128, which is
     * -128.
     */
    private byte loadedPagesCount = 0;

    public JSLOfertaPageAdapter(OportunidadeCollectionFragment collectionFragment, Context context, List<String> ofertas,
                                List<Integer> ofertaPosition) {
        mContext = context;
        mCollectionFragment = collectionFragment;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOfertaPosition = ofertaPosition;
        mResources = ofertas;

        // The memory cache stays on while disk caching is off, so an image not held in memory is
        // fetched again from the network.
        myOptions = new RequestOptions()
                .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE);

        // SNAP_TO_START aligns the target item with the top of the list instead of scrolling only
        // until it becomes visible.
        smoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }

        };
    }

    @Override
    public int getCount() {
        return mResources.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.oferta_pager_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.imageView);

        // An empty entry is swapped for a fixed placeholder address. The autenticarFtp result is
        // passed as the GlideUrl headers for every request.
        Glide.with(mContext).load(new GlideUrl(mResources.get(position).equals("") ? "http://erro.erro" : mResources.get(position),
                ((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp())).apply(myOptions).into(imageView);

        imageView.setOnClickListener(v -> {
            // position is captured when the page is built, so each page always scrolls to its own
            // entry.
            smoothScroller.setTargetPosition(mOfertaPosition.get(position));
            // When the fragment has no RecyclerView or layout manager yet, the tap only sets the
            // target and nothing scrolls.
            if (mCollectionFragment.getRecyclerView() != null
                    && mCollectionFragment.getRecyclerView().getLayoutManager() != null ) {
                mCollectionFragment.getRecyclerView().getLayoutManager().startSmoothScroll(smoothScroller);
            }
        });

        container.addView(itemView);
        // This records the last page built, not how many pages were shown. ViewPager builds
        // neighbours ahead, so after page 0 appears the value may already be 2.
        loadedPagesCount = (byte) (position + 1);
        return itemView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of oferta_pager_item to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    public byte getLoadedPagesCount() {
        return loadedPagesCount;
    }
}
