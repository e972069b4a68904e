package sb.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that takes the size given by setVideoSize, or fills the space its parent offers,
 * instead of keeping the video's aspect ratio; used as a full-screen background.
 */
public class MyVideoView extends VideoView {

    /**
     * Both stay 0 until setVideoSize. Under an unspecified spec the view then measures 0 by 0.
     */
    private int videoWidth;
    private int videoHeight;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Forces a new measure pass so onMeasure picks up the new size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact or bounded spec from the parent wins, so a match_parent view fills its parent.
        setMeasuredDimension(getDefaultSize(videoWidth, widthMeasureSpec), getDefaultSize(videoHeight, heightMeasureSpec));
    }
}
