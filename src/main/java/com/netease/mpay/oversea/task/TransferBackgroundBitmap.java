/*
 * Produces an image for BitmapProvider by drawing text and the app icon onto a background chosen
 * by the SDK language. render decodes that background into a mutable copy and draws message
 * centred near the top. It then draws the title, an optional subtitle and the icon at fixed pixel
 * positions, and returns the new bitmap. Each call to getBitmap renders the image again.
 */
package com.netease.mpay.oversea.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.resource.ResourceHelper;

public class TransferBackgroundBitmap implements BitmapProvider {

    private String title;
    private String subtitle;
    private String message;

    public TransferBackgroundBitmap(String title,String subtitle,String message) {
        this.title = title;
        this.subtitle = subtitle;
        this.message = message;
    }

    /**
     * Draws one line in white with the default typeface at (x, y), where y is the text baseline,
     * using a new Paint for each call; the font metrics are only printed.
     */
    private void drawText(Canvas canvas, float textSize, String text, float x, float y) {
        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        pt.setTextSize(textSize);
        pt.setTypeface(Typeface.DEFAULT);
        pt.setColor(Color.WHITE);
        Paint.FontMetrics fontMetrics = pt.getFontMetrics();
        System.out.println("font: ascent:" + fontMetrics.ascent + "\n" + "leading:" + fontMetrics.leading);
        canvas.drawText(text, x, y, pt);
        canvas.save();
        canvas.restore();
    }

    private int pickBackgroundResource() {
        // English is the fallback for any language not listed below.
        int localId = R.drawable.netease_mpay_oversea__bg_transfer_en_us;
        switch (SdkManager.getInstance().getLanguage()) {
            case ZH_CN:
                localId = R.drawable.netease_mpay_oversea__bg_transfer_zh_cn;
                break;
            case ZH_HK:
                localId = R.drawable.netease_mpay_oversea__bg_transfer_zh_hk;
                break;
            case ZH_TW:
                localId = R.drawable.netease_mpay_oversea__bg_transfer_zh_tw;
                break;
            case EN:
                localId = R.drawable.netease_mpay_oversea__bg_transfer_en_us;
                break;
            case JA:
                localId = R.drawable.netease_mpay_oversea__bg_transfer_ja_jp;
                break;
            case KO:
                localId = R.drawable.netease_mpay_oversea__bg_transfer_ko_kr;
                break;
            case PT:
                localId = R.drawable.netease_mpay_oversea__bg_transfer_pt_pt;
                break;
            case RU:
                localId = R.drawable.netease_mpay_oversea__bg_transfer_ru_ru;
                break;
            case DE:
                localId = R.drawable.netease_mpay_oversea__bg_transfer_de_de;
                break;
            case ES:
                localId = R.drawable.netease_mpay_oversea__bg_transfer_es_es;
                break;
            case TH:
                localId = R.drawable.netease_mpay_oversea__bg_transfer_th_th;
                break;
            case VI:
                localId = R.drawable.netease_mpay_oversea__bg_transfer_vi_vn;
                break;
        }
        return localId;
    }

    @Override
    public Bitmap getBitmap() {
        return render();
    }


    public Bitmap render() {
        Bitmap iconBmp = SdkManager.getInstance().getAppInfo().getIcon();
        Bitmap bitmapOrg = BitmapFactory.decodeResource(ResourceHelper.getInstance().getResources(), pickBackgroundResource());
        // A Canvas can draw only into a mutable bitmap, so the decoded resource is copied to a
        // mutable ARGB_8888 bitmap and the original is left as it is.
        Bitmap bitmapNew = bitmapOrg.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmapNew);

        TextPaint pt = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        pt.setTextSize(36);
        pt.setTypeface(Typeface.DEFAULT);
        pt.setColor(Color.WHITE);

        StaticLayout layout;
        int lineSpaceExtra = 0;
        int lineSpacingMultiplier = 1;
        // Layout values are raw pixels of the background image, e.g. the message box is 850 px
        // wide starting at x 0, so its centre is x 425 whatever the screen density.
        int width = 850;
        int marginTop = 44;
        // From API 23 the builder caps the message at one line; the older constructor has no line
        // limit, so a long message may wrap there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout = StaticLayout.Builder.obtain(message, 0, message.length(), pt, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(lineSpaceExtra, lineSpacingMultiplier)
                    .setMaxLines(1)
                    .build();
        }
        else {
            // The builder takes spacing as (extra, multiplier) and this constructor as
            // (multiplier, extra), so both paths pass multiplier 1 and extra 0.
            layout = new StaticLayout(message, pt, width, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpaceExtra, false);
        }
        //绘制段落
        canvas.translate(0, marginTop);
        layout.draw(canvas);
        canvas.save();
        canvas.restore();
        // Undoing the translation puts the later fixed positions back in image coordinates.
        canvas.translate(0, -marginTop);

        // Title at 36 px with its baseline at y 444, and subtitle below it at 22 px with its
        // baseline at y 512.
        drawText(canvas, 36, title, 242, 444);
        if (!TextUtils.isEmpty(subtitle)) { //空也是不绘制的
            drawText(canvas, 22, subtitle, 88, 512);
        }


        //draw logo
        canvas.save();
        if (iconBmp != null && !iconBmp.isRecycled()) {
            Rect rect = null;
            // The icon is scaled into a 120 × 120 box from (674, 384) to (794, 504); the null
            // source rect draws the whole icon, and a null or recycled icon is skipped.
            RectF rectF = new RectF(674, 384, 794, 504);
            canvas.drawBitmap(iconBmp, rect, rectF, null);
        }

        return bitmapNew;
    }
}
