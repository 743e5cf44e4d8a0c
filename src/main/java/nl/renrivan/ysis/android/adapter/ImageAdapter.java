/*
 * Grid adapter over the media of the photo report held by PhotoReportActivity. That activity must
 * be the context passed in, because every method casts the context to it. Each cell is inflated
 * anew and sized to a square one third of the display width. It is filled with either the decoded
 * image, turned when its EXIF tag says 90 degrees, or a video thumbnail with a play overlay. Count
 * and items are read from the report on every call, so changes to the report appear once the grid
 * asks again.
 */
package nl.renrivan.ysis.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.activity.PhotoReportActivity;
import nl.renrivan.ysis.android.entity.AVMedium;

public class ImageAdapter extends BaseAdapter {

    private final Context context;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return ((PhotoReportActivity)context).getPhotoreport().getMediaCount();
    }

    @Override
    public Object getItem(int position) {
        // A position equal to the media count yields null instead of a medium; every other
        // position goes straight to getMedium.
        if(position == ((PhotoReportActivity)context).getPhotoreport().getMediaCount())
            return null;
        return ((PhotoReportActivity)context).getPhotoreport().getMedium(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    //create a new grid cell view for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoReportActivity activity = (PhotoReportActivity)context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView = inflater.inflate(R.layout.grid_single, null);
        ImageView imageView = gridView.findViewById(R.id.grid_image);
        ImageView playView = gridView.findViewById(R.id.play);
        playView.setVisibility(View.GONE);

        WindowManager wmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wmanager.getDefaultDisplay();
        // Width and height are both one third of the display width; for example, a 1080-pixel-wide
        // display gives 360 by 360 cells.
        imageView.getLayoutParams().height = display.getWidth()/3;
        imageView.getLayoutParams().width = display.getWidth()/3;

        // Positions at or past the media count get the sized cell with no bitmap and the play
        // overlay hidden.
        if(position<activity.getPhotoreport().getMediaCount()) {
            AVMedium medium = activity.getPhotoreport().getMedium(position);
            try {
                Bitmap bm = null;
                // Anything other than an image is treated as a video
                if(medium.getType() == AVMedium.MEDIA_TYPE_IMAGE) {
                    ExifInterface ei = new ExifInterface(medium.getPath());
                    // A missing orientation tag counts as normal, so such images are left
                    // unturned.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    bm = BitmapFactory.decodeFile(medium.getPath());
                    // Only the 90-degree tag leads to a turn; any other orientation value keeps
                    // the decoded bitmap as is.
                    if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        // createBitmap with the matrix returns a new, turned bitmap; the filter
                        // flag set to true smooths the resampling.
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                    }
                }
                else {
                    // Any other type is treated as video: a thumbnail is shown and the play
                    // overlay, hidden above, is made visible.
                    bm = ThumbnailUtils.createVideoThumbnail(medium.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    playView.setVisibility(View.VISIBLE);
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bm);
            } catch (IOException e) {
                // An IOException, such as one from reading the EXIF data, is only printed, and the
                // cell is returned without a bitmap.
                e.printStackTrace();
            }
        }
        return gridView;
    }
}
