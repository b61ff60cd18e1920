/*
 * Callbacks for an UploadManager's work on one file, each naming the manager and the file UID.
 * They cover file info received or failed, the moment before upload, progress through onUpdate
 * with the current chunk index and a chunk-status long, and finishing with or without error.
 */
package fm.nassifzeytoun.upload.listener;

import fm.nassifzeytoun.upload.UploadManager;
import fm.nassifzeytoun.upload.model.UploadFileInfo;

public interface UploadListener {
	public void onFileInfoReceived(UploadManager u,
			UploadFileInfo uploadFileInfo, String fileUID);

	public void onPreUploadFile(UploadManager u,
			UploadFileInfo uploadFileInfo, String fileUID);

	public void onRequestFileInfoFailed(UploadManager u, Exception e,
			String fileUID);

	public void onUpdate(UploadManager u, UploadFileInfo uploadFileInfo,
			int intCurrentChunk, long lngChunksStatus, String fileUID);

	public void onUploadFinish(UploadManager u, UploadFileInfo uploadFileInfo,
			String fileUID);

	public void onUploadFinishedWithError(UploadManager u,
			UploadFileInfo uploadFileInfo, String fileUID);

}
