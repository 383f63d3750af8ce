/*
 * Shows the backup files of one backup kind, chosen by the "id" intent extra, and lets the user
 * take a new backup, import one by tapping it, or select rows to share or delete. The adapter owns
 * the file list and a per-row check array; the activity reads that array to build the selection
 * and keeps a separate count for the title. A long press switches the list into selection mode by
 * swapping the item click listener from import to row toggling, and back or a finished delete
 * restores the import listener. ExportTask reports finished backups through onBackupComplete, and
 * onFilesCounterChange switches between the empty-state layout and the list.
 */
package magic.flash.black.file.manager.birds.application.custom.systembackup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.appbackup.Utility;
import magic.flash.black.file.manager.birds.application.custom.systembackup.exporter.ExportTask;
import magic.flash.black.file.manager.birds.application.custom.systembackup.parser.ImportTask;

public class AllBackupActivity extends AppCompatActivity implements
		View.OnClickListener, AllBackupAdapter.onCountComplete, ExportTask.onBackupComplete {
	private AlertDialog backupCompleteDialog;
	private List<File> backup_cmplte_file = new ArrayList<>();
	private TextView txt_backupname;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this activity, so a
	 * newer instance is not wiped when an older one is destroyed.
	 */
	public static AllBackupActivity INSTANCE;
	public  AllBackupAdapter adapter;
	private ProgressDialog exportDialog ;
	private Button btn_first_backup;
	private ProgressDialog importDialog;
	private ImageButton btn_share;
	/**
	 * Number of checked rows: selectRow adds or subtracts one, selectAll sets it to all or zero,
	 * and disableSelection resets it. It only feeds setPageTitle.
	 */
	private int selected_counter;
	private TextView total_backups,no_backup_msg;
	private LinearLayout no_backup_layout;
	private RelativeLayout backup_layout;
	private ListView backup_list;
	private ImageButton btn_selectall,btn_delete;
	private Button btn_backup;
	private AlertDialog  deleteFileDialog,overridewarning;
	/**
	 * isSelectionActivated decides whether the options menu is inflated, isAllSelected picks the
	 * select-all icon, and isActive turns false in onDestroy so the backup-complete dialog is not
	 * shown afterwards.
	 */
	private boolean isSelectionActivated = false;
	private boolean isAllSelected =false ;
	private boolean isActive = true;
	/**
	 * Both default to 0 when the intent lacks them; id picks the backup name for titles and
	 * messages and is passed to ExportTask.
	 */
	private int nameid,id;
	private ArrayList<Integer> selected_pos=new ArrayList<Integer>();
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {

		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the title and up button come from the "title" extra.
		setAppActionBar(getIntent().getStringExtra("title"));
		INSTANCE=this;
		nameid=getIntent().getIntExtra("nameid", 0);
		id=getIntent().getIntExtra("id", 0);
		setContentView(R.layout.allbackup);
		total_backups=(TextView)findViewById(R.id.total_backups);
		no_backup_msg=(TextView)findViewById(R.id.no_backup_msg);
		no_backup_layout=(LinearLayout)findViewById(R.id.no_backup_layout);
		backup_layout=(RelativeLayout)findViewById(R.id.backup_layout);
		btn_share=(ImageButton)findViewById(R.id.btn_share);
		btn_delete=(ImageButton)findViewById(R.id.btn_delete);
		// Must exist before initViews, which binds it to the list and reads its count to label the
		// backup button.
		adapter=new AllBackupAdapter(this,nameid,id);
		initViews();
		setPageTitle(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		System.out.println("AllBackupActivity.onCreateOptionsMenu() ");
		// The menu exists only in selection mode; the invalidateOptionsMenu calls on entering and
		// leaving that mode rebuild it.
		if(isSelectionActivated) {
			getMenuInflater().inflate(R.menu.newbackupsmenu, menu);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{System.out.println("AllBackupActivity.onPrepareOptionsMenu() ");
		if(isSelectionActivated) {
			menu.findItem(R.id.backupmenu_delete).setVisible(true);
			if(isAllSelected) {
				menu.findItem(R.id.backupmenu_selectall)
						.setIcon(R.drawable.ic_menu_check_w);
			} else {
				menu.findItem(R.id.backupmenu_selectall)
						.setIcon(R.drawable.ic_menu_uncheck);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
			} break;

			case R.id.backupmenu_selectall: {
				// Passes the opposite of the current flag, then flips the flag so the next
				// onPrepareOptionsMenu shows the matching icon.
				selectAll(!isAllSelected);
				isAllSelected = !isAllSelected;
				invalidateOptionsMenu();
			} break;

			case R.id.backupmenu_share: {
				share();
			} break;

			case R.id.backupmenu_delete: {
				delete();
			} break;

		}
		return super.onOptionsItemSelected(item);
	}

	private void setAppActionBar(String title) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle(title);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.accent_color)));
	}

	@SuppressLint("NewApi")
	private void MultiShare(List<File> filestoshare) {
		// With one file the subject reads "All Backup Files"; with two or more it uses the backup
		// kind's name.
		String name="All";
		if(filestoshare.size()>1)
			name=getString(Utility.getBackupName(id));
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setType("application");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, name+" Backup Files");
		// This second setType replaces "application", so the shared type is "text/xml".
		shareIntent.setType("text/xml");
		ArrayList<Uri> files = new ArrayList<>();
		for (File file : filestoshare) {
			// Makes each file world-readable so the app receiving the file Uri can open it.
			file.setReadable(true, false);
			files.add(Uri.fromFile(file));
		}
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
	}

	private void initViews() {
		backup_list=(ListView)findViewById(R.id.backup_list);
		btn_selectall=(ImageButton)findViewById(R.id.btn_selectall);
		txt_backupname=(TextView)findViewById(R.id.txt_backupname);
		btn_backup=(Button)findViewById(R.id.btn_backup);
		btn_first_backup=(Button)findViewById(R.id.btn_first_backup);
		backup_list.setAdapter(adapter);
		btn_backup.setOnClickListener(this);
		// Relabels the button only when the adapter already holds at least one backup.
		if(adapter.getCount()>=1)
			btn_backup.setText("Take New Backup");
		btn_selectall.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_first_backup.setOnClickListener(this);
		backup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long id) {
				// The row's holder supplies backup_count, which is passed with the tapped file to
				// ImportTask.
				AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) view.getTag();
				// Created once and reused; resetProgressDialog clears what a previous run left.
				if (importDialog == null)
					importDialog = new ProgressDialog(AllBackupActivity.this);
				resetProgressDialog(importDialog);
				new ImportTask(importDialog,adapter.files.get(pos),holder.backup_count);
				
			}
		});
		backup_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int pos, long id) {
				// Enters selection mode and checks the pressed row; returning true consumes the
				// press so no click is also delivered.
				isSelectionActivated=true;
				invalidateOptionsMenu();
				enableSelection();
				selectRow(view, pos);
				return true;
			}
		});
	}
	private void selectRow(View row, int position) {
		System.out.println("<<<checking AllBackupActivity.selectRow()");
		AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) row.getTag();
		// The selector's visibility is the toggle source: a visible selector means the row was
		// checked, so this tap unchecks it and the counter drops by one.
		boolean ischecked = holder.row_selector.getVisibility() != View.VISIBLE;
		// The check array is indexed by list position, which getList later scans.
		adapter.mCheckStates[position] = ischecked;
			if (ischecked) {
				holder.row_selector.setVisibility(View.VISIBLE);
			} else {
				holder.row_selector.setVisibility(View.GONE);
			}
		if (ischecked)
			selected_counter++;
		else
			selected_counter--;
		setPageTitle(selected_counter);
		
	}
	private void takeBackup(int id) {
		if (exportDialog == null) {
			exportDialog = new ProgressDialog(this);
		}
		resetProgressDialog(exportDialog);
		executeExportTask(new ExportTask(adapter,exportDialog,this,id)); 
		}
	
	private void resetProgressDialog(ProgressDialog pd) {
        // Horizontal style from 0 to 100 with an empty message, so each run starts from a blank
        // bar.
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setProgress(0);
        pd.setMax(100);
        pd.setMessage("");
	}
	
	private void executeExportTask(ExportTask task) {
		task.execute();
    }
	@Override
	public void onClick(View arg0) {
		 if (arg0 == btn_backup) {
			 // When the override preference is on, the user confirms through a warning before the
			 // export starts.
			 if(AppPreference.getInstance(this).getOverrideBackup())
				 showOverrideWarning();
			 else
				 takeBackup(id);
			
		} else if (arg0 == btn_share) {
			share();
			
		} else if (arg0 == btn_selectall) {
			// The button's selected state is the toggle source: a selected button means everything
			// is checked, so this tap clears all.
			selectAll(!btn_selectall.isSelected());
			
		}  else if (arg0 == btn_delete) {
			delete();
			
		} else if (arg0 == btn_first_backup) {
			takeBackup(id);
			
		}
	}
	private void delete(){
		// An empty selection shows a hint on how to delete instead of opening the dialog.
		List<File> fileslist=getList();
		if(fileslist.size()>0)
			deleteMultiple(fileslist);
		else
			Utility.display(this, getString(R.string.delete_steps));
	}
	private void share(){
		// getList rebuilds the selection and refills selected_pos on each call, so this path scans
		// the adapter twice.
		if(getList().size()>0)
			MultiShare(getList());
		else
			Utility.display(this, getString(R.string.share_steps));
	}
	private void selectAll(boolean isselect) {
		// The adapter sets every check state, and the counter becomes the full row count, e.g. 5
		// rows gives a title of "Name(5)".
		adapter.fillCheckbox(isselect);
		btn_selectall.setSelected(isselect);
		if(isselect)
			selected_counter = adapter.getCount();
		else
			selected_counter = 0;
		setPageTitle(selected_counter);
	}

	@Override
	public void onFilesCounterChange(int count) {
		// A positive count shows the list, share and delete buttons and the total; zero hides them
		// and shows a "no backup" message naming this backup kind.
		if(count>0){
			no_backup_layout.setVisibility(View.GONE);
			backup_layout.setVisibility(View.VISIBLE);
			btn_share.setVisibility(View.VISIBLE);
			btn_delete.setVisibility(View.VISIBLE);
		    total_backups.setText(Html.fromHtml(String.format(getResources()
					.getString(R.string.total_backups),
					String.valueOf(count))));
		}
		else{
			no_backup_layout.setVisibility(View.VISIBLE);
			backup_layout.setVisibility(View.GONE);
			btn_share.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			no_backup_msg.setText(Html.fromHtml(String.format(getResources()
					.getString(R.string.no_backup_found),getString(Utility.getBackupName(id)))));
		}
	}
	@Override
	public void onBackPressed() {
		// Back first leaves selection mode; only a second press closes the activity.
		if (adapter.isSelectorEnabled) {
			disableSelection();
		} else {
			super.onBackPressed();
		}
	}
	
	private void setPageTitle(int selected) {
		// With 0 selected the title is the name, a space and the backup label; with 3 it becomes
		// the name followed by "(3)".
		if (selected == 0)
			txt_backupname.setText(getString(Utility.getBackupName(id)) + " " + getString(R.string.backup));
		else
			txt_backupname.setText(getString(Utility.getBackupName(id)) + "(" + selected + ")");
	}
	private void enableSelection() {
		adapter.enableSelector(true);
		btn_selectall.setVisibility(View.VISIBLE);
		btn_delete.setVisibility(View.VISIBLE);
		// While selecting, a tap toggles the row instead of starting an import.
		backup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long id) {
					selectRow(view, pos);
			}
		});
	}
	
	private void disableSelection() {
		// Clears both flags, rebuilds the menu without its items, zeroes the counter and unchecks
		// every row in the adapter.
		isAllSelected = false;
		isSelectionActivated = false;
		invalidateOptionsMenu();
		selected_counter = 0;
		btn_selectall.setSelected(false);
		btn_selectall.setVisibility(View.GONE);
		btn_delete.setVisibility(View.GONE);
		adapter.enableSelector(false);
		adapter.fillCheckbox(false);
		// Restores the same import-on-tap behaviour that initViews installs.
		backup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long id) {
				AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) view.getTag();
				if (importDialog == null)
					importDialog = new ProgressDialog(AllBackupActivity.this);
				resetProgressDialog(importDialog);
				new ImportTask(importDialog,adapter.files.get(pos),holder.backup_count);
				
			}
		});
		setPageTitle(0);
	}
	/**
	 * Returns all selected files in a ArrayList
	 */
	public List<File> getList() {
		selected_pos.clear();
		List<File> selected = new ArrayList<File>();
		// Walks positions up to the adapter's count, so mCheckStates must have at least that many
		// entries.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.mCheckStates[i]) {
				selected.add(adapter.files.get(i));
				selected_pos.add(i);
			}
		}
		return selected;
	}
	private void deleteMultiple(List<File> files){
		// The dialog is built once with a placeholder positive listener; the real listener is
		// attached to the button after show, when getButton returns it.
		if (deleteFileDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_error);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setMessage("");
			deleteFileDialog = builder.create();
		}
		deleteFileDialog.show();
		// Replacing the button's own click listener stops the automatic dismiss, so the handler
		// closes the dialog itself after deleting. It is rebound on every call so it uses the
		// current file list.
		deleteFileDialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						List<File> deleted_file = new Vector<File>();
						// files that are already gone or were deleted leave the list
						for (File filetodelete : files) {
							// A file already missing counts as removed and is dropped from the
							// adapter too; a file whose delete fails stays listed.
							if (!filetodelete.exists()
									|| filetodelete.delete()) {
								deleted_file.add(filetodelete);

							}
						}
						// Removes only the deleted files, leaves selection mode, then refreshes
						// the empty or list layout from the new count.
						adapter.remove(deleted_file);
						disableSelection();
						onFilesCounterChange(adapter.getCount());
						deleteFileDialog.dismiss();
					}
				});
		// The builder's empty message gives the dialog a message area, which this call fills after
		// show.
		deleteFileDialog.setMessage(getString(R.string.delete_alert));
	}
	private void showOverrideWarning() {
		if (overridewarning == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setNeutralButton(R.string.action_settings,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showSettingsPage();
							dialog.cancel();
						}
					});
			builder.setMessage("");
			overridewarning = builder.create();
		}
		overridewarning.show();
		// As in deleteMultiple, the confirming listener is attached after show so the dialog stays
		// open until the backup has been started.
		overridewarning.getButton(DialogInterface.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {	

						takeBackup(id);
						overridewarning.dismiss();
					}
				});
		overridewarning.setMessage(getString(R.string.override_message));	
	}
	private void showSettingsPage(){
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the activity gone so a later backup-complete callback skips its dialog.
		isActive = false;
		if (INSTANCE == this)
			INSTANCE = null;
	}

	@Override
	public void onBackupComplete(File file) {
		// Holds only the newest backup file, which the dialog's share button sends.
		backup_cmplte_file.clear();
		backup_cmplte_file.add(file);
			showOnBackupComplete();
	}
	private void showOnBackupComplete() {
		try{
			// Skips the dialog once the activity has been destroyed.
			if (isActive) {
				if (backupCompleteDialog == null) {
					// The button is relabelled only while the dialog is first built; later
					// completions reuse the dialog and leave the label as it is.
					btn_backup.setText("Take New Backup");
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.backup_complete);
					builder.setPositiveButton(R.string.share_msg,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.setNeutralButton(R.string.done,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.setMessage("");
					backupCompleteDialog = builder.create();
				}
				backupCompleteDialog.show();
				// The share listener is bound after show so it shares the file stored by the
				// latest onBackupComplete and then closes the dialog.
				backupCompleteDialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								MultiShare(backup_cmplte_file);
								backupCompleteDialog.dismiss();
							}
						});
				backupCompleteDialog.setMessage(getString(R.string.backup_complete_dialog));
			}
		}catch(Exception e){}
	}
}
