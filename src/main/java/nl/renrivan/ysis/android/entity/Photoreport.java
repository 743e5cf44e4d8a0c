/*
 * Collects the AVMedium items for one medical record, with a description and a lock flag. addPhoto
 * and addVideo build each item with post-processing on, so the gallery duplicate is removed and
 * photos are rescaled before they enter the list. removeMedium deletes the file before dropping
 * the entry. cleanup deletes every file but keeps the entries.
 */
package nl.renrivan.ysis.android.entity;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Photoreport implements Serializable {
    private static final long serialVersionUID = 1L;

    private String medicalRecordId;
    private final ArrayList<AVMedium> avmedia;
    private String description;
    private boolean locked;

    public Photoreport() {

        avmedia = new ArrayList<>();
        // Starts as an empty string, not null; locked starts false.
        description = "";
    }

    /**
     * Does disk and MediaStore work on the calling thread through the AVMedium constructor.
     */
    public void addPhoto(File file, Context context) {
        AVMedium photo = new AVMedium(AVMedium.MEDIA_TYPE_IMAGE, file, context, true);
        avmedia.add(photo);
    }

    public void addVideo(File file, Context context) {
        AVMedium video = new AVMedium(AVMedium.MEDIA_TYPE_VIDEO, file, context, true);
        avmedia.add(video);
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException from get, before any file is
     * deleted.
     */
    public void removeMedium(int position) {
        AVMedium avm = avmedia.get(position);
        avm.delete();
        avmedia.remove(position);
    }

    /**
     * Returns the live list, so changes by callers alter this report.
     */
    public ArrayList<AVMedium> getMediaList() {
        return avmedia;
    }

    public String getMedicalRecordId() {
        return medicalRecordId;
    }

    public void setMedicalRecordId(String medicalRecordId) {
        this.medicalRecordId = medicalRecordId;
    }

    public int getMediaCount() {
        return avmedia.size();
    }

    public AVMedium getMedium(int position) {
        return avmedia.get(position);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getLock() {
        return locked;
    }

    public void setLock(boolean lock) {
        this.locked = lock;
    }

    /**
     * Only the files are removed, so getMediaCount and getMedium still report the old entries
     * afterwards.
     */
    public void cleanup(Context context) {
        for (int index = 0; index < avmedia.size(); index++) {
            avmedia.get(index).delete();
        }
    }
}
