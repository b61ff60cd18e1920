/*
 * Read-only record of one split: the source file, target folder, chunk size used, computed chunk
 * count and the part files in the order they were written.
 */
package fm.nassifzeytoun.filesplit;

import java.io.File;
import java.util.ArrayList;

public class FileSplitResult {
    /**
     * The size after any doubling in FileSplitter, which can be larger than the size the caller
     * asked for.
     */
    private int chunkSize;
    private long numberOfChunks;
    private ArrayList<File> chunks;
    private File fileToSplit;
    private String folderToSplitIn;

    /**
     * Only code in this package or subclasses can create one; FileSplitter builds it after writing
     * the parts.
     */
    protected FileSplitResult(long numberOfChunks, ArrayList<File> chunks, String folderToSplitIn, File fileToSplit, int chunkSize) {
        this.numberOfChunks = numberOfChunks;
        this.chunks = chunks;
        this.folderToSplitIn = folderToSplitIn;
        this.fileToSplit = fileToSplit;
        this.chunkSize = chunkSize;
    }

    public int getChunkSize() {
        return this.chunkSize;
    }

    public ArrayList<File> getChunks() {
        return this.chunks;
    }

    public File getFileToSplit() {
        return this.fileToSplit;
    }

    public String getFolderToSplitIn() {
        return this.folderToSplitIn;
    }

    public long getNumberOfChunks() {
        return this.numberOfChunks;
    }
}
