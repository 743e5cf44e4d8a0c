/*
 * Shows one photo or video full screen from the file path in the "filename" extra, using the
 * "type" extra to choose between image and video. A delete button tells the calling activity that
 * the medium should be deleted.
 */
package nl.renrivan.ysis.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.entity.AVMedium;
import nl.renrivan.ysis.android.util.ScaleImageView;

public class FullViewActivity extends Activity {

    /**
     * Result code sent to the calling activity. Leaving with Back instead returns the default
     * cancelled result.
     */
    private static final int RESULT_DELETE_MEDIUM = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullview);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        final Intent intent = getIntent();

        // Both extras are read without checks, so the starting intent must carry them.
        final String filename = intent.getExtras().getString("filename");
        final int type = intent.getExtras().getInt("type");
        final ScaleImageView fullimage = findViewById(R.id.fullimage);
        final VideoView fullvideo = findViewById(R.id.fullvideo);
        final TextView title = findViewById(R.id.title);

        // anything other than an image is a video
        if (type == AVMedium.MEDIA_TYPE_IMAGE) {
            title.setText(R.string.photo);
            fullvideo.setVisibility(View.GONE);
            // decodeFile returns null when the file cannot be decoded, which leaves the image view
            // blank.
            Bitmap bitmap = BitmapFactory.decodeFile(filename);
            fullimage.setImageBitmap(bitmap);
        } else {
            title.setText(R.string.video);
            fullimage.setVisibility(View.GONE);
            // The path is parsed as a URI, the media controller adds play, pause and seek
            // controls, and playback starts at once.
            fullvideo.setVideoURI(Uri.parse(filename));
            fullvideo.setMediaController(new MediaController(this));
            fullvideo.requestFocus();
            fullvideo.start();

        }

        final LinearLayout titlebar = findViewById(R.id.titlebar);
        // The title bar and delete button are raised above the full-screen media views so they
        // stay visible and tappable.
        titlebar.bringToFront();

        final ImageView deleteButton = findViewById(R.id.btn_delete);
        deleteButton.bringToFront();
        deleteButton.setOnClickListener(v -> {
            // send back to parent activity that the mediafile needs to
            // be deleted
            setResult(RESULT_DELETE_MEDIUM);
            finish();
        });

    }
}
