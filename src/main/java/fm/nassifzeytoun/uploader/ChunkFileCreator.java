/*
 * Splits the source file into chunk files with FileSplitter, writing them under the app's external
 * Downloads files directory. Their base name is the upload's file GUID and file name joined by
 * "##".
 */
package fm.nassifzeytoun.uploader;

import android.os.Environment;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.upload.FileCreator;
import fm.nassifzeytoun.filesplit.FileSplitResult;
import fm.nassifzeytoun.filesplit.FileSplitter;
import fm.nassifzeytoun.upload.model.UploadFileInfo;

import java.io.File;
import java.io.IOException;

public class ChunkFileCreator implements FileCreator {
    @Override
    public FileSplitResult create(String filePath, UploadFileInfo uploadFileInfo) throws IOException {
        // Example: GUID "g1" and name "a.mp3" give the base name "g1##a.mp3".
        String fileName = uploadFileInfo.getFileGUID() + "##" + uploadFileInfo.getFileName();
        File cahcheDir = ApplicationContext.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return FileSplitter.splitFile(new File(filePath),
                fileName, cahcheDir.getAbsolutePath(), 1048576);
    }
}
