/*
 * Loads one square thumbnail into an ImageView through Picasso. doInBackground only passes the
 * path through. onPostExecute hands the file, or the placeholder drawable when the path is null,
 * to Picasso, which resizes it to width by width and center-crops it.
 */
package magic.flash.black.file.manager.birds.application.custom.mediachooser;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageLoadAsync extends MediaAsync<String, String, String> {
    private ImageView mImageView;
    private Context mContext;
    private int mWidth;
    private int loadingdrawable;

    public ImageLoadAsync(Context context, ImageView v,
                          int width, int loadingdrawable) {
        this.mImageView = v;
        this.mContext = context;
        this.loadingdrawable = loadingdrawable;
        this.mWidth = width;
        // A reused row's view shows only its latest load; an older one that ends later is dropped.
        v.setTag(this);
    }

    @Override
    protected String doInBackground(String... params) {

        // A null path yields null, which onPostExecute answers by loading the placeholder itself.
        return ((params[0] != null) ? params[0].toString() : null);
    }

    @Override
    protected void onPostExecute(String result) {
        if (mImageView.getTag() != this)
            return;

        if (result != null)
            Picasso.with(mContext).load(new File(result)).resize(mWidth, mWidth)
                    .centerCrop().placeholder(loadingdrawable).into(mImageView);
        else
            Picasso.with(mContext).load(loadingdrawable).resize(mWidth, mWidth)
                    .centerCrop().placeholder(loadingdrawable).into(mImageView);


    }
}
