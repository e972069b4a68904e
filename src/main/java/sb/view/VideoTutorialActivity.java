package sb.view;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import sb.R;

/**
 * Plays the tutorial video whose address the caller passes in the "videoURL" extra, with the
 * standard playback controls. Without an address there is nothing to play and the screen closes.
 */
public class VideoTutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tutorial);

        String videoURL = getIntent().getStringExtra("videoURL");
        // finish() does not end onCreate. The return keeps the view lookup and playback from
        // running on an empty address.
        if (videoURL == null || videoURL.isEmpty()) {
            finish();
            return;
        }

        VideoView video = findViewById(R.id.video);
        MediaController controles = new MediaController(this);
        // Anchoring to the video places the playback controls over it.
        controles.setAnchorView(video);
        video.setMediaController(controles);
        video.setVideoURI(Uri.parse(videoURL));
        video.start();
    }
}
