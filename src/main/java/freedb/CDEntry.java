package freedb;

import java.util.Iterator;

import org.apache.commons.collections.buffer.PriorityBuffer;

/**
 * <p>Our structure class to represent an individual CDDB entry.</p>
 */
public class CDEntry
{
	// As strings, all initialized to an empty string
	private String	id 			= "";
	private String	title 		= "";
	private String	year 		= "";
	private String	genre 		= "";
	private String	extendedData = "";
	
	// Our list of tracks in this CDDB entry
	private PriorityBuffer tracks;
	
	public void setId( String id )
	{
		this.id = id;
	}
	
	public void setTitle( String title )
	{
		// Appends instead of replacing, so a title spread over several DTITLE lines is joined,
		// each piece ending in a newline.
		this.title += title + "\n";
	}
	
	public void setYear( String year )
	{
		this.year = year;
	}
	
	public void setGenre( String genre )
	{
		this.genre = genre;
	}
	
	public void setExtendedData( String extendedData )
	{
		// Appends like setTitle, so EXTD lines accumulate one per line.
		this.extendedData += extendedData + "\n";
	}
	
	public void setTracks( PriorityBuffer tracks )
	{
		this.tracks = tracks;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getYear()
	{
		return year;
	}
	
	public String getGenre()
	{
		return genre;
	}
	
	public String getExtendedData()
	{
		return extendedData;
	}
	
	public PriorityBuffer getTracks()
	{
		return tracks;
	}
	
	/**
	 * setTracks must be called first. Each call empties the track buffer, so a second call lists
	 * no tracks.
	 */
	public String toString()
	{
		String cddbEntry = "INSERT INTO albums ( discid, dtitle, dyear, dgenre, extd ) VALUES ( '"
			+ getId() + "', '" + getTitle() + "', '" + getYear() + "', '" + getGenre()
			+ "', '" + getExtendedData() + "' ); \n";
		// Removing from the priority buffer yields the tracks in track order
		Iterator iter = tracks.iterator();
		while( iter.hasNext() )
			cddbEntry += tracks.remove().toString();

		return cddbEntry;
	}
}
