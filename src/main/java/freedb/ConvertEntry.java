package freedb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import org.apache.commons.collections.buffer.PriorityBuffer;

/**
 * <p>Converts one freedb file into SQL INSERT statements.</p>
 */
public class ConvertEntry implements Runnable
{
	private File cddbFile;
	private File outputFile;

	/**
	 * Keys of the freedb "KEY=value" lines; TTITLE and EXTT are followed by a track number.
	 */
	public static String	DISC_ID			= "DISCID";
	public static String	DISC_TITLE 		= "DTITLE";
	public static String	DISC_YEAR 		= "DYEAR";
	public static String	DISC_GENRE 		= "DGENRE";
	public static String	TRACK_TITLE 	= "TTITLE";
	public static String	TRACK_EXT 		= "EXTT";
	public static String	DISC_EXT 		= "EXTD";
	
	private static FilenameFilter dirFilter = new DirectoryFileNameFilter();
	private static FilenameFilter freedbFileFilter = new FreeDBFileNameFilter();
	
	private static String SQL_FILE = "freedb-insert.sql";

	/**
	 * <p>Constructor for a running instance.  Will process one freedb file into an SQL insert</p>
	 *
	 * @param cddbFile File that represents the freedb entry
	 * @param outputFile File to save the SQL
	 */
	public ConvertEntry( File cddbFile, File outputFile )
	{
		this.outputFile = outputFile;
		this.cddbFile = cddbFile;
	}
	
	public void run()
	{
		try
		{
			CDEntry entry = new CDEntry();
			PriorityBuffer tracks = new PriorityBuffer();
			// Buffered Reader to read our input data as given
			BufferedReader buf = new BufferedReader( new FileReader( cddbFile ) );
			// Writer appending our SQL to the output file
			PrintWriter writer = new PrintWriter( new FileOutputStream( outputFile, true ) );

			String line = buf.readLine();
			
			while( line != null )
			{
				// Remove freedb's pesky "'" from all lines
				line = line.replaceAll( "'", "" );
				// The regex "\\\\" matches one backslash, so backslashes are dropped as well.
				line = line.replaceAll( "\\\\", "" );
				
				// Skip empty lines and comments
				if( (line.length() == 0) || (line.charAt(0) == '#') )
				{
					line = buf.readLine();
					continue;
				}
				
				// Split at the first '=' only, so a value keeps its own '='. A line like "DYEAR=" stays
				// one token because that '=' has nothing after it, hence every check on tokens.length > 1.
				String[] tokens = line.split( "=(?=.)", 2 );
				
				// EXTD does not start with "D", so it is matched by the next branch instead.
				if( tokens[0].startsWith( "D" ) )
				{
					if( tokens[0].equals( DISC_ID ) && (tokens.length > 1) )
						entry.setId( tokens[1] );
					else if( tokens[0].equals( DISC_TITLE ) && (tokens.length > 1) )
						entry.setTitle( tokens[1] );
					else if( tokens[0].equals( DISC_YEAR ) && (tokens.length > 1) )
						entry.setYear( tokens[1] );
					else if( tokens[0].equals( DISC_GENRE ) && (tokens.length > 1) )
						entry.setGenre( tokens[1] );
				} else if( tokens[0].equals( DISC_EXT ) && (tokens.length > 1) )
					entry.setExtendedData( tokens[1] );
				else if( tokens[0].startsWith( TRACK_TITLE ) && (tokens.length > 1) )
				{
					Track track = new Track();
					// The disc id is read now, so it is only set when DISCID came earlier in the
					// file; otherwise it is the empty string.
					track.setDiscId( entry.getId() );
					// "TTITLE12" gives 12; a non-numeric suffix throws NumberFormatException,
					// which is not caught here.
					track.setTrackNumber( Integer.parseInt( tokens[0].replaceFirst( TRACK_TITLE, "" ) ));
					// A title continued on another line with the same key goes to the track already buffered.
					Iterator iter = tracks.iterator();
					while( iter.hasNext() )
					{
						Track buffered = (Track)iter.next();
						if( buffered.equals( track ) )
							track = buffered;
					}
					track.setTrackName( tokens[1] );
					if( !tracks.contains( track ) )
						tracks.add( track );
				} else if( tokens[0].startsWith( TRACK_EXT ) && (tokens.length > 1) )
				{
					// EXTT lines follow the TTITLE lines, so track n is already in the buffer.
					int trackNumber = Integer.parseInt( tokens[0].replaceFirst( TRACK_EXT, "" ) );
					Iterator iter = tracks.iterator();
					while( iter.hasNext() )
					{
						Track track = (Track)iter.next();
						if( track.getTrackNumber() == trackNumber )
							track.setExt( tokens[1] );
					}
				}
				
				line = buf.readLine();
			}

			entry.setTracks( tracks );
			writer.println( entry.toString() );
			writer.close();
			buf.close();
		} catch( FileNotFoundException ex ) {
			ex.printStackTrace();
		} catch( IOException ex ) {
			ex.printStackTrace();
		}
	}
	
	public static void usage()
	{
		System.out.println( "Usage: java -jar freedb-makesql.jar [DIRECTORY]" );
		System.out.println( "" );
		System.out.println( "DIRECTORY\t--\tIf specified, directory will be processed recursively. Otherwise the present working directory is used." );
		System.out.println( "" );
		System.out.println( "Program will create an SQL dump file ( in pwd called freedb-insert.sql ) with INSERTs for each processed freedb file." );
	}

	/**
	 * <p>Main method of the Freedb2SQL utility.</p>
	 * <p>Usage: java -jar freedb-makesql.jar [DIRECTORY] </p>
	 * <p>Program will create an SQL dump file ( in pwd called freedb-insert.sql ) with INSERTs for each processed freedb file.</p>
	 *
	 * @param args Command line arguments
	 */
	public static void main( String[] args )
	{
		File pwd = null;
		
		if( args.length == 0 )						// Default to the present working directory
			pwd = new File( System.getProperty( "user.dir" ) );
		else if( (args.length == 1) && (args[0].equals( "--help" ) || args[0].equals( "-h" )) )
		{
			usage();
			System.exit( 0 );
		} else if( args.length == 1 )				// Use the given directory
			pwd = new File( args[0] );
		else
		{
			System.out.println( "Illegal usage" );
			usage();
			System.exit( 1 );
		}
		// Processing still continues; processDirectory then returns at once because listFiles
		// yields null.
		if( !pwd.exists() )
			System.out.println( "Directory " + pwd.getAbsolutePath() + " does not exist..." );

		// Relative path, so the dump is created in the working directory, not the scanned one.
		File output = new File( SQL_FILE );
		int i = 0;
		
		// Never reuse an existing dump: tries freedb-insert.sql, then freedb-insert.sql.0, .1 and
		// so on until a free name.
		while( output.exists() )
		{
			output = new File( SQL_FILE + "." + i );
			i++;
		}
		
		try
		{
			output.createNewFile();
		} catch( IOException ex ) {
			ex.printStackTrace();
			System.out.println( "Error creating output file.  Terminating." );
			System.exit( 1 );
		}

		System.out.println( "# > Using output file " + output.getAbsolutePath() );
		System.out.println( "# > Working in directory:  " + pwd.getAbsolutePath() );
		
		processDirectory( pwd, output, "" );
	}
	
	public static void processDirectory( File pwd, File output, String dashes )
	{
		System.out.println( "# " + dashes + "-> Processing directory: " + pwd.getAbsolutePath() );
		
		// Depth first: subdirectories are converted before this directory's own files.
		File[] files = pwd.listFiles( dirFilter );

		// Not a readable directory
		if( files == null )
			return;

		// Do any sub-directories first
		for( int i = 0; i < files.length; i++ )
		{
			System.out.println( "# " + dashes + "--> Found directory: " + files[i].getAbsolutePath() );
			// Two more dashes per level indent the progress output.
			processDirectory( files[i], output, dashes + "--" );
		}

		files = pwd.listFiles( freedbFileFilter );

		// Now let's do the actual files within this directory
		int i = 0;

		while( i < files.length )					// Process the files in batches of up to 500, reporting progress after each
		{
			for( int j = 0; (j < 500) && (i < files.length); j++, i++ )
			{
				// run() is called directly, so files are converted one at a time on this thread.
				new ConvertEntry( files[i], output ).run();
			}
			
			// i is cumulative; 1200 files report 500, 1000, then 1200.
			System.out.println( "# " + dashes + "---> Processed " + i + " in " + pwd.getAbsolutePath() );
		}
	}
}
