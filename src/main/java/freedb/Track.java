/*
 * Holds one track and renders it as an SQL INSERT into tracks. Ordering and equality use only the
 * track number, so a priority buffer yields tracks in number order and lookups match by number.
 */
package freedb;

/**
 * <p>Our individual Track data structure. Will be used as a reverse primary key to the CDDB entry</p>
 */
public class Track implements Comparable
{
	private String	trackName = "";
	private String	ext = "";
	private int		trackNumber;
	private String	discId;
	
	public void setTrackName( String trackName )
	{
		// Appends rather than replaces, so repeated title lines join: "Long " then "Song" gives
		// "Long Song".
		this.trackName += trackName;
	}
	
	public void setExt( String ext )
	{
		this.ext += ext;
	}
	
	public void setTrackNumber( int trackNumber )
	{
		this.trackNumber = trackNumber;
	}
	
	public void setDiscId( String discId )
	{
		this.discId = discId;
	}
	
	public String getTrackName()
	{
		return trackName;
	}
	
	public String getExt()
	{
		return ext;
	}
	
	public int getTrackNumber()
	{
		return trackNumber;
	}
	
	public String getDiscId()
	{
		return discId;
	}
	
	public int compareTo( Object o ) throws ClassCastException
	{
		Track oTrack = (Track)o;
		
		// Track 3 against track 7 gives -4, so track 3 sorts first.
		return( trackNumber - oTrack.getTrackNumber() );
	}
	
	public boolean equals( Object o )
	{
		if( o instanceof Track )
		{
			Track oTrack = (Track)o;
			
			return( trackNumber == oTrack.getTrackNumber() );
		}
		
		return false;
	}
	
	public String toString()
	{
		// The track number is written unquoted, while the string fields are quoted.
		return "INSERT INTO tracks ( fkey, track_number, track_name, track_info ) VALUES ( '"
			+ getDiscId() + "', " + getTrackNumber() + ", '" + getTrackName() + "', '" + getExt() + "' ); \n";
	}
}
