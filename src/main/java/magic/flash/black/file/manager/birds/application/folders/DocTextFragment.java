/*
 * Shows one of two shared file lists, documents or text files, in a ViewSwitcher that holds a
 * ListView and a GridView over the same data. The list is chosen by isDOC, which is saved in the
 * arguments and read back in onAttach. Both adapters are built in onAttach, so it must run before
 * onCreateView hands them to the views. A tap opens the file in another app. A long tap asks
 * DocumentsActivity to put both tabs in selection mode, after which taps toggle items until
 * onBackPress restores opening. The static FileUtils.isGridView flag decides which of the two
 * views each step touches, and selection is kept in the status of the shared MediaData objects.
 */
package magic.flash.black.file.manager.birds.application.folders;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.Data;
import magic.flash.black.file.manager.birds.application.custom.GridAdapter;
import magic.flash.black.file.manager.birds.application.custom.ListAdapter;
import magic.flash.black.file.manager.birds.application.custom.MediaData;

public class DocTextFragment extends Fragment{

    /**
     * Paths of the items this fragment has selected; only selectFile adds to or removes from it.
     */
    private ArrayList<String> mSelectedItems=new ArrayList<String>();
    private ViewSwitcher viewswitcher;
    private ListView list;
    private GridView grid;
    /**
     * True for the documents list and false for text files; it also gives the tab index, 0 or 1,
     * that onCreateView writes this fragment into.
     */
    private boolean isDOC;
    private GridAdapter gridAdapter;
    private ListAdapter adapter;

    /**
     * The fragment manager uses this one when it restores the fragment; isDOC then comes back from
     * the arguments.
     */
    public DocTextFragment() {
    }

    /**
     * isDoc picks which Data list every adapter and click handler below reads from. It is kept in
     * the arguments so that it outlives a recreation.
     */
    public DocTextFragment(boolean isDoc) {
        this.isDOC=isDoc;
        Bundle args=new Bundle();
        args.putBoolean("isDOC",isDoc);
        setArguments(args);
    }

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reading the flag here rather than trusting the field covers a fragment rebuilt through
        // the empty constructor, where the field starts false.
        isDOC=getArguments().getBoolean("isDOC");

        // The click handlers below index this same Data list with the adapter position, so the
        // adapters' order must follow that list.
        if(isDOC) {
            adapter = new ListAdapter(activity, Data.getInstance().getList());
            gridAdapter=new GridAdapter(activity,Data.getInstance().getList());
        }else {
            adapter=new ListAdapter(activity, Data.getInstance().getTextList());
            gridAdapter=new GridAdapter(activity,Data.getInstance().getTextList());
        }
    }

    /**
     * DocumentsActivity calls this before it flips FileUtils.isGridView, so the flag still holds
     * the old mode. True steps the switcher forward and false steps it back, and both tabs move
     * together.
     */
    protected void changeView() {
        if(FileUtils.isGridView)
            viewswitcher.showNext();
        else
            viewswitcher.showPrevious();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       View view=inflater.inflate(R.layout.doctextlayout,null);
       list=(ListView)view.findViewById(R.id.list);
       viewswitcher=(ViewSwitcher)view.findViewById(R.id.viewswitcher);
       // A fragment restored after a recreation takes the place of the one the activity built anew,
       // so the activity's calls reach the fragment on screen.
       ((DocumentsActivity)getActivity()).fragmentslist.set(isDOC ? 0 : 1, this);
       ((DocumentsActivity)getActivity()).btn_switchview.setSelected(FileUtils.selectView(viewswitcher));
       grid=(GridView)view.findViewById(R.id.gridview);

        // In normal mode a tap opens the item's file; activateSelectListener and onBackPress
        // replace this listener later.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MediaData data;
                if(isDOC)
                    data = Data.getInstance().getList().get(i);
                else
                    data = Data.getInstance().getTextList().get(i);
                openFile(data.getMediaPath(),data.getMediaMimeType());
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MediaData data;
                if(isDOC)
                    data = Data.getInstance().getList().get(i);
                else
                    data = Data.getInstance().getTextList().get(i);

                openFile(data.getMediaPath(),data.getMediaMimeType());
            }
        });

        // A long tap first switches both tabs to selecting taps, then toggles this item. Returning
        // true consumes the event, so no ordinary click follows it.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                MediaData data;
                if(isDOC)
                    data = Data.getInstance().getList().get(i);
                else
                    data = Data.getInstance().getTextList().get(i);
                ((DocumentsActivity) getActivity()).activateSelection();
                selectFile(data);
                return true;
            }
        });

        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                MediaData data;
                if(isDOC)
                    data = Data.getInstance().getList().get(i);
                else
                    data = Data.getInstance().getTextList().get(i);

                ((DocumentsActivity) getActivity()).activateSelection();
                selectFile(data);
                return true;
            }
        });

        list.setAdapter(adapter);
        grid.setAdapter(gridAdapter);

        return view;
    }

    /**
     * Only the view of the current mode gets the selecting listener; the hidden view keeps the
     * listener it had.
     */
    public void activateSelectListener() {
        if(FileUtils.isGridView) {
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    MediaData data;
                    if(isDOC)
                        data = Data.getInstance().getList().get(i);
                    else
                        data = Data.getInstance().getTextList().get(i);
                    selectFile(data);
                }
            });
        }
        else {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    MediaData data;
                    if(isDOC)
                        data = Data.getInstance().getList().get(i);
                    else
                        data = Data.getInstance().getTextList().get(i);
                    selectFile(data);
                }
            });
        }

    }


    /**
     * Flips the item's status and mirrors it in mSelectedItems. An unselected item becomes
     * selected and its path is added; a second toggle turns it off and removes the path. Only the
     * visible adapter is redrawn, and then the activity is told the new state for that file.
     */
    private void selectFile(MediaData data) {
        data.setStatus(!data.getStatus());

        if(FileUtils.isGridView)
            gridAdapter.notifyDataSetChanged();
        else
            adapter.notifyDataSetChanged();

        if (data.getStatus())
            mSelectedItems.add(data.getMediaPath().toString());
        else
            mSelectedItems.remove(data.getMediaPath().toString().trim());

        ((DocumentsActivity)getActivity()).setFileSelected(new File(data.getMediaPath()),data.getStatus());
    }


    /**
     * Ends selection mode for this tab: it hides the checkboxes in the visible adapter, puts back
     * the open-file tap listener and clears the status of every item that adapter holds.
     */
    public void onBackPress() {
        if (FileUtils.isGridView) {
            gridAdapter.viewCheckbox=false;
            gridAdapter.notifyDataSetChanged();
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    MediaData data;
                    if(isDOC)
                        data = Data.getInstance().getList().get(i);
                    else
                        data = Data.getInstance().getTextList().get(i);

                    openFile(data.getMediaPath(),data.getMediaMimeType());
                }
            });
            for(int position=0;position<gridAdapter.getCount();position++)
            {
                gridAdapter.getItem(position).setStatus(false);
            }
        }
        else {
            adapter.viewCheckbox=false;
            adapter.notifyDataSetChanged();
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    MediaData data;
                    if(isDOC)
                        data = Data.getInstance().getList().get(i);
                    else
                        data = Data.getInstance().getTextList().get(i);

                    openFile(data.getMediaPath(),data.getMediaMimeType());
                }
            });
            for(int position=0;position<adapter.getCount();position++)
            {
                adapter.getItem(position).setStatus(false);
            }
        }
    }

    /**
     * The activity has already set every status in both Data lists, so this only redraws the view
     * that is showing.
     */
    public void onSelectAll() {
        if(FileUtils.isGridView)
            gridAdapter.notifyDataSetChanged();
        else
            adapter.notifyDataSetChanged();
    }

    /**
     * Sends an ACTION_VIEW intent with a file Uri and the stored MIME type so the system picks a
     * viewer. When no installed app accepts it, startActivity throws ActivityNotFoundException and
     * a short toast is shown instead.
     */
    private void openFile(String path,String mimetype) {
        File file=new File(path);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mimetype);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Oops! No Applications found to open this",Toast.LENGTH_SHORT).show();
        }
    }
}
