/*
 * Describes one file uploaded in chunks, with Gson-annotated fields matching the server's JSON
 * keys; displayName and isReady carry no @Expose. pendingChunks is a bitmask that
 * isChunkAlreadyOnServer reads as bit n set for chunk n. getTotalNumberChunks derives the chunk
 * count from actualSize and chunkSize, and getProgress tests that many bits. commitChunkUploaded
 * sets a bit, and getChunkUploaded previews the mask with one bit added.
 */
package fm.nassifzeytoun.upload.model;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadFileInfo implements Serializable {
	private static final long serialVersionUID = -2883452290401123312L;

	// Pending chunks are kept as a bitmask, one bit per chunk index
	public static boolean isChunkAlreadyOnServer(long lngCurrentChunk,
			long lngPendingChunks) {
		// 2^n survives the long cast exactly for n up to 62, so each index 0..62 maps to one bit.
		// Chunk 3 gives 8, and mask 10 (bits 1 and 3) returns true; chunk 2 gives 4, and 4 & 10 is
		// 0.
		return (lngPendingChunks & (long) Math.pow(2, lngCurrentChunk)) != 0;
	}

	@Expose
	@SerializedName("ActualSize")
	private Long actualSize;
	@Expose
	@SerializedName("ChunkSize")
	private Integer chunkSize;
	@Expose
	@SerializedName("DateIn")
	private String dateIn;

	private String displayName;

	@Expose
	@SerializedName("FileGUID")
	private String fileGUID;

	@Expose
	@SerializedName("FileName")
	private String fileName;

	@Expose
	@SerializedName("IsActive")
	private Boolean isActive;

	@Expose
	@SerializedName("IsDeleted")
	private Boolean isDeleted;

	private boolean isReady = false;

	@Expose
	@SerializedName("IsUploading")
	private boolean isUploading;

	@Expose
	@SerializedName("LocalPath")
	private String localPath;

	@Expose
	@SerializedName("PendingChunks")
	private long pendingChunks;

	@Expose
	@SerializedName("RowVersion")
	private String rowVersion;

	/**
	 * Adds 2^n instead of OR-ing it, so each chunk must be committed once; a repeat carries into
	 * bit n+1. Mask 5 plus chunk 1 gives 7.
	 */
	public void commitChunkUploaded(int intPendingChunk) {
		pendingChunks += (long) Math.pow(2, intPendingChunk);
	}

	public Long getActualSize() {
		return actualSize;
	}

	public Integer getChunkSize() {
		return chunkSize;
	}

	/**
	 * Returns the mask as commitChunkUploaded would leave it, without storing it: mask 1 and chunk
	 * 2 give 5.
	 */
	public long getChunkUploaded(int intCurrentChunk) {
		return pendingChunks + (long) Math.pow(2, intCurrentChunk);
	}

	public String getDateIn() {
		return dateIn;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFileGUID() {
		return fileGUID;
	}

	public String getFileName() {
		return fileName;
	}

	public Boolean getIsActive() {
		return isActive;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public boolean getIsReady() {
		return isReady;
	}

	public String getLocalPath() {
		return localPath;
	}

	public long getPendingChunks() {
		return pendingChunks;
	}

	/**
	 * Counts set bits among the first getTotalNumberChunks indexes and truncates the percentage: 3
	 * of 7 gives 42. With zero chunks, 0/0 is NaN, which the int cast makes 0.
	 */
	public int getProgress() {
		int numProcessedChunks = 0;

		int numTotalChunks = (int) getTotalNumberChunks();

		for (int i = 0; i < numTotalChunks; i++) {
			if (isChunkAlreadyOnServer(i, getPendingChunks())) {
				numProcessedChunks++;
			}
		}
		return (int) (((double) numProcessedChunks / (double) numTotalChunks) * 100);
	}

	public String getRowVersion() {
		return rowVersion;
	}

	/**
	 * Rounds up so a partial last chunk counts: 2500 bytes at 1000 per chunk gives 3. A null size
	 * or chunk size throws on unboxing.
	 */
	public long getTotalNumberChunks() {
		return (long) Math.ceil((double) getActualSize() / getChunkSize());
	}

	public boolean isUploading() {
		return isUploading;
	}

	public void setActualSize(Long actualSize) {
		this.actualSize = actualSize;
	}

	public void setChunkSize(Integer chunkSize) {
		this.chunkSize = chunkSize;
	}

	public void setDateIn(String dateIn) {
		this.dateIn = dateIn;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setFileGUID(String fileGUID) {
		this.fileGUID = fileGUID;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setIsReady(boolean isReady) {
		this.isReady = isReady;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setPendingChunks(long pendingChunks) {
		this.pendingChunks = pendingChunks;
	}

	public void setRowVersion(String rowVersion) {
		this.rowVersion = rowVersion;

	}

	/**
	 * Logs the old and new status before assigning it.
	 */
	public void setUploading(boolean isUploading) {
		Log.d("TAG_LOG", "Change Uploading Status From" + (this.isUploading ? "*Uploading*" : "*Not Uploading*") + " To " + (isUploading ? "*Uploading*" : "*Not Uploading*"));
		this.isUploading = isUploading;
	}
}
