/*
 * Callback whose onLayoutReady signals that a layout is ready.
 */
package sb.core;

public interface RecyclerViewReadyCallback {
    void onLayoutReady();
}
