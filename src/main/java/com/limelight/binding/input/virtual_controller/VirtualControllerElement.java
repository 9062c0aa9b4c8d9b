/*
 * Base class for the on-screen controller elements. Android's onDraw and onTouchEvent pass
 * straight through to the subclass's onElementDraw and onElementTouchEvent. loadConfiguration
 * places the view inside its FrameLayout by size and margins. The drawing helpers load a drawable
 * resource, optionally tint it, and draw it rotated about a pivot within a saved canvas state, so
 * one element's rotation does not carry into later drawing on the same canvas.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.limelight.LimeLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of the on-screen controller: a view that draws and handles touches through its
 * subclass, placed in the controller's FrameLayout by its saved configuration.
 */
public abstract class VirtualControllerElement extends View {
    /**
     * The owning controller; through it subclasses reach the shared element list and the
     * main-thread handler.
     */
    protected final VirtualController virtualController;
    /**
     * Tags this element's debug log lines, so messages from several elements can be told apart.
     */
    protected final int elementId;

    protected VirtualControllerElement(VirtualController controller, Context context, int elementId) {
        super(context);
        this.virtualController = controller;
        this.elementId = elementId;
    }

    protected abstract void onElementDraw(Canvas canvas);

    public abstract boolean onElementTouchEvent(MotionEvent event);

    @Override
    protected void onDraw(Canvas canvas) {
        onElementDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onElementTouchEvent(event);
    }

    /**
     * Position and size in px as saved for this element.
     */
    public void loadConfiguration(JSONObject configuration) throws JSONException {
        // A missing key throws JSONException before setLayoutParams runs, so the view keeps
        // whatever placement it had.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                configuration.getInt("WIDTH"), configuration.getInt("HEIGHT"));
        params.leftMargin = configuration.getInt("LEFT");
        params.topMargin = configuration.getInt("TOP");
        setLayoutParams(params);
    }

    // The shorter side, so round content fits whatever the element's aspect ratio.
    protected int getCorrectWidth() {
        return Math.min(getWidth(), getHeight());
    }

    protected float getPercent(float value, int percent) {
        // The division is in float because value is a float, so small values don't truncate; for
        // example, getPercent(200, 30) gives 200 / 100 * 30 = 60.
        return value / 100 * percent;
    }

    protected void drawControlDrawable(Canvas canvas, int drawableRes, int left, int top, int right, int bottom,
                                       Integer tint, int rotation) {
        // The pivot defaults to the centre of the bounds; for example, left 10 and right 50 give
        // pivotX 30.
        drawControlDrawable(canvas, drawableRes, left, top, right, bottom, tint, rotation,
                (left + right) / 2f, (top + bottom) / 2f);
    }

    protected void drawCenteredControlDrawable(Canvas canvas, int drawableRes, float centerX, float centerY,
                                               float width, float height, Integer tint, float rotation) {
        // Bounds round to whole px, the turn stays about the exact centre.
        drawControlDrawable(canvas, drawableRes, Math.round(centerX - width / 2), Math.round(centerY - height / 2),
                Math.round(centerX + width / 2), Math.round(centerY + height / 2), tint, rotation, centerX, centerY);
    }

    private void drawControlDrawable(Canvas canvas, int drawableRes, int left, int top, int right, int bottom,
                                     Integer tint, float rotation, float pivotX, float pivotY) {
        Drawable drawable = getContext().getDrawable(drawableRes);
        // If getDrawable returns null, the method returns early and nothing is drawn for that
        // resource.
        if (drawable == null) {
            return;
        }
        // mutate gives this drawable its own state, so the colour filter set below does not spread
        // to other drawables loaded from the same resource.
        drawable = drawable.mutate();
        if (tint != null) {
            // SRC_IN keeps the drawable's alpha and replaces its colour with the tint; a null tint
            // leaves the original colours.
            drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
        drawable.setBounds(left, top, right, bottom);
        // The save and restore pair limits the rotation to this one drawable.
        canvas.save();
        canvas.rotate(rotation, pivotX, pivotY);
        drawable.draw(canvas);
        canvas.restore();
    }

    protected void performButtonHapticFeedback() {
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    protected void _DBG(String text) {
        LimeLog.info("VirtualControllerElement " + elementId + ": " + text);
    }
}
