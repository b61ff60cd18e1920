/*
 * Holds upload file records in a HashMap keyed by their trimmed GUID, so "abc " and "abc" name the
 * same entry. addFile replaces any record stored under that key, and getAll copies the values into
 * a new list whose order follows the map's hashing, not insertion. Every GUID passed in must be
 * non-null, because each path calls trim on it.
 */
package fm.nassifzeytoun.queue.manager;

import fm.nassifzeytoun.upload.model.UploadFileInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class FileQueue implements Serializable {
	public static FileQueue getEmptyInstance() {
		return new FileQueue();
	}

	private HashMap<String, UploadFileInfo> files = new HashMap<>();

	protected FileQueue() {
		files = new HashMap<>();
	}

	public void addFile(UploadFileInfo ufi) {
		removeFile(ufi);

		files.put(ufi.getFileGUID().trim(), ufi);
	}

	public ArrayList<UploadFileInfo> getAll() {
		ArrayList<UploadFileInfo> list = new ArrayList<>();

		Collection<UploadFileInfo> values = files.values();

		for (UploadFileInfo f : values) {
			list.add(f);
		}

		return list;
	}

	public UploadFileInfo getFileByUID(String uid) {

		return files.get(uid.trim());
	}

	public boolean hasFile(UploadFileInfo ufi) {
		return files.containsKey(ufi.getFileGUID().trim());
	}

	public void removeFile(UploadFileInfo ufi) {
		files.remove(ufi.getFileGUID().trim());
	}

	public void removeFile(String guid) {
		files.remove(guid.trim());
	}

}
