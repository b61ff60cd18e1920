/*
 * Contract for sending one numbered chunk file of an upload and returning the server's status for
 * it.
 */
package fm.nassifzeytoun.upload;

import fm.nassifzeytoun.upload.model.UploadFileInfo;
import fm.nassifzeytoun.upload.status.ChunkStatus;

import java.io.File;
import java.io.IOException;

public interface ChunkUploader {
    public ChunkStatus upload(UploadFileInfo fileServerInfo, int chunkNumber, File file) throws IOException;
}
