/*
 * Builds a modal dialog entirely in code, with its own look instead of the platform alert layout.
 * The nested Builder collects texts, listeners and cancel flags, and create() hands it to the
 * private constructor, which builds the whole view tree once. The content area holds at most one
 * kind of body: a loading row, a list of items, a supplied view, or a plain message, checked in
 * that order. Buttons are kept in a map keyed by their DialogInterface constant so getButton can
 * find them later. show() then styles the window and focuses the positive button.
 */
package com.limelight.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Instances come only from Builder, because the constructor is private and reads every setting
 * from it.
 */
public final class SynosDialog extends Dialog {
    /**
     * Grey for message text, including the message next to the loading spinner.
     */
    private static final int BODY_COLOR = Color.rgb(0x66, 0x66, 0x66);
    /**
     * Fill colour painted behind the content by CutCornerLayout.
     */
    private static final int SURFACE_COLOR = Color.rgb(0xef, 0xf3, 0xf6);
    /**
     * Tints the loading spinner and colours the positive button's text.
     */
    private static final int ACCENT_COLOR = Color.rgb(0x39, 0x29, 0xa2);

    private final LinearLayout contentContainer;
    private final LinearLayout actionContainer;
    /**
     * Keyed by DialogInterface.BUTTON_NEGATIVE or BUTTON_POSITIVE, and only for buttons whose text
     * was non-empty.
     */
    private final Map<Integer, Button> buttons = new HashMap<>();
    /**
     * Assigned only in the loading branch or the plain-message branch of the constructor,
     * otherwise it stays null.
     */
    private TextView messageView;

    public static final class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener itemListener;
        private CharSequence[] items;
        private View contentView;
        private boolean loading;
        /**
         * Both cancel flags start true, so a dialog built without calling their setters can be
         * dismissed by back and by an outside tap.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            // The resource id is resolved at once through the context, so the id must exist when
            // this is called.
            return setTitle(context.getText(resId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getText(resId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setLoading(boolean loading) {
            this.loading = loading;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Builds the full view tree immediately but does not display it.
         */
        public SynosDialog create() {
            return new SynosDialog(this);
        }

        public SynosDialog show() {
            SynosDialog dialog = create();
            // Showing is skipped when the context is an Activity that is finishing, so no window
            // is attached to an activity on its way out. The dialog is still returned either way.
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                dialog.show();
            }
            return dialog;
        }
    }

    private SynosDialog(Builder builder) {
        super(builder.context);
        // Has to run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        CutCornerLayout root = new CutCornerLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Sizes go through dp(). At density 2.0 this becomes 50, 64, 50 and 58 pixels.
        root.setPadding(dp(25), dp(32), dp(25), dp(29));
        root.setElevation(dp(8));

        // The title is added only when non-empty, with a 16dp gap under it.
        if (hasText(builder.title)) {
            TextView titleView = createTextView(builder.title, 21, Color.BLACK, Typeface.BOLD);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView, matchWrapParams(dp(16)));
        }

        contentContainer = new LinearLayout(builder.context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setGravity(Gravity.CENTER);
        // The container is added even when it stays empty, so its 24dp bottom margin always
        // separates the title from the buttons.
        root.addView(contentContainer, matchWrapParams(dp(24)));

        // Loading wins over items, items over a custom view, and a custom view over the message,
        // so a message set together with a custom view is not shown.
        if (builder.loading) {
            LinearLayout loadingRow = new LinearLayout(builder.context);
            loadingRow.setOrientation(LinearLayout.HORIZONTAL);
            loadingRow.setGravity(Gravity.CENTER_VERTICAL);

            ProgressBar progressBar = new ProgressBar(builder.context);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(ACCENT_COLOR));
            loadingRow.addView(progressBar, new LinearLayout.LayoutParams(dp(36), dp(36)));

            // The message may be null here, and the row then shows the spinner beside an empty
            // text.
            messageView = createTextView(builder.message, 14, BODY_COLOR, Typeface.NORMAL);
            messageView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Zero width with weight 1 makes the text take whatever width is left after the 36dp
            // spinner and the 16dp start margin.
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            messageParams.setMarginStart(dp(16));
            loadingRow.addView(messageView, messageParams);

            contentContainer.addView(loadingRow, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (builder.items != null) {
            addItems(builder);
        } else if (builder.contentView != null) {
            contentContainer.addView(builder.contentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (hasText(builder.message)) {
            messageView = createTextView(builder.message, 14, BODY_COLOR, Typeface.NORMAL);
            messageView.setGravity(Gravity.CENTER);
            contentContainer.addView(messageView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        actionContainer = new LinearLayout(builder.context);
        actionContainer.setOrientation(LinearLayout.HORIZONTAL);
        actionContainer.setGravity(Gravity.CENTER);
        // Negative is added first so it sits at the start, and positive goes after it.
        // addActionButton adds the gap only before a second button.
        addActionButton(builder.negativeText, DialogInterface.BUTTON_NEGATIVE, Color.BLACK, builder.negativeListener);
        addActionButton(builder.positiveText, DialogInterface.BUTTON_POSITIVE, ACCENT_COLOR, builder.positiveListener);
        // When neither button has text, the action row is left out entirely.
        if (actionContainer.getChildCount() > 0) {
            root.addView(actionContainer, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Giving root FrameLayout params makes it span the window width and wrap its own height.
        FrameLayout frame = new FrameLayout(builder.context);
        frame.addView(root, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(frame);

        // The platform setCancelable and setCanceledOnTouchOutside calls run after the content is
        // set, using the builder's values, which default to true.
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
    }

    @Override
    public void show() {
        // Window attributes are changed only after super.show(), and each show applies them again.
        super.show();

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.6f;
            window.setAttributes(params);

            int horizontalMargin = dp(48);
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // The width is the smaller of 336dp and the screen width minus 48dp. At density 2.0 on
            // a 720px-wide screen that is min(672, 624) = 624px, and on a 1600px screen it is
            // 672px.
            window.setLayout(Math.min(dp(336), screenWidth - horizontalMargin), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        // The positive button is made focusable in touch mode so requestFocus can succeed even
        // when the user is touching the screen.
        Button positiveButton = getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setFocusableInTouchMode(true);
            positiveButton.requestFocus();
        }
    }

    /**
     * Returns null for an id that has no button, such as a button whose text was null or empty.
     */
    public Button getButton(int which) {
        return buttons.get(which);
    }

    /**
     * Each item becomes a tappable centred row at least 48dp tall. A tap passes the item's
     * position to the item listener, if any, then dismisses the dialog.
     */
    private void addItems(Builder builder) {
        for (int i = 0; i < builder.items.length; i++) {
            TextView itemView = createTextView(builder.items[i], 16, Color.BLACK, Typeface.NORMAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setMinHeight(dp(48));
            itemView.setPadding(dp(8), dp(10), dp(8), dp(10));
            itemView.setBackground(createSelectableBackground(builder.context));

            // Copies the loop counter because the lambda can only capture an effectively final
            // local.
            int itemIndex = i;
            itemView.setOnClickListener(view -> {
                if (builder.itemListener != null) {
                    builder.itemListener.onClick(this, itemIndex);
                }
                dismiss();
            });

            contentContainer.addView(itemView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Empty or null text means no button and no map entry. A click calls the listener with the
     * button's id, if a listener is given, and then always dismisses.
     */
    private void addActionButton(CharSequence text, int which, int color, DialogInterface.OnClickListener listener) {
        if (!hasText(text)) {
            return;
        }

        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(20);
        button.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        button.setAllCaps(false);
        button.setGravity(Gravity.CENTER);
        button.setMinHeight(dp(48));
        button.setPadding(dp(8), dp(6), dp(8), dp(6));
        button.setBackground(createSelectableBackground(getContext()));
        button.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            dismiss();
        });

        // Zero width with weight 1 splits the row evenly, so two buttons each get half of the
        // width left after the 16dp gap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1);
        if (actionContainer.getChildCount() > 0) {
            params.setMarginStart(dp(16));
        }
        actionContainer.addView(button, params);
        buttons.put(which, button);
    }

    /**
     * sizeSp goes to setTextSize(float), which reads it as scaled pixels. The 1.15 multiplier
     * opens up the line spacing a little.
     */
    private TextView createTextView(CharSequence text, int sizeSp, int color, int style) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(color);
        textView.setTypeface(Typeface.DEFAULT, style);
        textView.setLineSpacing(0f, 1.15f);
        return textView;
    }

    private LinearLayout.LayoutParams matchWrapParams(int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = bottomMargin;
        return params;
    }

    /**
     * Uses the theme's selectableItemBackground so rows and buttons show the theme's press
     * feedback. When the attribute does not resolve, it falls back to a transparent drawable.
     */
    private Drawable createSelectableBackground(Context context) {
        TypedValue outValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            return context.getDrawable(outValue.resourceId);
        }
        return new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * Rounds to the nearest pixel. At density 2.625, dp(8) is 21 and dp(48) is 126.
     */
    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    private static boolean hasText(CharSequence text) {
        // Null and zero-length text are treated the same, so neither creates a title, a message
        // view or a button.
        return text != null && text.length() > 0;
    }

    /**
     * A LinearLayout that fills its own background with a polygon whose top-left and bottom-right
     * corners are cut off.
     */
    private static final class CutCornerLayout extends LinearLayout {
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path clipPath = new Path();
        private final float cornerCut;

        CutCornerLayout(Context context) {
            super(context);
            // A LinearLayout with no background skips onDraw unless this flag is cleared.
            setWillNotDraw(false);
            // Kept as an unrounded float in pixels, for example 21.0 at density 2.625.
            cornerCut = 8 * context.getResources().getDisplayMetrics().density;
            fillPaint.setColor(SURFACE_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float width = getWidth();
            float height = getHeight();
            clipPath.reset();
            clipPath.moveTo(cornerCut, 0);
            clipPath.lineTo(width, 0);
            clipPath.lineTo(width, height - cornerCut);
            clipPath.lineTo(width - cornerCut, height);
            clipPath.lineTo(0, height);
            clipPath.lineTo(0, cornerCut);
            clipPath.close();
            canvas.drawPath(clipPath, fillPaint);
            super.onDraw(canvas);
        }
    }
}
