/*
 * Shares add, remove and read logic over a FileQueue whose storage a subclass supplies through
 * getQue and updateQue. Each change fetches the queue, edits it, hands it back to updateQue and
 * sets isUpdated, while reads call getQue and clear isUpdated. getQue must not return null on any
 * path that edits or reads, since each one calls into the result. getAllFilesAsync runs
 * getAllFiles off the main thread.
 */
package fm.nassifzeytoun.queue.manager;

import android.content.Context;
import android.os.AsyncTask;

import fm.nassifzeytoun.upload.listener.FilesLoadedListener;
import fm.nassifzeytoun.upload.model.UploadFileInfo;

import java.util.List;

public abstract class UploadQueue {

	private static final String TAG_QUE = "TAG_QUE";

	private static final String PREFS_NAME = "PREF_QueManager";

	private QueSerializer serializer = null;

	/**
	 * True after any add or remove and false after exist or getAllFiles; both read branches call
	 * getQue either way.
	 */
	private boolean isUpdated = true;

	public UploadQueue() {

	}

	public void addFile(UploadFileInfo ufi) {
		isUpdated = true;
		FileQueue que = getQue();

		que.removeFile(ufi);
		que.addFile(ufi);

		updateQue(que);
	}

	public boolean exist(Context c, UploadFileInfo ufi) {

		if (getQue() != null && !isUpdated) {
			return getQue().hasFile(ufi);
		}

		isUpdated = false;
		return getQue().hasFile(ufi);
	}

	public List<UploadFileInfo> getAllFiles() {
		if (getQue() != null && !isUpdated) {
			return getQue().getAll();
		}

		isUpdated = false;
		return getQue().getAll();
	}

	/**
	 * Any exception from getAllFiles becomes a null list, reported through onFailed on the main
	 * thread in onPostExecute; a null listener drops the result.
	 */
	public void getAllFilesAsync(final FilesLoadedListener listner) {
		new AsyncTask<Void, Void, Void>() {
			List<UploadFileInfo> lstFiles;

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					lstFiles = getAllFiles();
				} catch (Exception e) {
					e.printStackTrace();
					lstFiles = null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (listner == null) {
					return;
				}

				if (lstFiles == null) {
					listner.onFailed();
					return;
				}

				listner.onFilesLoaded(lstFiles);

			}
		}.execute();
	}

	public static void getCachedQue() {

	}

	public abstract FileQueue getQue();

	public void init(QueSerializer serilizer) {
		this.serializer = serilizer;
	}

	public void removeFile(UploadFileInfo ufi) {
		isUpdated = true;

		FileQueue que = getQue();

		que.removeFile(ufi.getFileGUID());

		updateQue(que);
	}

	public void removeFile(String fileID) {
		isUpdated = true;

		FileQueue que = getQue();

		que.removeFile(fileID);

		updateQue(que);

	}

	public abstract void updateQue(FileQueue fileQueue);

}
