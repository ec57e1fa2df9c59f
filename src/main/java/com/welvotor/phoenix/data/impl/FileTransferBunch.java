/*
 * Groups file transfer entries so their progress reads as a single transfer. The bunch registers
 * itself as a monitor on each entry added and relays each event to its own monitors, turning
 * per-entry progress into a running total against the bunch's expected byte count.
 */
package com.welvotor.phoenix.data.impl;

import com.welvotor.phoenix.data.AbstractBunch;
import com.welvotor.phoenix.data.FileTransferMonitor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FileTransferBunch extends AbstractBunch<FileTransferEntry>
		implements FileTransferMonitor {

	/**
	 * Sum of the entries' expected sizes, kept at 1 or more so that a bunch with nothing to
	 * transfer still has a nonzero total.
	 */
	private long expectedByteCount = 0;
	private long totalByteCount = 0;
	private long currentByteCount = 0;
	private Set<FileTransferMonitor> monitors = new HashSet<FileTransferMonitor>();

	@Override
	public FileTransferEntry createEntry(String path) {
		// Entries cannot be created from a path here; they must be built elsewhere and then added.
		throw new UnsupportedOperationException();
	}

	public long getExpectedByteCount() {
		return expectedByteCount;
	}

	public void updateExpectedByteCount() {
		long totalExpectedBytes = 0;
		for (FileTransferEntry entry : getEntries())
			totalExpectedBytes += entry.getExpectedByteCount();
		expectedByteCount = totalExpectedBytes < 1 ? 1 : totalExpectedBytes;
	}

	@Override
	public void setEntries(Collection<FileTransferEntry> entries) {
		super.setEntries(entries);
		for (FileTransferEntry entry : entries)
			entry.addMonitor(this);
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
		for (FileTransferEntry entry : entries)
			entry.addMonitor(this);
		updateExpectedByteCount();
	}

	public void addMonitor(FileTransferMonitor monitor) {
		monitors.add(monitor);
	}

	public void removeMonitor(FileTransferMonitor monitor) {
		monitors.remove(monitor);
	}

	/**
	 * Restarts the running totals for a new transfer; the expected count is left as it is.
	 */
	public void resetTransferCount() {
		totalByteCount = 0;
		currentByteCount = 0;
	}

	public void done(FileTransferEntry entry) {
		totalByteCount += currentByteCount;
		currentByteCount = 0;
		for (FileTransferMonitor monitor : monitors)
			monitor.done(entry);
	}

	public void fail(FileTransferEntry entry) {
		for (FileTransferMonitor monitor : monitors)
			monitor.fail(entry);
	}

	/**
	 * Progress is cumulative. With entries of 100 and 300 expected bytes the total is 400: 50
	 * bytes into the first reports 50 of 400, done on that entry adds the last current value seen
	 * (100) to the finished count, and 30 bytes into the second then reports 130 of 400.
	 */
	public void progressUpdate(FileTransferEntry entry, long current, long total) {
		currentByteCount = current;
		for (FileTransferMonitor monitor : monitors)
			monitor.progressUpdate(entry, current + totalByteCount,
					expectedByteCount);
	}

	public void start(FileTransferEntry entry) {
		for (FileTransferMonitor monitor : monitors)
			monitor.start(entry);
	}

	public void cloned(FileTransferEntry entry) {
		for (FileTransferMonitor monitor : monitors)
			monitor.cloned(entry);
	}

}
