/*
 * Lists backup XML files from MainActivity.DIR as rows in a list view, keeping only those whose
 * parser name matches the id given at construction. reset scans the directory through
 * BackupFileNameFilter, sorts the files by the number in each name with FileDateComparator, adds
 * the matching ones and reports their count to the onCountComplete host. mCheckStates runs
 * parallel to files with one mark per row, and add and remove resize it so that index i always
 * marks files[i]. getView reads the first 100 characters of a row's file to show its entry count
 * and date.
 */
package magic.flash.black.file.manager.birds.application.custom.systembackup;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.appbackup.Utility;
import magic.flash.black.file.manager.birds.application.custom.systembackup.parser.Parser;
import magic.flash.black.file.manager.birds.application.folders.MainActivity;

public class AllBackupAdapter extends BaseAdapter {
	private Context context;
	private int nameid, backup_image;
	private onCountComplete countComplete;
	public Vector<File> files;
	private AppPreference preferences;
	private String  backup_name;
	public boolean[] mCheckStates;
	public boolean isSelectorEnabled = false;

	public AllBackupAdapter(Context context,int nameid,int id) {
		this.nameid = nameid;
		// The context must implement onCountComplete, or this cast throws ClassCastException;
		// reset calls back into it before the constructor returns.
		this.countComplete = (onCountComplete) context;
		this.context=context;
		
		this.backup_name = context.getResources().getString(Utility.getBackupName(id));
		this.preferences = AppPreference.getInstance(context);
		this.backup_image=Utility.getBackupImage(id);
		// Fills files and sizes mCheckStates before any view is attached, so no notify is needed.
		reset(false);
	}

	/**
	 * Takes the digits between the last underscore and ".xml", so "sms_export_5000.xml" gives
	 * 5000; a name that doesn't parse, including one without ".xml" where indexOf gives -1 and
	 * substring throws, yields 0.
	 */
	private static long getFileDate(File file) {

		long res = 0;

		try {
			String filename = file.toString();
			filename = filename.substring(filename.lastIndexOf('_') + 1, filename.indexOf(".xml"));
			res = Long.parseLong(filename);
		} catch (Exception ignored) {
		}

		return res;
	}

	public void reset() {
		reset(true);
	}

	/**
	 * Needs mCheckStates already sized by reset; it marks or clears every row at once.
	 */
	public void fillCheckbox(boolean value) {
	        Arrays.fill(mCheckStates, value);
		this.notifyDataSetChanged();
	}

	private void reset(boolean notify) {

		if (files == null) {
			files = new Vector<File>();
		} else {
			files.clear();
		}
		// listFiles returns null if DIR is not a readable directory, and the else branch then
		// reports 0.
		File[] files_created = MainActivity.DIR.listFiles(new BackupFileNameFilter());
		if (files_created != null && files_created.length > 0) {
			// Ascending order, so the smallest embedded number comes first and names that don't
			// parse (0) lead.
			Arrays.sort(files_created, new FileDateComparator()); 
			for (File file : files_created) {
				add(file, false);
			}
			// Reports the size after the nameid filter, not the number of files found on disk.
			countComplete.onFilesCounterChange(files.size());
		} else {
			countComplete.onFilesCounterChange(0);
		}

		if (notify) {
			notifyDataSetChanged();
		}
		// A fresh all-false array of the final size, so each reset clears every mark.
		mCheckStates= new boolean[files.size()]; 

	}

	public void add(File path, boolean notify) {

		long date = getFileDate(path);
		date += TimeZone.getDefault().getOffset(date);
		Date day = new Date(date - date % (24 * 60 * 60 * 1000));
		// A file whose parser name differs is skipped, but the notify branch below still runs.
		if (nameid == Parser.getTranslatedParserName(path.toString()))
			files.add(path);

		if (notify) {
			// Integer.parseInt throws NumberFormatException if the stored cycle count text is not
			// an integer.
			int num = Integer.parseInt(preferences.getCycleCount());
			// The new row starts unmarked; reset rebuilds the array itself after its adds.
			mCheckStates = Arrays.copyOf(mCheckStates, files.size());
			 notifyDataSetChanged();

		}

	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public File getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AllBackupHolder holder;

		// Inflates only for a new view and caches its child views in the tag; a recycled view
		// reuses its holder.
		if (convertView == null) {
			holder = new AllBackupHolder();
			 convertView = LayoutInflater.from(context).inflate(R.layout.appbackup_row,    parent, false);
			 holder.txt_total=(TextView)convertView.findViewById(R.id.txt_total);
			 holder.txt_time=(TextView)convertView.findViewById(R.id.txt_time);
			 holder.txt_path=(TextView)convertView.findViewById(R.id.txt_path);
			 holder.row_selector=(ImageButton)convertView.findViewById(R.id.selectionimage);
			 holder.backup_image=(ImageView)convertView.findViewById(R.id.backup_image);
			 convertView.setTag(holder);
		} else {
			holder = (AllBackupHolder) convertView.getTag();
		}
		
		File appBackup = getItem(position);
		long date = appBackup.lastModified();
		int count = -1;
		
		String path = appBackup.toString();
		// A header without a count leaves the backup name alone, not a recycled row's texts.
		holder.txt_path.setText(path);
		holder.txt_total.setText(backup_name);
		try {

			// Read the start of the file to get the entry count and the backup date
			 InputStreamReader reader = new InputStreamReader(new FileInputStream(appBackup));

			 char[] head = new char[100];
			 // One read may return fewer than 100 chars, and the unread slots stay '\0', which
			 // indexOf passes over.
			 reader.read(head);
			 reader.close();

			String data = new String(head);
			int posStart = -1;

			// Example: count="12" at index 40 gives posStart 47, pointing at '1', and posEnd is
			// the next quote at 49, so count is 12. A match at index 0 is not taken, since the
			// test is > 0.
			posStart = data.indexOf("count=\"");
			if (posStart > 0) {
				posStart += 7;
				int posEnd = data.indexOf('"', posStart + 1);
				count = Integer.parseInt(data.substring(posStart, posEnd));
				String  html = backup_name+" (" +"<font color='#0380D3'>"+count+"</font>"+ ") ";
				holder.txt_total.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
			}

			// When no date attribute is found, the number after the last underscore in the path is
			// used; if neither parses, the file's lastModified stays.
			posStart = data.indexOf("date=\"");
			if (posStart > 0) { 
				posStart += 6;
				int posEnd = data.indexOf('"', posStart + 1);

				date = Long.parseLong(data.substring(posStart, posEnd));

			} else { 
				date = Long.parseLong(path.substring(path.lastIndexOf('_') + 1, path.lastIndexOf(".xml")));
			}

		} catch (Exception e) {
		}
		
		// On any failure in the block above, count stays -1 and date keeps its last value.
		holder.backup_count=count;	
		holder.backup_image.setImageResource(backup_image);
		// mCheckStates must be as long as files; add and remove keep the two in step.
		if (mCheckStates[position]) {
			holder.row_selector.setVisibility(View.VISIBLE);
		} else {
			holder.row_selector.setVisibility(View.GONE);
		}

		holder.txt_time.setText(Utility.getBackupDate(date));
		return convertView;
	}

	 /**
	  * Cached child views of one row; backup_count holds the count parsed for that row, or -1 if
	  * none.
	  */
	 public class AllBackupHolder{
		private TextView txt_total;
		private TextView txt_time;
		private TextView txt_path;
		public ImageButton row_selector;
		public int backup_count;
		private ImageView backup_image;
	} 

	

	class FileDateComparator implements Comparator<File> {

		@Override
		public int compare(File object1, File object2) {
			// Equal timestamps compare as 0, as Arrays.sort requires.
			return Long.compare(getFileDate(object1), getFileDate(object2));
		}
	}

	private final static class BackupFileNameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			// The name must end in ".xml" and contain "_export_" after its first character.
			return filename.endsWith(".xml") && filename.indexOf("_export_") > 0;
		}
	}

	 /**
	  * Host callback, implemented by the adapter's context, given the row count after each reset.
	  */
	 public interface onCountComplete{
		void onFilesCounterChange(int size);
	 }
	 
		/**
		 * Only stores the flag; nothing in this adapter reads it or redraws.
		 */
		public void enableSelector(boolean enabled) {

			isSelectorEnabled = enabled;

		}
	 
		public void remove(File path) {
		        remove(path, true);
	        }

		/**
		 * Removes each file without redrawing, then notifies once.
		 */
		public void remove(List<File> objects) {

			for (File path : objects) {
				remove(path, false);
			}

			notifyDataSetChanged();      
		}

		public void remove(File path, boolean notify) {

			long date = getFileDate(path);
			date += TimeZone.getDefault().getOffset(date);
			Date day = new Date(date - date % (24 * 60 * 60 * 1000));

			if(path != null) {
				// The index is taken before removal so the marks after it can shift down; removing
				// row 1 of 4 copies marks 2..3 into 1..2 and trims the array to length 3.
				int index = files.indexOf(path);
				if (files.remove(path)) {
					// Later rows keep their own marks.
					System.arraycopy(mCheckStates, index + 1, mCheckStates, index, files.size() - index);
					mCheckStates = Arrays.copyOf(mCheckStates, files.size());
				}
				if(notify) {
					notifyDataSetChanged();
				}
			}
		}
	
	
}
