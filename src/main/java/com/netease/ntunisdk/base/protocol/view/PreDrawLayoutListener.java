/*
 * Runs on the first pre-draw pass after the content view is measured. It creates a 14dp text
 * paint, records the view's measured size and starts an empty page cache. It then builds and shows
 * the first page, and sets the arrow visibility and the page counter. The dialog's measured flag
 * turns later passes into no-ops, and returning true lets every draw go ahead.
 */
package com.netease.ntunisdk.base.protocol.view;

import android.text.TextPaint;
import android.text.StaticLayout;
import android.view.View;
import android.view.ViewTreeObserver;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;

/**
 * protocol layout change listener.
 *
 */
final class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {
	final ProtocolPageDialog owner;

	PreDrawLayoutListener(ProtocolPageDialog parent) {
		owner = parent;
	}

	@Override
	public final boolean onPreDraw() {
		if (!owner.measured) {
			owner.measured = true;
			owner.textPaint = new TextPaint(1);

			float density = owner.activity.getResources().getDisplayMetrics().density;
			owner.textPaint.density = density;
			// With a density of 3, for example, the text size is 42 pixels.
			owner.textPaint.setTextSize(density * 14.0F);

			// amount of text display area
			owner.textViewWidth = owner.contentView.getMeasuredWidth();
			owner.textViewHeight = owner.contentView.getMeasuredHeight();
			UniSdkUtils.i("UniSDK-protocol-dialog",
					String.format("mTextViewWidth = %d,mTextViewHeight = %d", owner.textViewWidth, owner.textViewHeight));

			owner.pageLayouts = new ArrayList<>();
			StaticLayout layout = owner.buildPageLayout();
			if (layout != null) {
				// A null layout, returned when no full line fits in the view height, leaves the
				// view without a page.
				owner.contentView.setLayout(layout);
			}
			owner.leftButton.setVisibility(View.INVISIBLE);
			owner.hasMoreText = owner.computeHasMore();

			owner.updatePageText();

			if (!owner.hasMoreText) {
				owner.rightButton.setVisibility(View.INVISIBLE);
			}

		}
		return true;
	}
}
