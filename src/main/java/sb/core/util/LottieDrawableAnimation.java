/*
 * Creates Lottie drawables from asset files. The drawable is returned at once and stays empty
 * until the composition finishes loading, when the listener sets it and starts playback.
 */
package sb.core.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;

public class LottieDrawableAnimation {

    public static Drawable getAnimation(Context context, String asset) {
        // The short form both restarts and loops forever.
        return getAnimation(context, asset, true, true);
    }

    public static Drawable getAnimation(
            Context context,
            String asset,
            boolean autoRepeat,
            boolean loopForever) {
        final LottieDrawable drawable = new LottieDrawable();
        drawable.setImagesAssetsFolder("images/");
        LottieCompositionFactory.fromAsset(context, asset)
            .addListener(composition -> {
                drawable.setComposition(composition);
                if (autoRepeat)
                    drawable.setRepeatMode(ValueAnimator.RESTART);
                // With loopForever false, the drawable keeps Lottie's default repeat count, so the
                // animation plays once.
                if (loopForever)
                    drawable.setRepeatCount(LottieDrawable.INFINITE);
                drawable.playAnimation();
            });
        return drawable;
    }

}
