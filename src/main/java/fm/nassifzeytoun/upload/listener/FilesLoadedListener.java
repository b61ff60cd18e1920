/*
 * Receives getAllFilesAsync results: the file list, or onFailed when loading threw.
 */
package fm.nassifzeytoun.upload.listener;

import fm.nassifzeytoun.upload.model.UploadFileInfo;

import java.util.List;

public interface FilesLoadedListener {
	public void onFailed();

	public void onFilesLoaded(List<UploadFileInfo> lstFiles);
}
