/*
 * Builds read-only rich content as a vertical column of child views: callers insert a selectable
 * text view or an image view at a child index, with getLastIndex giving the append position and
 * clearContent emptying the column.
 */
package com.dranevan.assetandroid.common.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * 只读的图文内容: 纵向排列的文字与图片。
 */
public class RichTextView extends LinearLayout {

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void clearContent() {
        removeAllViews();
    }

    public int getLastIndex() {
        return getChildCount();
    }

    public void insertText(int index, String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextIsSelectable(true);
        addView(textView, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void insertImage(int index, String src) {
        ImageView imageView = new ImageView(getContext());
        // With full width and wrapped height, adjusting bounds lets the row's height follow the
        // image's aspect ratio once Picasso delivers it into the already-placed view.
        imageView.setAdjustViewBounds(true);
        addView(imageView, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Picasso.get().load(src).into(imageView);
    }
}
