/*
 * Lists device image folders in a grid and a list that share one BucketEntry buffer. A tap opens a
 * folder, and a long-press starts multi-selection. init queries all images newest first, keeps one
 * entry per bucket id with its image count, and binds both adapters. Selection flips each entry's
 * status, keeps the selected image paths in mSelectedItems, moves the shared
 * MediaChooserConstants.SELECTED_MEDIA_COUNT, and republishes the list as the activity result.
 * Later updates go only to the adapter that FileUtils.isGridView names, and the host must be a
 * MediaActivity implementing onClickImageBucket.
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
import java.util.Set;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.DataManager;
import magic.flash.black.file.manager.birds.application.folders.MediaActivity;

public class BucketImageFragment extends Fragment {

	private GridView mGridView;
	private View mView;
	/**
	 * Set in onAttach; receives the name of a tapped bucket and the selection size after each
	 * toggle.
	 */
	private onClickImageBucket mCallback;
	private Cursor mCursor;
	/**
	 * Both adapters are built over the same buffer list; each must be notified on its own to
	 * redraw.
	 */
	private BucketGridAdapter mBucketGridAdapter;
	private BucketListAdapter mBucketListAdapter;
	private ListView mListView;
	/**
	 * Holds the bucketUrl image path of each selected entry, in the order selected. This same list
	 * object is returned by getSelectedImgBucketList and placed in the result intent.
	 */
	private ArrayList<String> mSelectedItems = new ArrayList<String>();

	public ArrayList<String> getSelectedImgBucketList() {
		return mSelectedItems;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Holds the grid and the list children of the inflated layout; FileUtils reads or changes
	 * which child is shown through it.
	 */
	private ViewSwitcher viewSwitcher;

	public void changeView(MenuItem item) {
		System.out.println("<<<checking BucketImageFragment.changeView() ");
		FileUtils.changeView(viewSwitcher, item);
	}

	/**
	 * The host activity must implement this: onImageBucket gets the tapped bucket's name, and
	 * onImageBucketSelect gets the count of selected paths.
	 */
	public interface onClickImageBucket {
		public void onImageBucket(String bucketName);

		public void onImageBucketSelect(int noOfMediaSelected);
	}

	/**
	 * Retaining the instance keeps mView, buffer and both adapters across configuration changes,
	 * which is why onCreateView can return the cached view.
	 */
	public BucketImageFragment() {
		setRetainInstance(true);
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is rethrown with a message naming the activity, so attaching to a host
			// without the interface fails at once.
			mCallback = (onClickImageBucket) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onClickImageBucket");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// The cached view is built only once. On reuse it is detached from its old parent first, if it
		// still has one, because a view with a parent cannot be returned again. A null grid adapter then means
		// the first load found nothing, so the message repeats.
		if (mView == null) {
			mView = inflater.inflate(R.layout.view_grid_layout_media_chooser,
					container, false);

			viewSwitcher = (ViewSwitcher) mView
					.findViewById(R.id.viewSwitcher);

			((MediaActivity) getActivity()).btn_switchview.setSelected((FileUtils.selectView(viewSwitcher)));
			mGridView = (GridView) mView
					.findViewById(R.id.gridViewFromMediaChooser);
			mListView = (ListView) mView
					.findViewById(R.id.listViewFromMediaChooser);

			// init must run after both views are found, since it sets their adapters and
			// listeners.
			init();

		} else {
			if (mView.getParent() != null)
				((ViewGroup) mView.getParent()).removeView(mView);
			if (mBucketGridAdapter == null) {
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.no_media_file_available),
						Toast.LENGTH_SHORT).show();
			}

		}
		return mView;
	}

	/**
	 * One entry per bucket, in the order first met. It is passed to both adapters and to
	 * MediaActivity.setAllFiles; fileMoved, deleteView and updateFileName edit it and push it back
	 * through updateList.
	 */
	ArrayList<BucketEntry> buffer = new ArrayList<BucketEntry>();

	/**
	 * Because rows are sorted by DATE_TAKEN descending, the first row met for each bucket is its
	 * most recently taken image, and that row's path and date become the entry's.
	 */
	private void init() {
		try {
			/**
			 * Loop through the cursor to create model list for custom adapter
			 */

			mCursor = getActivity().getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							DataManager.projectionImage, null, null,
							MediaStore.Images.Media.DATE_TAKEN + " DESC");
			while (mCursor.moveToNext()) {
				try {
					BucketEntry galleryModel = new BucketEntry(
							mCursor.getInt((mCursor
									.getColumnIndex(MediaStore.Images.Media.BUCKET_ID))),
							mCursor.getString((mCursor
									.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))),
							mCursor.getString(mCursor
									.getColumnIndex(MediaStore.Images.Media.DATA)),
							false);
					// DATE_ADDED is stored in seconds, and multiplying by 1000 gives milliseconds,
					// so 1500 becomes 1500000.
					galleryModel.date_added = mCursor
							.getLong(mCursor
									.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000L;
					// contains uses BucketEntry.equals, which compares the bucket id only. Later
					// rows of a listed bucket are therefore dropped before the extra count query
					// runs.
					if (!buffer.contains(galleryModel)) {

						// One more query per new bucket counts all of its images; if that query
						// fails the count is 0.
						galleryModel.datacount = searchContent(galleryModel.bucketId);
						System.out.println("<<<checking BucketImageFragment.init() "
								+ galleryModel.datacount);
						// The entry is kept only if the folder of its sample image exists. A null
						// path or a null parent folder throws, and the inner catch skips that row.
						if (new File(galleryModel.bucketUrl).getParentFile()
								.exists()) {
							buffer.add(galleryModel);
						}
					}

				} catch (Exception e) {
					// A row that cannot be read is skipped; the cursor stays open for the next rows.
					e.toString();
				}
			}

			// The test is on raw cursor rows, not on buffer, so the adapters are built even if
			// every row was filtered out. Only a query with no rows leaves mBucketGridAdapter
			// null, which triggers onCreateView's message on reuse.
			if (mCursor.getCount() > 0) {

				mBucketGridAdapter = new BucketGridAdapter(getActivity(), 0,
						buffer, false);
				mBucketListAdapter = new BucketListAdapter(getActivity(), 0,
						buffer, false);

				mGridView.setAdapter(mBucketGridAdapter);
				mListView.setAdapter(mBucketListAdapter);

				((MediaActivity) getActivity()).setAllFiles(buffer);
			} else {
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.no_media_file_available),
						Toast.LENGTH_SHORT).show();
			}
			// Closed once all rows are read; the listeners below work on the buffer, not the
			// cursor.
			mCursor.close();

			// A long-press enters selection mode. It hides the view-switch button, shows
			// checkboxes, replaces the tap handler so taps toggle instead of open, and toggles the
			// pressed entry. Returning true consumes the press, so no tap follows it.
			mGridView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(
								final AdapterView<?> parent, final View view,
								final int position, final long id) {

							((MediaActivity) getActivity()).btn_switchview
									.setVisibility(View.INVISIBLE);
							BucketGridAdapter mGridAdapter = (BucketGridAdapter) parent
									.getAdapter();
							mGridAdapter.viewCheckbox = true;
							mGridAdapter.notifyDataSetChanged();

							mGridView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												final AdapterView<?> parent,
												final View view,
												final int position,
												final long id) {
											BucketEntry galleryModel = null;
											// The cast follows FileUtils.isGridView, the same flag
											// bucketSelectClick uses to choose which adapter to
											// notify.
											if (FileUtils.isGridView) {
												galleryModel = ((BucketGridAdapter) parent
														.getAdapter())
														.getItem(position);
											} else {
												galleryModel = ((BucketListAdapter) parent
														.getAdapter())
														.getItem(position);
											}
											bucketSelectClick(galleryModel);
										}
									});

							BucketEntry galleryModel = mGridAdapter
									.getItem(position);
							bucketSelectClick(galleryModel);

							return true;
						}
					});
			// This mirrors the grid's long-press handling for the list view.
			mListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(
								final AdapterView<?> parent, final View view,
								final int position, final long id) {

							((MediaActivity) getActivity()).btn_switchview
									.setVisibility(View.INVISIBLE);
							BucketListAdapter mListAdapter = (BucketListAdapter) parent
									.getAdapter();
							mListAdapter.viewCheckbox = true;
							mListAdapter.notifyDataSetChanged();

							mListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												final AdapterView<?> parent,
												final View view,
												final int position,
												final long id) {
											BucketEntry galleryModel = null;
											if (FileUtils.isGridView) {
												galleryModel = ((BucketGridAdapter) parent
														.getAdapter())
														.getItem(position);
											} else {
												galleryModel = ((BucketListAdapter) parent
														.getAdapter())
														.getItem(position);
											}
											bucketSelectClick(galleryModel);
										}
									});

							BucketEntry galleryModel = mListAdapter
									.getItem(position);
							bucketSelectClick(galleryModel);

							return true;
						}
					});

			// In normal mode a tap opens the bucket by passing its name to the host. Selection
			// mode replaces this listener, and onBackPressed installs a new one like it.
			mGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(final AdapterView<?> parent,
								final View view, final int position,
								final long id) {
							BucketEntry galleryModel = (BucketEntry) parent
									.getItemAtPosition(position);
							mCallback.onImageBucket(galleryModel.bucketName);
						}
					});
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(final AdapterView<?> parent,
								final View view, final int position,
								final long id) {
							BucketEntry galleryModel = (BucketEntry) parent
									.getItemAtPosition(position);
							mCallback.onImageBucket(galleryModel.bucketName);
						}
					});
		} catch (Exception e) {
			// Any failure here ends init quietly, and steps after the failing one, such as
			// attaching listeners, do not run.
			e.toString();
		}
	}

	/**
	 * Counts the images whose BUCKET_ID equals albumid by querying only that bucket and reading
	 * the row count. The id is quoted into the selection, so albumid 42 gives BUCKET_ID = "42".
	 * Any failure returns 0, and the finally block closes the cursor either way.
	 */
	public int searchContent(int albumid) {

		String[] projection = new String[] {
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID };
		Cursor cursor = null;
		int count_temp = 0;
		try {
			cursor = getActivity()
					.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection, MediaStore.Images.Media.BUCKET_ID
									+ " = \"" + albumid + "\"", null, null);
			count_temp = cursor.getCount();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();

		}
		return count_temp;
	}

	/**
	 * Toggles one entry's selection. Only selecting is checked: a non-zero ChekcMediaFileSize
	 * result, or a shared count already equal to MAX_MEDIA_LIMIT, shows a toast and returns with
	 * nothing changed. Deselecting skips both checks.
	 */
	private void bucketSelectClick(BucketEntry galleryModel) {

		if (!galleryModel.status) {

			if (MediaChooserConstants.ChekcMediaFileSize(
					new File(galleryModel.bucketUrl.toString()), true) != 0) {
				Toast.makeText(
						getActivity(),
						getActivity()
								.getResources()
								.getString(R.string.file_size_exeeded)
								+ "  "
								+ MediaChooserConstants.SELECTED_VIDEO_SIZE_IN_MB
								+ " "
								+ getActivity().getResources().getString(
										R.string.mb), Toast.LENGTH_SHORT)
						.show();

				return;
			}

			if (MediaChooserConstants.MAX_MEDIA_LIMIT == MediaChooserConstants.SELECTED_MEDIA_COUNT) {
				// The wording depends on the count: 0 or 1 uses the singular file string, and 2 or
				// more uses files.
				if (MediaChooserConstants.SELECTED_MEDIA_COUNT < 2) {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.max_limit_file)
									+ "  "
									+ MediaChooserConstants.SELECTED_MEDIA_COUNT
									+ " "
									+ getActivity().getResources().getString(
											R.string.file),
							Toast.LENGTH_SHORT).show();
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
				}
				return;
			}

		}

		// Status flips before the refresh, so the checkbox redraws with the new state. Only the
		// adapter of the view that FileUtils.isGridView names is notified.
		galleryModel.status = !galleryModel.status;

		if (FileUtils.isGridView) {
			mBucketGridAdapter.notifyDataSetChanged();
		} else {
			mBucketListAdapter.notifyDataSetChanged();
		}

		// The path list and the shared counter move together: a select adds the path and
		// increments, and a deselect removes the first equal path and decrements.
		if (galleryModel.status) {
			mSelectedItems.add(galleryModel.bucketUrl.toString());
			MediaChooserConstants.SELECTED_MEDIA_COUNT++;
		} else {
			mSelectedItems.remove(galleryModel.bucketUrl.toString());
			MediaChooserConstants.SELECTED_MEDIA_COUNT--;
		}

		// Show Selected Item Count
		((MediaActivity) getActivity()).startSelection(galleryModel);

		/** Notify the callback and publish the selection as the activity result */
		if (mCallback != null) {
			mCallback.onImageBucketSelect(mSelectedItems.size());

			Intent resultIntent = new Intent();
			resultIntent.putStringArrayListExtra("list", mSelectedItems);
			// The result is reset on each toggle to the current list under the key "list".
			getActivity().setResult(Activity.RESULT_OK, resultIntent);

		}
	}

	/**
	 * Leaves selection mode, but only on the adapter of the view currently shown. It hides
	 * checkboxes, restores the open-bucket tap and clears every entry's status. The selected
	 * list, which the result intent holds, is emptied with them; MediaActivity resets the shared
	 * count.
	 */
	public void onBackPressed() {
		mSelectedItems.clear();

		if (FileUtils.isGridView) {

			mBucketGridAdapter.viewCheckbox = false;
			mBucketGridAdapter.notifyDataSetChanged();

			mGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								final AdapterView<?> parent,
								final View view, final int position,
								final long id) {
							BucketEntry galleryModel = (BucketEntry) parent
									.getItemAtPosition(position);
							mCallback.onImageBucket(galleryModel.bucketName);
						}
					});

			// Every entry the shown adapter holds is unselected, and one more notify then redraws
			// them.
			for (int i = 0; i < mBucketGridAdapter.getCount(); i++) {
				mBucketGridAdapter.getItem(i).status = false;
			}
			mBucketGridAdapter.notifyDataSetChanged();
		} else {

			mBucketListAdapter.viewCheckbox = false;
			mBucketListAdapter.notifyDataSetChanged();

			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								final AdapterView<?> parent,
								final View view, final int position,
								final long id) {
							BucketEntry galleryModel = (BucketEntry) parent
									.getItemAtPosition(position);
							mCallback.onImageBucket(galleryModel.bucketName);
						}
					});

			for (int i = 0; i < mBucketListAdapter.getCount(); i++) {
				mBucketListAdapter.getItem(i).status = false;
			}
			mBucketListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Passes the select-all flag to the adapter of the shown view only; mSelectedItems and the
	 * shared count are left unchanged here.
	 */
	public void refreshAdapter(boolean status) {
		if (FileUtils.isGridView) {

			mBucketGridAdapter.selectAll(status);
		} else {

			mBucketListAdapter.selectAll(status);
		}

	}

	/**
	 * For each folder given, removes the first buffer entry whose sample image lies directly in
	 * it, matched by File.equals on the parent path. It then pushes the buffer to the shown
	 * adapter. For example, folder /a/b removes the entry whose bucketUrl is /a/b/x.jpg.
	 */
	public void fileMoved(Set<File> destinationFiles) {
		System.out.println("<<<checking BucketImageFragment.deleteView()0 "
				+ destinationFiles.size());
		for (File file : destinationFiles) {
			System.out.println("<<<checking BucketImageFragment.deleteView()1 "
					+ file.getAbsolutePath());
			for (BucketEntry value : buffer) {
				System.out
						.println("<<<checking BucketImageFragment.deleteView() "
								+ file
								+ " "
								+ new File(value.bucketUrl).getParentFile());
				System.out
						.println("<<<checking BucketImageFragment.deleteView() "
								+ new File(value.bucketUrl).getParentFile()
										.getAbsolutePath());

				if ((file).equals(new File(value.bucketUrl).getParentFile())) {
					System.out
							.println("<<<checking BucketImageFragment.deleteView() "
									+ value);
					buffer.remove(value);
					// Leaving the for-each right after the removal keeps its iterator from
					// advancing over the changed list, which would throw.
					break;
				}

			}
			System.out.println("<<<checking BucketImageFragment.deleteView()2 ");

		}
		if (FileUtils.isGridView) {
			mBucketGridAdapter.updateList(buffer);
		} else {
			mBucketListAdapter.updateList(buffer);
		}
	}

	/**
	 * Uses the same matching, single removal per folder and adapter update as fileMoved, for
	 * folders given here as deleted.
	 */
	public void deleteView(HashSet<File> destinationFiles) {
		System.out.println("<<<checking BucketImageFragment.deleteView()0 "
				+ destinationFiles.size());
		for (File file : destinationFiles) {
			System.out.println("<<<checking BucketImageFragment.deleteView()1 "
					+ file.getAbsolutePath());

			for (BucketEntry value : buffer) {
				System.out
						.println("<<<checking BucketImageFragment.deleteView() "
								+ file
								+ " "
								+ new File(value.bucketUrl).getParentFile());
				System.out
						.println("<<<checking BucketImageFragment.deleteView() "
								+ new File(value.bucketUrl).getParentFile()
										.getAbsolutePath());

				if ((file).equals(new File(value.bucketUrl).getParentFile())) {
					System.out
							.println("<<<checking BucketImageFragment.deleteView() "
									+ value);
					buffer.remove(value);
					break;
				}

			}
			System.out.println("<<<checking BucketImageFragment.deleteView()2 ");

		}
		if (FileUtils.isGridView) {
			mBucketGridAdapter.updateList(buffer);
		} else {
			mBucketListAdapter.updateList(buffer);
		}

	}

	/**
	 * position indexes buffer directly, so it must be the entry's place in the current buffer; a
	 * value out of range throws IndexOutOfBoundsException. Only bucketName changes; bucketUrl
	 * keeps the old path.
	 */
	public void updateFileName(int position, String newFileName) {
		buffer.get(position).bucketName = newFileName;

		if (FileUtils.isGridView) {
			mBucketGridAdapter.updateList(buffer);
		} else {
			mBucketListAdapter.updateList(buffer);
		}

	}
}
