/*
 * Editor made of a vertical run of blocks: EditText blocks for text, and ImageView blocks whose
 * tag holds the image path. insertImage places images after the current block, and getSegments
 * turns the blocks back into an ordered list for saving or upload.
 */
package com.dranevan.assetandroid.common.richtext;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranevan.assetandroid.common.photopicker.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文编辑: 纵向排列的文字块(EditText)与图片块(ImageView, tag 为图片路径)。
 * 光标相关的方法作用于最近获得焦点的文字块。
 */
public class RichTextEditor extends LinearLayout {

    private List<TextWatcher> watchers = new ArrayList<>();
    private EditText current;

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Starts with one empty text block, which becomes current because none exists yet.
        insertText(0, "");
        current.setHint("请输入内容");
    }

    public void addTextWatcher(TextWatcher watcher) {
        // Kept for blocks created later, and attached now to every existing text block.
        watchers.add(watcher);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                ((EditText) getChildAt(i)).addTextChangedListener(watcher);
            }
        }
    }

    public void clear() {
        removeAllViews();
        // After clear there is no current block, so the cursor methods need a new insertText
        // first.
        current = null;
    }

    /**
     * The index after the last block, where an insert appends.
     */
    public int getLastIndex() {
        return getChildCount();
    }

    public void insertText(int index, String text) {
        EditText editText = new EditText(getContext());
        editText.setBackground(null);
        editText.setText(text);
        // Watchers are added after the text is set, so only typing reaches them.
        for (TextWatcher watcher : watchers) {
            editText.addTextChangedListener(watcher);
        }
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // After the first block, focus is the only thing that changes current, so
                    // insertImage follows the block the user last touched.
                    current = (EditText) v;
                }
            }
        });
        addView(editText, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (current == null) {
            current = editText;
        }
    }

    /**
     * Inserts the images of an html fragment such as {@code <img src="url"/>}.
     */
    public void insertHtml(int index, String html) {
        Spanned spanned = Html.fromHtml(html);
        for (ImageSpan span : spanned.getSpans(0, spanned.length(), ImageSpan.class)) {
            // Only the img tags are used, and any other text in the html is dropped. Each image
            // goes at the next index, so their order is kept, and width 0 makes it full width.
            addImage(index++, span.getSource(), 0);
        }
    }

    /**
     * Inserts the image after the current text block, followed by an empty text block that takes
     * the focus.
     */
    public void insertImage(String localPath, int width) {
        // Example: with blocks [text0] and text0 current, the image goes at 1 and a new empty text
        // block at 2. That block then takes focus and becomes current.
        int index = current == null ? getChildCount() : indexOfChild(current) + 1;
        addImage(index, localPath, width);
        insertText(index + 1, "");
        getChildAt(index + 1).requestFocus();
    }

    private void addImage(int index, String path, int width) {
        ImageView imageView = new ImageView(getContext());
        imageView.setTag(path);
        imageView.setAdjustViewBounds(true);
        addView(imageView, index, new LayoutParams(width > 0 ? width : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ImageLoader.load(path).into(imageView);
    }

    public List<Segment> getSegments() {
        List<Segment> segments = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Segment segment = new Segment();
            if (child instanceof EditText) {
                segment.text = ((EditText) child).getText().toString();
            } else {
                // Any child that is not an EditText is treated as an image block; remoteUrl is
                // left null for the caller to fill.
                segment.localPath = (String) child.getTag();
            }
            segments.add(segment);
        }
        return segments;
    }

    /**
     * Screen location of the current text block.
     */
    public void getEditorLocation(int[] location) {
        // location needs room for two values, x and y.
        current.getLocationOnScreen(location);
    }

    public int getSelectionStart() {
        return current.getSelectionStart();
    }

    public Layout getLayout() {
        // May be null before the current block has been laid out.
        return current.getLayout();
    }

    /**
     * A text block has text; an image block has localPath, and remoteUrl once uploaded.
     */
    public static class Segment {
        public String text;
        public String localPath;
        public String remoteUrl;
    }
}
