/*
 * Tests ConvertEntry by checking the SQL INSERT text it writes for freedb disc files. Most tests
 * start its main in a child JVM on the test class path, inside a temporary working directory, and
 * compare freedb-insert.sql there with the expected statements. The write and read helpers handle
 * files as UTF-8. The main helper keeps the child's printed text in output for the usage checks.
 * One test calls the ConvertEntry constructor and run directly to check how repeated keys are
 * joined.
 */
package freedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertEntryTest
{
	private static String ALBUM = "INSERT INTO albums ( discid, dtitle, dyear, dgenre, extd ) VALUES ( ";
	private static String TRACK = "INSERT INTO tracks ( fkey, track_number, track_name, track_info ) VALUES ( ";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds stdout and stderr of the latest main call; each call replaces it.
	 */
	private String output;

	private static void write( File file, String text ) throws IOException
	{
		// Creates missing parent folders, so nested paths such as sub/a1b2c3d4 can be written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream( file );
		out.write( text.getBytes( "UTF-8" ) );
		out.close();
	}

	private static String read( File file ) throws IOException
	{
		return new String( Files.readAllBytes( file.toPath() ), "UTF-8" );
	}

	/** Starts ConvertEntry.main in a child JVM in workDir, keeps what it prints, returns its exit code. */
	private int main( File workDir, String[] args ) throws Exception
	{
		// Four fixed entries (java binary, -cp, class path, class name) come before the passed
		// arguments.
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty( "java.class.path" );
		command[3] = "freedb.ConvertEntry";
		System.arraycopy( args, 0, command, 4, args.length );
		// Merging stderr into stdout puts error text in output too, and the working directory
		// decides where freedb-insert.sql lands.
		Process process = new ProcessBuilder( command ).directory( workDir ).redirectErrorStream( true ).start();
		InputStream in = process.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The pipe is read to its end before waitFor, so a child that prints a lot cannot block on
		// a full pipe.
		for( int b = in.read(); b != -1; b = in.read() )
			bytes.write( b );
		output = bytes.toString( "UTF-8" );
		return process.waitFor();
	}

	@Test
	public void convertsGivenDirectoryWithSubdirectory() throws Exception
	{
		File in = tmp.newFolder( "in" );
		write( new File( in, "sub/a1b2c3d4" ), "# xmcd\nDISCID=a1b2c3d4\nDTITLE=Rock'n \\Roll\nDYEAR=1999\nDGENRE=Rock\n"
			+ "TTITLE1=Outro\nTTITLE0=Intro\nEXTD=\nEXTT0=live take\nEXTT1=\n" );
		write( new File( in, "0000000a" ), "DISCID=0000000a\nDTITLE=Top\n" );
		write( new File( in, "a1b2c3d4.txt" ), "DISCID=skipped\n" );
		File work = tmp.newFolder( "work" );

		assertEquals( 0, main( work, new String[] { in.getPath() } ) );
		// The quote and backslash are dropped from the title, DTITLE gains a trailing newline,
		// tracks come out in number order despite TTITLE1 preceding TTITLE0, and a1b2c3d4.txt adds
		// nothing.
		assertEquals( ALBUM + "'a1b2c3d4', 'Rockn Roll\n', '1999', 'Rock', '' ); \n"
			+ TRACK + "'a1b2c3d4', 0, 'Intro', 'live take' ); \n"
			+ TRACK + "'a1b2c3d4', 1, 'Outro', '' ); \n\n"
			+ ALBUM + "'0000000a', 'Top\n', '', '', '' ); \n\n", read( new File( work, "freedb-insert.sql" ) ) );
	}

	@Test
	public void convertsWorkingDirectoryAndKeepsEarlierDump() throws Exception
	{
		File work = tmp.getRoot();
		write( new File( work, "0000000a" ), "DISCID=0000000a\nTTITLE0=One\n" );
		String dump = ALBUM + "'0000000a', '', '', '', '' ); \n" + TRACK + "'0000000a', 0, 'One', '' ); \n\n";

		assertEquals( 0, main( work, new String[0] ) );
		assertEquals( 0, main( work, new String[0] ) );
		// The second run leaves the first run's dump as freedb-insert.sql.0, so both files hold
		// the same text.
		assertEquals( dump, read( new File( work, "freedb-insert.sql" ) ) );
		assertEquals( dump, read( new File( work, "freedb-insert.sql.0" ) ) );
	}

	@Test
	public void printsUsageOrRefusesTwoArguments() throws Exception
	{
		assertEquals( 0, main( tmp.getRoot(), new String[] { "-h" } ) );
		assertTrue( output.startsWith( "Usage: java -jar freedb-makesql.jar [DIRECTORY]" ) );
		assertEquals( 0, main( tmp.getRoot(), new String[] { "--help" } ) );
		assertTrue( output.startsWith( "Usage: " ) );
		// Two arguments give exit code 1, while the help flags exit with 0.
		assertEquals( 1, main( tmp.getRoot(), new String[] { "a", "b" } ) );
		assertTrue( output.startsWith( "Illegal usage" ) );
	}

	@Test
	public void reportsMissingDirectoryAndLeavesEmptyDump() throws Exception
	{
		assertEquals( 0, main( tmp.getRoot(), new String[] { "missing" } ) );
		assertTrue( output.indexOf( "missing does not exist..." ) >= 0 );
		assertEquals( "", read( new File( tmp.getRoot(), "freedb-insert.sql" ) ) );
	}

	@Test
	public void joinsContinuedLinesAndPassesOverEmptyValues() throws Exception
	{
		File disc = new File( tmp.getRoot(), "0000000b" );
		File dump = new File( tmp.getRoot(), "dump.sql" );
		write( disc, "DISCID=0000000b\n\nDTITLE=Part one\nDTITLE= part two\nDYEAR=\nEXTD=first\nEXTD=second\n"
			+ "TTITLE0=Only\nTTITLE0= one\nEXTT0=a\nEXTT0=b\nEXTT0=\n" );

		new ConvertEntry( disc, dump ).run();
		// Repeated DTITLE and EXTD lines each gain a newline, TTITLE and EXTT pieces join with
		// none, and the empty DYEAR and EXTT0 values add nothing.
		assertEquals( ALBUM + "'0000000b', 'Part one\n part two\n', '', '', 'first\nsecond\n' ); \n"
			+ TRACK + "'0000000b', 0, 'Only one', 'ab' ); \n\n", read( dump ) );
	}
}
