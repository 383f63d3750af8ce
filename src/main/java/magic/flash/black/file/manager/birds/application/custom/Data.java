package magic.flash.black.file.manager.birds.application.custom;

import java.util.List;

import magic.flash.black.file.manager.birds.application.custom.mediachooser.MediaModel;

/**
 * Process-wide holder for lists passed between screens. Setters keep the caller's list itself, so
 * changes made through one reference show up in all.
 */
public class Data {
    private static Data data;
    private List<MediaData> list;
    private List<MediaData> txtlist;
    private List<MediaModel> medialist;
    /**
     * Created on first call; every later call returns the same instance.
     */
    public static Data getInstance() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }
    private Data(){

    }

    /**
     * Setter method for the file data list
     */
    public void setList(List<MediaData> in) {
        list = in;
    }

    /**
     * Getter method for the file data list
     */
    public List<MediaData> getList() {
       
        return list;
    }

    /**
     * Setter method for the text file data list
     */
    public void setTextList(List<MediaData> in) {
        txtlist = in;
    }

    /**
     * Getter method for the text file data list
     */
    public List<MediaData> getTextList() {
        return txtlist;
    }

    public void setMediaList(List<MediaModel> in){
        medialist =in;
    }
    public List<MediaModel> getMediaList()
    {
        return medialist;
    }
}
