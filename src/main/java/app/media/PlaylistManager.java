/*
 * Keeps named playlists on disk through FileStore: the titles are one serialized TitleList under
 * "PlayListTitles", and each playlist's songs are a SongList in a file named after its title. The
 * playlists field mirrors that titles file, and each method that changes titles rewrites the file
 * from it. The songList field stays empty and is written as the starting content of each new
 * playlist.
 */
package app.media;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public final class PlaylistManager {

	private ArrayList playlists;
	
	private Context context;
	
	private String directory;
	
	private FileStore fileStore;
	
	private SongList songList;
	

	@SuppressWarnings("unchecked")
	public PlaylistManager(Context context) {
		
		directory = "myDirectory";
		
		fileStore = new FileStore();
		
		songList = new SongList();
		
		this.context = context;
		
		this.playlists = new ArrayList();
		
		try {
			// A missing titles file reads as null, so reading titles from it throws and the catch
			// seeds a single "my List" playlist with an empty song file.
			TitleList titleList = ((TitleList) fileStore.readFile(this.context, this.directory, "PlayListTitles"));
			this.playlists = titleList.titles;
		} catch (Exception e) {
			TitleList newTitleList = new TitleList();
			newTitleList.titles.add("my List");
			this.playlists.add("my List");
			fileStore.writeFile(this.context, newTitleList, this.directory, "PlayListTitles");
			fileStore.writeFile(this.context, songList, this.directory, "my List");
		}
	}

	public final ArrayList getPlaylistNames() {
	
		return this.playlists;
	}

	public final boolean deletePlaylist(int index) {
		boolean deleted = false;
		boolean result = false;
		// An index outside the list throws here; the title is dropped only if its song file
		// existed.
		String fileName = (String) this.playlists.get(index);
		File directory = this.context.getDir(this.directory, Context.MODE_PRIVATE);
		if (directory.exists()) {
			File file = new File(directory, (fileName + ".pList"));
			if (file.exists()) {
				file.delete();
				deleted = true;
			}
		}
		if (deleted) {
			this.playlists.remove(index);
			TitleList titleList = new TitleList();
			titleList.titles.addAll(this.playlists);
			fileStore.writeFile(this.context, titleList, this.directory, "PlayListTitles");
			result = true;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public final boolean renamePlaylist(int playlistIndex, String titleName) {
		boolean result = false;
		// A name that is already taken shows a toast and returns false without touching any file.
		if (this.playlists.contains(titleName)) {
			Toast.makeText(context, "name already exists.. choose another name!", Toast.LENGTH_LONG).show();
		} else {
			String oldName = (String) this.playlists.get(playlistIndex);
			boolean renamed = false;
			try {
				File directory = context.getDir(this.directory, Context.MODE_PRIVATE);
				if (directory.exists()) {
					File oldFile = new File(directory, (oldName + ".pList"));
					if (oldFile.exists()) {
						File newFile = new File(directory, (titleName + ".pList"));
						if (oldFile.renameTo(newFile)) {
							renamed = true;
						}
					}
				}
				// The title is updated only with its song file, so its songs are found under it.
				if (!renamed) {
					return false;
				}
				// The title changes in memory first, then the stored titles are overwritten from
				// it.
				this.playlists.set(playlistIndex, titleName);
				TitleList titleList = (TitleList) this.fileStore.readFile(this.context, this.directory, "PlayListTitles");
				titleList.titles.clear();
				titleList.titles.addAll(this.playlists);
				fileStore.writeFile(context, titleList, this.directory, "PlayListTitles");
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public final boolean createPlaylist(String title) {

		boolean result = false;
		if (this.playlists.contains(title)) {
			result = false;
		} else {
			// The song file is written first, so the title added below has a file to read.
			this.fileStore.writeFile(this.context, this.songList, this.directory, title);
			TitleList titleList = (TitleList) this.fileStore.readFile(this.context, this.directory, "PlayListTitles");
			if (!titleList.titles.contains(title)) {
				titleList.titles.add(title);
				// The in-memory list is rebuilt from the file's titles, so both hold the same
				// entries in the same order.
				if (this.playlists.size() > 0) {
					this.playlists.clear();
				}
				this.playlists.addAll(titleList.titles);
				this.fileStore.writeFile(this.context, titleList, this.directory, "PlayListTitles");
			}
			if (this.playlists.size() > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public final boolean savePlaylist(ArrayList songs, String title) {

		boolean result = false;
		
		if (songs == null || songs.size() <= 0) {
			return false;
		}
		try {
			// Songs are appended to what is stored; a missing file reads as null, throws on access
			// and gives false.
			SongList songList = ((SongList) fileStore.readFile(this.context ,this.directory, title));
			songList.songs.addAll(songs);

			this.fileStore.writeFile(context, songList, this.directory, title);
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Returns null when the name is null or the literal string "null". A missing or unreadable
	 * song file reads as an empty playlist.
	 */
	@SuppressWarnings("unchecked")
	public final ArrayList loadPlaylist(String fileName) {

		if (fileName == null || fileName.equals("null")) {
			return null;
		}
		SongList songList = (SongList) fileStore.readFile(this.context, this.directory, fileName);
		if (songList == null) {
			songList = new SongList();
		}

		if (songList.songs.size() >= 0) {
			return songList.songs;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public final boolean updatePlaylist(ArrayList songs, String title) {
		boolean result = false;
		try {
			// A null songs list throws here and gives false; otherwise the stored songs are
			// replaced, not appended to, so stored [a, b] with songs [c] leaves [c].
			if (songs.size() >= 0) {
				SongList songList = (SongList) this.fileStore.readFile(this.context, this.directory, title);
				if(songList.songs.size() > 0){
					songList.songs.clear();
				}
				songList.songs.addAll(songs);
				this.fileStore.writeFile(this.context, songList, this.directory, title);
				result = true;
			} else {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	} 
}
