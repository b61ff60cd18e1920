/*
 * Contract for turning the file at a given path into chunk files for a given upload.
 */
package fm.nassifzeytoun.upload;

import fm.nassifzeytoun.upload.model.UploadFileInfo;
import fm.nassifzeytoun.filesplit.FileSplitResult;

import java.io.IOException;

public interface FileCreator {
    public FileSplitResult create(String absolutePath, UploadFileInfo fileServerInfo) throws IOException;
}
