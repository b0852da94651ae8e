/*
 * Shows a protocol text in a dialog that splits the Spanned text into pages sized to the content
 * view, with left and right arrows, a page counter, and either one confirm button or accept and
 * reject buttons. Callers set the text, URL spans and key, then call show. Paging starts only once
 * the view is measured, when PreDrawLayoutListener calls buildPageLayout, computeHasMore and
 * updatePageText. Pages are built lazily and in order: each build cuts the text from shownCharPos
 * to a line boundary of one full-text StaticLayout and caches it in pageLayouts, so prevPage
 * reuses cached layouts while nextPage builds the next one on demand. A button choice reports a
 * result code through SdkBase.protocolFinish, dismisses the dialog and clears the text.
 */
package com.netease.ntunisdk.base.protocol.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.ntunisdk.base.protocol.data.ProtocolTextInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProtocolPageDialog implements View.OnClickListener {
	private static final String TAG = "UniSDK-protocol-dialog";
	private ProtocolManager manager;
	Activity activity;
	private String protocolKey;

	private Dialog dialog;
	private WindowManager.LayoutParams dialogParams;
	/**
	 * One-based index of the page on screen; show resets it to 1.
	 */
	private int currentPage;
	/**
	 * Number of pages. It stays 0 until the first buildPageLayout computes it, and computeHasMore
	 * overwrites it with currentPage when no unshown text remains.
	 */
	private int pageCount;
	/**
	 * Total characters on the pages before the current one; openLinkAt adds it to a page-local
	 * offset to reach a position in the full text.
	 */
	private int shownLength;
	/**
	 * Offset in text where the last built page ends, which is where the next page to build starts.
	 */
	private int shownCharPos;
	// whether there is unshown content
	boolean hasMoreText;
	/**
	 * Lines per page, derived from the full layout and the view height; 0 means not computed yet.
	 */
	private int linesPerPage = 0;
	private Spanned text;
	private URLSpan[] urlSpans;
	/**
	 * Built page layouts, with page n at index n-1; pages are only appended one after another.
	 */
	ArrayList<StaticLayout> pageLayouts;
	/**
	 * Layout of the whole text at the view width, used only to find line boundaries for cutting
	 * pages.
	 */
	private StaticLayout fullLayout;
	private boolean cancelable;
	private int textLength;
	TextPaint textPaint;

	ProtocolContentView contentView;
	int textViewWidth;
	int textViewHeight;
	/**
	 * Set by the pre-draw listener so that its measuring and first-page build run once per show.
	 */
	boolean measured = false;

	private TextView pageText;
	ImageView leftButton;
	ImageView rightButton;

	public ProtocolPageDialog(Activity activity, ProtocolManager manager) {
		this.activity = activity;
		this.manager = manager;
	}

	public final void setProtocolKey(String key) {
		protocolKey = key;
	}

	/**
	 * set Url
	 */
	public final void setUrlSpans(URLSpan[] urls) {
		urlSpans = urls;
	}

	public final void setText2(Spanned text) {
		this.text = text;
	}

	public final void show(boolean cancelable) {
		this.cancelable = cancelable;

		// Nothing is shown while the text is empty, so setText2 must come first. After a button
		// choice, reset has cleared the text, so show or reload without new text stops here.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Paging state is reset here rather than in reset, so every show, reload included, pages
		// from the start.
		measured = false;
		linesPerPage = 0;
		// A pageCount of 0 makes the next buildPageLayout rebuild fullLayout for the new text and
		// view size.
		pageCount = 0;
		currentPage = 1;
		shownCharPos = 0;
		shownLength = 0;
		hasMoreText = true;
		textLength = text.length();

		if (pageLayouts != null && !pageLayouts.isEmpty()) {
			pageLayouts.clear();
			pageLayouts = null;

		}
		fullLayout = null;

		RelativeLayout view = (RelativeLayout) LayoutInflater.from(activity)
				.inflate(getResourceId("unisdk_protocol_view", "layout"), null);

		// Texts from the protocol info replace the layout's defaults only when they are non-empty;
		// the logo is swapped for the two legacy flags, with legacyV36 checked first.
		if (manager.getProtocolInfo() != null) {
			ProtocolTextInfo info = manager.getProtocolInfo();
			if (info.legacyV36) {
				ImageView logoView = view.findViewById(getResourceId("unisdk_protocol_logo_iv", "id"));
				logoView.setImageResource(getResourceId("unisdk_protocol_logo_long", "drawable"));
			} else if (info.legacyV39) {
				ImageView logoView = view.findViewById(getResourceId("unisdk_protocol_logo_iv", "id"));
				logoView.setImageResource(getResourceId("unisdk_protocol_logo_envoy", "drawable"));
			}
			// title
			if (!TextUtils.isEmpty(info.title)) {
				TextView titleText = view.findViewById(getResourceId("unisdk_protocol_title_tv", "id"));
				titleText.setText(info.title);
			}
			// confirmText
			if (!TextUtils.isEmpty(info.confirmText)) {
				Button confirmButton = view.findViewById(getResourceId("unisdk_protocol_confirm_btn", "id"));
				confirmButton.setText(info.confirmText);
			}
			// acceptText
			if (!TextUtils.isEmpty(info.acceptText)) {
				Button acceptButton = view.findViewById(getResourceId("unisdk_protocol_accept_btn", "id"));
				acceptButton.setText(info.acceptText);
			}
			// rejectText
			if (!TextUtils.isEmpty(info.rejectText)) {
				Button rejectButton = view.findViewById(getResourceId("unisdk_protocol_reject_btn", "id"));
				rejectButton.setText(info.rejectText);
			}

		}

		// show agree line
		if ("1".equals(SdkMgr.getInst().getPropStr("COMPACT_SHOW_AGREE_LINE"))) {
			// The agree line appears only when COMPACT_SHOW_AGREE_LINE is exactly "1" and a text
			// is set; the view may be missing from the layout, hence the null check.
			String text = SdkMgr.getInst().getPropStr("COMPACT_AGREE_LINE_TEXT");
			if (!TextUtils.isEmpty(text)) {
				final TextView agreeLineView = view.findViewById(getResourceId("protocol_agree_tv", "id"));
				if (agreeLineView != null) {
					agreeLineView.setVisibility(View.VISIBLE);
					agreeLineView.setText(text);
				}
			}
		}

		contentView = view.findViewById(getResourceId("unisdk_protocol_tv", "id"));
		contentView.setDialog(this);

		// The listener reads the content view's measured size to size the pages, so paging cannot
		// begin before layout.
		contentView.getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this));

		pageText = view.findViewById(getResourceId("unisdk_protocol_page_tv", "id"));
		leftButton = view.findViewById(getResourceId("unisdk_protocol_left_btn", "id"));
		leftButton.setOnClickListener(this);
		rightButton = view.findViewById(getResourceId("unisdk_protocol_right_btn", "id"));
		rightButton.setOnClickListener(this);
		// A cancelable dialog shows only the confirm button and can be cancelled; otherwise the
		// accept and reject rows are shown and cancelling is turned off.
		if (cancelable) {
			view.findViewById(getResourceId("unisdk_protocol_confirm_ll", "id")).setVisibility(View.VISIBLE);
			view.findViewById(getResourceId("unisdk_protocol_accept_ll", "id")).setVisibility(View.GONE);
			view.findViewById(getResourceId("unisdk_protocol_reject_ll", "id")).setVisibility(View.GONE);
			Button confirmButton = view.findViewById(getResourceId("unisdk_protocol_confirm_btn", "id"));
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setOnClickListener(this);
		} else {
			view.findViewById(getResourceId("unisdk_protocol_confirm_ll", "id")).setVisibility(View.GONE);
			view.findViewById(getResourceId("unisdk_protocol_accept_ll", "id")).setVisibility(View.VISIBLE);
			view.findViewById(getResourceId("unisdk_protocol_reject_ll", "id")).setVisibility(View.VISIBLE);
			Button acceptButton = view.findViewById(getResourceId("unisdk_protocol_accept_btn", "id"));
			Button rejectButton = view.findViewById(getResourceId("unisdk_protocol_reject_btn", "id"));
			acceptButton.setVisibility(View.VISIBLE);
			acceptButton.setOnClickListener(this);
			rejectButton.setVisibility(View.VISIBLE);
			rejectButton.setOnClickListener(this);
		}

		dialog = new Dialog(activity, getResourceId("unisdk_protocol_dialog", "style"));
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		Window window = dialog.getWindow();
		dialogParams = window.getAttributes();
		Display display = activity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		UniSdkUtils.i(TAG, String.format("screenWidth = %d,screenHeight = %d", screenWidth, screenHeight));
		// Dialog size is a fraction of the screen that depends on orientation. A 1080x1920
		// portrait screen gives 918x1152 (85% by 60%); in landscape the factors swap to 60% width
		// and 85% height.
		if (screenWidth < screenHeight)// vertical screen
		{
			dialogParams.width = (int) (screenWidth * 0.85);
			dialogParams.height = (int) (screenHeight * 0.6);
		} else// horizontal screen
		{
			dialogParams.width = (int) (screenWidth * 0.6);
			dialogParams.height = (int) (screenHeight * 0.85);
		}
		UniSdkUtils.i(TAG, String.format("mDialogLayoutParams.width = %d,mDialogLayoutParams.height = %d",
				dialogParams.width, dialogParams.height));
		window.setAttributes(dialogParams);
		dialog.setOnDismissListener(new CompactDismissListener(this));
		// Marks the dialog as open before showing it; CompactDismissListener sets the property
		// back to 0 on any dismiss, including the button paths and reload.
		SdkMgr.getInst().setPropInt("USER_COMPACT_OPEN", 1);
		dialog.show();
	}

	public final boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Shows text such as "2/5"; pageCount can still change when computeHasMore sets it to the
	 * current page, so this is refreshed after paging.
	 */
	final void updatePageText() {
		pageText.setText(currentPage + "/" + pageCount);
	}

	@Override
	public final void onClick(View clickView) {
		// Ids are resolved by name on each click, matching the ids looked up in show.
		int id = clickView.getId();

		if (getResourceId("unisdk_protocol_left_btn", "id") == id) {
			prevPage();
		} else if (getResourceId("unisdk_protocol_right_btn", "id") == id) {
			nextPage();
		} else if (getResourceId("unisdk_protocol_confirm_btn", "id") == id) {
			((SdkBase) SdkMgr.getInst()).protocolFinish(0);
			// Confirm reports 0 to protocolFinish; the dialog is dismissed before reset clears the
			// text and the content view.
			dialog.dismiss();
			reset();
		} else if (getResourceId("unisdk_protocol_reject_btn", "id") == id) {
			((SdkBase) SdkMgr.getInst()).protocolFinish(2);
			// Reject reports 2, then ends the app after dismissing the dialog.
			dialog.dismiss();
			reset();
			// kill the sub processes of this app, then the current one
			Context context = activity;
			// The entry for this process's own pid gives the main process name; if none matches,
			// the name stays empty and only this process is killed.
			int myPid = android.os.Process.myPid();
			List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
			String mainProcessName = "";
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo info = iterator.next();
				if (myPid == info.pid) {
					mainProcessName = info.processName;
					break;
				}
			}
			UniSdkUtils.i("UniSDK-protocol-manager", "mainProcessName = " + mainProcessName);
			if (!TextUtils.isEmpty(mainProcessName)) {
				List<Integer> subPids = new ArrayList<>();
				for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
					UniSdkUtils.i("UniSDK-protocol-manager", info.processName);
					// Processes whose name contains the main name but differs from it count as sub
					// processes, e.g. "pkg:push" for main "pkg".
					if (info.processName.contains(mainProcessName) && !info.processName.equals(mainProcessName)) {
						UniSdkUtils.i("UniSDK-protocol-manager", "add " + info.pid);
						subPids.add(info.pid);
					}
				}
				for (Integer pid : subPids) {
					UniSdkUtils.i("UniSDK-protocol-manager", "id = " + pid);
					android.os.Process.killProcess(pid);
				}
			}
			// This process is killed last, so the loop above runs to the end first.
			android.os.Process.killProcess(myPid);
		} else if (getResourceId("unisdk_protocol_accept_btn", "id") == id) {
			((SdkBase) SdkMgr.getInst()).protocolFinish(1);
			// Accept reports 1, then stores the confirmation for protocolKey through the manager.
			dialog.dismiss();
			reset();
			manager.saveConfirmByUid(protocolKey);
		}
	}

	public final void prevPage() {
		// The left arrow's visibility doubles as the "has previous page" flag, so a hidden arrow
		// makes this a no-op.
		if (leftButton.getVisibility() != View.VISIBLE) {
			return;
		}
		currentPage -= 1;

		updatePageText();

		StaticLayout layout = null;
		try {
			// Going from page 3 to page 2 reads index 1, the cached page 2; any failure leaves the
			// layout null, so only the counter changes.
			layout = pageLayouts.get(currentPage - 1);
		} catch (Exception e) {
		}

		if (layout != null) {
			CharSequence cs = layout.getText();
			// Subtracting the length of the page being returned to keeps shownLength equal to the
			// characters before the current page.
			shownLength -= cs.length();
			contentView.setLayout(layout);
		}

		if (currentPage == 1) {
			leftButton.setVisibility(View.INVISIBLE);
		}

		// Reaching the second-to-last page means a next page exists again, so the right arrow
		// reappears.
		if (pageCount > 0 && currentPage == pageCount - 1) {
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	public final void nextPage() {
		// As in prevPage, the right arrow's visibility serves as the "has next page" flag.
		if (rightButton.getVisibility() != View.VISIBLE) {
			return;
		}
		currentPage += 1;

		updatePageText();

		StaticLayout nextLayout = null;

		try {
			// A cached page is reused. Past the end of the cache the list throws
			// IndexOutOfBoundsException, and the next page is built from shownCharPos and
			// appended.
			nextLayout = pageLayouts.get(currentPage - 1);
		} catch (IndexOutOfBoundsException e) {
			nextLayout = buildPageLayout();
		} catch (Exception e) {
		}

		if (nextLayout != null) {
			// The page being left is added to shownLength before the view switches; a
			// 300-character first page makes shownLength 300 on page 2.
			shownLength += contentView.getLayout().getText().length();
			contentView.setLayout(nextLayout);
		}

		// With a known pageCount, the last page hides the arrow; with pageCount still 0,
		// computeHasMore decides from the remaining text.
		if (pageCount > 0) {
			if (currentPage == pageCount) {
				rightButton.setVisibility(View.INVISIBLE);
			}
		} else {
			hasMoreText = computeHasMore();
			if (!hasMoreText) {
				rightButton.setVisibility(View.INVISIBLE);
			}
		}

		// Moving from page 1 to page 2 is the only place the left arrow becomes visible.
		if (currentPage == 2) {
			leftButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the layout for currentPage using textPaint, textViewWidth, textViewHeight and
	 * pageLayouts, all set by the pre-draw listener. It returns null only when the first call
	 * finds no line fits in the view height.
	 */
	final StaticLayout buildPageLayout() {
		// pageCount in fact is the count of StaticLayout.so calculate
		// totalLines at first page
		if (pageCount == 0) {
			// full text StaticLayout
			fullLayout = new StaticLayout(
					text, textPaint, textViewWidth,
					Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

			// The line at the view's bottom edge, less one when above one, sets the lines per
			// page. A bottom edge at line index 10 gives 9, and a 25-line text then gives 25/9 = 2
			// pages plus 1 for the remainder, so 3.
			linesPerPage = fullLayout.getLineForVertical(textViewHeight);

			UniSdkUtils.i(TAG, "pageLine ==== " + linesPerPage);
			if (linesPerPage > 1) {
				linesPerPage -= 1;
			}
			if (linesPerPage <= 0) {
				return null;
			}

			pageCount = fullLayout.getLineCount() / linesPerPage;
			if (fullLayout.getLineCount() % linesPerPage != 0) {
				pageCount += 1;
			}
			int lastPageStartLineIndex = fullLayout.getLineEnd((pageCount - 1) * linesPerPage);
			if (lastPageStartLineIndex < textLength) {
				int end = textLength;

				CharSequence strWholeLastPage = safeSubSequence(text, lastPageStartLineIndex, end);

				if (strWholeLastPage == null) {
					pageCount -= 1;
				} else {
					String str = strWholeLastPage.toString();
					if (TextUtils.isEmpty(str)) {
						pageCount -= 1;
					} else {
						// a last page holding only line breaks and blanks is not counted
						String t = str.replace("\n", "");
						if (TextUtils.isEmpty(t.trim())) {
							pageCount -= 1;
						}
					}
				}
			} else {
				pageCount -= 1;
			}
		}

		int pageEndCharPos = -1;
		try {
			pageEndCharPos = fullLayout.getLineEnd(currentPage * linesPerPage);
		} catch (Exception e) {
		}
		// The last page, and any end that is missing or past the text, runs to the end of the text
		// so no trailing characters are left out.
		if (pageEndCharPos == -1 || pageEndCharPos > textLength || currentPage == pageCount) {
			pageEndCharPos = textLength;
		}

		CharSequence sunSequence = safeSubSequence(text, shownCharPos, pageEndCharPos);
		StaticLayout layout = new StaticLayout(
				sunSequence, textPaint, textViewWidth,
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		pageLayouts.add(layout);

		// Advancing shownCharPos here lets the next call continue where this page ended.
		shownCharPos = pageEndCharPos;
		return layout;
	}

	/**
	 * Returns true only when some non-whitespace text remains after shownCharPos. Otherwise it
	 * marks the current page as the last by setting pageCount to currentPage, which also fixes the
	 * page counter.
	 */
	final boolean computeHasMore() {
		// when character is not shown wholly,return true
		if (shownCharPos < textLength) {
			CharSequence sequence = safeSubSequence(text, shownCharPos, textLength);
			if (sequence != null && !TextUtils.isEmpty(sequence.toString().trim())) {
				return true;
			}
			UniSdkUtils.i(TAG, "unShowWholeText is empty");
			pageCount = currentPage;
			return false;
		}
		UniSdkUtils.i(TAG, "mShowedLastCharPos =" + shownCharPos);
		pageCount = currentPage;
		return false;
	}

	/**
	 * Shows the dialog again with the last cancelable value, paging from the start; it shows
	 * nothing once a button choice has reset the text.
	 */
	public final void reload() {
		if (dialog != null) {
			dialog.dismiss();
		}
		show(cancelable);
	}

	/**
	 * Looks up a resource by name in the activity's package; getIdentifier returns 0 when no such
	 * resource exists.
	 */
	private int getResourceId(String name, String type) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	public final void openLinkAt(int off) {
		if (!(urlSpans == null || urlSpans.length <= 0)) {
			// shownLength turns the page-local offset into a full-text offset. With 120 characters
			// on earlier pages and off 15, wholeOff is 135, and a span covering 130 to 140 is
			// opened.
			int wholeOff = shownLength + off;

			UniSdkUtils.i(TAG, "wholeOff  = " + wholeOff);

			if (wholeOff >= textLength) {
				return;
			}

			URLSpan targetSpan = null;
			for (URLSpan url : urlSpans) {
				int spanStart = text.getSpanStart(url);
				int spanEnd = text.getSpanEnd(url);

				UniSdkUtils.i(TAG, "spanStart  = " + spanStart);
				UniSdkUtils.i(TAG, "spanEnd  = " + spanEnd);

				// Span bounds are compared inclusively, so an offset equal to a span's end
				// matches; the first matching span in the array wins.
				if (wholeOff >= spanStart && wholeOff <= spanEnd) {
					targetSpan = url;
					break;
				}
			}

			if (targetSpan != null) {
				String url = targetSpan.getURL();

				UniSdkUtils.i(TAG, "url \uff1a" + url);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.putExtra("com.android.browser.application_id", activity.getPackageName());
				activity.startActivity(intent);
			}

		}
	}

	/**
	 * Drops the text, spans, content view and cached pages after a button choice; the paging
	 * counters are left for show to reset.
	 */
	private void reset() {
		this.contentView = null;
		this.text = null;
		this.urlSpans = null;
		if (null != pageLayouts && !pageLayouts.isEmpty()) {
			pageLayouts.clear();
			pageLayouts = null;
		}
	}

	/**
	 * Returns null instead of throwing when the range falls outside the text; buildPageLayout's
	 * last-page check and computeHasMore treat null like empty text.
	 */
	private static CharSequence safeSubSequence(Spanned s, int start, int end) {
		try {
			return s.subSequence(start, end);
		} catch (Exception e) {
		}

		return null;
	}

}
