/*
 * Checked exception built from an int error number, which is put in the message and kept in a
 * field.
 */
package fm.nassifzeytoun.uploader.download;

@SuppressWarnings("serial")
class ErrorNumberNotRecognizedException extends Exception {
    int errorNumber;

    public ErrorNumberNotRecognizedException(int errorNumber) {
        super("Error number " + errorNumber + " not recognized");

        this.errorNumber = errorNumber;

    }

}
