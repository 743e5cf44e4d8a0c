package nl.renrivan.ysis.android.entity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An active episode of a patient. The selected flag is set on the device only, when the user ticks
 * the episode for a photo report.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Episode implements Serializable {
	private static final long serialVersionUID = 1L;
	private String episodeId;
	private String name;
	private boolean selected;

	public String getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
