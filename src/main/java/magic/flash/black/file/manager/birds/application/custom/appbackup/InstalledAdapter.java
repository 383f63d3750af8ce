/*
 * Binds AppInfo records for installed apps to list rows, each showing icon, name, permission
 * count, file size and date, an archived marker and a checkbox. mCheckStates holds one flag per
 * position and selected_counter holds the number of ticked rows. fillCheckbox and setList set both
 * together, while row checkbox clicks change them by one, and each of these reports the count to
 * the host through checkChange, tagged FRAG_INSTALL. Rows share the appbackup_req_item layout with
 * the archived list, but here icons come from the installed package rather than from an APK file.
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
import java.util.Arrays;
import java.util.List;

import magic.flash.black.file.manager.birds.R;

public class InstalledAdapter extends BaseAdapter {

    /**
     * Same length as packageList; it is reallocated, all false, whenever the list is replaced.
     */
    public boolean[] mCheckStates;

    
    private Context context;
    private OnCheckChange checkChange;
    private List<AppInfo> packageList;
    /**
     * Count of ticked rows sent to the host with each checkChange.
     */
    public int  selected_counter;
    
    public InstalledAdapter(Context mainActivity, List<AppInfo> packageList) {
        context = mainActivity;
        // The context must implement OnCheckChange, or construction fails with ClassCastException.
        checkChange = (OnCheckChange) mainActivity;
        this.packageList = packageList;
        mCheckStates = new boolean[this.packageList.size()]; 
    }

    /**
     * Sets every flag to status and the counter to the list size or zero, then notifies the host
     * and the list; for example, 5 apps with status true gives 5.
     */
    public void fillCheckbox(boolean status){
        Arrays.fill(mCheckStates, status);
        if(status)
        selected_counter = packageList.size();
        else
            selected_counter = 0;
        checkChange();
        notifyDataSetChanged();
    }
    
    /**
     * A new list gets a fresh all-false flag array and a zero counter, because old positions may
     * not match the new entries.
     */
    public void setList(List<AppInfo> packageList){
        this.packageList = packageList;
        mCheckStates = new boolean[this.packageList.size()]; 
        selected_counter = 0;
        checkChange();
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
            return packageList.size();
    }

    @Override
    public Object getItem(int position) {
        return packageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     * Sets the record's archived flag so the next bind of that row shows the archived label.
     */
    protected void setAppArchived(int position) {
        packageList.get(position).setAppArchived(true);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        InstallHolder holder;
        // Creates a holder for a fresh row view, or reuses the one stored in a recycled view's
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.appbackup_req_item, parent, false);

            holder = new InstallHolder();
            holder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.apkname = (TextView) convertView.findViewById(R.id.app_name);
            holder.app_status = (TextView) convertView.findViewById(R.id.txt_archived);
            holder.app_per_count = (TextView) convertView.findViewById(R.id.app_per_count);
            holder.txt_size_date = (TextView) convertView.findViewById(R.id.txt_size_date);
            holder.app_select = (CheckBox) convertView.findViewById(R.id.app_select);
            // The permission label carries the holder, so its click handler reads the permissions
            // of the row currently bound to the view.
            holder.app_per_count.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (InstallHolder) convertView.getTag();
        }

        try {

            final AppInfo appInfo = packageList.get(position);

            if (appInfo != null) {
                if (appInfo.getPermissions() != null) {
                    // permissions are stored as a '#'-separated list, empty when there are none
                    holder.permissions = appInfo.getPermissions().length() == 0 ? new String[0] : appInfo.getPermissions().toString().split("#");
                    holder.app_per_count.setText(Utility.drawUnderLine(String.format(context.getResources().getString(R.string.no_of_perm), String.valueOf(holder.permissions.length))));
                    holder.app_per_count.setTextColor(Utility.getColor(holder.permissions.length, context));
                }

                // The size is read from the file at getPath on each bind and joined to the
                // formatted install date.
                holder.txt_size_date.setText(Utility.formatSize(new File(appInfo.getPath()).length()) + " | " + Utility.getDate(appInfo.getAppInstalledDate()));

                Bitmap bitmap = appInfo.getAppIconBitmap();
                
                if (bitmap != null) {
                    holder.app_icon.setImageBitmap(bitmap);
                } else {
                    
                    try {

                        // Loads the installed package by name; if no such package is installed,
                        // the exception branch clears the icon.
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);

                        // point the application info at the stored APK so its icon is loaded from there
                        packageInfo.applicationInfo.sourceDir = appInfo.getPath();
                        packageInfo.applicationInfo.publicSourceDir = appInfo.getPath();
                        
                        holder.app_icon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo)); 

                    } catch (Exception e) {

                        // Also clears the image left over from the previous row shown in this
                        // recycled view.
                        holder.app_icon.setImageBitmap(null);
                    }
                }

                // Both branches set the text because recycled rows keep their old status.
                if(appInfo.isAppArchived())
                    holder.app_status.setText(context.getResources().getString(R.string.archived));
                else
                    holder.app_status.setText("");
                
                holder.apkname.setText(appInfo.getAppName());

                // The position is re-tagged on every bind, so clicks on a recycled checkbox update
                // the current row's flag.
                holder.app_select.setTag(position);
                holder.app_select.setChecked( mCheckStates[position]);
                holder.app_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox buttonView = (CheckBox) v;
                        // The box has already toggled when the click arrives, so this is the new
                        // state; the counter moves one step toward it before the flag is stored.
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
                        // The holder comes from the clicked view's tag rather than the one
                        // captured in getView.
                        InstallHolder holder = (InstallHolder) v.getTag();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Permissions");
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
     * Passes the install list tag and the current count to the host activity that was cast in the
     * constructor.
     */
    protected void checkChange() {
        checkChange.onCheckChange(AppConstant.FRAG_INSTALL ,selected_counter);
    }

    /**
     * Caches one row's child views plus its split permission list; app_status and app_select are
     * protected so code outside the adapter can reach them.
     */
    protected class InstallHolder {

        private ImageView app_icon;
        private TextView apkname;
        protected TextView app_status;
        private TextView txt_size_date;
        private TextView app_per_count;
        protected CheckBox app_select;
        private String[] permissions;
    }
}
