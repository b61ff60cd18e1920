/*
 * Checked exception with no message or cause of its own.
 */
package fm.nassifzeytoun.upload.error;

@SuppressWarnings("serial")
public class FileUploadException extends Exception {
	public FileUploadException() {
	}
}
