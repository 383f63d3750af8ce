/*
 * Feeds a grid of single media files. Each tile is a square of tileSize pixels showing a thumbnail
 * loaded in the background, the file name cut from its path, and a check overlay when the model is
 * selected. The model list is shared with the owner: VideoFragment passes the same list to this
 * adapter and to its list adapter, so status changes made anywhere show after a notify. updateList
 * swaps the list and selectAll sets every status, and both redraw.
 */
package magic.flash.black.file.manager.birds.application.custom.mediachooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import magic.flash.black.file.manager.birds.FileManagerApplication;
import magic.flash.black.file.manager.birds.R;

/**
 * Grid form of ListViewAdapter: one square tile per image or video, three per row, with the
 * file name under it.
 */
public class GridViewAdapter extends ArrayAdapter<MediaModel> {
    private Context mContext;
    /**
     * getCount, getItem and getView read this field instead of the superclass's list, so the list
     * passed to updateList is the one shown.
     */
    private List<MediaModel> mGalleryModelList;
    private int mWidth;
    LayoutInflater viewInflater;
    private boolean mIsFromVideo;
    /**
     * Passed to VideoLoadAsync so that it drops results once the fragment has left its activity.
     * VideoFragment sets it right after construction.
     */
    public VideoFragment videoFragment;
    public boolean viewCheckbox;
    /**
     * The placeholder drawable id handed to the image loader.
     */
    private int loading;

    public GridViewAdapter(Context context, int resource, List<MediaModel> mediaList, boolean isFromVideo, boolean isfromwhtsapp) {
        super(context, resource, mediaList);
        this.mGalleryModelList = mediaList;
        this.mContext = context;
        this.mIsFromVideo = isFromVideo;
        this.viewInflater = LayoutInflater.from(mContext);
        this.mWidth = tileSize(context);
        // Placeholder choice: video wins over WhatsApp, and image is the default.
        loading = isFromVideo ? R.drawable.ic_cat_video : isfromwhtsapp ? R.drawable.ic_cat_whatsapp : R.drawable.ic_cat_image;
    }

    /**
     * Tile side for three tiles a row, as GridAdapter works it out.
     */
    static int tileSize(Context context) {
        // Subtracts two spacings and two paddings from the screen width and splits the rest three
        // ways with integer division. For example, a 1080 px screen with 8 px spacing and 12 px
        // padding gives (1080 - 40) / 3 = 346 px.
        return (FileManagerApplication.width - (context.getResources().getDimensionPixelSize(R.dimen.grid_horizontalspace) * 2
                + context.getResources().getDimensionPixelSize(R.dimen.grid_padding) * 2)) / 3;
    }

    public void updateList(List<MediaModel> mediaList) {
        this.mGalleryModelList = mediaList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGalleryModelList.size();
    }

    /**
     * Sets the flag on every model in the list, not just the visible ones. Only the status flags
     * change.
     */
    public void selectAll(boolean status) {
        for (MediaModel model : mGalleryModelList) {
            model.status = status;
        }
        notifyDataSetChanged();
    }

    @Override
    public MediaModel getItem(int position) {
        return mGalleryModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its holder and its square size once, and a recycled row reuses both from
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = viewInflater.inflate(R.layout.custom_media_gridrow, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_category);
            holder.txt_medianame = (TextView) convertView.findViewById(R.id.txt_medianame);
            holder.imageSelection = (FrameLayout) convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            holder.imageView.getLayoutParams().width = holder.imageView.getLayoutParams().height = mWidth;
            holder.imageSelection.getLayoutParams().width = holder.imageSelection.getLayoutParams().height = mWidth;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MediaModel model = mGalleryModelList.get(position);
        // Each bind starts a new load. VideoLoadAsync tags the image view, so a recycled tile
        // keeps only the result of its newest load.
        if (mIsFromVideo)
            new VideoLoadAsync(videoFragment, holder.imageView, false, mWidth)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, model.url);
        else
            new ImageLoadAsync(mContext, holder.imageView, mWidth, loading)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, model.url);
        holder.imageSelection.setVisibility(model.status ? View.VISIBLE : View.GONE);
        // Shows the text after the last slash: "/videos/a.mp4" shows "a.mp4". A url without a
        // slash shows whole, because lastIndexOf gives -1.
        holder.txt_medianame.setText(model.url.substring(model.url.lastIndexOf("/") + 1));
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView txt_medianame;
        FrameLayout imageSelection;
    }
}
