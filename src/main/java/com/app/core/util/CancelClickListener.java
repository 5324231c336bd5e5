/*
 * Dialog button listener that marks its progress callback as cancelled by writing the callback's
 * package-private flag, which the callback then returns from isCancelled.
 */
package com.app.core.util;

import android.content.DialogInterface;

final class CancelClickListener implements android.content.DialogInterface.OnClickListener {

	private ProgressDialogCallback owner;

	CancelClickListener(final ProgressDialogCallback owner) {
		this.owner = owner;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		owner.cancelled = true;
	}
}
