package sb.core.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the screen of the given context.
 */
public class Metrics {

  private final float density;

  public Metrics(Context context) {
    this.density = context.getResources().getDisplayMetrics().density;
  }

  public int pixelFromDP(int dp) {
    // Rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5, which rounds to 5.
    return Math.round(dp * density);
  }
}
