/*
 * Loads one media folder's videos from MediaStore, newest taken first. It backs both a list and a
 * grid with one model list, which is also handed to MediaActivity. Tap behaviour is switched by
 * swapping item listeners: playListener plays a video, and after a long press selectListener
 * toggles the selection through videoClick. videoClick checks the limits, updates the shared
 * counter and reports to MediaActivity. onBackPressed restores play mode, and the public methods
 * keep the list in step with view switches, select-all, deletes, moves and renames.
 */
package magic.flash.black.file.manager.birds.application.custom.mediachooser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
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
import java.util.Iterator;
import java.util.Set;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.DataManager;
import magic.flash.black.file.manager.birds.application.folders.MediaActivity;

/**
 * The videos of one media folder, newest taken first, as a list or a grid. A tap plays the
 * video; a long press enters selection mode, where taps toggle the selection.
 */
public class VideoFragment extends Fragment {
    private GridView mVideoGridView;
    private ListView mVideoListView;
    private ViewSwitcher viewSwitcher;
    private View mView;
    private String bucketName;
    private GridViewAdapter mVideoGridAdapter;
    private ListViewAdapter mVideoListAdapter;
    /**
     * The one list shared by both adapters, the listeners and MediaActivity, so positions in it
     * match the adapter positions.
     */
    private ArrayList<MediaModel> mGalleryModelList = new ArrayList<MediaModel>();

    /**
     * The folder travels in the arguments, which the system keeps when it makes the fragment anew
     * through the empty constructor.
     */
    public VideoFragment() {
        // Because the instance is retained across configuration changes, mView and the model list
        // survive, and onCreateView reuses them.
        setRetainInstance(true);
    }

    public VideoFragment(String bucketName) {
        this();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("bucketName", bucketName);
        setArguments(args);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bucketName = getArguments().getString("bucketName");
    }

    public void changeView(MenuItem item) {
        FileUtils.changeView(viewSwitcher, item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // The view is built and the query run only once per instance, and later calls return the
        // same view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.view_grid_layout_media_chooser, container, false);
            viewSwitcher = (ViewSwitcher) mView.findViewById(R.id.viewSwitcher);
            ((MediaActivity) getActivity()).btn_switchview.setSelected(FileUtils.selectView(viewSwitcher));
            mVideoListView = (ListView) mView.findViewById(R.id.listViewFromMediaChooser);
            mVideoGridView = (GridView) mView.findViewById(R.id.gridViewFromMediaChooser);
            initVideos();
        } else {
            // A retained view may still sit in its old container. A view can have only one parent,
            // so it is detached before being returned.
            if (mView.getParent() != null)
                ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    private void initVideos() {
        // Selects only the rows whose bucket display name equals bucketName. The reads below need
        // DATA, SIZE, DATE_ADDED and DURATION in DataManager.projectionVideo, since getColumnIndex
        // returns -1 for a missing column.
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DataManager.projectionVideo,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{bucketName},
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        while (cursor.moveToNext()) {
            MediaModel model = new MediaModel(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)), false);
            model.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
            // DATE_ADDED is in seconds, and multiplying by 1000 gives milliseconds.
            model.date_added = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)) * 1000L;
            // DURATION is in milliseconds, e.g. 95000 shows as "01:35".
            model.videoduration = DateUtils.formatElapsedTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000);
            // Rows whose file no longer exists are skipped, so the list holds only files that are
            // present.
            if (new File(model.url).exists())
                mGalleryModelList.add(model);
        }
        cursor.close();
        // The adapters are still set, so an empty folder shows an empty view after the toast.
        if (mGalleryModelList.isEmpty())
            Toast.makeText(getActivity(), R.string.no_media_file_available, Toast.LENGTH_SHORT).show();

        // Both adapters get the same list object, so a status change or a removal shows in both
        // after a notify.
        mVideoGridAdapter = new GridViewAdapter(getActivity(), 0, mGalleryModelList, true, false);
        mVideoListAdapter = new ListViewAdapter(getActivity(), 0, mGalleryModelList, true, false);
        mVideoGridAdapter.videoFragment = this;
        mVideoListAdapter.videoFragment = this;
        mVideoGridView.setAdapter(mVideoGridAdapter);
        mVideoListView.setAdapter(mVideoListAdapter);
        ((MediaActivity) getActivity()).setAllMediaFiles(mGalleryModelList);

        // Play mode is the starting state. selectionStart and onBackPressed always swap the click
        // listener of both views together.
        mVideoGridView.setOnItemClickListener(playListener);
        mVideoListView.setOnItemClickListener(playListener);
        mVideoGridView.setOnItemLongClickListener(selectionStart);
        mVideoListView.setOnItemLongClickListener(selectionStart);
    }

    private final AdapterView.OnItemClickListener playListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The position indexes the shared list, which both views show in the same order.
            intent.setDataAndType(Uri.fromFile(new File(mGalleryModelList.get(position).url)), "video/*");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "Oops! No Applications found to open this", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private final AdapterView.OnItemClickListener selectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            videoClick(mGalleryModelList.get(position));
        }
    };

    /**
     * A long press shows the checkboxes, makes taps toggle the selection and selects the pressed
     * video. onBackPressed puts the play listener back.
     */
    private final AdapterView.OnItemLongClickListener selectionStart = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ((MediaActivity) getActivity()).btn_switchview.setVisibility(View.INVISIBLE);
            showCheckboxes(true);
            mVideoGridView.setOnItemClickListener(selectListener);
            mVideoListView.setOnItemClickListener(selectListener);
            videoClick(mGalleryModelList.get(position));
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    /**
     * Sets the flag on both adapters and redraws both.
     */
    private void showCheckboxes(boolean show) {
        mVideoGridAdapter.viewCheckbox = show;
        mVideoListAdapter.viewCheckbox = show;
        refresh();
    }

    private void refresh() {
        mVideoGridAdapter.notifyDataSetChanged();
        mVideoListAdapter.notifyDataSetChanged();
    }

    /**
     * Only selecting is checked against the size and count limits; deselecting always goes
     * through.
     */
    private void videoClick(MediaModel model) {
        // The checks run only when selecting: the size limit first, then the count. The first
        // refusal is shown in a toast and the model is left unchanged.
        if (!model.status) {
            String refusal = null;
            // With a 500 MB limit, a 500.9 MB video rounds down to 500 and passes, while a 501 MB
            // video is refused.
            if (MediaChooserConstants.ChekcMediaFileSize(new File(model.url), true) != 0)
                refusal = getString(R.string.file_size_exeeded) + "  " + MediaChooserConstants.SELECTED_VIDEO_SIZE_IN_MB + " " + getString(R.string.mb);
            else if (MediaChooserConstants.MAX_MEDIA_LIMIT == MediaChooserConstants.SELECTED_MEDIA_COUNT)
                refusal = getString(R.string.max_limit_file) + "  " + MediaChooserConstants.SELECTED_MEDIA_COUNT + " " + getString(R.string.files);
            if (refusal != null) {
                Toast.makeText(getActivity(), refusal, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Flips the flag and moves the shared counter by one in either direction. After the
        // redraw, MediaActivity is told of every toggle, whether it selects or deselects.
        model.status = !model.status;
        MediaChooserConstants.SELECTED_MEDIA_COUNT += model.status ? 1 : -1;
        refresh();
        ((MediaActivity) getActivity()).startSelection(model);
    }

    /**
     * Leaves selection mode: hides the checkboxes, unselects every video and puts the play
     * listener back.
     */
    public void onBackPressed() {
        // Every model is cleared, not only the selected ones, before the checkboxes are hidden.
        for (MediaModel model : mGalleryModelList)
            model.status = false;
        showCheckboxes(false);
        mVideoGridView.setOnItemClickListener(playListener);
        mVideoListView.setOnItemClickListener(playListener);
    }

    public void refreshAdapter(boolean status) {
        // The grid adapter sets every status on the shared list and redraws the grid. The list
        // adapter needs only a redraw to show the same flags.
        mVideoGridAdapter.selectAll(status);
        mVideoListAdapter.notifyDataSetChanged();
    }

    /**
     * Drops the videos whose files were deleted or moved away.
     */
    public void deleteView(Set<File> files) {
        // An explicit iterator lets rows be removed while the list is walked. File equality
        // compares path names, so a path written differently, such as a relative one, does not
        // match.
        for (Iterator<MediaModel> it = mGalleryModelList.iterator(); it.hasNext(); ) {
            if (files.contains(new File(it.next().url)))
                it.remove();
        }
        refresh();
    }

    public void fileMoved(Set<File> files) {
        // A moved file has left this folder, so it is dropped just like a deleted one.
        deleteView(files);
    }

    public void updateFileName(int position, String newName) {
        // position must index the shared list, which means it is the adapter position.
        MediaModel model = mGalleryModelList.get(position);
        // Keeps the folder and swaps the name: "/m/Movies/a.mp4" renamed to "b.mp4" becomes
        // "/m/Movies/b.mp4". Only the model changes here.
        model.url = new File(new File(model.url).getParentFile(), newName).getPath();
        refresh();
    }
}
