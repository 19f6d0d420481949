/*
 * Filters a directory listing down to subdirectories and files with one of five media extensions.
 */
package view;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

final class MediaFileFilter implements FileFilter
{
	MediaFileFilter(AMIDesignerForVideoActivity activity)
	{
	}
	
	@Override
	public final boolean accept(File pathname)
	{
		boolean isMediaFile = true;
		if(!pathname.isDirectory())
		{
			String name = pathname.getName().toLowerCase(Locale.getDefault());
			// The check ignores case, so "Clip.MP4" lowercases to "clip.mp4" and is accepted.
			isMediaFile = name.endsWith(".mp4")
					|| name.endsWith(".3gp")
					|| name.endsWith(".mp3")
					|| name.endsWith(".aac")
					|| name.endsWith(".wav");
		}
		
		return isMediaFile;
	}
}
