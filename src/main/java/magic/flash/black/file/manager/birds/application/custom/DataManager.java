/*
 * Lists column names, in MediaStore naming, to request for audio, image, video and general file
 * rows. The class is abstract and has only static fields, so callers use the arrays through the
 * class name.
 */
package magic.flash.black.file.manager.birds.application.custom;

public  abstract  class DataManager {

    /**
     * The arrays are public and mutable, and every caller shares the same instances, so changing
     * an element affects all later uses.
     */
    public static String[] projectionAudio = {"_id",
            "title","_data", "_size",
            "date_added","date_modified",
            "artist",
            "_display_name",
            "duration" ,
            "mime_type",
            "album_id"};

    public static String[] projectionImage = {"_id","_display_name",
            "_data", "_size",
            "datetaken",
            "mime_type",
            "bucket_id",
            "date_added",
            "date_modified",
            "bucket_display_name"

    };

    public static String[] projectionVideo={"_id",
            "_data",
            "_display_name",
            "_size",
            "duration",
            "datetaken",
            "date_added",
            "date_modified",
            "_data",
            "mime_type",
            "bucket_id",
            "bucket_display_name",

    };

    public static String[] projectionFiles = { "title","_data",
            "mime_type",
            "date_added",
            "date_modified",
            "_size"
    };



}
