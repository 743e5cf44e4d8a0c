/*
 * Serializable record of a photo report registered for a medical record. It holds a description, a
 * date, the count of attached media, a content-available flag and the ids of linked episodes. It
 * is filled either through the no-argument constructor and setters, or from a Photoreport, after
 * which episodes are appended one at a time with addEpisode. RenrivanTemplate.registerPhotoreport
 * posts it as the JSON request body.
 */
package nl.renrivan.ysis.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown properties in incoming JSON are ignored instead of failing the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisteredPhotoreport implements Serializable {

    private static final long serialVersionUID = 1L;
    private String medicalRecordId;
    private String description;
    private Date decursusDate;
    private int resourceCount; //Number of multimedia files attached to registered report
    private boolean decursusContentAvailable; //False while the report is locked
    private ArrayList<String> episodes; //episodeIds linked to registered report

    public RegisteredPhotoreport() {
    }

    public RegisteredPhotoreport(Photoreport photoreport) {
        this.medicalRecordId = photoreport.getMedicalRecordId();
        this.description = photoreport.getDescription();
        // The date is the moment of construction, not a value taken from the Photoreport.
        this.decursusDate = new Date();
        this.resourceCount = photoreport.getMediaCount();
        // Inverted: a locked Photoreport gives false here.
        this.decursusContentAvailable = !photoreport.getLock();
        // Starts empty so addEpisode can append right away.
        this.episodes = new ArrayList<String>();
    }

    public String getMedicalRecordId() {
        return medicalRecordId;
    }

    public void setMedicalRecordId(String medicalRecordId) {
        this.medicalRecordId = medicalRecordId;
    }

    public Date getDecursusDate() {
        return decursusDate;
    }

    public void setDecursusDate(Date decursusDate) {
        this.decursusDate = decursusDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<String> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(ArrayList<String> episodes) {
        // The passed list is kept by reference, so it is shared with this object.
        this.episodes = episodes;

    }

    /**
     * Stores only the episode id; needs a non-null list, which the no-argument constructor leaves
     * null until setEpisodes is called.
     */
    public void addEpisode(Episode episode) {
        this.episodes.add(episode.getEpisodeId());
    }

    public boolean getDecursusContentAvailable() {
        return decursusContentAvailable;
    }

    public void setDecursusContentAvailable(boolean decursusContentAvailable) {
        this.decursusContentAvailable = decursusContentAvailable;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }

}
