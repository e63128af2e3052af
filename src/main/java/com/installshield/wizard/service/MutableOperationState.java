/*
 * Lets a long-running operation report progress and status text, and poll for cancellation between
 * steps.
 */
package com.installshield.wizard.service;

/**
 * The progress of a running operation.
 */
public interface MutableOperationState {

	public boolean isCanceled();

	/**
	 * Reports that done of total more units of work are complete, out of a share of the whole.
	 */
	public void updatePercentComplete(int share, long done, long total);

	public void setStatusDetail(String detail);
}
