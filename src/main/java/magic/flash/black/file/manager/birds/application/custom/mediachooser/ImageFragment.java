/*
 * Shows the device's images, either every external image or one folder's, as a grid and a list
 * that share one model list, and keeps a selection of their paths for the host MediaActivity.
 * onCreate reads the folder and WhatsApp flag from the arguments. onCreateView inflates the layout
 * once and runs a MediaStore query whose rows, if their files exist, become MediaModel items for
 * both adapters. A tap opens ZoomCollageActivity at that index until a long press turns on
 * checkboxes; from then on, taps toggle selection through imageclick, which updates the shared
 * static SELECTED_MEDIA_COUNT and the activity's result intent. onBackPressed leaves that mode,
 * and deleteView, fileMoved, updateFileName and refreshAdapter let the activity edit the list
 * afterwards.
 */
package magic.flash.black.file.manager.birds.application.custom.mediachooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.application.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.Data;
import magic.flash.black.file.manager.birds.application.custom.DataManager;
import magic.flash.black.file.manager.birds.application.custom.ZoomCollageActivity;
import magic.flash.black.file.manager.birds.application.folders.MediaActivity;

public class ImageFragment extends Fragment {
    /**
     * Host activity cast in onAttach; imageclick reports the selected count to it after each
     * toggle.
     */
    private OnImageSelectedListener mCallback;
    private GridView mImageGridView;
    private ListView mImageListView;
    private ViewSwitcher viewSwitcher;
    /**
     * Result of the last MediaStore query; setAdapter closes it once its rows are copied into
     * mGalleryModelList.
     */
    private Cursor mImageCursor;
    /**
     * Paths of selected images in the order they were picked; getSelectedImageList returns this
     * same list object, not a copy.
     */
    private ArrayList<String> mSelectedItems = new ArrayList<String>();
    private String bucketName;
    private View mView;
    /**
     * Both adapters get the same mGalleryModelList, so an item's status flag is shared between
     * grid and list.
     */
    private GridViewAdapter mImageGridAdapter;
    private ListViewAdapter mImageListAdapter;
    /**
     * Passed to both adapters; ListViewAdapter uses it to pick the WhatsApp placeholder icon.
     */
    private boolean isWhatsApp;

    /**
     * Fails at attach time with a descriptive ClassCastException if the host does not implement
     * OnImageSelectedListener, instead of failing later in imageclick.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnImageSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnImageSelectedListener");
        }
    }

    /**
     * Receives the number of selected paths after each toggle made in imageclick.
     */
    public interface OnImageSelectedListener {
        public void onImageSelected(int selectedCount);
    }

    /**
     * Built by setAdapter and handed as the same object to both adapters, to MediaActivity and,
     * before each viewer launch, to Data; deleteView, fileMoved and updateFileName edit it in
     * place.
     */
    private ArrayList<MediaModel> mGalleryModelList;

    /**
     * getArguments() must not be null here, so the fragment has to be built through the
     * two-argument constructor or be given these arguments; a missing bucketName reads as null,
     * which later means all images.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bucketName = getArguments().getString("bucketName");
        isWhatsApp = getArguments().getBoolean("whatsapp");
    }

    public void changeView(MenuItem item) {
        System.out.println("<<<checking ImageFragment.changeView() ");
        FileUtils.changeView(viewSwitcher, item);

    }

    /**
     * setRetainInstance(true) keeps this instance across configuration changes, so mView, the
     * adapters and the selection survive, and onCreateView reuses them. The folder and the
     * WhatsApp flag travel in the arguments, which the system keeps when it makes the fragment
     * anew through the empty constructor.
     */
    public ImageFragment() {
        setRetainInstance(true);
    }

    /**
     * Calls this() first so that this instance is retained as well.
     */
    public ImageFragment(String bucketName, boolean whatsapp) {
        this();
        Bundle args = new Bundle();
        args.putString("bucketName", bucketName);
        args.putBoolean("whatsapp", whatsapp);
        setArguments(args);
    }

    /**
     * The views are inflated and filled only on the first call. Because the fragment is retained,
     * later calls reuse mView, first detaching it from its old parent, since a view cannot be
     * added to a second parent. They also repeat the empty-folder toast when there are no items.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.view_grid_layout_media_chooser, container, false);
            viewSwitcher = (ViewSwitcher) mView.findViewById(R.id.viewSwitcher);
            ((MediaActivity) getActivity()).btn_switchview.setSelected(FileUtils.selectView(viewSwitcher));
            mImageListView = (ListView) mView.findViewById(R.id.listViewFromMediaChooser);
            mImageGridView = (GridView) mView.findViewById(R.id.gridViewFromMediaChooser);
            // A null bucket name selects the query over all images.
            if (bucketName != null)
                initPhoneImages(bucketName);
            else
                initPhoneImages();
        } else {
            if (mView.getParent() != null)
                ((ViewGroup) mView.getParent()).removeView(mView);
            if (mImageGridAdapter == null || mImageGridAdapter.getCount() == 0)
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
        }
        return mView;
    }

    /**
     * Queries only images whose bucket display name equals the argument, newest taken first; any
     * exception is printed and leaves the views without adapters.
     */
    public void initPhoneImages(String bucketName) {
        try {
            mImageCursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    DataManager.projectionImage,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                    new String[]{bucketName},
                    "datetaken DESC");
            setAdapter(mImageCursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same query with no selection, so every external image is listed, newest taken first.
     */
    private void initPhoneImages() {
        try {
            mImageCursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    DataManager.projectionImage, // Which columns to return.
                    null, // Which rows to return (all rows).
                    null, // Which arguments to use.
                    "datetaken DESC");
            setAdapter(mImageCursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each row into an unselected MediaModel with its path, size and date, and gives the
     * list to both adapters and MediaActivity. An empty cursor shows a toast instead and leaves
     * the adapters null. The long-press and tap listeners below are installed in both cases.
     */
    private void setAdapter(Cursor imagecursor) {
        if (imagecursor.getCount() > 0) {
            mGalleryModelList = new ArrayList<MediaModel>();
            for (int i = 0; i < imagecursor.getCount(); i++) {
                imagecursor.moveToPosition(i);
                MediaModel galleryModel = new MediaModel(imagecursor
                        .getString(imagecursor
                                .getColumnIndex(MediaStore.Images.Media.DATA))
                        .toString(), false);
                galleryModel.size = imagecursor
                        .getLong(imagecursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                // DATE_ADDED holds seconds; multiplying by 1000 gives milliseconds, e.g. 1700
                // becomes 1700000.
                galleryModel.date_added = imagecursor
                        .getLong(imagecursor
                                .getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000L;
                // Rows whose file is missing on disk are skipped, so list positions can differ
                // from cursor positions.
                if (new File(galleryModel.url).exists()) {
                    mGalleryModelList.add(galleryModel);
                }
            }

            mImageGridAdapter = new GridViewAdapter(getActivity(), 0, mGalleryModelList, false, isWhatsApp);
            mImageListAdapter = new ListViewAdapter(getActivity(), 0, mGalleryModelList, false, isWhatsApp);
            mImageGridView.setAdapter(mImageGridAdapter);
            mImageListView.setAdapter(mImageListAdapter);
            ((MediaActivity) getActivity()).setAllMediaFiles(mGalleryModelList);

        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
        }
        imagecursor.close();

        // A long press enters selection mode. It hides the switch button so the page cannot
        // change, shows checkboxes, replaces the tap listener with one that toggles selection, and
        // toggles the pressed item itself. Returning true marks the long press as handled.
        mImageGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                ((MediaActivity) getActivity()).btn_switchview.setVisibility(View.INVISIBLE);

                GridViewAdapter adapter = (GridViewAdapter) parent.getAdapter();
                adapter.viewCheckbox = true;
                adapter.notifyDataSetChanged();
                mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        MediaModel m = null;
                        if (FileUtils.isGridView) {
                            m = ((GridViewAdapter) parent.getAdapter()).getItem(position);
                        } else {
                            m = ((ListViewAdapter) parent.getAdapter()).getItem(position);
                        }
                        imageclick(m);

                    }
                });
                imageclick(adapter.getItem(position));
                return true;
            }
        });

        mImageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                ((MediaActivity) getActivity()).btn_switchview.setVisibility(View.INVISIBLE);

                ListViewAdapter adapter = (ListViewAdapter) parent.getAdapter();
                adapter.viewCheckbox = true;
                adapter.notifyDataSetChanged();
                mImageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        MediaModel m = null;
                        if (FileUtils.isGridView) {
                            m = ((GridViewAdapter) parent.getAdapter()).getItem(position);
                        } else {
                            m = ((ListViewAdapter) parent.getAdapter()).getItem(position);
                        }
                        imageclick(m);

                    }
                });
                imageclick(adapter.getItem(position));
                return true;
            }
        });

        // Default tap: passes the list to Data and opens the viewer at the tapped index with
        // request code 101, which onActivityResult handles.
        mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view, int position, long id) {
                Data.getInstance().setMediaList(mGalleryModelList);
                startActivityForResult(
                        new Intent(
                                getActivity(),
                                ZoomCollageActivity.class)
                                .putExtra(
                                        "selectedindex",
                                        position),
                        101);
            }
        });

        mImageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view, int position, long id) {
                Data.getInstance().setMediaList(mGalleryModelList);
                startActivityForResult(
                        new Intent(
                                getActivity(),
                                ZoomCollageActivity.class)
                                .putExtra(
                                        "selectedindex",
                                        position),
                        101);
            }
        });
    }

    /**
     * Leaves selection mode only for the view currently shown. It hides the checkboxes, reinstalls
     * the viewer tap listener and clears every item's status. mSelectedItems, which the result
     * intent holds, is emptied with them; MediaActivity resets SELECTED_MEDIA_COUNT.
     */
    public void onBackPressed() {
        mSelectedItems.clear();
        if (FileUtils.isGridView) {
            mImageGridAdapter.viewCheckbox = false;
            mImageGridAdapter.notifyDataSetChanged();
            mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView,
                                        View view, int position, long id) {
                    Data.getInstance().setMediaList(mGalleryModelList);
                    startActivityForResult(
                            new Intent(
                                    getActivity(),
                                    ZoomCollageActivity.class)
                                    .putExtra(
                                            "selectedindex",
                                            position),
                            101);
                }
            });
            // The adapters share the model list, so clearing status here clears the other page's
            // items as well.
            for (int i = 0; i < mImageGridAdapter.getCount(); i++) {
                mImageGridAdapter.getItem(i).status = false;
            }
            mImageGridAdapter.notifyDataSetChanged();
        } else {
            mImageListAdapter.viewCheckbox = false;
            mImageListAdapter.notifyDataSetChanged();
            mImageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView,
                                        View view, int position, long id) {
                    Data.getInstance().setMediaList(mGalleryModelList);
                    startActivityForResult(
                            new Intent(
                                    getActivity(),
                                    ZoomCollageActivity.class)
                                    .putExtra(
                                            "selectedindex",
                                            position),
                            101);
                }
            });

            for (int i = 0; i < mImageListAdapter.getCount(); i++) {
                mImageListAdapter.getItem(i).status = false;
            }
            mImageListAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The viewer deletes from the same list, so both views redraw from it however it closed.
        if (requestCode == 101) {
            mImageGridAdapter.notifyDataSetChanged();
            mImageListAdapter.notifyDataSetChanged();
        }
        if (data != null
                && requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing leftpos extra falls back to 0, which scrolls to the top.
                int pos = data.getIntExtra("leftpos", 0);
                if (FileUtils.isGridView)
                    mImageGridView.smoothScrollToPosition(pos);
                else
                    mImageListView.smoothScrollToPosition(pos);
            }
        }
    }

    /**
     * Toggles one item's selection. Selecting is refused with a toast when ChekcMediaFileSize
     * returns non-zero or when the shared count has reached MAX_MEDIA_LIMIT; deselecting skips
     * both checks. After a toggle, mSelectedItems and the shared count change together,
     * MediaActivity is told, the new size is reported and the activity result is replaced with the
     * current list.
     */
    private void imageclick(MediaModel galleryModel) {
        if (!galleryModel.status) {
            if (MediaChooserConstants.ChekcMediaFileSize(new File(galleryModel.url.toString()), false) != 0) {

                Toast.makeText(
                        getActivity(),
                        getActivity().getResources().getString(R.string.file_size_exeeded)
                                + "  " + MediaChooserConstants.SELECTED_IMAGE_SIZE_IN_MB + " " + getActivity().getResources().getString(R.string.mb), Toast.LENGTH_SHORT).show();

                return;
            } else if (MediaChooserConstants.MAX_MEDIA_LIMIT == MediaChooserConstants.SELECTED_MEDIA_COUNT) {

                // Chooses the singular or plural word from the count: a limit of 1 uses
                // R.string.file, and a limit of 5 uses R.string.files.
                if (MediaChooserConstants.SELECTED_MEDIA_COUNT < 2) {
                    Toast.makeText(
                            getActivity(),
                            getActivity().getResources().getString(R.string.max_limit_file)
                                    + "  " + MediaChooserConstants.SELECTED_MEDIA_COUNT + " " + getActivity().getResources().getString(R.string.file), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            getActivity(),
                            getActivity().getResources().getString(R.string.max_limit_file)
                                    + "  " + MediaChooserConstants.SELECTED_MEDIA_COUNT + " " + getActivity().getResources().getString(R.string.files), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        galleryModel.status = !galleryModel.status;
        // Only the adapter of the page currently shown is notified.
        if (FileUtils.isGridView)
            mImageGridAdapter.notifyDataSetChanged();
        else
            mImageListAdapter.notifyDataSetChanged();
        if (galleryModel.status) {
            mSelectedItems.add(galleryModel.url.toString());
            MediaChooserConstants.SELECTED_MEDIA_COUNT++;
        } else {
            // Removes the first entry whose path string is equal.
            mSelectedItems.remove(galleryModel.url.toString());
            MediaChooserConstants.SELECTED_MEDIA_COUNT--;
        }
        ((MediaActivity) getActivity()).startSelection(galleryModel);
        // The result intent is rebuilt on every toggle, so it carries the list as it stands after
        // this change.
        if (null != mCallback) {
            mCallback.onImageSelected(mSelectedItems.size());
            Intent i = new Intent();
            i.putStringArrayListExtra("list", mSelectedItems);
            getActivity().setResult(Activity.RESULT_OK, i);
        }

    }

    /**
     * For each given file, removes from the shared list the first model whose path names an equal
     * File, then hands the list to the current page's adapter. Breaking right after remove stops
     * the for-each iterator from advancing over a changed list. Files not found in the list are
     * passed over.
     */
    public void deleteView(HashSet<File> filesToRemove) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + filesToRemove.size());
        for (File filename : filesToRemove) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + filename.getAbsolutePath());
            for (MediaModel model : mGalleryModelList) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + filename + " " + new File(model.url));
                System.out.println("<<<checking BucketImageFragment.deleteView() " + (new File(model.url)).getAbsolutePath());
                if (filename.equals((new File(model.url)))) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + model);
                    mGalleryModelList.remove(model);
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }
        if (FileUtils.isGridView)
            mImageGridAdapter.updateList(mGalleryModelList);
        else
            mImageListAdapter.updateList(mGalleryModelList);

    }

    /**
     * Same removal as deleteView, used for files moved out of this view; it accepts any Set.
     */
    public void fileMoved(Set<File> filesToRemove) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + filesToRemove.size());
        for (File filename : filesToRemove) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + filename.getAbsolutePath());
            for (MediaModel model : mGalleryModelList) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + filename + " " + new File(model.url));
                System.out.println("<<<checking BucketImageFragment.deleteView() " + (new File(model.url)).getAbsolutePath());
                if (filename.equals((new File(model.url)))) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + model);
                    mGalleryModelList.remove(model);
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }
        if (FileUtils.isGridView)
            mImageGridAdapter.updateList(mGalleryModelList);
        else
            mImageListAdapter.updateList(mGalleryModelList);

    }

    /**
     * Rewrites in place the url of the item at oldposition, keeping its directory and placing the
     * new name after it; oldposition must be a valid index into mGalleryModelList.
     */
    public void updateFileName(int oldposition, String name) {
        String path = mGalleryModelList.get(oldposition).url;
        path = path.substring(0, path.lastIndexOf("/") + 1);
        path += (name + ".") + MimeTypeMap.getFileExtensionFromUrl(path);
        mGalleryModelList.get(oldposition).url = path.substring(0, path.length() - 1);
        if (FileUtils.isGridView)
            mImageGridAdapter.updateList(mGalleryModelList);
        else
            mImageListAdapter.updateList(mGalleryModelList);
    }

    /**
     * Sets every item's status through the shown page's adapter; this method does not change
     * mSelectedItems or SELECTED_MEDIA_COUNT.
     */
    public void refreshAdapter(boolean status) {
        if (FileUtils.isGridView)
            mImageGridAdapter.selectAll(status);
        else
            mImageListAdapter.selectAll(status);
    }

    /**
     * Returns the live list, so callers see later selections and any change they make reaches this
     * fragment.
     */
    public ArrayList<String> getSelectedImageList() {
        return mSelectedItems;
    }


}
