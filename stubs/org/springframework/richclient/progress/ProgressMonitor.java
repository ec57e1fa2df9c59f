// Stand-in for Spring Rich Client: ProgressMonitor, follows the progress of a task.
package org.springframework.richclient.progress;

public interface ProgressMonitor {

	void taskStarted(String name, int totalWork);

	void worked(int work);

	void done();

	boolean isCanceled();
}
