/*
 * Shows an alert in the proxy's context saying the client app was not detected and asking the user
 * to install it and retry; either button just dismisses the alert.
 */
package com.netease.ntunisdk.base;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ClientMissingDialogRunnable implements Runnable {

	final WebViewProxyClient holder;

	ClientMissingDialogRunnable(WebViewProxyClient client) {
		this.holder = client;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(this.holder.proxy.context)
				.setMessage("未检测到客户端，请安装后重试。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) { }
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
