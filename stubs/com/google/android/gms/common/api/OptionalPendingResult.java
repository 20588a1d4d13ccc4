// Stand-in for Google Play services' OptionalPendingResult: a PendingResult that may be ready at once.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> extends PendingResult<R> {
	public OptionalPendingResult(R result) {
		super(result);
	}

	public boolean isDone() {
		return mResult != null;
	}

	public R get() {
		return mResult;
	}
}
