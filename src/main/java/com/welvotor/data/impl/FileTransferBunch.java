/*
 * Groups file transfer entries and acts as the monitor of each one, passing every event on to its
 * own monitors. Each add or setEntries call registers the bunch with the new entries and
 * recomputes the expected total. Progress becomes cumulative: done adds the finished entry's last
 * reported count to a running total, and progressUpdate reports that total plus the current
 * entry's count against the expected total for the whole bunch.
 */
package com.welvotor.data.impl;

import com.welvotor.data.AbstractBunch;
import com.welvotor.data.FileTransferMonitor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FileTransferBunch extends AbstractBunch<FileTransferEntry> implements
		FileTransferMonitor {
	private long expectedByteCount = 0;
	private long totalByteCount = 0;
	private long currentByteCount = 0;

	/**
	 * A set, so adding the same monitor twice has no effect, and the order of notification is
	 * unspecified.
	 */
	private Set<FileTransferMonitor> monitors = new HashSet<FileTransferMonitor>();

	@Override
	public FileTransferEntry createEntry(String path) {
		throw new UnsupportedOperationException();
	}

	public long getExpectedByteCount() {
		return expectedByteCount;
	}

	public void updateExpectedByteCount() {
		long totalExpectedBytes = 0;
		for (FileTransferEntry entry : this.getEntries()) {
			totalExpectedBytes += entry.getExpectedByteCount();
		}
		// Never below 1, so a bunch of empty entries reports 1 expected byte instead of 0.
		this.expectedByteCount = totalExpectedBytes < 1 ? 1 : totalExpectedBytes;
	}

	@Override
	public void setEntries(Collection<FileTransferEntry> entries) {
		super.setEntries(entries);
		for (FileTransferEntry entry : entries) {
			entry.addMonitor(this);
		}
		updateExpectedByteCount();
	}

	@Override
	public void add(FileTransferEntry entry) {
		super.add(entry);
		entry.addMonitor(this);
		updateExpectedByteCount();
	}

	@Override
	public void add(FileTransferEntry entry, boolean resolvePaths) {
		super.add(entry, resolvePaths);
		entry.addMonitor(this);
		updateExpectedByteCount();
	}

	@Override
	public void addAll(Collection<FileTransferEntry> entries) {
		super.addAll(entries);
		for (FileTransferEntry entry : entries) {
			entry.addMonitor(this);
		}
		updateExpectedByteCount();
	}

	public void addMonitor(FileTransferMonitor monitor) {
		this.monitors.add(monitor);
	}

	public void removeMonitor(FileTransferMonitor monitor) {
		this.monitors.remove(monitor);
	}

	/**
	 * Needed before the bunch transfers again; otherwise the earlier totals carry over into the
	 * new progress.
	 */
	public void resetTransferCount() {
		this.totalByteCount = 0;
		this.currentByteCount = 0;
	}

	@Override
	public void done(FileTransferEntry entry) {
		// Example: entries of 100 and 50 bytes give an expected total of 150; after the first
		// finishes at 100, an update of 20 for the second is reported as 120 of 150.
		totalByteCount += currentByteCount;
		currentByteCount = 0;
		for (FileTransferMonitor monitor : monitors) {
			monitor.done(entry);
		}
	}

	@Override
	public void fail(FileTransferEntry entry) {
		for (FileTransferMonitor monitor : monitors) {
			monitor.fail(entry);
		}
	}

	@Override
	public void progressUpdate(FileTransferEntry entry, long current, long total) {
		// The entry's own total is ignored; monitors see the expected count for the whole bunch
		// instead.
		currentByteCount = current;
		for (FileTransferMonitor monitor : monitors) {
			monitor.progressUpdate(entry, currentByteCount + totalByteCount, this.expectedByteCount);
		}
	}

	@Override
	public void start(FileTransferEntry entry) {
		for (FileTransferMonitor monitor : monitors) {
			monitor.start(entry);
		}
	}

	@Override
	public void cloned(FileTransferEntry entry) {
		for (FileTransferMonitor monitor : monitors) {
			monitor.cloned(entry);
		}
	}
}
