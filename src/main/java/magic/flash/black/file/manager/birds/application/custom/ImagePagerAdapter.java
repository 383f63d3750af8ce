/*
 * Backs a swipeable image viewer over the shared media list from the Data singleton, creating one
 * zoomable PhotoView per page from each item's url. The same list drives the per-position actions:
 * delete, open with, edit, set as, share and a details dialog. Deletion removes the file from the
 * media store and from the list, then rebinds the pager and closes the activity once no images
 * remain.
 */
package magic.flash.black.file.manager.birds.application.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.application.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.MediaModel;

import uk.co.senab.photoview.PhotoView;

/**
 * Pager adapter that holds the data of all the images.
 */
public class ImagePagerAdapter extends PagerAdapter {

    /**
     * This is the same list object that Data holds, so removing an image here also removes it from
     * Data's media list.
     */
    public List<MediaModel> mImages;
    private Context context;

    /**
     * The context must be an Activity if removeImage can empty the list, because it is cast to
     * Activity there in order to finish.
     */
    public ImagePagerAdapter(Context activity) {
        this.context = activity;
        mImages = Data.getInstance().getMediaList();
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    public void removeImage(ViewPager container, int position) {
        // Detaching the adapter before the list shrinks, then attaching it again, makes the pager
        // rebuild its pages from the new list.
        container.setAdapter(null);
        FileUtils.deleteFileFromMediaStore(context.getContentResolver(), new File(mImages.get(position).url));
        destroyItem(container, position, container.getChildAt(position));
        mImages.remove(position);
        container.setAdapter(this);
        // Reopening at the old position shows the following image. ViewPager clamps an
        // out-of-range index, so removing the last of 5 images (index 4) lands on index 3.
        container.setCurrentItem(position);
        if (mImages.size() == 0) {
            ((Activity)context).finish();
        }
    }

    public void openwith(int position) {
        openFile(mImages.get(position).url, "image/*");
    }

    public void edit(int position) {
        Intent editIntent = new Intent(Intent.ACTION_EDIT);
        // The data is always tagged image/jpeg, whatever the file's extension.
        editIntent.setDataAndType(Uri.fromFile(new File(mImages.get(position).url)), "image/jpeg");
        try {
            context.startActivity(editIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Oops! No Applications found to open this", Toast.LENGTH_SHORT).show();
        }
    }

    private void openFile(String absPath, String mime) {
        File file = new File(absPath);
        // Default MIME type
        String mimetype = "*/*";
        mimetype = (mime == null ? mimetype : mime);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mimetype);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Oops! No Applications found to open this", Toast.LENGTH_SHORT).show();
        }
    }

    public void setImage(int position) {
        String absolutepath = mImages.get(position).url;
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        // The MIME type comes from the text after the last dot, so photo.png gives png and then
        // image/png. An unknown extension yields null, and a path with no dot passes the whole
        // path as the extension.
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(absolutepath.substring(absolutepath.lastIndexOf('.') + 1));
        intent.setDataAndType(Uri.fromFile(new File(absolutepath)), mimetype);
        intent.putExtra("mimeType", mimetype);
        // Lets the app chosen as the target read the file URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Set Picture as"));
    }

    public void shareImage(int position) {
        List<String> singlepathlist = new ArrayList<>();
        singlepathlist.add(mImages.get(position).url);
        // Wraps the single path in a list so the multi-file share helper can handle it.
        FileUtils.MultiShare(context, singlepathlist, null);
    }

    //This method is to show the information about the image
    public void imagedetails(int position) {

        File dfile = new File(mImages.get(position).url);
        StringBuilder message = new StringBuilder();
        // Name, size and path each come from a string resource with a placeholder, separated by
        // blank lines.
        message.append(context.getString(R.string.name_s, dfile.getName())).append("\n\n");
        message.append(context.getString(R.string.size_s, FileUtils.formatFileSize(dfile))).append("\n\n");
        message.append(context.getString(R.string.path_s, dfile.getAbsolutePath()));

        new AlertDialog.Builder(context)
                .setTitle("Image Description")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // The view pager asks whether the given view belongs to the given object.
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, so an identity check is enough.
        return view == object;
    }

    //Creates and adds the page view for the given position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // To create items in ViewPager
        PhotoView imageview = new PhotoView(context);
        imageview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageview.setImageURI((Uri.parse(mImages.get(position).url)));
        // New pages are inserted at child index 0, not at their pager position.
        container.addView(imageview, 0);
        return imageview;
    }

    //Frees the resources when removing a view.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem adds only PhotoView instances, which are
        // ImageViews.
        container.removeView((ImageView) object);
    }
}
