/*
 * Serializable record of a note and a list of photo paths.
 */
package sk.aldadex.gox.expressionlist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VarData implements Serializable
{
	private static final long serialVersionUID = 5068808372774526743L;
	private String note;
	private List<String> photoPaths;

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	/**
	 * The list is created on first use, and only index 0 is replaced, so any later paths are kept.
	 * A null placeholder is added first when the list is empty.
	 */
	public void setPhotoPath(String photoPath)
	{
		if (this.photoPaths == null)
			this.photoPaths = new ArrayList<String>();
		
		if (this.photoPaths.isEmpty())
			this.photoPaths.add(null);
		
		this.photoPaths.set(0, photoPath);
	}
	
	public List<String> getPhotoPaths()
	{
		// Returns null until either setter has run.
		return photoPaths;
	}

	public void setPhotoPaths(List<String> photoPaths)
	{
		this.photoPaths = photoPaths;
	}
}
