/*
 * Binds a list of MediaData entries to rows of a list view, inflating custom_media_listrow for
 * each new row. getView reuses recycled rows through a ViewHolder stored as the view's tag. It
 * then fills in the selection overlay, an icon picked by media type, and the title, date and size
 * texts. The adapter holds the caller's list reference rather than a copy, and updateList swaps in
 * new data and triggers a redraw.
 */
package magic.flash.black.file.manager.birds.application.custom;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.utils.FileUtils;

import java.util.List;
import java.util.Locale;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.ImageLoadAsync;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.MediaAsync;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.RoundedImageList;

public class ListAdapter extends BaseAdapter {

    /**
     * Backing data: positions given to getItem and getView index straight into it, so a position
     * outside the list throws.
     */
    private List<MediaData> list;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Used to look up launcher icons for entries of type MEDIA_APK.
     */
    private PackageManager packageManager;
    public boolean viewCheckbox;

    public ListAdapter(Context context, List<MediaData> list) {
        this.list = list;
        mContext = context;
        inflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();
    }

    /**
     * Replaces the backing list, then notifies observers so the attached view asks getCount again
     * and redraws its rows.
     */
    public void updateList(List<MediaData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MediaData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once into a ViewHolder. Recycled rows read that holder back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.custom_media_listrow, parent, false);

            holder.img_category = (RoundedImageList) convertView.findViewById(R.id.img_category);
            holder.txt_category_name = (TextView) convertView.findViewById(R.id.txt_medianame);
            holder.txt_category_date = (TextView) convertView.findViewById(R.id.txt_mediapath);
            holder.txt_category_size = (TextView) convertView.findViewById(R.id.txt_mediasize);
            holder.imageSelection = (FrameLayout) convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility because a recycled row keeps the overlay state of the item
        // it showed before.
        if(list.get(position).getStatus()){
            holder.imageSelection.setVisibility(View.VISIBLE);
        }else{
            holder.imageSelection.setVisibility(View.GONE);
        }

        if (list.get(position).getMediaType() == MediaConstants.MEDIA_APK) {

            holder.img_category.setImageDrawable(packageManager.getApplicationIcon(list.get(position).getApplicationInfo()));

        } else if (list.get(position).getMediaType() == MediaConstants.MEDIA_AUDIO) {

            // Audio rows get a square icon sized from list_img_height. The cover at
            // getMediaCoverPath loads off the UI thread through ImageLoadAsync on MediaAsync's
            // pool, which also receives the type's FileUtils image resource.
            int imageHeight = (int) mContext.getResources().getDimension(R.dimen.list_img_height);

            holder.img_category.getLayoutParams().height = imageHeight;
            holder.img_category.getLayoutParams().width = imageHeight;

            ImageLoadAsync imageLoader = new ImageLoadAsync(mContext, holder.img_category, imageHeight, FileUtils.getFileImage(list.get(position).getMediaType()));
            imageLoader.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaCoverPath());

        } else {

            // All other types show the static resource that FileUtils.getFileImage returns for
            // their type.
            holder.img_category.setImageResource(FileUtils.getFileImage(list.get(position).getMediaType()));
        }


        holder.txt_category_name.setText(list.get(position).getMediaTitle());
        // The formatted date is upper-cased using the device's default locale.
        holder.txt_category_date.setText(FileUtils.getDate(list.get(position).getDateAdded()).toUpperCase(Locale.getDefault()));
        holder.txt_category_size.setText(FileUtils.formatFileSize(list.get(position).getMediaSize()));

        return convertView;

    }

    /**
     * Caches a row's child views so recycled rows skip repeated findViewById lookups.
     */
    class ViewHolder {
        private RoundedImageList img_category;
        private TextView txt_category_name, txt_category_date, txt_category_size;
        FrameLayout imageSelection;
    }

}
