/*
 * Shows the device's video folders from the media store in a grid and a list that share one entry
 * list, and lets the user open a folder or select several. A tap opens a folder through the host's
 * onClickVideoBucket; a long press enters selection mode, where taps go through bucketSelectClick
 * until onBackPressed restores the open-folder tap. Selection updates mSelectedItems, the static
 * MediaChooserConstants.SELECTED_MEDIA_COUNT and the activity result. The host must be a
 * MediaActivity implementing onClickVideoBucket; fileMoved, deleteView and updateFileName edit
 * buffer and refresh the view FileUtils.isGridView marks active.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.application.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.DataManager;
import magic.flash.black.file.manager.birds.application.folders.MediaActivity;

public class BucketVideoFragment extends Fragment {
    /**
     * Cursor
     */
    private Cursor mCursor;
    /**
     * Bucket adapter
     */
    private BucketGridAdapter mBucketGridAdapter;
    private BucketListAdapter mBucketListAdapter;
    /**
     * Root view
     */
    private View mView;
    private GridView mGridView;
    private ListView mListView;

    private ViewSwitcher viewSwitcher;

    /**
     * Callback
     */
    private onClickVideoBucket mCallback;
    /**
     * Holds the bucketUrl strings of the selected entries in the order they were picked; this same
     * list object goes into the result intent and is returned by getSelectedVidBucketList.
     */
    private ArrayList<String> mSelectedItems = new ArrayList<String>();

    public BucketVideoFragment() {
        // A retained instance keeps mView, buffer and both adapters across activity recreation,
        // which lets onCreateView reuse the view instead of querying again.
        setRetainInstance(true);
    }

    public ArrayList<String> getSelectedVidBucketList() {
        return mSelectedItems;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void changeView(MenuItem menuItem) {

        System.out.println("<<<checking BucketVideoFragment.changeView() ");
        // The switch between grid and list is done by FileUtils on the ViewSwitcher; which adapter
        // the other methods refresh follows FileUtils.isGridView.
        FileUtils.changeView(viewSwitcher, menuItem);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Every tap and selection change reports through this callback, so a host without the
            // interface is refused here with a message.
            mCallback = (onClickVideoBucket) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onClickImageBucket");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the first call inflates and loads. Later calls return the retained view, which must
        // first leave its old parent, if it still has one, or adding it again would fail.
        if (mView == null) {
            mView = inflater.inflate(
                    R.layout.view_grid_layout_media_chooser, container, false);
            viewSwitcher = (ViewSwitcher) mView.findViewById(R.id.viewSwitcher);
            ((MediaActivity)getActivity()).btn_switchview.setSelected(FileUtils.selectView(viewSwitcher));
            mGridView = (GridView) mView.findViewById(R.id.gridViewFromMediaChooser);
            mListView = (ListView) mView.findViewById(R.id.listViewFromMediaChooser);
            init();
        } else {
            if (mView.getParent() != null)
                ((ViewGroup) mView.getParent()).removeView(mView);
            // The grid adapter is null when the first load found no rows, so the empty-media toast
            // is shown again on each return in that case.
            if (mBucketGridAdapter == null || mBucketGridAdapter.getCount() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();

            }
        }

        return mView;
    }

    /**
     * Loads the video buckets from the media store and sets up the grid and list views.
     */
    private void init() {
        // Rows come newest first by DATE_TAKEN, so an entry added to buffer takes its path and
        // date from the first row that passes the checks below.
        mCursor = getActivity().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                DataManager.projectionVideo, null, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        while (mCursor.moveToNext()) {
            try {
                BucketEntry bucket = new BucketEntry(
                        mCursor.getInt(mCursor
                                .getColumnIndex(MediaStore.Video.Media.BUCKET_ID)),
                        mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)),
                        mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Video.Media.DATA)), false);
                // DATE_ADDED holds seconds; multiplying by 1000 gives milliseconds, so
                // 1,500,000,000 becomes 1,500,000,000,000.
                bucket.date_added = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)) * 1000l;
                // Whether a row counts as already present depends on BucketEntry's equals; only
                // rows that pass get a count and a folder check.
                if (!buffer.contains(bucket))
                {
                    // One extra media store query per new bucket gives the number of videos in it.
                    bucket.datacount = searchContent(bucket.bucketId);
                    System.out.println("<<<checking BucketVideoFragment.init() " + bucket.datacount);
                    // Entries whose file's parent folder is absent on disk are left out.
                    if (new File(bucket.bucketUrl).getParentFile().exists()) {
                        buffer.add(bucket);
                    }
                }

            } catch (Exception ee) {
                // A row that cannot be read is skipped; the cursor stays open for the next rows.
                ee.toString();
            }
        }
        // This tests the rows returned, not buffer, so adapters are made even when every row was
        // filtered out. Both adapters and the activity share the one buffer list, so edits to
        // buffer change what each of them holds.
        if (mCursor.getCount() > 0) {
            mBucketGridAdapter = new BucketGridAdapter(getActivity(), 0,
                    this.buffer, true);
            mBucketListAdapter = new BucketListAdapter(getActivity(), 0,
                    this.buffer, true);
            // The adapters keep a reference back to this fragment; the list adapter passes it to
            // VideoLoadAsync for each row.
            mBucketGridAdapter.bucketVideoFragment = this;
            mBucketListAdapter.bucketVideoFragment = this;
            mGridView.setAdapter(mBucketGridAdapter);
            mListView.setAdapter(mBucketListAdapter);


            ((MediaActivity)getActivity()).setAllFiles(this.buffer);

        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
        }
        // The cursor is only read inside this method, so it is closed once all rows are turned
        // into entries.
        mCursor.close();

        // A long press enters selection mode: the view switch button is hidden, checkboxes are
        // turned on and the tap listener is replaced by one that toggles selection.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ((MediaActivity)getActivity()).btn_switchview.setVisibility(View.INVISIBLE);
                BucketGridAdapter adapter = (BucketGridAdapter) parent.getAdapter();
                adapter.viewCheckbox = true;
                adapter.notifyDataSetChanged();
                // The adapter is cast by the FileUtils.isGridView flag, not by the view that was
                // tapped.
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BucketEntry galleryModel = null;
                        if (FileUtils.isGridView)
                            galleryModel =   ((BucketGridAdapter) parent.getAdapter()).getItem(position);
                        else
                            galleryModel =   ((BucketListAdapter) parent.getAdapter()).getItem(position);

                        bucketSelectClick(galleryModel);
                    }
                });
                // The pressed item itself is toggled too, so the long press selects it at once.
                bucketSelectClick(adapter.getItem(position));
                return true;
            }
        });
        // Same selection mode entry as the grid, for the list view.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ((MediaActivity)getActivity()).btn_switchview.setVisibility(View.INVISIBLE);
                BucketListAdapter adapter = (BucketListAdapter) parent.getAdapter();
                adapter.viewCheckbox = true;
                adapter.notifyDataSetChanged();
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BucketEntry galleryModel = null;
                        if (FileUtils.isGridView)
                            galleryModel =   ((BucketGridAdapter) parent.getAdapter()).getItem(position);
                        else
                            galleryModel =   ((BucketListAdapter) parent.getAdapter()).getItem(position);

                        bucketSelectClick(galleryModel);
                    }
                });
                bucketSelectClick(adapter.getItem(position));
                return true;
            }
        });
        // The default tap opens a folder by name; these listeners are set last and stay until a
        // long press replaces them.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                mCallback.onVideoBucket(((BucketEntry) parent
                        .getItemAtPosition(position)).bucketName);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                mCallback.onVideoBucket(((BucketEntry) parent
                        .getItemAtPosition(position)).bucketName);
            }
        });


    }
    /**
     * Toggles one entry. Checks apply only when selecting: an oversized file or a full count
     * refuses with a toast and changes nothing, while deselecting always goes through.
     */
    private void bucketSelectClick(BucketEntry entry) {
        if (!entry.status) {
            // A nonzero result is taken as the file being over the limit, and the toast names
            // SELECTED_VIDEO_SIZE_IN_MB.
            long fileSize = MediaChooserConstants.ChekcMediaFileSize(
                    new File(entry.bucketUrl.toString()), true);
            if (fileSize != 0) {
                Toast.makeText(
                        getActivity(),
                        getActivity().getResources().getString(
                                R.string.file_size_exeeded)
                                + "  "
                                + (MediaChooserConstants.SELECTED_VIDEO_SIZE_IN_MB)
                                + " "
                                + getActivity().getResources().getString(
                                R.string.mb), Toast.LENGTH_SHORT).show();
                return;
            }
            // Selection stops when the shared count reaches MAX_MEDIA_LIMIT, so with a limit of 3
            // and 3 already picked, a fourth is refused.
            if (MediaChooserConstants.MAX_MEDIA_LIMIT == MediaChooserConstants.SELECTED_MEDIA_COUNT) {
                // Only the wording differs: a count of 1 uses the singular string, 2 or more the
                // plural.
                if (MediaChooserConstants.SELECTED_MEDIA_COUNT < 2) {
                    Toast.makeText(
                            getActivity(),
                            getActivity().getResources().getString(
                                    R.string.max_limit_file)
                                    + "  "
                                    + MediaChooserConstants.SELECTED_MEDIA_COUNT
                                    + " "
                                    + getActivity().getResources().getString(
                                    R.string.file), Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    Toast.makeText(
                            getActivity(),
                            getActivity().getResources().getString(
                                    R.string.max_limit_file)
                                    + "  "
                                    + MediaChooserConstants.SELECTED_MEDIA_COUNT
                                    + " "
                                    + getActivity().getResources().getString(
                                    R.string.files), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
        }
        // The flip happens before the redraw so the active adapter shows the new state.
        entry.status = !entry.status;
        if (FileUtils.isGridView) {
            mBucketGridAdapter.notifyDataSetChanged();

        } else {
            mBucketListAdapter.notifyDataSetChanged();

        }
        // The count is shared through a static field, so selections made elsewhere on it count
        // toward the same limit.
        if (entry.status) {
            mSelectedItems.add(entry.bucketUrl.toString());
            MediaChooserConstants.SELECTED_MEDIA_COUNT += 1;
        } else {
            // Removes the first equal string, so one removal matches one earlier add.
            mSelectedItems.remove(entry.bucketUrl.toString());
            MediaChooserConstants.SELECTED_MEDIA_COUNT -= 1;
        }
        ((MediaActivity)getActivity()).startSelection(entry);

        // The result intent is rebuilt after each toggle, so leaving at any point returns the
        // current selection under the key "list".
        if (mCallback != null) {

            mCallback.onVideoBucketSelect(mSelectedItems.size());
            Intent i = new Intent();
            i.putStringArrayListExtra("list", mSelectedItems);
            getActivity().setResult(Activity.RESULT_OK, i);
        }
    }

    /**
     * Leaves selection mode in the view in use: hides checkboxes, restores the open-folder tap and
     * unchecks every entry. The selected list, which the result intent holds, is emptied with
     * them; MediaActivity resets the shared count.
     */
    public void onBackPressed() {
        mSelectedItems.clear();
        if (FileUtils.isGridView) {
            mBucketGridAdapter.viewCheckbox = false;
            mBucketGridAdapter.notifyDataSetChanged();
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mCallback.onVideoBucket(((BucketEntry) parent.getItemAtPosition(position)).bucketName);
                }
            });

            // Only the active view's adapter is walked, but both adapters wrap buffer, so every
            // entry is cleared.
            for (int i = 0; i < mBucketGridAdapter.getCount(); i++)
                mBucketGridAdapter.getItem(i).status = false;
            mBucketGridAdapter.notifyDataSetChanged();
        } else {
            mBucketListAdapter.viewCheckbox = false;
            mBucketListAdapter.notifyDataSetChanged();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mCallback.onVideoBucket(((BucketEntry) parent.getItemAtPosition(position)).bucketName);
                }
            });
            for (int i = 0; i < mBucketListAdapter.getCount(); i++)
                mBucketListAdapter.getItem(i).status = false;
            mBucketListAdapter.notifyDataSetChanged();

        }

    }


    /**
     * Checks or unchecks every entry through the active adapter and redraws it; mSelectedItems and
     * the shared count are left as they are.
     */
    public void refreshAdapter(boolean isCheked) {
        if (FileUtils.isGridView)
            mBucketGridAdapter.selectAll(isCheked);
        else
            mBucketListAdapter.selectAll(isCheked);
    }

    /**
     * Returns how many videos the media store lists under bucketId, or 0 if the query throws.
     */
    public int searchContent(final int bucketId) {
        int count = 0;
        Cursor cursor = null;
        try {
            String[] projection_video = new String[]{
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.BUCKET_ID
            };
            // The id is embedded in the selection text in quotes, with no selection arguments.
            cursor = getActivity().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection_video,
                    MediaStore.Video.Media.BUCKET_ID + " = \""
                            + bucketId + "\"", null, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * The folder entries found by init; both adapters and the activity hold this same list.
     */
    ArrayList<BucketEntry> buffer = new ArrayList<>();

    /**
     * Removes from buffer the entry whose file lies directly in each given folder, then hands the
     * list to the active adapter.
     */
    public void fileMoved(Set<File> files) {

        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + files.size());
        for (File file : files) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + file.getAbsolutePath());
            for (BucketEntry entry : buffer) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + file + " " + new File(entry.bucketUrl).getParentFile());
                System.out.println("<<<checking BucketImageFragment.deleteView() " + new File(entry.bucketUrl).getParentFile().getAbsolutePath());
                // Matching is by the parent folder of the entry's path, so a file in a subfolder
                // of the given folder does not match.
                if (file.equals(new File(entry.bucketUrl).getParentFile())) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + entry);
                    // Leaving the loop right after the removal keeps the for-each from going on
                    // over a list it has just changed, and at most one entry per folder is
                    // removed.
                    buffer.remove(entry);
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }

        // Both adapters already wrap buffer, so this mainly triggers the redraw of the view in
        // use.
        if (FileUtils.isGridView)
            mBucketGridAdapter.updateList(buffer);
        else
            mBucketListAdapter.updateList(buffer);
    }
    /**
     * Same folder matching and refresh as fileMoved, for deleted folders.
     */
    public void deleteView(HashSet<File> files) {

        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + files.size());
        for (File file : files) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + file.getAbsolutePath());
            for (BucketEntry entry : buffer) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + file + " " + new File(entry.bucketUrl).getParentFile());
                System.out.println("<<<checking BucketImageFragment.deleteView() " + new File(entry.bucketUrl).getParentFile().getAbsolutePath());
                if (file.equals(new File(entry.bucketUrl).getParentFile())) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + entry);
                    buffer.remove(entry);
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }

        if (FileUtils.isGridView)
            mBucketGridAdapter.updateList(buffer);
        else
            mBucketListAdapter.updateList(buffer);
    }


    /**
     * mPos indexes buffer directly, so it must be a position in the shared list; a value outside
     * it throws.
     */
    public void updateFileName(int mPos, String newName) {
        buffer.get(mPos).bucketName = newName;
        if (FileUtils.isGridView)
            mBucketGridAdapter.updateList(buffer);
        else
            mBucketListAdapter.updateList(buffer);
    }



    /**
     * The host activity implements this: a folder name when a bucket is opened, the selection size
     * after each toggle.
     */
    public interface onClickVideoBucket {
        void onVideoBucket(final String bucketName);

        void onVideoBucketSelect(final int count);
    }


    /**
     * Null until init has made the adapters, which happens only when the query returned rows.
     */
    public BucketGridAdapter getAdapter() {
        if (mBucketGridAdapter != null) {
            return mBucketGridAdapter;
        }
        return null;
    }

    public BucketListAdapter getListAdapter() {
        if (mBucketListAdapter != null) {
            return mBucketListAdapter;
        }
        return null;
    }
}
