/*
 * Clears the USER_COMPACT_OPEN property to 0 whenever the protocol dialog is dismissed, undoing
 * the 1 that is set just before the dialog shows.
 */
package com.netease.ntunisdk.base.protocol.view;

import android.content.DialogInterface;

import com.netease.ntunisdk.base.SdkMgr;

/**
 * protocol dismiss listener.
 *
 */
final class CompactDismissListener implements DialogInterface.OnDismissListener {
	final ProtocolPageDialog owner;

	CompactDismissListener(ProtocolPageDialog parent) {
		owner = parent;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		SdkMgr.getInst().setPropInt("USER_COMPACT_OPEN", 0);
	}
}
