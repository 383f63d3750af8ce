package magic.flash.black.file.manager.birds;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
