/*
 * Callback that lets a fragment ask its host activity to reload the fragment named by a constant.
 */
package magic.flash.black.file.manager.birds.application.custom.appbackup;

public interface ReloadInterface {
	
	public void reloadFrag(int pos);
}
