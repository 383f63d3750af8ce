/*
 * Feeds a media grid where each cell shows a square thumbnail, a selection overlay and the file
 * name. The cell side is a third of the screen width left after spacing and padding. App entries
 * show their package icon directly, while audio, image and other types load through ImageLoadAsync
 * on a shared thread pool. updateList swaps in a new list and triggers a redraw.
 */
package magic.flash.black.file.manager.birds.application.custom;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.utils.FileUtils;

import java.util.List;

import magic.flash.black.file.manager.birds.FileManagerApplication;
import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.ImageLoadAsync;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.MediaAsync;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.RoundedImageView;

public class GridAdapter extends BaseAdapter {
    private List<MediaData> list;
    private LayoutInflater inflater;
    private Context mContext;
    private int image_height;
    /**
     * Pixels taken off APK cells, so app icons draw smaller than thumbnails and sit centred in the
     * cell.
     */
    private int APK_DIFFERENCE = 60;
    public boolean viewCheckbox;
    private PackageManager packageManager;

    public GridAdapter(Context context, List<MediaData> list) {
        this.list = list;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();
        // The cell side is the width left after two horizontal spaces and two paddings, divided by
        // three. For example, width 1080, space 6 and padding 12 give (1080 - 36) / 3 = 348 px.
        image_height = (FileManagerApplication.width - ((context
                .getResources().getDimensionPixelSize(
                        R.dimen.grid_horizontalspace) * 2) + (context
                .getResources().getDimensionPixelSize(R.dimen.grid_padding) * 2))) / 3;

    }

    /**
     * method to update the list data
     */

    public void updateList(List<MediaData> list) {
        // Keeps the caller's list reference instead of a copy, so later changes to that list
        // appear on the next redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Scales by xdpi over the default density of 160 and returns 0 for APK items. Every call in
     * this class passes 0, so the overlay sizes never shrink through this method.
     */
    public int dpToPx(int value, int type) {

    	if(type == MediaConstants.MEDIA_APK)
    		return 0;
    	else
    		return Math.round(value * (mContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public int getCount() {

        return list.size();
    }

    public MediaData getItem(int position) {

        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder holder;
        // Sizing happens only when a row is inflated, so a recycled view keeps the size chosen for
        // the item it was first created for.
        if (convertview == null) {
            holder = new ViewHolder();

            convertview = inflater.inflate(
                    R.layout.custom_media_gridrow, parent, false);
            holder.img_category = (RoundedImageView) convertview
                    .findViewById(R.id.img_category);

            holder.txt_category_name = (TextView) convertview
                    .findViewById(R.id.txt_medianame);
            holder.imageSelection = (FrameLayout) convertview
                    .findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);

            // APK cells shrink both the icon and the overlay by APK_DIFFERENCE; for example, 348 -
            // 60 = 288 px square.
            if (list.get(position).getMediaType() == MediaConstants.MEDIA_APK) {
                holder.img_category.getLayoutParams().height = image_height
                        - APK_DIFFERENCE;
                holder.img_category.getLayoutParams().width = image_height
                        - APK_DIFFERENCE;
                holder.imageSelection.getLayoutParams().height = image_height
                        - APK_DIFFERENCE
                        - dpToPx(0, list.get(position).getMediaType());
                holder.imageSelection.getLayoutParams().width = image_height
                        - APK_DIFFERENCE
                        - dpToPx(0, list.get(position).getMediaType());
            } else {
                holder.img_category.getLayoutParams().height = image_height;
                holder.img_category.getLayoutParams().width = image_height;
                holder.imageSelection.getLayoutParams().height = image_height
                        - dpToPx(0, list.get(position).getMediaType());
                holder.imageSelection.getLayoutParams().width = image_height
                        - dpToPx(0, list.get(position).getMediaType());
            }


            // Storing the holder as the tag lets recycled views skip the findViewById lookups.
            convertview.setTag(holder);

        } else {
            holder = (ViewHolder) convertview.getTag();
        }



        // Visibility is set on every bind, so a recycled view does not keep another item's
        // selection state.
        if (list.get(position).getStatus()) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelection.setVisibility(View.GONE);
        }
        if (list.get(position).getMediaType() == MediaConstants.MEDIA_APK) {
            ((FrameLayout.LayoutParams) holder.img_category.getLayoutParams()).gravity = Gravity.CENTER;

            // Without ApplicationInfo the cell gets a transparent image rather than keeping the
            // picture left on a recycled view.
            if (list.get(position).getApplicationInfo() != null) {
                holder.img_category.setImageDrawable(packageManager
                        .getApplicationIcon(list.get(position)
                                .getApplicationInfo()));
            } else {
                holder.img_category.setImageResource(R.drawable.transparent);
            }

        } else if (list.get(position).getMediaType() == MediaConstants.MEDIA_AUDIO) {
            // Using ASyncTask for displaying the thumbnails
            new ImageLoadAsync(mContext, holder.img_category, image_height,
                    FileUtils.getFileImage(
                            list.get(position).getMediaType()))
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR,
                    list.get(position).getMediaCoverPath());

        } else if (list.get(position).getMediaType() == MediaConstants.MEDIA_IMAGE) {
            // Using ASyncTask for displaying the thumbnails
            new ImageLoadAsync(mContext, holder.img_category, image_height,
                    FileUtils.getFileImage(list.get(position)
                            .getMediaType())).executeOnExecutor(
                    MediaAsync.THREAD_POOL_EXECUTOR, list.get(position)
                            .getMediaPath());

        } else {
            // Other types pass a one-element array holding null instead of a path, alongside the
            // type's default image.
            new ImageLoadAsync(mContext, holder.img_category, image_height,FileUtils.getFileImage(list.get(position).getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR,new String[1]);
        }
        //Set the Text for the grid item
        holder.txt_category_name.setText(list.get(position).getMediaPath()
                .substring(list.get(position).getMediaPath().lastIndexOf("/") + 1));

        return convertview;
    }

    /**
     * Holds the child views found at inflation and is attached to the row as its tag.
     */
    class ViewHolder {
        private RoundedImageView img_category;

        private TextView txt_category_name;

        FrameLayout image_frame, imageSelection;

    }

}
