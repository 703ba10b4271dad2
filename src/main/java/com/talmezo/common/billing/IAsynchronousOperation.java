package com.talmezo.common.billing;

/**
 * A billing call that doAsynchOp runs once no other asynchronous operation is in progress.
 */
interface IAsynchronousOperation {
	void doOperation();
}
