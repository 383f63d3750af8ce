/*
 * Binds a list of AppInfo records for backed-up APK files to list rows, each showing icon, name,
 * permission count, file size and date, an installed marker and a checkbox. Check state lives in
 * mCheckStates, indexed by row position, while selected_counter tracks how many rows are ticked.
 * fillCheckbox, setList and row checkbox clicks update both together and report the count to the
 * host through checkChange, tagged FRAG_ARCHIVED. The hosting fragment also reads and writes the
 * flags and the public counter directly through isChecked, setChecked and selected_counter.
 */
package magic.flash.black.file.manager.birds.application.custom.appbackup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import magic.flash.black.file.manager.birds.R;

public class ArchivedAdapter extends BaseAdapter {

    
    private Context context;
    private OnCheckChange checkChange;
    /**
     * Replaced wholesale by the constructor and setList; getCount, getItem and getView all read
     * from it.
     */
    private List<AppInfo> appInfos = new ArrayList<AppInfo>();

    protected List<Boolean> checked;

    /**
     * One flag per entry of appInfos; it is reallocated whenever the list is replaced so its
     * length matches getCount.
     */
    public boolean[] mCheckStates;
    /**
     * Number of ticked rows, passed to the host on each checkChange call.
     */
    public int selected_counter;

    public ArchivedAdapter(Context mainActivity, List<AppInfo> appInfos, List<Boolean> checked) {
        context = mainActivity;
        // The context must implement OnCheckChange, or construction fails with ClassCastException.
        checkChange = (OnCheckChange) mainActivity;
        this.appInfos = appInfos;
        // Every row starts unticked, which matches selected_counter keeping its default of zero.
        mCheckStates = new boolean[appInfos.size()];
    }

    /**
     * Ticks or clears every row at once, and sets the counter to the full list size or zero so it
     * agrees with the flags; for example, selecting all of 7 apps gives 7.
     */
    public void fillCheckbox(boolean status) {
        Arrays.fill(mCheckStates, status);
        if (status) {
            selected_counter = appInfos.size();
        } else {
            selected_counter = 0;
        }
        checkChange();
        notifyDataSetChanged();
    }
    
    /**
     * Replacing the list discards all earlier selections, because positions in the old array would
     * not refer to the same apps.
     */
    public void setList(List<AppInfo> packageList){
        appInfos = packageList;
        mCheckStates = new boolean[appInfos.size()];
        selected_counter = 0;
        checkChange();
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return appInfos.get(position);
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;

    }

    /**
     * Marks the entry so the next bind of that row shows the installed label.
     */
    protected void setAppInstalled(int position) {
        appInfos.get(position).setApkInstalled(true);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);

        ArchivedViewHolder holder;

        // A new row view gets a holder caching its child views; a recycled one reuses the holder
        // stored in its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.appbackup_req_item, parent, false);

            holder = new ArchivedViewHolder();
            holder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.apkname = (TextView) convertView.findViewById(R.id.app_name);
            holder.app_status = (TextView) convertView.findViewById(R.id.txt_archived);
            holder.app_per_count = (TextView) convertView.findViewById(R.id.app_per_count);
            holder.txt_size_date = (TextView) convertView.findViewById(R.id.txt_size_date);
            holder.app_select = (CheckBox) convertView.findViewById(R.id.app_select);
            // Tagging the permission label with the holder lets its click handler reach the
            // permissions array of whichever row the view is currently showing.
            holder.app_per_count.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (ArchivedViewHolder) convertView.getTag();
        }

        try {

            
            final AppInfo appInfo = appInfos.get(position);
           

            if (appInfo != null) {
                if (appInfo.getPermissions() != null) {
                    // permissions are stored as a '#'-separated list, empty when there are none
                    holder.permissions = appInfo.getPermissions().length() == 0 ? new String[0] : appInfo.getPermissions().toString().split("#");
                    holder.app_per_count.setText(Utility.drawUnderLine(String.format(context.getResources().getString(R.string.no_of_perm), String.valueOf(holder.permissions.length))));
                    holder.app_per_count.setTextColor(Utility.getColor(holder.permissions.length, context));
                }

                // The size comes from the APK file on disk at getPath and is read again on every
                // bind.
                holder.txt_size_date.setText(Utility.formatSize(new File(appInfo.getPath()).length()) + " | " + Utility.getDate(appInfo.getAppInstalledDate()));

                // A bitmap already held on the record is used first; otherwise the icon is read
                // from the APK.
                Bitmap bitmap = appInfo.getAppIconBitmap();

                if (bitmap != null) {
                    holder.app_icon.setImageBitmap(bitmap);
                } else {

                    try {

                           // read from the backed-up APK, so an app no longer installed keeps its
                           // icon; an unreadable file leaves the icon empty
                           PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(appInfo.getPath(), PackageManager.GET_PERMISSIONS);

                        // point the application info at the stored APK so its icon is loaded from there
                        packageInfo.applicationInfo.sourceDir = appInfo.getPath();
                        packageInfo.applicationInfo.publicSourceDir = appInfo.getPath();
                        
                        holder.app_icon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo)); 

                    } catch (Exception e) {

                        // Clears any icon left over from the row this view showed before.
                        holder.app_icon.setImageBitmap(null);
                    }
                }
                // Recycled views keep their old text, so the status is set in both branches.
                if(appInfo.isApkInstalled())
                    holder.app_status.setText(context.getResources().getString(R.string.installed));
                else
                    holder.app_status.setText("");
                    
                holder.apkname.setText(appInfo.getAppName());

                // The position is stored in the checkbox tag on every bind, so the click handler
                // writes to the flag of the row now shown rather than the one the view was created
                // for.
                holder.app_select.setTag(position);
                holder.app_select.setChecked(mCheckStates[position]);
                holder.app_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox buttonView = (CheckBox) v;
                        // By the time of the click the box has already toggled, so isChecked is
                        // the new state, and the counter moves by one in that direction.
                        boolean isChecked = buttonView.isChecked();
                        
                        if(isChecked)
                            selected_counter++;
                        else
                            selected_counter--;                 
                        
                        mCheckStates[(Integer) buttonView.getTag()] = isChecked;
                        checkChange();

                    }
                });

                holder.app_per_count.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Looks up the holder from the clicked view's tag rather than the one
                        // captured in getView.
                        ArchivedViewHolder holder = (ArchivedViewHolder) v.getTag();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getResources().getString(R.string.perms));
                        builder.setMessage(Utility.getPermissions(holder.permissions));
                        builder.show(); 
                    }
                });
            }
            

        } catch (Exception e) {
            
        }

        return convertView;
    }
    
    public boolean isChecked(int position){
        return mCheckStates[position];
    }
    
    public void setChecked(int position, boolean isChecked){
        mCheckStates[position] = isChecked;
    }
    
    /**
     * Reports the current count for the archived list to the host activity that was cast in the
     * constructor.
     */
    protected void checkChange() {
        checkChange.onCheckChange(AppConstant.FRAG_ARCHIVED ,selected_counter);
    }

    /**
     * Caches one row's child views and its split permission list; app_status and app_select are
     * protected so the fragment can update them.
     */
    protected class ArchivedViewHolder {

        private ImageView app_icon;
        private TextView apkname;
        protected TextView app_status;
        protected CheckBox app_select;
        private TextView app_per_count;
        private TextView txt_size_date;
        private String[] permissions;

    }

}
