/*
 * ViewPager adapter for a zoomable image gallery. Each page is a ZoomageView created in code and
 * filled by Glide from the URL at that position, with the entity loader's autenticarFtp result as
 * the request headers. There is no page layout; the image view itself is the page object, which
 * isViewFromObject and destroyItem depend on.
 */
package sb.view.adapters;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.jsibbold.zoomage.ZoomageView;

import java.util.ArrayList;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.custom.JSLEntityLoader;

public class VisualizadorImagensAdapter extends PagerAdapter {

    private ArrayList<String> imagens;
    private Activity activity;

    public VisualizadorImagensAdapter(Activity context, ArrayList<String> imagens) {
        this.imagens = imagens;
        this.activity = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ZoomageView(activity);

        // Built again for each page. It shows colorContrast while loading and ic_not_image if the
        // load fails, skips the memory cache, and lets Glide choose the disk caching.
        RequestOptions myOptions = new RequestOptions()
                .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
                .error(R.drawable.ic_not_image)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        // An empty URL is swapped for a fixed placeholder address before the request is built.
        Glide.with(activity)
                .load(new GlideUrl(imagens.get(position).equals("") ? "http://erro.erro" : imagens.get(position),
                        ((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp()))
                .apply(myOptions).into(image);

        container.addView(image);

        return image;
    }

    @Override
    public int getCount() {
        return imagens.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // View does not override equals, so this is the identity check on the page view that
        // instantiateItem returned.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the ZoomageView itself, so it is removed directly with no cast to a
        // layout type.
        container.removeView((View) object);
    }

}
