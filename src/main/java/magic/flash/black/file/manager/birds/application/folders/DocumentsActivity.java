/*
 * Hosts two pager tabs, documents at index 0 and text files at index 1. Each is a DocTextFragment
 * over a shared Data list, or both are NoDataFragment pages when the starting intent sets no_data.
 * Tab header taps move the pager, and pager scrolling restyles the headers. The menu item and the
 * switch button ask both fragments to change view before flipping the shared FileUtils.isGridView
 * flag, and the selection callbacks fan out to both fragments. After a rename or delete the Data
 * lists are updated, setAllDOCTEXTFiles is called and every selection is cleared.
 */
package magic.flash.black.file.manager.birds.application.folders;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.utils.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.Data;
import magic.flash.black.file.manager.birds.application.custom.MediaData;

public class DocumentsActivity extends AppActionBar implements View.OnClickListener {

    private TextView txt_installed, txt_archived;
    private ViewPager vpager;
    private TabsAdapter tabsAdapter;
    private LinearLayout adslayout1;
    private LinearLayout tab_installed,tab_archived;
    private View archived_selector,installed_selector;
    /**
     * Holds the tab fragments by index. TabsAdapter keeps this same list object, so when a
     * restored DocTextFragment puts itself in here, the menu and button handlers reach it too.
     */
    public List<Fragment> fragmentslist=new ArrayList<>();
    /**
     * Looked up only when there is data; on the empty pages it stays null and so matches no
     * clicked view.
     */
    protected ImageButton btn_switchview;
    InterstitialAd mInterstitialAd;
    /**
     * Taken from the intent extra no_data, which defaults to false; it selects the empty pages and
     * turns off the view switch.
     */
    private boolean nodata;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String page_type=getIntent().getStringExtra("page_type");
        setAppActionBar(page_type);
        setContentView(R.layout.custom_documents_layout);

        nodata=getIntent().getBooleanExtra("no_data",false);

        vpager = (ViewPager) findViewById(R.id.vpager);
        tab_archived=(LinearLayout)findViewById(R.id.tab_archived);
        tab_installed=(LinearLayout)findViewById(R.id.tab_installed);

        txt_installed = (TextView) findViewById(R.id.txt_installed);
        txt_archived = (TextView) findViewById(R.id.txt_archived);
        archived_selector=findViewById(R.id.archived_selector);
        installed_selector=findViewById(R.id.installed_selector);

        tab_archived.setOnClickListener(this);
        tab_installed.setOnClickListener(this);

        vpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While a swipe is under way, position is the left page, so the first tab stays
                // highlighted until the pager has settled on page 1. For example, halfway from
                // page 0 to page 1 the position is still 0.
                if(position==0)
                    activateInstall();
                else if(position==1)
                    activateArchived();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both branches add two fragments, so the pager always has two pages and the indexes 0 and
        // 1 used below stay valid.
        if(nodata)
        {
            fragmentslist.add(new NoDataFragment());
            fragmentslist.add(new NoDataFragment());
        }
        else {
            btn_switchview = (ImageButton) findViewById(R.id.btn_switchview);
            btn_switchview.setOnClickListener(this);
            fragmentslist.add(new DocTextFragment(true));
            fragmentslist.add(new DocTextFragment(false));
            setAllDOCTEXTFiles();
        }

        tabsAdapter = new TabsAdapter(getSupportFragmentManager(), fragmentslist);
        vpager.setAdapter(tabsAdapter);
        AdmobLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.newmenu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_changeView:
                // The empty page holds no lists to switch.
                if(nodata)
                    break;
                // The interstitial loads in the background, so the switch below goes ahead without
                // waiting for it.
                showAd();
                // The icon is chosen from the flag before it flips a few lines down.
                if(FileUtils.isGridView)
                    item.setIcon(R.drawable.asus_ic_grid_view_click);
                else
                    item.setIcon(R.drawable.asus_ic_list_view_click);

                ((DocTextFragment) tabsAdapter.fragments.get(0)).changeView();
                ((DocTextFragment) tabsAdapter.fragments.get(1)).changeView();
                FileUtils.isGridView=!FileUtils.isGridView;
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only list mode sets the icon here; in grid mode the icon is left as it was.
        if(!FileUtils.isGridView)
            menu.findItem(R.id.menu_changeView).setIcon(R.drawable.asus_ic_grid_view_click);
        return super.onPrepareOptionsMenu(menu);
    }

    private void activateInstall()
    {
        txt_installed.setTypeface(Typeface.DEFAULT_BOLD);
        installed_selector.setVisibility(View.VISIBLE);
        archived_selector.setVisibility(View.GONE);
        txt_archived.setTypeface(Typeface.DEFAULT);
    }

    private void activateArchived()
    {
        txt_archived.setTypeface(Typeface.DEFAULT_BOLD);
        archived_selector.setVisibility(View.VISIBLE);
        installed_selector.setVisibility(View.GONE);
        txt_installed.setTypeface(Typeface.DEFAULT);
    }


    /**
     * Serves fragments straight from the shared list by position and builds none itself, so the
     * list must already hold both before setAdapter.
     */
    private class TabsAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public TabsAdapter(FragmentManager fm, List<Fragment> listoffragments) {
            super(fm);

            fragments = listoffragments;
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);

        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onClick(View v) {
        if(v==tab_installed)
            vpager.setCurrentItem(0);
        else if(v==tab_archived)
            vpager.setCurrentItem(1);
        else if(v==btn_switchview) {
            // As the menu item: both tabs switch, reading the flag before it flips.
            ((DocTextFragment) tabsAdapter.fragments.get(0)).changeView();
            ((DocTextFragment) tabsAdapter.fragments.get(1)).changeView();
            FileUtils.isGridView=!FileUtils.isGridView;
            // The button shows as selected while grid mode is on.
            btn_switchview.setSelected(FileUtils.isGridView);
        }
    }

    /**
     * A fragment calls this on its first long tap. Both tabs switch their tap listeners, so
     * selection works on either page.
     */
    public void activateSelection() {
       ((DocTextFragment)fragmentslist.get(0)).activateSelectListener();
       ((DocTextFragment)fragmentslist.get(1)).activateSelectListener();
    }

    /**
     * Leaving the action mode restores normal taps in both tabs and clears their item statuses.
     */
    @Override
    public void onDestroyActionMode() {
        ((DocTextFragment)fragmentslist.get(0)).onBackPress();
        ((DocTextFragment)fragmentslist.get(1)).onBackPress();
    }

    /**
     * Sets the status of every item in both Data lists, not only those of the visible tab, then
     * asks each fragment to redraw.
     */
    @Override
    public void onSelectUnselect(boolean isSelectALL) {

        for(MediaData data: Data.getInstance().getList())
        {
            data.setStatus(isSelectALL);
        }

        for(MediaData data: Data.getInstance().getTextList())
        {
            data.setStatus(isSelectALL);
        }
        ((DocTextFragment)fragmentslist.get(0)).onSelectAll();
        ((DocTextFragment)fragmentslist.get(1)).onSelectAll();
    }

    @Override
    public void onFileRename(int fileposition, String filename) {
        // The position counts the documents first, then the text files, as setAllDOCTEXTFiles
        // lists them.
        List<MediaData> list = Data.getInstance().getList();
        // For example, with 3 documents, position 4 becomes index 1 of the text list.
        if (fileposition >= list.size()) {
            fileposition -= list.size();
            list = Data.getInstance().getTextList();
        }
        MediaData data = list.get(fileposition);
        // The file keeps its folder and takes the new name, so /sdcard/docs/a.pdf renamed to b.pdf
        // becomes /sdcard/docs/b.pdf.
        data.mediaPath = new File(new File(data.getMediaPath()).getParentFile(), filename).getAbsolutePath();
        data.setMediaTitle(filename);
        // Relists the files and clears all selections, as a delete does.
        setAllDOCTEXTFiles();
        onSelectUnselect(false);
    }

    @Override
    public void onFileDelete(HashSet<File> files) {
        // Removal goes through the iterator so the lists can shrink while they are walked. A
        // MediaData is removed when a File built from its path equals one in the set, and File
        // equality compares path strings, so the paths must be written alike.
        for (List<MediaData> list : Arrays.asList(Data.getInstance().getList(), Data.getInstance().getTextList())) {
            for (Iterator<MediaData> it = list.iterator(); it.hasNext(); ) {
                if (files.contains(new File(it.next().getMediaPath())))
                    it.remove();
            }
        }
        setAllDOCTEXTFiles();
        onSelectUnselect(false);
    }

    /**
     * Moves, copies and extractions leave the lists as they are.
     */
    @Override
    public void onFileMoved(Set<File> files) {

    }

    @Override
    public void onFileCopied(Set<File> files) {

    }

    @Override
    public void onFileExtract(File files) {

    }

    /**
     * Requests an ad once, from onCreate, for the banner view in the layout.
     */
    private void AdmobLoad() {
        AdView mAdView = (AdView) findViewById(R.id.google_ad_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void showAd() {

        // A new interstitial is built on every view switch and is shown as soon as it loads. A
        // failed load or a close does nothing.
        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.google_full_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int error) {

            }

            @Override
            public void onAdClosed() {

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
