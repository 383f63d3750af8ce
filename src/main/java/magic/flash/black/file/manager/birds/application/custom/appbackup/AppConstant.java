/*
 * Integer constants: three fragment indexes 0 to 2 and an ID.
 */
package magic.flash.black.file.manager.birds.application.custom.appbackup;

public class AppConstant {
	public static final int FRAG_INSTALL=0, FRAG_ARCHIVED=1, FRAG_BOOST=2;
	public static final int ID=20;
}
