/*
 * Binds MediaModel items to list rows showing a thumbnail, the file name, the date, the size or
 * video duration, and a selection marker. getCount, getItem and getView all read
 * mGalleryModelList, which updateList can replace with another list. Thumbnails come from
 * VideoLoadAsync or ImageLoadAsync on MediaAsync's thread pool, chosen by the video flag.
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

import com.application.utils.FileUtils;

import java.util.List;
import java.util.Locale;

import magic.flash.black.file.manager.birds.R;

public class ListViewAdapter extends ArrayAdapter<MediaModel> {
    private Context mContext;
    private List<MediaModel> mGalleryModelList;
    /**
     * Thumbnail side passed to the loaders; ImageLoadAsync resizes to 100 by 100.
     */
    private int mWidth = 100;
    LayoutInflater viewInflater;
    private boolean mIsFromVideo;
    /**
     * Passed to VideoLoadAsync when video rows are bound.
     */
    public VideoFragment videoFragment;
    /**
     * Set by ImageFragment when selection mode starts or ends; getView here does not read it, and
     * the marker follows each item's status.
     */
    public boolean viewCheckbox;
    private int loading;

    /**
     * Chooses the placeholder: the video icon if isFromVideo, else the WhatsApp icon if
     * isfromwhtsapp, else the image icon; video wins when both are true.
     */
    public ListViewAdapter(Context context, int resource, List<MediaModel> mediaList, boolean isFromVideo, boolean isfromwhtsapp) {
        super(context, resource, mediaList);
        this.loading = R.drawable.ic_cat_image;
        this.mGalleryModelList = mediaList;
        this.mContext = context;
        this.mIsFromVideo = isFromVideo;
        this.viewInflater = LayoutInflater.from (mContext);
        if (isFromVideo) {
            loading = R.drawable.ic_cat_video;
        } else if(isfromwhtsapp){
            loading = R.drawable.ic_cat_whatsapp;
        }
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
     * Sets status on every model in the current list; the caller's selection list and count are
     * left unchanged.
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
        // Ids are positions, so they shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled; the holder caches the child views so the lookups happen only when a
        // row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = viewInflater.inflate(R.layout.custom_media_listrow, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_category);
            holder.txt_medianame = (TextView) convertView.findViewById(R.id.txt_medianame);
            holder.txt_category_date = (TextView) convertView.findViewById(R.id.txt_mediapath);
            holder.txt_mediadata = (TextView) convertView.findViewById(R.id.txt_mediasize);
            holder.imageSelection = (FrameLayout) convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new loader starts on every bind; ImageLoadAsync's tag check drops a result meant for
        // the row's earlier item.
        if (mIsFromVideo)
            new VideoLoadAsync(videoFragment, holder.imageView, false, mWidth).
                    executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR,
                            mGalleryModelList.get(position).url.toString());
        else
            new ImageLoadAsync(mContext, holder.imageView, mWidth, loading)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR,
                            mGalleryModelList.get(position).url);

        if (mGalleryModelList.get(position).status)
            holder.imageSelection.setVisibility(View.VISIBLE);
        else
            holder.imageSelection.setVisibility(View.GONE);

        if (mIsFromVideo)
            holder.txt_mediadata.setText(mGalleryModelList.get(position).videoduration);
        else {
            holder.txt_mediadata.setText(FileUtils.formatFileSize(mGalleryModelList.get(position).size));
        }
        // Shows the text after the last slash, e.g. /a/b/c.jpg gives c.jpg; a path with no slash
        // shows whole, since lastIndexOf returns -1 and the substring starts at 0.
        holder.txt_medianame.setText(mGalleryModelList.get(position).url.substring(mGalleryModelList.get(position).url.lastIndexOf("/") + 1));
        // date_added arrives in milliseconds from ImageFragment; FileUtils.getDate formats it and
        // the text is upper-cased in the default locale.
        holder.txt_category_date.setText(FileUtils.getDate(mGalleryModelList.get(position).date_added).toUpperCase(Locale.getDefault()));
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView txt_medianame;
        TextView txt_category_date;
        TextView txt_mediadata;
        FrameLayout imageSelection;

    }

}
