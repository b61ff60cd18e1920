/*
 * Splits a file into numbered part files in a folder, reading it through one reusable buffer sized
 * to the chunk and writing each read as its own part. The chunk size is first doubled until the
 * file needs at most 60 parts, and the result reports the parts, the count and the size used.
 */
package fm.nassifzeytoun.filesplit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileSplitter {
    final static public int DEFAULT_CHUNK_SIZE = 1024 * 1024; // one megabyte

    /**
     * Synchronized on the class, so only one split runs at a time. chunkSize must be positive,
     * since zero or less can never bring the part count down to 60.
     */
    synchronized public static FileSplitResult splitFile(File f, String partBaseName, String partsStoreFolder, int chunkSize) throws IOException {
        int partCounter = 1;
        // Example: a 100 MB file with 1 MB chunks needs 100 parts, so the size doubles to 2 MB,
        // giving 50 parts, and the loop stops.
        long numberOfChunks;
        // double the chunk size until the file fits in at most 60 parts
        while ((numberOfChunks = (long) Math.ceil((double) f.length() / chunkSize)) > 60) {
            chunkSize += chunkSize;
        }
        ArrayList<File> chunks = new ArrayList<File>();
        // One buffer of the final chunk size is reused for every part, so memory use stays at one
        // chunk.
        byte[] buffer = new byte[chunkSize];

        f.getName();
        String partName;

        try (FileInputStream fis = new FileInputStream(f);
             BufferedInputStream bis = new BufferedInputStream(fis)) {

            numberOfChunks = (long) Math.ceil((double) f.length() / chunkSize);
            // read returns -1 at end of file, which ends the loop; an empty file writes no parts.
            for (int bytesAmount = 0; (bytesAmount = bis.read(buffer)) > 0; ) {
                // Names carry the 1-based index and the total; base song with 3 parts gives
                // song.part_1.3, song.part_2.3 and song.part_3.3.
                partName = String.format("%s.part_%d.%d", partBaseName, partCounter++, numberOfChunks);
                File newFile = new File(partsStoreFolder, partName);
                // Each part is closed before it is added to the list; an IOException ends the
                // split and leaves the parts written so far on disk.
                try (FileOutputStream out = new FileOutputStream(newFile)) {
                    out.write(buffer, 0, bytesAmount);
                }
                chunks.add(newFile);
            }
        }

        FileSplitResult fileSplitResult = new FileSplitResult(numberOfChunks, chunks, partsStoreFolder, f, chunkSize);
        return fileSplitResult;
    }
}
