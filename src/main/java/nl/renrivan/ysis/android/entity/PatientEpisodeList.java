/*
 * Pairs one Patient with its episodes. JSON fields without a matching property are skipped instead
 * of failing deserialization.
 */
package nl.renrivan.ysis.android.entity;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PatientEpisodeList implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<Episode> episodes;
	private Patient patient;

	public Patient getPatient() {
		return patient;
	}
	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public List<Episode> getEpisodes() {
		return episodes;
	}

	public void setEpisodes(List<Episode> episodes) {
		this.episodes = episodes;
	}

	/**
	 * Returns the display name of the patient.
	 */
	@Override
	public String toString() {
		// patient must be set before toString is called.
		return patient.getDisplayName();
	}
}
