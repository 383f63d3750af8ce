/*
 * A fragment that shows backed-up APKs in a ListView through ArchivedAdapter and lets the user
 * select them and install the chosen ones. onAttach builds the adapter from the list given at
 * construction, and onCreateView then inflates the layout and hands that adapter to the list, so
 * attach must run first. Row taps, the select-all button and the restore button all act on the
 * adapter's check flags and counter. Restore collects the ticked entries, clears the ticks, starts
 * an install for each APK and marks the affected rows. Reload requests go back to the host
 * activity through ReloadInterface with the FRAG_ARCHIVED tag.
 */
package magic.flash.black.file.manager.birds.application.custom.appbackup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import magic.flash.black.file.manager.birds.R;

public class ArchivedFrag extends Fragment implements View.OnClickListener {
    private List<AppInfo> appInfos = new ArrayList<AppInfo>();
    private Button btn_restore;
    private ImageButton btn_selectall;
    private ImageButton btn_reload;
    private ListView archived_list;
    private List<Boolean> selection;
    private ReloadInterface reloadInterface;
    /**
     * Because it is static, the last restored selection is shared by every instance of this
     * fragment.
     */
    protected static List<AppInfo> selected = new ArrayList<AppInfo>();
    public ArchivedAdapter archivedAdapter;
    private TextView txt_no_backup;
    /**
     * Row positions of the entries returned by the latest getList call, in the same order.
     */
    private  List<Integer> selected_postns = new ArrayList<Integer>();
    
    public ArchivedFrag() {
    }

    public ArchivedFrag(List<AppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    /**
     * Uses txt_no_backup and btn_selectall, so it may only be called after onCreateView has run.
     * setList resets all ticks, so the select-all button is unselected to match.
     */
    public void reloadFrag(List<AppInfo> appInfos){
        this.appInfos = appInfos;
        if(appInfos.size()>0)
            txt_no_backup.setVisibility(View.GONE);
        archivedAdapter.setList(appInfos);
        archivedAdapter.notifyDataSetChanged();
        btn_selectall.setSelected(false);
    }
    /**
     * Flips the select-all state: the button's selected flag holds the current mode, the
     * checkboxes take its opposite, and the new flag is returned.
     */
    public boolean selectAll(){
        
        updateAllCheckbox(btn_selectall.isSelected() ? false : true);
        btn_selectall.setSelected(btn_selectall.isSelected() ? false : true);
        return btn_selectall.isSelected();
    }
    
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        selection = new ArrayList<Boolean>();

        View view = inflater.inflate(R.layout.appbackup_archivedfrag, container, false);

        initView(view);
        
        if(appInfos.size()>0)
            txt_no_backup.setVisibility(View.GONE);

        return view;
    }

    private void initView(View view) {

        // Declear Button
        btn_restore = (Button) view.findViewById(R.id.btn_restore);
        btn_selectall = (ImageButton) view.findViewById(R.id.btn_selectall);
        btn_reload = (ImageButton) view.findViewById(R.id.btn_reload);
        // declear list view
        archived_list = (ListView) view.findViewById(R.id.archived_list);
        txt_no_backup = (TextView) view.findViewById(R.id.txt_no_backup);
        // set On CLick listner
        btn_restore.setOnClickListener(this);
        btn_selectall.setOnClickListener(this);
        btn_reload.setOnClickListener(this);

        // set adapter
        archived_list = (ListView) view.findViewById(R.id.archived_list);
        archived_list.setAdapter(archivedAdapter);
        archived_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) { 
                // Tapping anywhere on a row toggles its flag in the adapter and mirrors it on the
                // row checkbox, moving selected_counter by one before the host is notified.
                ArchivedAdapter.ArchivedViewHolder holder = (ArchivedAdapter.ArchivedViewHolder) view.getTag();
                boolean status = archivedAdapter.isChecked(pos)?false:true;
                archivedAdapter.setChecked(pos,status);
                holder.app_select.setChecked(archivedAdapter.isChecked(pos));
                
                if(status)
                    archivedAdapter.selected_counter ++;
                else
                    archivedAdapter.selected_counter --;
                
                archivedAdapter.checkChange();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity() must implement OnCheckChange, because the adapter casts it.
        archivedAdapter = new ArchivedAdapter(getActivity(), appInfos, selection);
        // The host activity must also implement ReloadInterface, or attachment fails with
        // ClassCastException.
        reloadInterface = (ReloadInterface) activity;
    }

    @Override
    public void onClick(View view) {

        if (view == btn_restore) {
            extractList();
        } else if (view == btn_reload) {
            reloadInterface.reloadFrag(AppConstant.FRAG_ARCHIVED);
        }else if(view == btn_selectall){
            selectAll();
        }
    }

    /**
     * getList must run before the checkboxes are cleared, since it reads the ticks and records
     * their positions for updateSelectedStatus.
     */
    private void extractList() {

        selected = getList();
        
        if(selected.size() > 0){
            archivedAdapter.fillCheckbox(false);
            archivedAdapter.notifyDataSetChanged();
            for (AppInfo app_info : selected) {
                // Sends one install request for each selected APK path.
                Utility.installApk(getActivity(), app_info.getPath());
            }
            
            updateSelectedStatus();
            btn_selectall.setSelected(false);
        }else{
            Utility.displayMessage(getActivity(), getString(R.string.pls_select));
        }
        
    }

    /**
     * For each restored position, the visible child index is the position minus the first visible
     * position; for example, position 12 with row 10 at the top is child 2. Visible rows are
     * rebound, relabelled and flagged installed in the adapter, and a row that is off screen
     * triggers a reload of this list from the host.
     */
    private void updateSelectedStatus() {

        for(int i=0;i<selected_postns.size();i++){
            int postion = selected_postns.get(i);
            
            View view = archived_list.getChildAt(postion - archived_list.getFirstVisiblePosition());
            if(view != null){
                archivedAdapter.getView(postion, view, archived_list);
                ArchivedAdapter.ArchivedViewHolder holder = (ArchivedAdapter.ArchivedViewHolder) view.getTag();
                holder.app_status.setText(getString(R.string.archived)); 
                archivedAdapter.setAppInstalled(selected_postns.get(i));
            } else{
                reloadInterface.reloadFrag(AppConstant.FRAG_ARCHIVED);
            }   
        }
    }

    private void updateAllCheckbox(boolean selectall) {

        archivedAdapter.fillCheckbox(selectall);

    }

    /**
     * Walks every entry in order and keeps the ticked ones, so the result and selected_postns
     * share the same order; an empty result means nothing is ticked.
     */
    public List<AppInfo> getList() {
        selected_postns.clear();
        List<AppInfo> selec = new ArrayList<AppInfo>();
        for (int i = 0; i < appInfos.size(); i++) {
            if (archivedAdapter.isChecked(i)) {
                selec.add(appInfos.get(i));
                selected_postns.add(i);
            }
        }

        return selec;
    }

}
