/*
 * Contract for fetching an upload's server file info asynchronously through a single-file
 * callback.
 */
package fm.nassifzeytoun.upload;

import fm.nassifzeytoun.upload.listener.SingleFileCallback;

public interface FileInfoRequester {
    public void requestAsync(String guid, SingleFileCallback callback, String fileName, long chunkSize, String totalChunks);
}
