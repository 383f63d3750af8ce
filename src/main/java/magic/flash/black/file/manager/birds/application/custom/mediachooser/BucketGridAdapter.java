/*
 * Feeds a grid of media folders. Each tile shows a thumbnail loaded in the background from the
 * folder's bucketUrl, the folder's name with its count, and a check overlay when the entry is
 * selected. The entries live in mBucketEntryList, which updateList swaps out and selectAll
 * rewrites, and both then redraw the grid. Whether tiles load as videos or as images is fixed at
 * construction. The video loader also receives bucketVideoFragment, which the owner sets after
 * construction.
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

import java.util.ArrayList;

import magic.flash.black.file.manager.birds.R;

/**
 * Grid form of BucketListAdapter: one tile per media folder, showing its newest file and its
 * name with the count, e.g. "Camera (12)".
 */
public class BucketGridAdapter extends ArrayAdapter<BucketEntry> {
    /**
     * getCount and getItem read this field, not the list handed to the superclass, so the list
     * passed to updateList is the one the grid shows.
     */
    private ArrayList<BucketEntry> mBucketEntryList;
    private Context mContext;
    LayoutInflater viewInflater;
    private boolean mIsFromVideo;
    private int mWidth;
    public boolean viewCheckbox;
    /**
     * This may stay null. VideoLoadAsync then skips its isAdded check and keeps only the tag
     * check.
     */
    public BucketVideoFragment bucketVideoFragment;

    public BucketGridAdapter(Context context, int viewResourceId,
                             ArrayList<BucketEntry> bucketEntryList, boolean isVideo) {
        super(context, viewResourceId, bucketEntryList);
        this.mBucketEntryList = bucketEntryList;
        mContext = context;
        mIsFromVideo = isVideo;
        viewInflater = LayoutInflater.from(mContext);
        // The side of every square tile, computed once from the screen width.
        mWidth = GridViewAdapter.tileSize(context);
    }

    public void updateList(ArrayList<BucketEntry> bucketEntryList) {
        this.mBucketEntryList = bucketEntryList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBucketEntryList.size();
    }

    /**
     * Only the status flags change here, and nothing outside this adapter is told of the new
     * selection.
     */
    public void selectAll(boolean isCheked) {
        for (BucketEntry item : mBucketEntryList) {
            item.status = isCheked;
        }
        notifyDataSetChanged();
    }

    @Override
    public BucketEntry getItem(int i) {
        return mBucketEntryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and sizing happen only for new views. A recycled view keeps its holder, and
        // the tile size already set, through its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = viewInflater.inflate(R.layout.custom_media_gridrow, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_category);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.txt_medianame);
            holder.imageSelection = (FrameLayout) convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            // The image and the overlay are given the same square size so that the overlay covers
            // the whole tile.
            holder.imageView.getLayoutParams().width = holder.imageView.getLayoutParams().height = mWidth;
            holder.imageSelection.getLayoutParams().width = holder.imageSelection.getLayoutParams().height = mWidth;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BucketEntry entry = mBucketEntryList.get(position);
        holder.imageSelection.setVisibility(entry.status ? View.VISIBLE : View.GONE);
        // A new load starts on every bind, including when a recycled view is rebound. The loaders
        // run on the shared pool, so several tiles can load at once.
        if (mIsFromVideo)
            new VideoLoadAsync(bucketVideoFragment, holder.imageView, false, mWidth)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, entry.bucketUrl);
        else
            new ImageLoadAsync(mContext, holder.imageView, mWidth, R.drawable.ic_cat_image)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, entry.bucketUrl);
        holder.nameTextView.setText(entry.bucketName + " (" + entry.datacount + ")");
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView nameTextView;
        FrameLayout imageSelection;
    }
}
