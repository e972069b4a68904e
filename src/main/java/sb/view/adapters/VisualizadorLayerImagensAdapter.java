/*
 * Supplies a ViewPager with one zoomable page per image URL, loading each URL through Glide as a
 * bitmap. A successful load is stacked under a fixed foreground resource in a LayerDrawable, and a
 * failed load shows the error drawable instead. Each page view is added to the container and also
 * returned as its key, which is how isViewFromObject and destroyItem find it again.
 */
package sb.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jsibbold.zoomage.ZoomageView;

import java.util.ArrayList;

import sb.core.foundation.SBApplication;
import sb.core.util.Metrics;
import sb.custom.JSLEntityLoader;

public class VisualizadorLayerImagensAdapter extends PagerAdapter {

    /**
     * Page count and order follow this list, which is held by reference.
     */
    private ArrayList<String> imagens;
    private Context           context;

    public VisualizadorLayerImagensAdapter(Activity activity, ArrayList<String> imagens) {
        this.imagens = imagens;
        this.context = activity;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {

        // The drawable is set only from the Glide callbacks below, once the request finishes.
        final ImageView image = new ZoomageView(context);

        // Memory cache is skipped, so a page rebuilt after destroyItem is reloaded from the disk
        // cache or the network.
        RequestOptions myOptions = new RequestOptions()
                .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), sb.R.color.colorContrast)))
                .error(sb.R.drawable.campanha_placeholder)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        Glide.with(context)
                .asBitmap()
                .load(new GlideUrl(imagens.get(position).equals("") ? "http://erro.erro" : imagens.get(position), ((JSLEntityLoader) SBApplication
                        .getIocContainer()
                        .get("entityLoader")).autenticarFtp()))
                .apply(myOptions)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap placeBitmap, @Nullable Transition<? super Bitmap> transition) {

                        image.setImageDrawable(VisualizadorLayerImagensAdapter.this.createImageLayer(placeBitmap));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Receives the campanha_placeholder drawable set through error() in the
                        // options.
                        image.setImageDrawable(errorDrawable);
                    }
                });

        // The view joins the container at once, so isViewFromObject always has a child to match.
        container.addView(image);

        return image;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imagens.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity match works because instantiateItem returns the page view itself as its key.
        return view.equals(object);
    }

    /**
     * Layer 0 is the downloaded bitmap and layer 1, the foreground resource decoded again on each
     * call, is drawn over the whole drawable, including the inset margin around the image.
     */
    private LayerDrawable createImageLayer(Bitmap imageFromUrl) {

        Bitmap imageForenground = BitmapFactory.decodeResource(context.getResources(), sb.R.drawable.ofertas_forenground_large);

        BitmapDrawable layer1 = new BitmapDrawable(context.getResources(), imageFromUrl);
        BitmapDrawable layer2 = new BitmapDrawable(context.getResources(), imageForenground);

        Drawable[]    layers        = new Drawable[]{layer1, layer2};
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        int padding = new Metrics(context).pixelFromDP(8);
        // Only layer 0 is inset; if pixelFromDP(8) returns 16, the image sits 16px in from every
        // edge.
        layerDrawable.setLayerInset(0, padding, padding, padding, padding);

        return layerDrawable;
    }
}
