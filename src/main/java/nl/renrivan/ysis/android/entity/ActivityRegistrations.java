/*
 * An ArrayList of ActivityRegistration under its own type name, adding no members.
 */
package nl.renrivan.ysis.android.entity;

import java.util.ArrayList;

public class ActivityRegistrations extends ArrayList<ActivityRegistration>{
	private static final long serialVersionUID = 1L;
}
