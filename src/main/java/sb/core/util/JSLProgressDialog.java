/*
 * Shows a full-screen, non-cancelable dialog that plays a looping Lottie animation, and tears it
 * down again. create reads the playback speed from resources and builds the dialog on the
 * activity's UI thread. The animation asset loads asynchronously and is attached to the dialog's
 * image view once it is ready. The one drawable is kept across calls, so close can stop it and a
 * later create reuses it.
 */
package sb.core.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;

import sb.core.R;

public class JSLProgressDialog {

  private Dialog dialog;
  private Activity context;
  private final LottieDrawable drawable;

  public JSLProgressDialog(Activity context) {
    this.context = context;
    drawable = new LottieDrawable();
  }

  public void create() {
    final TypedValue outValue = new TypedValue();
    // A dialog from an earlier create is closed first, so repeated calls do not stack dialogs.
    if (this.dialog != null) this.close();
    final float speedAnimation;

    // Obtem o valor do arquivo de dimens para a velocidade da animação.
    if (context != null) {
      // The third argument resolves resource references before the value is read as a float.
      context.getResources().getValue(R.dimen.animation_speed, outValue, true);
      speedAnimation = outValue.getFloat();
    } else speedAnimation = 1.0f;

    // With a null activity nothing is built, and dialog stays as it was.
    if (context != null) {
      final float finalSpeed = speedAnimation;
      // runOnUiThread runs the block at once when already on the UI thread and posts it otherwise,
      // so dialog may still be null right after create returns.
      context.runOnUiThread(() -> {
            this.dialog = new Dialog(this.context, R.style.ProgressDialogTheme);
            final int width = ViewGroup.LayoutParams.MATCH_PARENT;
            final int height = ViewGroup.LayoutParams.MATCH_PARENT;

            /* Infla o layout R.layout.dialog_progress */
            final View view = View.inflate(context, R.layout.dialog_progress, null);
            final ImageView imageView = view.findViewById(R.id.imageview_progress);

            drawable.setImagesAssetsFolder("images/");
            LottieCompositionFactory.fromAsset(context, "progress_animation.json")
                .addListener(composition -> {
                  // This runs when the asset has loaded, which may be after the dialog is shown,
                  // and until then the image view stays empty.
                  drawable.setComposition(composition);
                  drawable.setRepeatMode(ValueAnimator.RESTART);
                  drawable.setRepeatCount(LottieDrawable.INFINITE);
                  drawable.setSpeed(finalSpeed);
                  drawable.playAnimation();
                  imageView.setImageDrawable(drawable);
                });
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // Verifica se já não está sendo finalizada.
            if (!context.isFinishing()) {
              this.dialog.show();
            } else if (drawable.isAnimating()) {
              /* Finaliza a animação quando a Activity está para ser finalizada. */
              drawable.stop();
              drawable.cancelAnimation();
            }

            /* Troca o tamanho do dialog 'R.layout.dialog_progress'. */
            if (dialog.getWindow() != null) {
              // Stretches the dialog window to MATCH_PARENT in both directions.
              dialog.getWindow().setLayout(width, height);
            }
          }
      );
    }

  }

  public void close() {
    drawable.stop();
    drawable.cancelAnimation();
    // dialog must already be built, so a close before create's UI-thread block has run meets a
    // null dialog.
    dialog.dismiss();
  }

  public void dismiss() {
    close();
  }

  public Dialog getDialog() {
    return this.dialog;
  }

  public Activity getContext() {
    return this.context;
  }

}
