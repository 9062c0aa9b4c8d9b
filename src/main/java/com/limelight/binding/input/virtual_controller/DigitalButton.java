/*
 * A virtual on-screen button that draws a background chosen by its element id, then a fixed icon,
 * a set icon or centered text, and reports press, long press and release to registered listeners.
 * Touches reach onElementTouchEvent in view-local coordinates and are converted to container
 * coordinates, so sliding a finger off this button passes its pressed state to sibling buttons on
 * the same layer through checkMovement. Each press posts a delayed long-click runnable on the
 * controller's handler, and each release removes it, so the long click fires only if the press
 * outlasts the timeout.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.limelight.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DigitalButton extends VirtualControllerElement {

    private List<DigitalButtonListener> listeners = new ArrayList<>();

    private String text = "";
    private int icon  = -1;

    /**
     * Delay in milliseconds passed to postDelayed: 3000 means the long click fires three seconds
     * after a press.
     */
    private long timerLongClickTimeout = 3000;

    /**
     * Kept as one instance so removeCallbacks can cancel exactly the post made by onClickCallback.
     */
    private final Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            onLongClickCallback();
        }
    };

    /**
     * Slides only move a press between buttons whose layer values are equal.
     */
    private int layer;
    private final Paint paint = new Paint();

    public DigitalButton(VirtualController controller, int elementId, int layer, Context context) {
        super(controller, context, elementId);

        this.layer = layer;
    }

    /**
     * Uses container coordinates and strict comparisons, so edges count as outside: with x = 100
     * and width 50, points 100 and 150 miss while 120 hits.
     */
    boolean inRange(float x, float y) {
        return getX() < x && getX() + getWidth() > x && getY() < y && getY() + getHeight() > y;
    }

    /**
     * Called on every other button with data set to the button the finger went down on. Copies
     * data's pressed state while the point is inside and no other button owns this one, and
     * returns true only when this button's own state changed.
     */
    public boolean checkMovement(float x, float y, DigitalButton data) {
        // only need to move to another button if on the same layer
        if (data.layer != layer)
            return false;

        boolean wasPressed = isPressed();

        if ((movingButton == null || data == movingButton) && inRange(x, y)) {
            if (isPressed() != data.isPressed())
                setPressed(data.isPressed());
        } else if (data == movingButton) {
            setPressed(false);
        }

        // Callbacks fire only on a state change, so repeated move events inside the button do not
        // click it again.
        if (wasPressed != isPressed()) {
            if (isPressed()) {
                // Save which button is being pressed
                movingButton = data;

                performButtonHapticFeedback();
                onClickCallback();
            } else {
                // No button pressed
                movingButton = null;
                onReleaseCallback();
            }
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Skips itself because its own press and release are handled directly in onElementTouchEvent.
     */
    private void checkMovementForAllButtons(float x, float y) {
        for (VirtualControllerElement ele : virtualController.getElements()) {
            if (ele != this)
                if (ele instanceof DigitalButton) ((DigitalButton) ele).checkMovement(x, y, this);
        }
    }

    @SuppressWarnings("unused")
    public void addDigitalButtonListener(DigitalButtonListener listener) {
        listeners.add(listener);
    }

    @SuppressWarnings("unused")
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @SuppressWarnings("unused")
    public void setIcon(int icon) {
        this.icon = icon;
        invalidate();
    }

    @Override
    public void loadConfiguration(JSONObject profile) throws JSONException {
        super.loadConfiguration(profile);

        if (shouldUseCircleSurface()) {
            // Force a symmetrical aspect ratio
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
            // Example: params of 120 by 90 become 120 by 120.
            params.width = Math.max(params.width, params.height);
            params.height = params.width;
            this.requestLayout();
        }
    }

    @Override
    protected void onElementDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        drawSynosButtonSurface(canvas);

        // Ids 10 and 11 draw a fixed icon and return early, so a set icon or text is never drawn
        // for them.
        int centerIconDrawable = getCenterIconDrawable();
        if (centerIconDrawable != 0) {
            float iconSizePx = getCorrectWidth() * 0.42f;
            // A pressed button gets a dark tint so the icon contrasts with the selected
            // background.
            Integer tint = isPressed() ? 0xFF0E1014 : 0xD9FFFFFF;
            drawCenteredControlDrawable(canvas, centerIconDrawable,
                    getWidth() / 2.0f, getHeight() / 2.0f,
                    iconSizePx, iconSizePx, tint, 0.0f);
            return;
        }

        if (icon != -1) {
            // An 18% inset on each side: a width of 100 gives inset 18, so the icon fills 18 to
            // 82.
            int iconInset = Math.round(getCorrectWidth() * 0.18f);
            Integer tint = isPressed() ? 0xFF0E1014 : 0xD9FFFFFF;
            drawControlDrawable(canvas, icon,
                    iconInset,
                    iconInset,
                    getWidth() - iconInset,
                    getHeight() - iconInset,
                    tint, 0);
            return;
        }

        // button text
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(isPressed() ? 0xFF0E1014 : 0xD9FFFFFF);
        // Called after setColor, this replaces the color's alpha with 0xb2.
        paint.setAlpha(0xb2);
        paint.setTextSize(getPercent(getCorrectWidth(), 28));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setFakeBoldText(true);

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their average from the midpoint
        // centers the glyphs vertically.
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, paint);
    }

    private int getCenterIconDrawable() {
        switch (elementId) {
            case 10:
                return R.drawable.ic_game_view;
            case 11:
                return R.drawable.ic_game_menu;
            default:
                // Zero tells onElementDraw there is no fixed icon.
                return 0;
        }
    }

    private void drawSynosButtonSurface(Canvas canvas) {
        int backgroundDrawable = getSynosButtonBackgroundDrawable();
        if (backgroundDrawable != 0) {
            drawControlDrawable(canvas, backgroundDrawable,
                    0, 0, getWidth(), getHeight(), null, 0);
        }
    }

    /**
     * Ids 2 and 3 get shoulder shapes; all others get the round or rectangular surface, with a
     * selected variant while pressed.
     */
    private int getSynosButtonBackgroundDrawable() {
        switch (elementId) {
            case 2:
                return isPressed() ? R.drawable.ic_game_trigger_start_shoulder_selected :
                        R.drawable.ic_game_trigger_start_shoulder_normal;
            case 3:
                return isPressed() ? R.drawable.ic_game_trigger_end_shoulder_selected :
                        R.drawable.ic_game_trigger_end_shoulder_normal;
            default:
                if (shouldUseCircleSurface()) {
                    return isPressed() ? R.drawable.ic_game_trigger_selected :
                            R.drawable.ic_game_trigger_normal;
                }
                return isPressed() ? R.drawable.ic_game_trigger_rect_selected :
                        R.drawable.ic_game_trigger_rect_normal;
        }
    }

    // Element ids that are drawn as round buttons
    private boolean shouldUseCircleSurface() {
        switch (elementId) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 16:
                return true;
            default:
                return false;
        }
    }

    private void onClickCallback() {
        _DBG("clicked");

        for (DigitalButtonListener listener : listeners)
            listener.onClick();

        // Removing before posting leaves at most one pending long click from this button.
        virtualController.getHandler().removeCallbacks(longClickRunnable);
        virtualController.getHandler().postDelayed(longClickRunnable, timerLongClickTimeout);
    }

    private void onLongClickCallback() {
        _DBG("long click");

        for (DigitalButtonListener listener : listeners)
            listener.onLongClick();
    }

    private void onReleaseCallback() {
        _DBG("released");

        for (DigitalButtonListener listener : listeners)
            listener.onRelease();

        virtualController.getHandler().removeCallbacks(longClickRunnable);
    }

    /**
     * On a button reached by sliding, the button whose touch pressed it; null otherwise, and
     * cleared on each ACTION_DOWN.
     */
    private DigitalButton movingButton = null;

    @Override
    public boolean onElementTouchEvent(MotionEvent event) {
        // convert the touch position to the coordinates of the container
        float x = this.getX() + event.getX();
        float y = this.getY() + event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                checkMovementForAllButtons(x, y);
                break;
            case MotionEvent.ACTION_DOWN:
                // A fresh touch on this button drops any claim left from an earlier slide.
                movingButton = null;

                setPressed(true);
                performButtonHapticFeedback();

                onClickCallback();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                onReleaseCallback();

                // Runs after this button is unpressed, so any sibling still held by this finger's
                // slide releases too.
                checkMovementForAllButtons(x, y);

                invalidate();
                break;
        }
        // Always consumes the event so later moves and the release keep arriving here.
        return true;
    }

    /**
     * Notified in order of registration: onClick on each press, onLongClick after the timeout,
     * onRelease on release.
     */
    public interface DigitalButtonListener {
        @SuppressWarnings("EmptyMethod")
        void onClick();
        @SuppressWarnings({"EmptyMethod", "unused"})
        void onLongClick();

        @SuppressWarnings("EmptyMethod")
        void onRelease();
    }
}
