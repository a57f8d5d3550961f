package freedb;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <p>
 * Our custom FilenameFilter class to accept only directories
 * </p>
 */
class DirectoryFileNameFilter implements FilenameFilter
{
	public boolean accept( File dir, String name )
	{
		// name is relative to dir, so the full path is rebuilt before testing it.
		File f = new File( dir.getAbsolutePath() + File.separator + name );
		
		return f.isDirectory();
	}
}
