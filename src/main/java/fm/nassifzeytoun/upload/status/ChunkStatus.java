/*
 * Gson-mapped holder for a server reply about one file's chunks: the AvailableChunks, IsFileReady
 * and TotalNumberOfChunks JSON keys bind to the three fields, which are read and written through
 * plain getters and setters. All three are boxed, so each stays null when its key is absent from
 * the JSON, and callers must check before unboxing.
 */
package fm.nassifzeytoun.upload.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChunkStatus implements Serializable {

	private static final long serialVersionUID = 1633365023790115748L;
	@Expose
	@SerializedName("AvailableChunks")
	private Double availableChunks;

	@Expose
	@SerializedName("IsFileReady")
	private Boolean isFileReady;

	@Expose
	@SerializedName("TotalNumberOfChunks")
	private Double totalNumberOfChunks;

	public Double getAvailableChunks() {
		return availableChunks;
	}

	public Boolean getIsFileReady() {
		return isFileReady;
	}

	public Double getTotalNumberOfChunks() {
		return totalNumberOfChunks;
	}

	public void setAvailableChunks(Double availableChunks) {
		this.availableChunks = availableChunks;
	}

	public void setIsFileReady(Boolean isFileReady) {
		this.isFileReady = isFileReady;
	}

	public void setTotalNumberOfChunks(Double totalNumberOfChunks) {
		this.totalNumberOfChunks = totalNumberOfChunks;
	}

}
