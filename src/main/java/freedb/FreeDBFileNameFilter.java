package freedb;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <p>
 * Our custom FilenameFilter class to accept only filenames that is 8 digits
 * long and all hexadecimal digits
 * </p>
 */
class FreeDBFileNameFilter implements FilenameFilter
{
	public boolean accept( File dir, String name )
	{
		// The whole name must be exactly eight hex digits of either case, so names with extensions
		// are rejected.
		return( name.matches( "\\p{XDigit}{8}" ) );
	}
}
