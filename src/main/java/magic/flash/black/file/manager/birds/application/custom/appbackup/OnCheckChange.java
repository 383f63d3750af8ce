/*
 * Lets a list tell its host how many rows are checked after each change.
 */
package magic.flash.black.file.manager.birds.application.custom.appbackup;

/**
 * Implemented by the host activity. list is 0 for the installed list and 1 for the archived one;
 * count is the number of checked rows.
 */
public interface OnCheckChange {

	public void onCheckChange(int list, int count);
}
