/*
 * Shared string constants and integer media-type codes. The PAGE_* and FILE_* strings use the same
 * texts for their categories, and only PAGE_ has a WhatsApp Images entry. The MEDIA_* codes run
 * from 1 to 15 and are all distinct. ListAdapter compares an item's media type against MEDIA_APK
 * and MEDIA_AUDIO to decide how its icon is loaded, and sends every other code to
 * FileUtils.getFileImage.
 */
package magic.flash.black.file.manager.birds.application.custom;

public class MediaConstants {

    public static final String PAGE_TYPE = "page_type";

    public static final String PAGE_APPS = "Apps";
    public static final String PAGE_MUSIC = "Music";
    public static final String PAGE_VIDEOS = "Videos";
    public static final String PAGE_IMAGES = "Images";
    public static final String PAGE_DOWNLOADS = "Downloads";
    public static final String PAGE_WHATSAPP = "WhatsApp Images";
    public static final String PAGE_COMPRESSED = "Compressed";
    public static final String PAGE_PDF = "PDF";
    public static final String PAGE_DOCUMENTS = "Documents";


    public static final String FILE_APPS = "Apps";
    public static final String FILE_MUSIC = "Music";
    public static final String FILE_VIDEOS = "Videos";
    public static final String FILE_IMAGES = "Images";
    public static final String FILE_DOWNLOADS = "Downloads";
    public static final String FILE_COMPRESSED = "Compressed";
    public static final String FILE_PDF = "PDF";
    public static final String FILE_DOCUMENTS = "Documents";


    /**
     * The codes are declared out of numeric order and compared only by value, so any new type
     * needs a number not already used here.
     */
    public static final int MEDIA_APK = 4;
    public static final int MEDIA_IMAGE = 1;
    public static final int MEDIA_AUDIO = 3;
    public static final int MEDIA_VIDEO = 2;
    public static final int MEDIA_PDF = 5;
    public static final int MEDIA_TXT = 6;
    public static final int MEDIA_CSV = 7;
    public static final int MEDIA_XML = 8;
    public static final int MEDIA_ZIP = 9;
    public static final int MEDIA_RAR = 10;
    public static final int MEDIA_DOC = 11;
    public static final int MEDIA_PPT = 12;
    public static final int MEDIA_XLS = 13;
    public static final int MEDIA_FILE = 14;
    public static final int MEDIA_FOLDER = 15;


}
