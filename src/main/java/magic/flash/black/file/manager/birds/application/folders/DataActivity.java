/*
 * Shows one category of media entries from the shared Data singleton list as either a list or a
 * grid, with a ViewSwitcher and a toolbar button flipping between them. Tapping an entry opens a
 * folder in FolderActivity or hands a file to another app. A long press turns on checkboxes and
 * swaps the tap handler so taps toggle selection instead. Callbacks from the action bar (rename,
 * delete, move, copy, extract) first call clearSelection and then change the shared list and
 * refresh the adapters. Banner and interstitial ads are loaded along the way.
 */
package magic.flash.black.file.manager.birds.application.folders;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.application.utils.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.Data;
import magic.flash.black.file.manager.birds.application.custom.GridAdapter;
import magic.flash.black.file.manager.birds.application.custom.ListAdapter;
import magic.flash.black.file.manager.birds.application.custom.MediaConstants;
import magic.flash.black.file.manager.birds.application.custom.MediaData;

/**
 * Both adapters are built on the same Data list, so a position from either view indexes that list
 * directly. FileUtils.isGridView decides which adapter the shared handlers refresh.
 */
public class DataActivity extends AppActionBar implements
		View.OnClickListener {

	private ListView mListView;
	private ListAdapter mAdapter;
	private TextView nodatatextview;
    private GridAdapter gridadapter;
    private GridView gridView;
    private ImageButton btn_switchview;
    private ViewSwitcher viewswitcher;
	/**
	 * Set from the "no_data" extra. When it is true, the view and adapter fields below are never
	 * assigned and stay null.
	 */
	private boolean nodata;
	private String pagetype;

	/**
	 * Holds the media paths of the entries selected so far. selectFile adds a path when an entry
	 * turns on and removes it when the entry turns off.
	 */
	private ArrayList<String> mSelectedItems = new ArrayList<String>();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(View view, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(view, name, context, attrs);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activityaudio);

		// The page type picks the action bar title and, in onFileMoved and onFileCopied, which
		// FetchData type to reload. Those methods call equals on it, so the extra must be present.
		pagetype = getIntent().getStringExtra("page_type");

		setAppActionBar(pagetype);

        nodata = getIntent().getBooleanExtra("no_data", false);
        viewswitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);
		nodatatextview = (TextView) findViewById(R.id.nodatatextview);
		// With no data only the text view shows. Otherwise the text is hidden and both views are
		// wired, so the layout needs the views and ids used below.
		if (nodata) {		
			viewswitcher.setVisibility(View.GONE);
		} else {
			nodatatextview.setVisibility(View.GONE);

			mListView = (ListView) findViewById(R.id.list);
            btn_switchview = (ImageButton) findViewById(R.id.btn_switchview);
            gridView = (GridView) findViewById(R.id.gridview);

			// Both adapters get the same list object from Data, so setting a status on an item
			// shows in whichever view is visible.
			mAdapter = new ListAdapter(DataActivity.this, Data
					.getInstance().getList());
            gridadapter = new GridAdapter(this, Data.getInstance().getList());
			// This is the normal tap mode. A folder entry opens FolderActivity with its path under
			// "directory", and any other entry goes to openFile. Each tap also requests an
			// interstitial ad.
			mListView
					.setOnItemClickListener(new ListView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View view,
								int position, long row) {
							showAd();
							System.out.println("<<<checking DataActivity.enclosing_method() "+Data.getInstance().getList().get(position).getMediaType());
							if(Data.getInstance().getList().get(position).getMediaType() == MediaConstants.MEDIA_FOLDER){
								Intent folderIntent = new Intent(DataActivity.this,
										FolderActivity.class);
								folderIntent
										.putExtra("directory",
												Data.getInstance().getList()
														.get(position).getMediaPath());
								startActivity(folderIntent);
							}else{
								openFile(Data.getInstance().getList().get(position).getMediaPath(), 
										Data.getInstance().getList().get(position).getMediaMimeType(), 
										Data.getInstance().getList().get(position).getMediaType());
							}

						}
					});
            // Same behaviour as the list handler, so a tap does the same thing in either view.
            gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showAd();
					System.out.println("<<<checking DataActivity.enclosing_method() "+Data.getInstance().getList().get(position).getMediaType());
					if(Data.getInstance().getList().get(position).getMediaType() == MediaConstants.MEDIA_FOLDER){
						Intent folderIntent = new Intent(DataActivity.this,
								FolderActivity.class);
						folderIntent
								.putExtra("directory",
										Data.getInstance().getList()
												.get(position).getMediaPath());
						startActivity(folderIntent);
					}else{
						openFile(Data.getInstance().getList().get(position).getMediaPath(),
								Data.getInstance().getList().get(position).getMediaMimeType(),
								Data.getInstance().getList().get(position).getMediaType());
					}
                }
            });

			// A long press starts selection mode. It hides the switch button so the view cannot
			// change mid-selection and shows checkboxes. It then replaces the tap handler so taps
			// toggle selection. clearSelection puts the original handler back.
			mListView
					.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(
								AdapterView<?> arg0, View arg1, int position,
								long row) {

                            btn_switchview.setVisibility(View.INVISIBLE);

                            MediaData selectedMediaData;

                            // The adapter cast is chosen by FileUtils.isGridView, not by which
                            // widget raised the event.
                            if (FileUtils.isGridView) {
                                ((GridAdapter) arg0.getAdapter()).viewCheckbox = true;
                                ((GridAdapter) arg0.getAdapter())
                                        .notifyDataSetChanged();

                                selectedMediaData = ((GridAdapter) arg0.getAdapter())
                                        .getItem(position);

                                // While in selection mode each tap reads the entry from the tapped
                                // view's adapter and toggles it through selectFile.
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {

                                        MediaData currentMedia;

                                        if (FileUtils.isGridView)
                                            currentMedia = ((GridAdapter) parent.getAdapter())
                                                    .getItem(position);
                                        else
                                            currentMedia = ((ListAdapter) parent.getAdapter())
                                                    .getItem(position);

                                        selectFile(currentMedia);
                                    }
                                });
                            } else {
                                ((ListAdapter) arg0.getAdapter()).viewCheckbox = true;
                                ((ListAdapter) arg0.getAdapter())
                                        .notifyDataSetChanged();

                                selectedMediaData = ((ListAdapter) arg0.getAdapter())
                                        .getItem(position);

                                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {

                                        MediaData currentMedia;

                                        if (FileUtils.isGridView)
                                            currentMedia = ((GridAdapter) parent.getAdapter())
                                                    .getItem(position);
                                        else
                                            currentMedia = ((ListAdapter) parent.getAdapter())
                                                    .getItem(position);

                                        selectFile(currentMedia);
                                    }
                                });
                            }

                            // The pressed entry itself becomes the first selected item, so
                            // selection mode never starts empty.
                            selectFile(selectedMediaData);
                            // Returning true consumes the long press, so no ordinary click fires
                            // after it.
                            return true;
						}
					});

            // Mirrors the list's long-press handler for the grid, so selection mode starts the
            // same way from either view.
            gridView.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                               long id) {
                    btn_switchview.setVisibility(View.INVISIBLE);

                    MediaData selectedMediaData;

                    if (FileUtils.isGridView) {
                        ((GridAdapter) parent.getAdapter()).viewCheckbox = true;
                        ((GridAdapter) parent.getAdapter())
                                .notifyDataSetChanged();

                        selectedMediaData = ((GridAdapter) parent.getAdapter())
                                .getItem(position);

                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                MediaData currentMedia;

                                if (FileUtils.isGridView)
                                    currentMedia = ((GridAdapter) parent.getAdapter())
                                            .getItem(position);
                                else
                                    currentMedia = ((ListAdapter) parent.getAdapter())
                                            .getItem(position);

                                selectFile(currentMedia);
                            }
                        });
                    } else {
                        ((ListAdapter) parent.getAdapter()).viewCheckbox = true;
                        ((ListAdapter) parent.getAdapter())
                                .notifyDataSetChanged();

                        selectedMediaData = ((ListAdapter) parent.getAdapter())
                                .getItem(position);

                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                MediaData currentMedia;

                                if (FileUtils.isGridView)
                                    currentMedia = ((GridAdapter) parent.getAdapter())
                                            .getItem(position);
                                else
                                    currentMedia = ((ListAdapter) parent.getAdapter())
                                            .getItem(position);

                                selectFile(currentMedia);
                            }
                        });
                    }

                    selectFile(selectedMediaData);
                    return true;
                }
            });

			// Adapters are attached after the listeners. setAllMediaFiles then passes the current
			// list to the action bar for its file operations.
			mListView.setAdapter(mAdapter);
            gridView.setAdapter(gridadapter);

            btn_switchview.setOnClickListener(this);
			setAllMediaFiles();
		}

        // The banner loads whether or not there is data.
        AdmobLoad();
	}

    private void AdmobLoad(){
        // Needs a banner view with this id in the layout.
        AdView mAdView = (AdView) findViewById(R.id.google_ad_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
    InterstitialAd mInterstitialAd;
    /**
     * Makes a new interstitial on every call and shows it as soon as it loads, so every tap or
     * view change can bring up a full-screen ad. Load failures and closes do nothing.
     */
    private void showAd(){
        mInterstitialAd = new InterstitialAd(DataActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.google_full_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
            @Override
            public void onAdFailedToLoad(int i) {}
            @Override
            public void onAdClosed() {}
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.newmenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Lets FileUtils set the change-view menu item to match the view the switcher is showing
        // now.
        FileUtils.selectView(viewswitcher, menu.findItem(R.id.menu_changeView));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow closes this screen and returns to the one that started it.
                finish();
                break;
            case R.id.menu_changeView:
                showAd();
                // FileUtils switches the ViewSwitcher and updates the menu item; which adapter
                // later calls use follows FileUtils.isGridView.
                FileUtils.changeView(viewswitcher, item);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

	/**
	 * Toggles one entry's selected status and refreshes only the visible adapter. It then records
	 * the path in mSelectedItems and reports the file and its new status through setFileSelected.
	 */
	private void selectFile(MediaData file) {
		System.out.println("<<<checking AllBAckup DataActivity.selectFile()");
		file.setStatus(!file.getStatus());
        if (FileUtils.isGridView)
            gridadapter.notifyDataSetChanged();
        else {
            mAdapter.notifyDataSetChanged();
        }
		if (file.getStatus())
			mSelectedItems.add(file.getMediaPath().toString());
		else
			mSelectedItems.remove(file.getMediaPath().toString().trim());
		this.setFileSelected(new File(file.getMediaPath()), file.getStatus());
	}

	private void openFile(String path, String mimetype, int filetype) {
		File file = new File(path);
		String type = mimetype == null ? "*/*" : mimetype;

			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), type);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Oops! No Applications found to open this",Toast.LENGTH_SHORT).show();
			}

	}
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_switchview:
                // The button's selected state follows the boolean that FileUtils.changeView
                // returns after the switch.
                btn_switchview.setSelected(FileUtils.changeView(viewswitcher));
                break;
        }
    }

    @Override
	public void onDestroyActionMode() {
		// Closing the action mode, by the back arrow or otherwise, leaves selection mode.
		clearSelection();
	}

	/**
	 * Leaves selection mode: hides the checkboxes, restores the normal
	 * item click behaviour and unselects all items.
	 */
	private void clearSelection() {
		// The switch button, hidden by the long press, comes back.
		btn_switchview.setVisibility(View.VISIBLE);
        if (FileUtils.isGridView) {
            gridadapter.viewCheckbox = false;
            gridadapter.notifyDataSetChanged();
            // Puts back the normal open-on-tap handler that the long press replaced.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    showAd();
                    System.out.println("<<<checking DataActivity.enclosing_method() " + Data.getInstance().getList().get(position).getMediaType());
                    if (Data.getInstance().getList().get(position).getMediaType() == MediaConstants.MEDIA_FOLDER) {
                        Intent folderIntent = new Intent(DataActivity.this,
                                FolderActivity.class);
                        folderIntent
                                .putExtra("directory",
                                        Data.getInstance().getList()
                                                .get(position).getMediaPath());
                        startActivity(folderIntent);
                    } else {
                        openFile(Data.getInstance().getList().get(position).getMediaPath(),
                                Data.getInstance().getList().get(position).getMediaMimeType(),
                                Data.getInstance().getList().get(position).getMediaType());
                    }
                }
            });
            // Every item's status is reset. Both adapters share the Data list, so the hidden
            // view's items are reset too.
            for (int i = 0; i < gridadapter.getCount(); i++) {
                gridadapter.getItem(i).setStatus(false);
            }
        } else {
            mAdapter.viewCheckbox = false;
            mAdapter.notifyDataSetChanged();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    showAd();
                    System.out.println("<<<checking DataActivity.enclosing_method() " + Data.getInstance().getList().get(position).getMediaType());
                    if (Data.getInstance().getList().get(position).getMediaType() == MediaConstants.MEDIA_FOLDER) {
                        Intent folderIntent = new Intent(DataActivity.this,
                                FolderActivity.class);
                        folderIntent
                                .putExtra("directory",
                                        Data.getInstance().getList()
                                                .get(position).getMediaPath());
                        startActivity(folderIntent);
                    } else {
                        openFile(Data.getInstance().getList().get(position).getMediaPath(),
                                Data.getInstance().getList().get(position).getMediaMimeType(),
                                Data.getInstance().getList().get(position).getMediaType());
                    }
                }
            });
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mAdapter.getItem(i).setStatus(false);
            }
        }

	}

	@Override
	public void onSelectUnselect(boolean select) {
		// Select all or unselect all works on the whole shared list, then redraws only the visible
		// view.
		for (MediaData file : Data.getInstance().getList()) {
			file.setStatus(select);
		}
        if (FileUtils.isGridView)
            gridadapter.notifyDataSetChanged();
        else mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFileRename(int position, String name) {
		// Selection is cleared before the rename, so no stale checkboxes stay on the refreshed
		// list.
		clearSelection();
		updateFileName(position, name);
	}

	@Override
	public void onFileDelete(HashSet<File> deletedFiles) {
		clearSelection();
		removeView(deletedFiles);
	}

	@Override
	public void onFileMoved(Set<File> files) {
		clearSelection();
		// On the Downloads page moved files are dropped from the current list. Other pages reload
		// their category from storage.
		if (pagetype.equals("Downloads")) {
			removeView(files);
		} else {
			// Maps the page type to a FetchData type. A page type that matches none of these
			// branches keeps 0.
			int TYPE = 0;
			if (pagetype.equals("Music")) {
				TYPE = FetchData.MUSIC;
			} else if (pagetype.equals("Apps")) {
				TYPE = FetchData.APPS;
			} else if (pagetype.equals("Compressed")) {
				TYPE = FetchData.COMPRESSED;
			} else if (pagetype.equals("PDF")) {
				TYPE = FetchData.PDFS;
			}
			// The callback swaps the fresh list into Data, gives it to the action bar, and hands
			// it to both adapters.
			new FetchData(DataActivity.this,
					new FetchData.IProgressUpdate() {

						@Override
						public void onUpdate(int type, List<MediaData> mediafilelist,
                                             String count, List<MediaData> txtMediaList) {
							System.out
									.println("<<<checking DataActivity.onFileMoved.onUpdate() "+mediafilelist);
							// A null result leaves the current list and views as they are.
							if(mediafilelist != null){
								Data.getInstance().setList(mediafilelist);
								setAllMediaFiles();
								// Both adapters take the new list, so the hidden one matches it
								// after a switch of view.
                                gridadapter.updateList(mediafilelist);
                                mAdapter.updateList(mediafilelist);
							}
						}
					}).execute(TYPE);
		}
	}

	@Override
	public void onFileCopied(Set<File> files) {
		clearSelection();
		// Downloads is skipped, because a copy adds no entry to that page. Other pages reload
		// their category just as after a move.
		if (!pagetype.equals("Downloads")) {
			int TYPE = 0;
			if (pagetype.equals("Music")) {
				TYPE = FetchData.MUSIC;
			} else if (pagetype.equals("Apps")) {
				TYPE = FetchData.APPS;
			} else if (pagetype.equals("Compressed")) {
				TYPE = FetchData.COMPRESSED;
			} else if (pagetype.equals("PDF")) {
				TYPE = FetchData.PDFS;
			}
			new FetchData(DataActivity.this,
					new FetchData.IProgressUpdate() {

						@Override
						public void onUpdate(int type, List<MediaData> mediafilelist,
                                             String count, List<MediaData> txtMediaList) {
							System.out
									.println("<<<checking DataActivity.onFileCopied.onUpdate() "+mediafilelist);
							if(mediafilelist != null){
								Data.getInstance().setList(mediafilelist);
								setAllMediaFiles();
								// Both adapters take the new list, so the hidden one matches it
								// after a switch of view.
                                gridadapter.updateList(mediafilelist);
                                mAdapter.updateList(mediafilelist);
							}
						}
					}).execute(TYPE);
		}
	}

	/**
	 * Renames the entry at mPosition in place. It keeps the directory part of the old path and
	 * adds the new name, a dot and the extension MimeTypeMap gives for that directory part. It
	 * then drops the last character of the result.
	 */
	public void updateFileName(int mPosition, String mName) {
		String path = Data.getInstance().getList().get(mPosition).getMediaPath();
		// For "/sdcard/Music/a.mp3" this keeps "/sdcard/Music/", up to and including the last
		// slash.
		path = path.substring(0, path.lastIndexOf("/") + 1);
		path = path + mName + "."
				+ MimeTypeMap.getFileExtensionFromUrl(path);
		// The final character of the built path is cut off before it is stored in mediaPath.
		Data.getInstance().getList().get(mPosition).mediaPath = path
				.substring(0, path.length() - 1);
		// The list rows show the title, so it takes the new name too.
		Data.getInstance().getList().get(mPosition).setMediaTitle(mName);
        // Only the visible adapter gets the list again. The hidden one already holds the same list
        // object.
        if(FileUtils.isGridView) gridadapter.updateList(Data.getInstance().getList());
        else mAdapter.updateList(Data.getInstance().getList());
		setAllMediaFiles();
	}

	/**
	 * Removes one Data entry for each given file whose path names the same File. Then it refreshes
	 * the visible adapter and the action bar's file list.
	 */
	private void removeView(Set<File> files) {
		System.out
				.println("<<<checking BucketImageFragment.deleteView()0 "+files.size());
		for (File file : files) {
			System.out.println("<<<checking BucketImageFragment.deleteView()1 "+file.getAbsolutePath());
			for (MediaData pix : Data.getInstance().getList()) {
				System.out
						.println("<<<checking BucketImageFragment.deleteView() "
								+ file
								+ " "
								+ new File(pix.getMediaPath()));
				System.out
						.println("<<<checking BucketImageFragment.deleteView() "
								+ new File(pix.getMediaPath())
								.getAbsolutePath());
				// File.equals compares the abstract paths, so a path string that differs in form
				// (for example a relative path) does not match.
				if (file.equals(new File(pix.getMediaPath()))) {
					System.out
							.println("<<<checking BucketImageFragment.deleteView() "
									+ pix);
					Data.getInstance().getList().remove(pix);
					// Stopping the inner loop right after the removal keeps the for-each from
					// going on over the changed list. It also means only the first matching entry
					// is removed.
					break;
				}
			}
			System.out
					.println("<<<checking BucketImageFragment.deleteView()2 ");
		}
        if(FileUtils.isGridView) gridadapter.updateList(Data.getInstance().getList());
        else mAdapter.updateList(Data.getInstance().getList());
		// The action bar's files follow the list, so later renames index the right entry.
		setAllMediaFiles();
	}

	@Override
	public void onFileExtract(final File extractedfile) {
		clearSelection();
		// The dialog shows only for a directory that listFiles can read and that has at least one
		// entry. listFiles returns null for a non-directory or on an I/O error.
		if(extractedfile != null && extractedfile.listFiles() != null && extractedfile.listFiles().length >0){
			new AlertDialog.Builder(this)
				.setTitle("File extracted")
				.setMessage("File extracted to "+extractedfile.getAbsolutePath())
				.setPositiveButton("Open", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Open shows the extracted folder in FolderActivity, the same way a folder
						// entry is opened.
						Intent zipintent = new Intent(DataActivity.this, FolderActivity.class);
						zipintent.putExtra("directory", extractedfile.getAbsolutePath());
						startActivity(zipintent);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		}
	}

}
