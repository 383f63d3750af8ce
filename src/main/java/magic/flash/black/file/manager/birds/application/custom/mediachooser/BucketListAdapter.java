/*
 * Backs the list form of the media folder picker: each row shows one BucketEntry's thumbnail,
 * name, date and item count, plus a selection overlay while the entry's status is set. The entry
 * list is held by reference, so the owner can change entries in place and call
 * notifyDataSetChanged, or swap in a new list through updateList. Each time a row is bound, a
 * thumbnail load starts on MediaAsync.THREAD_POOL_EXECUTOR: VideoLoadAsync, given the owner's
 * bucketVideoFragment field, when built for video, otherwise ImageLoadAsync with a placeholder
 * drawable.
 */
package magic.flash.black.file.manager.birds.application.custom.mediachooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import magic.flash.black.file.manager.birds.R;

public class BucketListAdapter  extends ArrayAdapter<BucketEntry> {
    /**
     * Bucket List
     */
    private ArrayList<BucketEntry> mBucketEntryList;
    /**
     * Context
     */
    private Context mContext;
    /**
     * Layout Inflater
     */
    LayoutInflater viewInflater;
    /**
     * Fixed at construction; picks which loader getView starts for every row.
     */
    private boolean mIsFromVideo;

    /**
     * @param context
     * @param viewResourceId
     * @param bucketEntryList Constructor
     */
    public BucketListAdapter(Context context, int viewResourceId,
                             ArrayList<BucketEntry> bucketEntryList, boolean isVideo) {
        super(context, viewResourceId, bucketEntryList);
        this.mBucketEntryList = bucketEntryList;
        mContext = context;
        mIsFromVideo = isVideo;
        viewInflater = LayoutInflater.from(mContext);
        // Field initializers run before this body, so this assignment replaces the image
        // placeholder set where the field is declared.
        if (isVideo) {
            loading= R.drawable.ic_cat_video;
        }
    }

    public boolean viewCheckbox;
    private int loading= R.drawable.ic_cat_image;

    /**
     * getCount and getItem read this field rather than the list given to the superclass, so after
     * a swap the rows come from the new list.
     */
    public void updateList(ArrayList<BucketEntry> bucketEntryList) {
        this.mBucketEntryList = bucketEntryList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBucketEntryList.size();
    }

    /**
     * Marks every entry; getView then shows the overlay on each row.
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
        // The id is just the position, so it changes when entries are inserted or removed.
        return i;
    }

    private int mWidth = 100;

    /**
     * Points the first entry whose name equals MediaChooserConstants.folderName at the new path;
     * if none matches, a new entry with id 0 goes to the top. Nothing is redrawn here, so the
     * caller must notify the adapter.
     */
    public void addLatestEntry(String path) {
        int size = mBucketEntryList.size();
        boolean isExist = false;
        for (int i = 0; i < size; i++) {
            if (mBucketEntryList.get(i).bucketName
                    .equals(MediaChooserConstants.folderName)) {
                mBucketEntryList.get(i).bucketUrl = path;
                isExist = true;
                break;
            }
        }
        if (!isExist)
        {
            BucketEntry bucketEntry = new BucketEntry(0,
                    MediaChooserConstants.folderName, path,false);
            mBucketEntryList.add(0, bucketEntry);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderList holder;
        // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolderList();
            convertView = viewInflater.inflate(R.layout.custom_media_listrow,
                    parent, false);
            holder.imageView = (RoundedImageList) convertView
                    .findViewById(R.id.img_category);
            holder.nameTextView = (TextView) convertView
                    .findViewById(R.id.txt_medianame);
            holder.txt_category_date = (TextView) convertView
                    .findViewById(R.id.txt_mediapath);
            holder.datacount= (TextView) convertView
                  .findViewById(R.id.txt_mediasize);

            holder.imageSelection= (FrameLayout)convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderList) convertView.getTag();
        }
        // Visibility is set in both branches because a recycled row keeps whatever state its
        // previous entry left.
        if (mBucketEntryList.get(position).status) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imageSelection.setVisibility(View.GONE);
        }
        if (mIsFromVideo) {
            new VideoLoadAsync(bucketVideoFragment,holder.imageView, false,mWidth).executeOnExecutor(
                    MediaAsync.THREAD_POOL_EXECUTOR, mBucketEntryList.get(position).bucketUrl.toString());
        } else {
            new ImageLoadAsync(mContext, holder.imageView, mWidth, loading)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR,
                            mBucketEntryList.get(position).bucketUrl);
        }

        holder.nameTextView.setText(mBucketEntryList.get(position).bucketName);
        // The stored date goes through FileUtils.getDate, then is uppercased with the default
        // locale.
        holder.txt_category_date.setText(FileUtils.getDate(mBucketEntryList.get(position).date_added).toUpperCase(Locale.getDefault()));
        // The count is shown in brackets, for example 12 becomes "(12)".
        holder.datacount.setText("("+String.valueOf(mBucketEntryList.get(position).datacount)+")");
        return convertView;
    }

    public BucketVideoFragment bucketVideoFragment;

    class ViewHolderList {
        TextView datacount;
        RoundedImageList imageView;
        TextView nameTextView;
        TextView txt_category_date;
        FrameLayout imageSelection;
    }
}
