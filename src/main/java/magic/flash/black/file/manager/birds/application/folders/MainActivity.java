/*
 * Runs the home screen of a file manager: it shows storage usage bars, tiles with item counts for
 * each file category, a navigation drawer, menus and ad placements. onCreate binds the views and
 * starts eleven FetchData tasks, one per category plus storage. Their results come back through
 * onUpdate, which fills the per-category list fields and count labels. A usage percentage starts a
 * worker thread that steps a counter and posts to MyHandler, which moves the matching progress bar
 * on the main thread. Clicking a tile passes its list through the Data singleton where needed and
 * opens the viewer activity, flagged with NO_DATA when the list is empty. The nested fetchData
 * task holds a second, MediaStore-based set of searches that report through onProgressUpdate, and
 * its searchExternal also runs directly during onCreate.
 */
package magic.flash.black.file.manager.birds.application.folders;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.utils.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import magic.flash.black.file.manager.birds.FileManagerApplication;
import magic.flash.black.file.manager.birds.NavigationDrawerCallbacks;
import magic.flash.black.file.manager.birds.NavigationDrawerFragment;
import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.AppPreferences;
import magic.flash.black.file.manager.birds.application.custom.Data;
import magic.flash.black.file.manager.birds.application.custom.DataManager;
import magic.flash.black.file.manager.birds.application.custom.MediaConstants;
import magic.flash.black.file.manager.birds.application.custom.MediaData;
import magic.flash.black.file.manager.birds.application.custom.SearchCore;
import magic.flash.black.file.manager.birds.application.custom.SearchResultsProvider;
import magic.flash.black.file.manager.birds.application.custom.appbackup.AppBackupActivity;
import magic.flash.black.file.manager.birds.application.custom.systembackup.AppPreference;
import magic.flash.black.file.manager.birds.application.custom.systembackup.AllBackupActivity;
import magic.flash.black.file.manager.birds.application.custom.systembackup.OfferActivity;
import magic.flash.black.file.manager.birds.application.custom.systembackup.exporter.SettingsExporter;
import magic.flash.black.file.manager.birds.application.custom.systembackup.exporter.UserDictionaryExporter;

/**
 * Acts as its own click listener for the tiles, as the drawer's item callback and as the progress
 * receiver for FetchData tasks.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationDrawerCallbacks, FetchData.IProgressUpdate
{
	/**
	 * Built from the activity at construction time; onCreate initialises the StartApp SDK and
	 * loads it, and the first back press hands it the event.
	 */
	private StartAppAd startAppAd = new StartAppAd(MainActivity.this);
	/**
	 * Reset from the stored storage-location preference on every onCreate.
	 */
	public static File DIR = null;
	private RelativeLayout btn_mainstorage;
	private LinearLayout btn_sdstorage, btn_image, btn_video, btn_audio, btn_apk, btn_pdf, btn_archive, btn_docs, btn_downloads, ll_storage, btn_whatsapp;
	private String externalSpace, internalSpace;
	/**
	 * internalcount and externalcount hold the current step of each bar animation: worker threads
	 * write them and MyHandler reads them. whatsappCount is the image count for the
	 * messaging-images tile, used in place of a list.
	 */
	private int externalcount, internalcount, whatsappCount;
	private CheckBox show_hidden;
	/**
	 * fetchData's searches replace these lists outright, while onUpdate appends to most of them;
	 * the tile click handlers read their sizes to choose NO_DATA.
	 */
	private List<MediaData> imagelist = new ArrayList<MediaData>(), videolist = new ArrayList<MediaData>(), audiolist = new ArrayList<MediaData>(), apklist = new ArrayList<MediaData>(), pdflist = new ArrayList<MediaData>(), textlist = new ArrayList<MediaData>(),
			archivelist = new ArrayList<MediaData>(), docslist = new ArrayList<MediaData>(), downlist = new ArrayList<MediaData>();
	private TextView txt_internal, txt_external, txt_totalimages, txt_totalvideos, txt_totalmusic, txt_totalapps, txt_totalpdfs, txt_totalcompress, txt_totaldocs, txt_totalwhatsapp,
			txt_totaldownloads;
	private ImageView internal_storage_img, external_storage_img;
	private ProgressBar progress_internal, progress_external;
	private MyHandler handler;
	/**
	 * HANDLE_* are MyHandler message codes, the *_SPACE_* values pick a case in setStorage, and
	 * STORAGE_FULL is a percent: a bar step above 85 marks that volume as full.
	 */
	private static final int HANDLE_INTERNAL = 0, HANDLE_EXTERNAL = 1, INTERNAL_SPACE_NORMAL = 1, INTERNAL_SPACE_FULL = 2, EXTERNAL_SPACE_NORMAL = 3, EXTERNAL_SPACE_FULL = 4,
			STORAGE_FULL = 85;
	/**
	 * Intent extra key, set true when a category has nothing to show, so the opened screen can
	 * present an empty state.
	 */
	public static final String NO_DATA = "no_data";
	/**
	 * IMAGE through PREV_APK are both the fetchData task parameters and the codes its searches
	 * publish back to onProgressUpdate. FETCH_STORAGE runs only the external search. FETCH_ALL,
	 * like any value without a case, falls to the default branch, which runs every search.
	 */
	public static final int IMAGE = 1, AUDIO = 2, VIDEO = 3, APK = 4, DOC = 5, PDF = 6, WHATSAPP = 7, ARCHIVE = 8, DOWNLOADS = 9, INTERNAL_STORAGE = 10, EXTERNAL_STORAGE = 11,
			PREV_APK = 12, FETCH_ALL = 101, FETCH_STORAGE = 102;
	/**
	 * Counts back presses since the last exit; onBackPressed uses 0 and 1.
	 */
	int backButtonCount;
	private String externalPath = null;
	/**
	 * Stays false through the first onResume, so the storage fetch already started in onCreate is
	 * not repeated right away.
	 */
	private boolean isOnResumed = false;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private Toolbar mToolbar;
	private LinearLayout adslayout1;
	/**
	 * Root for the APK search in searchAPK; while null, the search starts at "/".
	 */
	File localfile;
	private static String App_PID = "20_New", PID_CP = "20_CP";
	InterstitialAd mInterstitialAd;

	public static final int API_LEVEL = android.os.Build.VERSION.SDK_INT;
	public static boolean CANHAVEROOT = false;
	public static final Uri SMS_URI = Uri.parse("content://sms");
	/**
	 * Written by the checkbox and by both menu items, so the last change wins;
	 * onPrepareOptionsMenu reads it to pick the visible menu item.
	 */
	public static boolean showHidden = false;

	/**
	 * Turns the hardware menu key into opening the toolbar's overflow menu; other keys keep the
	 * default handling.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mToolbar.showOverflowMenu();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		try{
			// Runs before the redirect check, so DIR is refreshed even when this launch only
			// forwards to a folder.
			DIR = new File(AppPreference.getInstance(this).getStorageLocation());
			// A launch that carries a "directory" extra is forwarded to FolderActivity and
			// finished. finish() does not return early, so the rest of onCreate still runs.
			if (getIntent().getStringExtra("directory") != null){
				Intent myintent = new Intent(MainActivity.this, FolderActivity.class);
				myintent.putExtra("directory", getIntent().getStringExtra("directory"));
				startActivity(myintent);
				finish();
			}
			// Called directly, not through execute, so the mount scan runs on the main thread and
			// sets externalPath and externalSpace before the check below decides whether the SD
			// tile is shown.
			new fetchData().searchExternal();
			FileUtils.isGridView = ((FileManagerApplication) getApplication()).getAppPreferences().getSelectedView();
			// Overwrites the value read from the application's preferences on the line above, so
			// the value from AppPreferences.loadPreferences is the one kept.
			FileUtils.isGridView = AppPreferences.loadPreferences(MainActivity.this).getSelectedView();
			setContentView(R.layout.activity_main_topdrawer);
			// The SDK is initialised with the app id before the ad object loads.
			StartAppSDK.init(this, getString(R.string.ApplicationID), true);
			startAppAd.loadAd();

			mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
			setSupportActionBar(mToolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			// The drawer fragment comes from the layout and must be set up with the DrawerLayout
			// and toolbar before isDrawerOpen or closeDrawer are used.
			mNavigationDrawerFragment = (NavigationDrawerFragment)
					getFragmentManager().findFragmentById(R.id.fragment_drawer);
			// Set up the drawer.
			mNavigationDrawerFragment.setup(
					R.id.fragment_drawer,
					(DrawerLayout) findViewById(R.id.drawer),
					mToolbar);
			AdmobLoad();
			btn_mainstorage = (RelativeLayout) findViewById(R.id.rl_internal);
			btn_sdstorage = (LinearLayout) findViewById(R.id.rl_external);
			ll_storage = (LinearLayout) findViewById(R.id.ll_storage);
			btn_image = (LinearLayout) findViewById(R.id.ll_images);
			btn_video = (LinearLayout) findViewById(R.id.ll_videos);
			btn_audio = (LinearLayout) findViewById(R.id.ll_music);
			btn_apk = (LinearLayout) findViewById(R.id.ll_apps);
			btn_pdf = (LinearLayout) findViewById(R.id.ll_pdfs);
			btn_whatsapp = (LinearLayout) findViewById(R.id.ll_whatsapp);
			btn_archive = (LinearLayout) findViewById(R.id.ll_compress);
			btn_docs = (LinearLayout) findViewById(R.id.ll_docs);
			btn_downloads = (LinearLayout) findViewById(R.id.ll_downloads);
			show_hidden = (CheckBox) findViewById(R.id.show_hidden);
			internal_storage_img = (ImageView) findViewById(R.id.img_l_storage);
			external_storage_img = (ImageView) findViewById(R.id.img_l_sd);
			txt_internal = (TextView) findViewById(R.id.txt_internal);
			txt_external = (TextView) findViewById(R.id.txt_external);
			txt_totalimages = (TextView) findViewById(R.id.txt_totalimages);
			txt_totalvideos = (TextView) findViewById(R.id.txt_totalvideos);
			txt_totalmusic = (TextView) findViewById(R.id.txt_totalmusic);
			txt_totalapps = (TextView) findViewById(R.id.txt_totalapps);
			txt_totaldocs = (TextView) findViewById(R.id.txt_totaldocs);
			txt_totalcompress = (TextView) findViewById(R.id.txt_totalcompress);
			txt_totalpdfs = (TextView) findViewById(R.id.txt_totalpdfs);
			txt_totalwhatsapp = (TextView) findViewById(R.id.txt_totalwhatsapp);
			txt_totaldownloads = (TextView) findViewById(R.id.txt_totaldownloads);
			progress_internal = (ProgressBar) findViewById(R.id.progress_internal);
			progress_external = (ProgressBar) findViewById(R.id.progress_external);
			btn_sdstorage.setOnClickListener(this);
			btn_image.setOnClickListener(this);
			btn_video.setOnClickListener(this);
			btn_mainstorage.setOnClickListener(this);
			btn_audio.setOnClickListener(this);
			btn_apk.setOnClickListener(this);
			btn_pdf.setOnClickListener(this);
			btn_whatsapp.setOnClickListener(this);
			btn_archive.setOnClickListener(this);
			btn_docs.setOnClickListener(this);
			btn_downloads.setOnClickListener(this);
			// Ticking the box only sets the static flag; no refresh is started here.
			show_hidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
					showHidden = isChecked;
				}
			});
			// Must exist before any storage update arrives, because setInternalSeek and
			// setExternalSeek post their steps to it.
			handler = new MyHandler(this);
			// externalPath was set, or left null, by the direct searchExternal call above.
			if (externalPath == null) btn_sdstorage.setVisibility(View.GONE);
			// Each call starts a separate task. On API 11 and later, execute() queues tasks on
			// AsyncTask's shared serial executor, so they run one after another in this order.
			new FetchData(this, this).execute(FetchData.STORAGE);
			new FetchData(this, this).execute(FetchData.IMAGES);
			new FetchData(this, this).execute(FetchData.VIDEOS);
			new FetchData(this, this).execute(FetchData.MUSIC);
			new FetchData(this, this).execute(FetchData.SAVED_APPS);
			new FetchData(this, this).execute(FetchData.DOCUMENTS);
			new FetchData(this, this).execute(FetchData.COMPRESSED);
			new FetchData(this, this).execute(FetchData.PDFS);
			new FetchData(this, this).execute(FetchData.WHATSAPP);
			new FetchData(this, this).execute(FetchData.DOWNLOADS);
			new FetchData(this, this).execute(FetchData.APPS);
			if (mNavigationDrawerFragment.isDrawerOpen()){
				mNavigationDrawerFragment.closeDrawer();
			}
		}catch (Exception e){
			// An exception at any step leaves the later steps undone, and the activity stays open.
			e.toString();
		}
	}

	/**
	 * Requests a banner ad for the layout's ad view with a default request.
	 */
	private void AdmobLoad(){
		AdView mAdView = (AdView) findViewById(R.id.google_ad_banner);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * Each call builds a new interstitial and shows it as soon as it loads; load failures and
	 * closing need no handling. The caller starts its activity right away, so the ad appears over
	 * the new screen whenever it is ready.
	 */
	private void showAd(){
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.google_full_id));

		// Set an AdListener
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mInterstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

			}

			@Override
			public void onAdClosed() {

			}
		});

		// Load ads into Interstitial Ads
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * An open drawer takes the press first. Otherwise, with a count of 0 the press shows a toast,
	 * notifies the StartApp ad and raises the count to 1. With a count of 1 the press exits; the
	 * count then goes back to 0 and up to 1 again. Nothing else resets the count, so after a first
	 * press any later back press exits.
	 */
	@Override public void onBackPressed(){
		if (mNavigationDrawerFragment.isDrawerOpen()){
			mNavigationDrawerFragment.closeDrawer();
		}else {
			if (backButtonCount==0){
				startAppAd.onBackPressed();
				Toast.makeText(MainActivity.this, "Press one more back to exit", Toast.LENGTH_SHORT).show();
			}else if (backButtonCount==1){
				super.onBackPressed();
				backButtonCount = 0;
			}
			backButtonCount++;
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu){
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Rate-us tries the store app's market scheme first and falls back to the web page when no
	 * activity handles it. The more-apps branch uses the same web address in both attempts.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
			case R.id.menu_showhidden:
				showHidden = true;
				break;
			case R.id.menu_hidehidden:
				showHidden = false;
				break;
			case R.id.menu_rateus:
				final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try{
					startActivity(goToMarket);
				}catch (final ActivityNotFoundException e){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
				}
				break;
			case R.id.menu_moreapps:
				try{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
				}catch (final ActivityNotFoundException e){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
				}
				break;
			default:
				break;
		}
		// Returns the superclass result even for the items handled above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Exactly one of the show and hide items is visible, the one that would flip the current
	 * showHidden value.
	 */
	@Override public boolean onPrepareOptionsMenu(Menu menu){
		menu.findItem(R.id.menu_showhidden).setVisible(showHidden ? false : true);
		menu.findItem(R.id.menu_hidehidden).setVisible(showHidden ? true : false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override protected void onResume(){
		super.onResume();
		// FileUtils.OPEN_DRAWER is a one-shot flag: the drawer opens once and the flag is cleared.
		if (FileUtils.OPEN_DRAWER){
			mNavigationDrawerFragment.openDrawer();
			FileUtils.OPEN_DRAWER = false;
		}
		// Runs on every resume, including the first, right after onCreate.
		fetchAllData();
	}

	/**
	 * Zeroes both bar counters. After the first resume, it re-runs the storage fetch; isOnResumed
	 * is set after the check, so the first call only arms it.
	 */
	private void fetchAllData(){
		internalcount = 0;
		externalcount = 0;
		if (isOnResumed) new FetchData(this, this).execute(FetchData.STORAGE);
		isOnResumed = true;
	}
	/**
	 * Index i is the power of 1024 that each unit stands for.
	 */
	private static final String[] SIZE_UNITS = { "Bytes", "Kb", "Mb","Gb", "T","P","E" };
	/**
	 * Tries the largest unit first and uses the first power of 1024 that bytes exceeds. For 1536,
	 * i = 1 gives step 1024, and 1536 > 1024 returns "1.50 Kb". Exactly 1024 is not greater than
	 * 1024, so it falls to i = 0 and gives "1024.00 Bytes". A value of 0 or 1 matches no unit and
	 * comes back as bare digits. The default locale picks the decimal separator.
	 */
	public static String getAsString(long bytes) {
		for (int i = 6; i >= 0; i--) {
			double step = Math.pow(1024, i);
			if (bytes > step)
				return String.format(Locale.getDefault(), "%3.2f %s", bytes / step,
						SIZE_UNITS[i]);
		}
		return Long.toString(bytes);
	}

	/**
	 * Saves the current grid or list choice through the application's preferences each time the
	 * screen is left.
	 */
	@Override protected void onPause(){
		FileManagerApplication app = ((FileManagerApplication) getApplication());
		app.getAppPreferences().setSelectedView(FileUtils.isGridView);
		app.getAppPreferences().saveChanges(getApplicationContext());
		super.onPause();
	}

	/**
	 * Matches the clicked view by identity. Each branch opens its viewer with a page_type title.
	 * The image, video and messaging-images tiles go to MediaActivity with a type and no list. The
	 * others first store their list in the Data singleton, and only when it is non-empty. Only the
	 * image, video, music, apps and messaging-images tiles call showAd.
	 */
	@Override public void onClick(View v){
		if (v == btn_image){
			showAd();
			if (imagelist != null && imagelist.size() > 0){
				Intent intent = new Intent(MainActivity.this, MediaActivity.class);
				intent.putExtra("type", "image");
				intent.putExtra("page_type", "Images");
				startActivity(intent);
			}else {
				Intent intent = new Intent(MainActivity.this, MediaActivity.class);
				intent.putExtra("type", "image");
				intent.putExtra("page_type", "Images");
				intent.putExtra(NO_DATA, true);
				startActivity(intent);
			}
		}else if (v == btn_video){
			showAd();
			if (videolist != null && videolist.size() > 0){
				Intent intent = new Intent(MainActivity.this, MediaActivity.class);
				intent.putExtra("page_type", "Videos");
				intent.putExtra("type", "video");
				startActivity(intent);
			}else {
				Intent intent = new Intent(MainActivity.this, MediaActivity.class);
				intent.putExtra("page_type", "Videos");
				intent.putExtra("type", "video");
				intent.putExtra(NO_DATA, true);
				startActivity(intent);
			}
		}else if (v == btn_downloads){
			if (downlist != null && downlist.size() > 0){
				Data.getInstance().setList(downlist);
				Intent intent = new Intent(MainActivity.this, DataActivity.class);
				intent.putExtra("page_type", "Downloads");
				startActivity(intent);
			}else {
				Intent intent = new Intent(MainActivity.this, DataActivity.class);
				intent.putExtra("page_type", "Downloads");
				intent.putExtra(NO_DATA, true);
				startActivity(intent);
			}
		}else if (v == btn_mainstorage){
			// Internal storage opens at the primary external storage directory reported by the
			// platform.
			Intent intent = new Intent(MainActivity.this, FolderActivity.class);
			intent.putExtra("directory", Environment.getExternalStorageDirectory().getAbsolutePath());
			startActivity(intent);
		}else if (v == btn_sdstorage){
			Intent intent = new Intent(MainActivity.this, FolderActivity.class);
			// externalPath is only non-null here, because the tile is hidden while no volume is
			// found.
			intent.putExtra("directory", externalPath);
			startActivity(intent);
		}else if (v == btn_audio){
			showAd();
			if (audiolist != null && audiolist.size() > 0){
				Data.getInstance().setList(audiolist);
				Intent intent = new Intent(MainActivity.this, DataActivity.class);
				intent.putExtra("page_type", "Music");
				startActivity(intent);
			}else {
				Intent intent = new Intent(MainActivity.this, DataActivity.class);
				intent.putExtra("page_type", "Music");
				intent.putExtra(NO_DATA, true);
				startActivity(intent);
			}
		}else if (v == btn_docs){
			// Counts as having data when either the office-document list or the text list is
			// non-empty; both lists are handed over.
			if ((docslist != null && docslist.size() > 0) || (textlist != null && textlist.size() > 0)){
				Data.getInstance().setList(docslist);
				Data.getInstance().setTextList(textlist);
				Intent intent = new Intent(MainActivity.this, DocumentsActivity.class);
				intent.putExtra("page_type", "Documents");
				startActivity(intent);
			}else {
				Intent intent = new Intent(MainActivity.this, DocumentsActivity.class);
				intent.putExtra("page_type", "Documents");
				intent.putExtra(NO_DATA, true);
				startActivity(intent);
			}
		}else if (v == btn_apk){
			showAd();
			if (apklist != null && apklist.size() > 0){
				Data.getInstance().setList(apklist);
				Intent intent = new Intent(MainActivity.this, DataActivity.class);
				intent.putExtra("page_type", "Apps");
				startActivity(intent);
			}else {
				Intent intent = new Intent(MainActivity.this, DataActivity.class);
				intent.putExtra("page_type", "Apps");
				intent.putExtra(NO_DATA, true);
				startActivity(intent);
			}
		}else if (v == btn_pdf){
			if (pdflist != null && pdflist.size() > 0){
				Data.getInstance().setList(pdflist);
				Intent intent = new Intent(MainActivity.this, DataActivity.class);
				intent.putExtra("page_type", "PDF");
				startActivity(intent);
			}else {
				Intent intent = new Intent(MainActivity.this, DataActivity.class);
				intent.putExtra("page_type", "PDF");
				intent.putExtra(NO_DATA, true);
				startActivity(intent);
			}
		}else if (v == btn_whatsapp){
			showAd();
			// Decides by the stored count rather than by a list, since the count is all the
			// WhatsApp search produces.
			if (whatsappCount > 0){
				Intent intent = new Intent(MainActivity.this, MediaActivity.class);
				intent.putExtra("type", "whatsapp");
				intent.putExtra("page_type", "WhatsApp Images");
				startActivity(intent);
			}else {
				Intent intent = new Intent(MainActivity.this, MediaActivity.class);
				intent.putExtra("type", "whatsapp");
				intent.putExtra("page_type", "WhatsApp Images");
				intent.putExtra(NO_DATA, true);
				startActivity(intent);
			}
		}else if (v == btn_archive){
			if (archivelist != null && archivelist.size() > 0){
				Data.getInstance().setList(archivelist);
				Intent intent = new Intent(MainActivity.this, DataActivity.class);
				intent.putExtra("page_type", "Compressed");
				startActivity(intent);
			}else {
				Intent intent = new Intent(MainActivity.this, DataActivity.class);
				intent.putExtra("page_type", "Compressed");
				intent.putExtra(NO_DATA, true);
				startActivity(intent);
			}
		}
	}
	/**
	 * Each search fills its list field and returns a code; doInBackground passes the code to
	 * publishProgress, and onProgressUpdate then sets that tile's label on the main thread. The
	 * parameter picks a single search or, by default, all of them in sequence.
	 */
	public class fetchData extends AsyncTask<Integer, Integer, Void>{
		/**
		 * Shared by the MediaStore searches: each one points it at its newest query, and
		 * getFileMediaData reads the current row from it.
		 */
		private Cursor cursor;
		@Override protected Void doInBackground(final Integer... params){
			switch (params[0]){
				case IMAGE:
					publishProgress(searchImages());
					break;
				case VIDEO:
					publishProgress(searchVideos());
					break;
				case AUDIO:
					publishProgress(searchAudio());
					break;
				case APK:
					publishProgress(searchAPK(".apk"));
					break;
				case DOC:
					publishProgress(searchDocsNText());
					break;
				case PDF:
					publishProgress(searchPDF());
					break;
				case WHATSAPP:
					publishProgress(searchWhatsapp());
					break;
				case ARCHIVE:
					publishProgress(searchArchives());
					break;
				case DOWNLOADS:
					publishProgress(searchDownloads());
					break;
				case PREV_APK:
					publishProgress(searchPrevAPK());
					break;
				case FETCH_STORAGE:
					publishProgress(searchExternal());
					break;
				// Runs every search in turn, publishing after each, so labels update one at a
				// time; INTERNAL_STORAGE and EXTERNAL_STORAGE are published only here.
				default:
					publishProgress(searchInternal());
					publishProgress(searchExternal());
					publishProgress(searchImages());
					publishProgress(searchVideos());
					publishProgress(searchAudio());
					publishProgress(searchPrevAPK());
					publishProgress(searchDocsNText());
					publishProgress(searchArchives());
					publishProgress(searchPDF());
					publishProgress(searchWhatsapp());
					publishProgress(searchDownloads());
					publishProgress(searchAPK(".apk"));
					break;
			}
			return null;
		}
		/**
		 * Closes whichever query was left in the cursor field when the task ends.
		 */
		@Override protected void onPostExecute(Void result){
			super.onPostExecute(result);
			if (cursor != null) cursor.close();
		}
		@Override protected void onProgressUpdate(Integer... values){
			super.onProgressUpdate(values);
			switch (values[0]){
				case IMAGE:
					txt_totalimages.setText("(" + imagelist.size() + ")");
					break;
				case VIDEO:
					txt_totalvideos.setText("(" + videolist.size() + ")");
					break;
				case AUDIO:
					txt_totalmusic.setText("(" + audiolist.size() + ")");
					break;
				case APK:
					txt_totalapps.setText("(" + apklist.size() + ")");
					break;
				case DOC:
					txt_totaldocs.setText("(" + (docslist.size() + textlist.size()) + ")");
					break;
				case PDF:
					txt_totalpdfs.setText("(" + pdflist.size() + ")");
					break;
				case WHATSAPP:
					txt_totalwhatsapp.setText("(" + whatsappCount + ")");
					break;
				case ARCHIVE:
					txt_totalcompress.setText("(" + archivelist.size() + ")");
					break;
				case DOWNLOADS:
					txt_totaldownloads.setText("(" + downlist.size() + ")");
					break;
				case INTERNAL_STORAGE:
					// internalSpace has the form "used/total#percent", for example "12.30 Gb/25.00
					// Gb#49": the text before '#' is shown, and 49 drives the bar animation.
					String internal_space_display = internalSpace.split("#")[0];
					int size = Integer.valueOf(internalSpace.split("#")[1]);
					setInternalSeek(size);
					txt_internal.setText(internal_space_display);
					break;
				case EXTERNAL_STORAGE:
					// A null externalSpace means searchExternal found no existing volume; the SD
					// tile is hidden and the internal tile takes the single-frame background.
					if (externalSpace != null){
						String external_space_display = externalSpace.split("#")[0];
						int exsize = Integer.valueOf(externalSpace.split("#")[1]);
						txt_external.setText(external_space_display);
						setExternalSeek(exsize);
					}else {
						btn_sdstorage.setVisibility(View.GONE);
						btn_mainstorage.setBackgroundResource(R.drawable.single_frame);
					}
					break;
				case PREV_APK:
					// Skips an empty result so a count already on the label is not replaced with
					// zero.
					if (apklist.size() > 0) txt_totalapps.setText("(" + apklist.size() + ")");
					break;
				default:
					break;
			}
		}
		/**
		 * Rebuilds the list from the MediaStore image table, newest date taken first, tagging each
		 * item as an image.
		 */
		private int searchImages(){
			imagelist = new ArrayList<MediaData>();
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, DataManager.projectionImage, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			while (cursor.moveToNext()){
				MediaData data = new MediaData();
				data.setMediaType(MediaConstants.MEDIA_IMAGE);
				data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
				data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
				data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
				data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
				imagelist.add(data);
			}
			return IMAGE;
		}
		/**
		 * Same as searchImages for the video table.
		 */
		private int searchVideos(){
			videolist = new ArrayList<MediaData>();
			cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DataManager.projectionVideo, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
			while (cursor.moveToNext()){
				MediaData data = new MediaData();
				data.setMediaType(MediaConstants.MEDIA_VIDEO);
				data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
				data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
				data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
				data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
				videolist.add(data);
			}
			return VIDEO;
		}
		private int searchAudio(){
			// The selection keeps only rows the MediaStore marks as music, newest added first.
			cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DataManager.projectionAudio, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
			audiolist = new ArrayList<MediaData>();
			while (cursor.moveToNext()){
				MediaData data = new MediaData();
				data.setMediaType(MediaConstants.MEDIA_AUDIO);
				data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
				data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
				data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
				data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
				data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
				// date_added is stored in seconds
				data.setDateAdded(1000 * cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)));
				data.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)));
				data.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
				data.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
				data.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
				data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
				// Stores the album id, as text, in the cover-path field rather than a file path.
				data.setMediaCoverPath(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))));
				System.out.println("<<<checking MainActivity.fetchData.searchAudio() " + data.getMediaCoverPath());
				audiolist.add(data);
			}
			return AUDIO;
		}
		/**
		 * Looks up the album-art path for one album id in the albums table. It returns null when
		 * the query gives no cursor or no row, and closes its own local cursor, which shadows the
		 * field.
		 */
		private String getCoverArtPath(long androidAlbumId){
			Cursor cursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums.ALBUM_ART }, MediaStore.Audio.Albums._ID + "=?", new String[] { Long.toString(androidAlbumId) }, null);
			if (cursor != null){
				String albumArt = null;
				if (cursor.moveToFirst()) albumArt = cursor.getString(0);
				cursor.close();
				cursor = null;
				return albumArt;
			}else return null;
		}
		/**
		 * Rebuilds the APK list from rows that an earlier searchAPK left in SearchResultsProvider,
		 * newest id first, without scanning the disk again.
		 */
		private int searchPrevAPK(){
			String[] columnInfo = new String[] { "NAME", "PATH" };
			Cursor cursor = getContentResolver().query(SearchResultsProvider.CONTENT_URI, columnInfo, null, null, "_id DESC");
			apklist = new ArrayList<MediaData>();
			while (cursor.moveToNext()){
				MediaData data = new MediaData();
				data.setMediaType(MediaConstants.MEDIA_APK);
				data.setMediaTitle(cursor.getString(0));
				data.setMediaPath(cursor.getString(1));
				data.setMediaMimeType("application/vnd.android.package-archive");
				// A path whose file no longer exists gives a length and a time of 0.
				data.setMediaSize(new File(data.getMediaPath()).length());
				data.setDateAdded(new File(data.getMediaPath()).lastModified());
				final PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(cursor.getString(1), 0);
				// Only files the package manager can parse as an archive are kept. Pointing both
				// source dirs at the file lets the ApplicationInfo load the label and icon from
				// the archive.
				if (packageInfo != null){
					packageInfo.applicationInfo.sourceDir = data.getMediaPath();
					packageInfo.applicationInfo.publicSourceDir = data.getMediaPath();
					data.setApplicationInfo(packageInfo.applicationInfo);
					apklist.add(data);
				}
			}
			cursor.close();
			return PREV_APK;
		}
		/**
		 * Fills both the office-document list and the text list; the single DOC code makes
		 * onProgressUpdate show their combined size.
		 */
		private int searchDocsNText(){
			searchDocs();
			searchText();
			return DOC;
		}
		/**
		 * Runs one MIME-type query per doctypes entry, looking the type up from its extension, and
		 * tags each group: doc and docx as DOCX, ppt and pptx as PPT, xls as XLS. docscount only
		 * feeds the log lines.
		 */
		private void searchDocs(){
			String selMimeType = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
			Uri path = MediaStore.Files.getContentUri("external");
			docslist = new ArrayList<MediaData>();
			String[] projection = DataManager.projectionFiles;
			MimeTypeMap mimeType = MimeTypeMap.getSingleton();
			cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selMimeType, new String[] { mimeType.getMimeTypeFromExtension(doctypes[0]) }, null);
			int docscount = cursor.getCount();
			while (cursor.moveToNext())
				docslist.add(getFileMediaData(DOCX));
			System.out.println("<<<checking MainActivity.searchText()doc " + cursor.getCount());
			cursor = getContentResolver().query(path, projection, selMimeType, new String[] { mimeType.getMimeTypeFromExtension(doctypes[1]) }, null);
			docscount = docscount + cursor.getCount();
			while (cursor.moveToNext())
				docslist.add(getFileMediaData(DOCX));
			System.out.println("<<<checking MainActivity.searchText()docx " + cursor.getCount());
			cursor = getContentResolver().query(path, projection, selMimeType, new String[] { mimeType.getMimeTypeFromExtension(doctypes[2]) }, null);
			docscount = docscount + cursor.getCount();
			while (cursor.moveToNext())
				docslist.add(getFileMediaData(PPT));
			System.out.println("<<<checking MainActivity.searchText()ppt " + cursor.getCount());
			cursor = getContentResolver().query(path, projection, selMimeType, new String[] { mimeType.getMimeTypeFromExtension(doctypes[3]) }, null);
			docscount = docscount + cursor.getCount();
			while (cursor.moveToNext())
				docslist.add(getFileMediaData(PPT));
			System.out.println("<<<checking MainActivity.searchText()pptx " + cursor.getCount());
			cursor = getContentResolver().query(path, projection, selMimeType, new String[] { mimeType.getMimeTypeFromExtension(doctypes[4]) }, null);
			docscount = docscount + cursor.getCount();
			while (cursor.moveToNext())
				docslist.add(getFileMediaData(XLS));
			System.out.println("<<<checking MainActivity.searchText()xls " + cursor.getCount());
			System.out.println("<<<checking MainActivity.fetchData.searchDocs()total " + docscount);
		}
		/**
		 * Same pattern as searchDocs for the texttypes entries, tagging them TXT, CSV and XML in
		 * that order.
		 */
		private void searchText(){
			ContentResolver cr = getContentResolver();
			Uri path = MediaStore.Files.getContentUri("external");
			textlist = new ArrayList<MediaData>();
			String[] projection = DataManager.projectionFiles;
			MimeTypeMap mimeType = MimeTypeMap.getSingleton();
			String selMimeType = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
			cursor = cr.query(path, projection, selMimeType, new String[] { mimeType.getMimeTypeFromExtension(texttypes[0]) }, null);
			int textcount = cursor.getCount();
			while (cursor.moveToNext())
				textlist.add(getFileMediaData(TXT));
			System.out.println("<<<checking MainActivity.searchText()plain " + cursor.getCount());
			cursor = cr.query(path, projection, selMimeType, new String[] { mimeType.getMimeTypeFromExtension(texttypes[1]) }, null);
			textcount = textcount + cursor.getCount();
			while (cursor.moveToNext())
				textlist.add(getFileMediaData(CSV));
			System.out.println("<<<checking MainActivity.searchText()csv " + cursor.getCount());
			cursor = cr.query(path, projection, selMimeType, new String[] { mimeType.getMimeTypeFromExtension(texttypes[2]) }, null);
			textcount = textcount + cursor.getCount();
			while (cursor.moveToNext())
				textlist.add(getFileMediaData(XML));
			System.out.println("<<<checking MainActivity.searchText()xml " + cursor.getCount());
			System.out.println("<<<checking MainActivity.fetchData.searchText()total " + textcount);
		}
		/**
		 * Queries zip and then rar by MIME type, each newest added first, so the list holds all
		 * zips before any rar.
		 */
		private int searchArchives(){
			ContentResolver cr = getContentResolver();
			Uri path = MediaStore.Files.getContentUri("external");
			String[] projection = DataManager.projectionFiles;
			String selMimeType = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
			archivelist = new ArrayList<MediaData>();
			MimeTypeMap mimeType = MimeTypeMap.getSingleton();
			cursor = cr.query(path, projection, selMimeType, new String[] { mimeType.getMimeTypeFromExtension(archivetypes[0]) }, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
			System.out.println("<<<checking MainActivity.searchArchives()zip " + cursor.getCount());
			int count = cursor.getCount();
			while (cursor.moveToNext())
				archivelist.add(getFileMediaData(ZIP));
			cursor = cr.query(path, projection, selMimeType, new String[] { mimeType.getMimeTypeFromExtension(archivetypes[1]) }, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
			System.out.println("<<<checking MainActivity.searchArchives()rar " + cursor.getCount());
			count = count + cursor.getCount();
			while (cursor.moveToNext())
				archivelist.add(getFileMediaData(RAR));
			System.out.println("<<<checking MainActivity.fetchData.searchArchives()total " + count);
			return ARCHIVE;
		}
		/**
		 * Single MIME-type query for PDF files, newest added first.
		 */
		private int searchPDF(){
			pdflist = new ArrayList<MediaData>();
			String selMimeType = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
			String[] projection = DataManager.projectionFiles;
			MimeTypeMap mimeType = MimeTypeMap.getSingleton();
			String mimeTypePdf = mimeType.getMimeTypeFromExtension(pdftypes[0]);
			String[] selectionArgsPdf = new String[] { mimeTypePdf };
			cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selMimeType, selectionArgsPdf, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
			while (cursor.moveToNext())
				pdflist.add(getFileMediaData(MediaConstants.MEDIA_PDF));
			return PDF;
		}
		/**
		 * Reads the row the cursor field currently points at, so it is only valid inside a
		 * search's moveToNext loop.
		 */
		private MediaData getFileMediaData(int media_type){
			MediaData data = new MediaData();
			data.setMediaType(media_type);
			data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
			data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
			data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
			// date_added is stored in seconds
			data.setDateAdded(1000 * cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
			data.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)));
			data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
			System.out.println("<<<checking MainActivity.fetchData.getFileMediaData() " + data.getMediaMimeType());
			return data;
		}
		private int searchDownloads(){
			downlist = new ArrayList<MediaData>();
			// Lists only the top level of the Downloads folder, subfolders included, without a
			// MediaStore lookup. A missing or unreadable folder lists nothing.
			File[] filesroot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath().toString()).listFiles();
			if (filesroot == null) return DOWNLOADS;
			for (int j = 0; j < filesroot.length; j++){
				MediaData data = new MediaData();
				data.setMediaType(MediaConstants.MEDIA_FILE);
				data.setMediaPath(filesroot[j].getAbsolutePath());
				data.setMediaTitle(filesroot[j].getName());
				// The MIME type comes from FileUtils by file; size and date come from the
				// filesystem, so a subfolder gets whatever length File reports for it.
				data.setMediaMimeType(FileUtils.getFileMimeType(new File(data.getMediaPath())));
				data.setMediaSize(new File(data.getMediaPath()).length());
				data.setDateAdded(new File(data.getMediaPath()).lastModified());
				downlist.add(data);
			}
			return DOWNLOADS;
		}
		/**
		 * Measures the volume that holds the static root path, with used = total - free. For a
		 * total of 32 GB with 8 GB free, used is 24 GB and the percent is "75". A total of 0 makes
		 * the float division NaN, which the int cast turns into 0.
		 */
		private int searchInternal(){
			File rootfile = new File(root);
			long totalSize = rootfile.getTotalSpace();
			long usedSize = rootfile.getTotalSpace() - rootfile.getFreeSpace();
			String internal_space = getAsString(usedSize) + "/" + getAsString(rootfile.getTotalSpace());
			float per = ((float) usedSize / totalSize) * 100;
			String percentage = String.valueOf((int) per);
			System.out.println("<<<checking MainActivity.fetchData.searchInternal() " + percentage);
			internalSpace = internal_space + "#" + percentage;
			return INTERNAL_STORAGE;
		}
		private int searchExternal(){
			// Each pass of the loop overwrites externalPath, so it ends as the last mount in the
			// HashSet's iteration order. With no mounts, it keeps its previous value.
			HashSet<String> extSdCardPath = getExternalMounts();
			Object[] object = extSdCardPath.toArray();
			for (int i = 0; i < getExternalMounts().size(); i++){
				System.out.println("<<<checking MainActivity.fetchData.searchExternal() " + i + " " + externalPath);
				externalPath = (String) object[i];
			}
			// externalSpace gets the same "used/total#percent" form as internalSpace, and stays
			// unchanged when there is no path or the path does not exist.
			if (externalPath != null){
				File exfile = new File(externalPath);
				if (exfile.exists()){
					long totalExSize = exfile.getTotalSpace();
					long usedExSize = exfile.getTotalSpace() - exfile.getFreeSpace();
					String external_space = getAsString(usedExSize) + "/" + getAsString(exfile.getTotalSpace());
					float exper = ((float) usedExSize / totalExSize) * 100;
					String externalpercentage = String.valueOf((int) exper);
					System.out.println("<<<checking MainActivity.fetchData.searchExternal() " + externalpercentage);
					externalSpace = external_space + "#" + externalpercentage;
				}
			}
			return EXTERNAL_STORAGE;
		}
		/**
		 * Counts the entries directly inside the fixed images folder under primary storage,
		 * without checking file types.
		 */
		private int searchWhatsapp(){
			String wpath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + File.separator + "WhatsApp/Media/WhatsApp Images";
			String wpathsent = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + File.separator + "WhatsApp/Media/WhatsApp Images/Sent";
			System.out.println("<<<checking MainActivity.searchWhatsapp() " + wpath);
			File wfile = new File(wpath);
			if (wfile != null && wfile.exists()){
				System.out.println("<<<checking MainActivity.fetchData.searchWhatsapp() " + wfile.listFiles().length);
				whatsappCount = wfile.listFiles().length;
				File wfilesent = new File(wpathsent);
				// the "Sent" folder itself is not an image
				if (wfilesent != null && wfilesent.exists()) whatsappCount = whatsappCount - 1;
			}
			return WHATSAPP;
		}
	}
	/**
	 * Setting the selected state on a bar and its icon switches them to their selected drawable
	 * state; the NORMAL cases switch them back.
	 */
	private void setStorage(int storage){
		switch (storage){
			case INTERNAL_SPACE_NORMAL:
				progress_internal.setSelected(false);
				internal_storage_img.setSelected(false);
				break;
			case INTERNAL_SPACE_FULL:
				progress_internal.setSelected(true);
				internal_storage_img.setSelected(true);
				break;
			case EXTERNAL_SPACE_NORMAL:
				progress_external.setSelected(false);
				external_storage_img.setSelected(false);
				break;
			case EXTERNAL_SPACE_FULL:
				progress_external.setSelected(true);
				external_storage_img.setSelected(true);
				break;
			default:
				break;
		}
	}
	/**
	 * Both onCreateView overrides only delegate to the superclass.
	 */
	@Override public View onCreateView(View parent, String name, Context context, AttributeSet attrs){
		return super.onCreateView(parent, name, context, attrs);
	}
	@Override public View onCreateView(String name, Context context, AttributeSet attrs){
		return super.onCreateView(name, context, attrs);
	}
	/**
	 * Media-type tags that getFileMediaData stores for each file group.
	 */
	private static final int DOCX = 11, PPT = 12, XLS = 13, TXT = 6, CSV = 7, XML = 8, ZIP = 9, RAR = 10;
	/**
	 * The searches index these arrays by position, so reordering an array changes which tag each
	 * MIME type gets.
	 */
	private String pdftypes[] = { "pdf" }, texttypes[] = { "txt", "csv", "xml" }, doctypes[] = { "doc", "docx", "ppt", "pptx", "xls" }, archivetypes[] = { "zip", "rar" };
	/**
	 * Runs a SearchCore scan for the name ".apk" from localfile, or from "/" while localfile is
	 * null, clearing earlier results first. It then reads back whatever the provider holds once
	 * search returns, keeping only parseable archives. Because the rows stay in the provider,
	 * searchPrevAPK can show them later without a new scan.
	 */
	private int searchAPK(final String name){
		SearchCore searcher = new SearchCore(this);
		searcher.setURI(SearchResultsProvider.CONTENT_URI);
		searcher.setQuery(name);
		// A non-null localfile is rebuilt from its own path, so the root is unchanged in that
		// case.
		String root = localfile != null ? localfile.toString() : null;
		if (root != null) localfile = new File(root);
		else localfile = new File("/");
		searcher.dropPreviousResults();
		searcher.setRoot(localfile);
		searcher.search(localfile);
		// read back the search results
		String[] columnInfo = new String[] { "NAME", "PATH" };
		Cursor c = getContentResolver().query(SearchResultsProvider.CONTENT_URI, columnInfo, null, null, "_id DESC");
		apklist = new ArrayList<MediaData>();
		while (c.moveToNext()){
			MediaData data = new MediaData();
			data.setMediaType(MediaConstants.MEDIA_APK);
			data.setMediaTitle(c.getString(0));
			data.setMediaPath(c.getString(1));
			data.setMediaMimeType("application/vnd.android.package-archive");
			data.setMediaSize(new File(data.getMediaPath()).length());
			data.setDateAdded(new File(data.getMediaPath()).lastModified());
			final PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(c.getString(1), 0);
			if (packageInfo != null){
				packageInfo.applicationInfo.sourceDir = data.getMediaPath();
				packageInfo.applicationInfo.publicSourceDir = data.getMediaPath();
				data.setApplicationInfo(packageInfo.applicationInfo);
				apklist.add(data);
			}
		}
		c.close();
		return APK;
	}
	/**
	 * Milliseconds between animation steps for both storage bars.
	 */
	int INTERVAL = 20;
	/**
	 * Animates the internal bar from 1 up to percent on a new thread. A percent of 0 makes no
	 * steps and leaves the bar as it was.
	 */
	private void setInternalSeek(final int percent){
		new Thread(new Runnable() {
			@Override public void run(){
				// Steps the counter once per INTERVAL until it reaches percent: 43 gives 43 steps,
				// about 0.86 s at 20 ms. The counter is set on this worker thread and read by the
				// handler on the main thread; it takes the step itself, so a second run started by
				// a resume cannot push it past percent.
				for (int i = 1; i <= percent; i++){
					internalcount = i;
					try{
						Thread.sleep(INTERVAL);
						handler.sendEmptyMessage(HANDLE_INTERNAL);
					}catch (InterruptedException e){
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Matches setInternalSeek: i runs from 0 and externalcount is set to i + 1, so the external
	 * bar also steps through 1 up to percent.
	 */
	private void setExternalSeek(final int percent){
		new Thread(new Runnable() {
			@Override public void run(){
				for (int i = 0; i < percent; i++){
					externalcount = i + 1;
					try{
						Thread.sleep(INTERVAL);
						handler.sendEmptyMessage(HANDLE_EXTERNAL);
					}catch (InterruptedException e){
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * Fixed when the class loads; searchInternal measures this path.
	 */
	private static String root = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Builds the set of storage roots from environment variables. Without an emulated target, it
	 * uses EXTERNAL_STORAGE, or "/storage/sdcard0" when that is unset. With one, it uses the
	 * target plus a user id. Secondary roots are then added from SECONDARY_STORAGE. The HashSet
	 * drops duplicate paths, and the returned order is not fixed.
	 */
	public static String[] getStorageDirectories(){
		// Final set of paths
		final Set<String> rv = new HashSet<String>();
		// Primary physical SD-CARD (not emulated)
		final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
		// All Secondary SD-CARDs (all exclude primary) separated by ":"
		final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
		// Primary emulated SD-CARD
		final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
		if (TextUtils.isEmpty(rawEmulatedStorageTarget))
		/*
		 * Device has physical external storage; use plain paths
		 */
		{
			// Phone has no SD-CARD reported in ENV Var: assume generic
			if (TextUtils.isEmpty(rawExternalStorage))
			{
				rv.add("/storage/sdcard0");
			}else {
				rv.add(rawExternalStorage);
			}
		}else {
			/*
			 * Device has emulated storage; external storage paths should have
			 * userId burned into them.
			 */
			final String rawUserId;
			// Below API 17 no user id is appended.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) rawUserId = "";
			else {
				final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				// The user id is the last segment of the primary storage path when that segment is
				// numeric: "/storage/emulated/0" gives "0" and the root "<target>/0". A
				// non-numeric last segment leaves the target alone.
				final String[] folders = Pattern.compile("/").split(path);
				final String lastFolder = folders[folders.length - 1];
				boolean isDigit = false;
				try{
					Integer.valueOf(lastFolder);
					isDigit = true;
				}catch (NumberFormatException ignored){
				}
				rawUserId = isDigit ? lastFolder : "";
			}
			/*
			 * /storage/emulated/0[1,2,...]
			 */
			if (TextUtils.isEmpty(rawUserId)) rv.add(rawEmulatedStorageTarget);
			else rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
		}
		/*
		 * Add all secondary storages
		 */
		if (!TextUtils.isEmpty(rawSecondaryStoragesStr)){
			/*
			 * All Secondary SD-CARDs split into array
			 */
			final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
			// SECONDARY_STORAGE lists several roots separated by File.pathSeparator, which is ':'
			// on Android.
			Collections.addAll(rv, rawSecondaryStorages);
		}
		return rv.toArray(new String[rv.size()]);
	}
	/**
	 * Parses the output of the shell mount command for writable volumes that vold manages. The
	 * regex matches, ignoring case, lines that contain "vold", one of the listed filesystem types
	 * and later "rw". Lines containing "asec" are skipped.
	 */
	public static HashSet<String> getExternalMounts(){
		final HashSet<String> out = new HashSet<String>();
		String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
		String s = "";
		try{
			// Runs the shell mount command and reads its whole output into s before waiting for it
			// to exit, so a long output cannot fill the pipe and stall it. Any failure leaves s
			// empty, and the method then returns an empty set.
			final Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
			final InputStream is = process.getInputStream();
			final byte[] buffer = new byte[1024];
			int read;
			while ((read = is.read(buffer)) != -1){
				s = s + new String(buffer, 0, read);
			}
			is.close();
			process.waitFor();
		}catch (final Exception e){
			e.printStackTrace();
		}
		// parse output
		final String[] lines = s.split("\n");
		for (String line : lines){
			if (!line.toLowerCase(Locale.US).contains("asec")){
				if (line.matches(reg)){
					String[] parts = line.split(" ");
					for (String part : parts){
						// Keeps each space-separated token that starts with '/' and does not
						// mention vold. For "/dev/block/vold/x /storage/sdcard1 vfat rw", the
						// device token is dropped and "/storage/sdcard1" is kept.
						if (part.startsWith("/")) if (!part.toLowerCase(Locale.US).contains("vold")) out.add(part);
					}
				}
			}
		}
		return out;
	}
	@Override public void onNavigationDrawerItemSelected(int position){
		// The positions follow the drawer_items array: app backup, settings backup, user
		// dictionary backup, offer apps.
		String title = getResources().getStringArray(R.array.drawer_items)[position];
		switch (position){
			case 0:
				startActivity(new Intent(MainActivity.this, AppBackupActivity.class));
				break;
			case 1:
				startActivity(new Intent(MainActivity.this, AllBackupActivity.class).putExtra("title", title).putExtra("nameid", SettingsExporter.NAMEID).putExtra("id", SettingsExporter.ID));
				break;
			case 2:
				startActivity(new Intent(MainActivity.this, AllBackupActivity.class).putExtra("title", title).putExtra("nameid", UserDictionaryExporter.NAMEID).putExtra("id", UserDictionaryExporter.ID));
				break;
			case 3:
				startActivity(new Intent(MainActivity.this, OfferActivity.class));
				break;
			default:
				break;
		}
	}
	/**
	 * Static, and holds the activity only weakly, so messages still queued from a bar thread do
	 * not keep a finished activity alive. Created in onCreate on the main thread, so it runs on
	 * the main looper.
	 */
	private static class MyHandler extends Handler{
		private final WeakReference<MainActivity> mTarget;
		public MyHandler(Context context){
			mTarget = new WeakReference<MainActivity>((MainActivity) context);
		}
		@Override public void handleMessage(Message msg){
			// A storage bar thread may still post after its activity has been collected.
			if (mTarget.get() == null) return;
			if (msg.what == HANDLE_INTERNAL){
				mTarget.get().progress_internal.setProgress(mTarget.get().internalcount);
				// A count above 85 marks the volume full on every such step; for percent 90, steps
				// 86 through 90 each call setStorage.
				if (mTarget.get().internalcount > STORAGE_FULL) mTarget.get().setStorage(INTERNAL_SPACE_FULL);
			}else if (msg.what == HANDLE_EXTERNAL){
				mTarget.get().progress_external.setProgress(mTarget.get().externalcount);
				if (mTarget.get().externalcount > STORAGE_FULL) mTarget.get().setStorage(EXTERNAL_SPACE_FULL);
			}
		}
	}
	/**
	 * Opens FolderActivity at the given directory, the same way the storage tiles do.
	 */
	public void showFragment(String dir){
		Intent intent = new Intent(MainActivity.this, FolderActivity.class);
		intent.putExtra("directory", dir);
		startActivity(intent);
	}
	/**
	 * Returns a relative File named "internal", not a path on a storage volume.
	 */
	public File getLastFolder(){
		return new File("internal");
	}
	/**
	 * Receives each FetchData result. count is the label text, except for the storage codes, where
	 * it carries encoded strings. txtMediaList is used only for DOCUMENTS.
	 */
	@Override public void onUpdate(int type, List<MediaData> mediaList, String count, List<MediaData> txtMediaList){
		switch (type){
			case FetchData.IMAGES:
				imagelist.addAll(mediaList);
				txt_totalimages.setText("(" + count + ")");
				break;
			case FetchData.VIDEOS:
				videolist.addAll(mediaList);
				txt_totalvideos.setText("(" + count + ")");
				break;
			case FetchData.MUSIC:
				// Audio and a fresh apps scan replace their list; the other branches append to
				// whatever their list already holds.
				audiolist.clear();
				audiolist.addAll(mediaList);
				txt_totalmusic.setText("(" + count + ")");
				break;
			case FetchData.DOCUMENTS:
				docslist.addAll(mediaList);
				textlist.addAll(txtMediaList);
				txt_totaldocs.setText("(" + count + ")");
				break;
			case FetchData.APPS:
				apklist.clear();
				apklist.addAll(mediaList);
				txt_totalapps.setText("(" + count + ")");
				break;
			// Saved APK rows add to the list and only update the label when non-empty, so an empty
			// result leaves the count shown so far.
			case FetchData.SAVED_APPS:
				apklist.addAll(mediaList);
				if (mediaList.size() > 0) txt_totalapps.setText("(" + count + ")");
				break;
			case FetchData.PDFS:
				pdflist.addAll(mediaList);
				txt_totalpdfs.setText("(" + count + ")");
				break;
			case FetchData.COMPRESSED:
				archivelist.addAll(mediaList);
				txt_totalcompress.setText("(" + count + ")");
				break;
			case FetchData.DOWNLOADS:
				downlist.addAll(mediaList);
				txt_totaldownloads.setText("(" + count + ")");
				break;
			case FetchData.WHATSAPP:
				// The count must be a decimal integer here, or valueOf throws
				// NumberFormatException.
				whatsappCount = Integer.valueOf(count);
				txt_totalwhatsapp.setText("(" + count + ")");
				break;
			// count has the "display#percent" form; the number after '#' starts the bar animation.
			case FetchData.INTERNAL:
				String internal_space_display_update = count.split("#")[0];
				int size = Integer.valueOf(count.split("#")[1]);
				setInternalSeek(size);
				txt_internal.setText(internal_space_display_update);
				break;
			case FetchData.EXTERNAL:
				// format: path@space#percent
				if (count != null){
					externalPath = count.split("@")[0];
					String ex_space_display_update = count.split("@")[1].split("#")[0];
					int exsize = Integer.valueOf(count.split("#")[1]);
					txt_external.setText(ex_space_display_update);
					setExternalSeek(exsize);
				}else {
					// No volume reported: the SD tile is hidden and the storage row takes the
					// single-frame background.
					btn_sdstorage.setVisibility(View.GONE);
					ll_storage.setBackgroundResource(R.drawable.single_frame);
				}
				break;
			default:
				break;
		}
	}
}
