/*
 * Reports one file's outcome: its finished info, or the exception that stopped it.
 */
package fm.nassifzeytoun.upload.listener;

import fm.nassifzeytoun.upload.model.UploadFileInfo;

public interface SingleFileCallback {
	public void onComplete(UploadFileInfo fileInfo);

	public void onFailed(Exception e);
}
