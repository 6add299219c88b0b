/*
 * Draws a vector graphic onto an Android Canvas, and separately computes how one rectangle is
 * fitted into another. drawViewfinder derives several sub-rectangles from the caller's
 * targetFrame. It then paints a dashed slot outline and two filled bars, and, depending on
 * fromLeft and fromBottom, up to four filled arrow shapes, each followed by a stroked outline of
 * the same path. All Paint, RectF, Path and dash-effect objects live in static fields of
 * ViewfinderCache and are reset and refilled on every call, so drawing calls must not overlap.
 * resizingBehaviorApply shares no state with the drawing code and writes a scaled, centered
 * rectangle into outRect according to a ResizingBehavior.
 */
package com.fenvilix.healthchecker.ui.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Stack;

/**
 * Has only static members and keeps no per-instance state, so callers use the class name directly.
 */
public class InhancePreview {

    /**
     * Selects how resizingBehaviorApply maps a source rectangle into a destination. AspectFit
     * scales uniformly by the smaller of the two axis factors so the whole source fits. AspectFill
     * scales by the larger, so the destination is covered and the source may overflow it. Stretch
     * copies the destination exactly, and Center keeps the source size unscaled. Every mode except
     * Stretch centers the result on the destination's center.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    /**
     * Static scratch objects reused by every drawViewfinder call. Each shape has its own RectF and
     * Path, and each dashed stroke has its own DashPathEffectCache, so within one call no shape's
     * geometry is overwritten by another's. The fields are static and are mutated without any
     * locking, so only one drawing may run at a time.
     */
    private static class ViewfinderCache {
        /**
         * One Paint shared by every shape. Each block calls reset() before configuring it, so the
         * style, color and path effect left by the previous shape do not carry over.
         */
        private static Paint sharedPaint = new Paint();

        /**
         * Frames derived from targetFrame; the later sub-rectangles and paths are all expressed
         * relative to these frames or to targetFrame itself.
         */
        private static RectF frameTopLeft = new RectF();
        private static RectF frameBottomRight = new RectF();
        private static RectF insetLeftRect = new RectF();
        private static RectF lowerRightRect = new RectF();
        private static RectF midRightRect = new RectF();
        private static RectF arrowBounds = new RectF();
        private static RectF offscreenRect = new RectF();
        private static RectF slotRect = new RectF();
        private static Path slotPath = new Path();
        /**
         * Each dashed stroke gets its own DashPathEffectCache instance: this one serves the slot,
         * arrowDashEffect serves the arrow outline and sideDashEffect serves the side chevron
         * outline.
         */
        private static DashPathEffectCache slotDashEffect = new DashPathEffectCache();
        private static RectF lowerBarRect = new RectF();
        private static Path lowerBarPath = new Path();
        private static RectF bottomLeftRect = new RectF();
        private static Path bottomLeftPath = new Path();
        private static RectF arrowRect = new RectF();
        /**
         * Paths like this one are filled in one block and then stroked by the following outline
         * block. The outline block reads the static field again rather than the local, so both
         * blocks refer to the same object, and the path must be rebuilt before its outline is
         * drawn.
         */
        private static Path arrowPath = new Path();
        private static DashPathEffectCache arrowDashEffect = new DashPathEffectCache();
        private static RectF chevronRect = new RectF();
        private static Path chevronPath = new Path();
        private static RectF topChevronRect = new RectF();
        private static Path topChevronPath = new Path();
        private static RectF sideRect = new RectF();
        private static Path sidePath = new Path();
        private static DashPathEffectCache sideDashEffect = new DashPathEffectCache();
    }

    /**
     * Paints the graphic inside targetFrame. The slot stroke uses hintsColorInt when
     * isImageCaptured is true and color2Int otherwise. The two bars use whiteColorInt when
     * captured and opaque black otherwise. The arrow fills always use color1Int, and their
     * outlines always use hintsColorInt. dottedLineWidth and dashPhase affect only the slot
     * stroke. fromLeft adds the arrow and the chevron, and fromBottom adds the top and side
     * chevrons; both flags may be true at once. targetFrame must be non-null and is only read.
     */
    public static void drawViewfinder(Canvas canvas, RectF targetFrame, int hintsColorInt, int color2Int, int whiteColorInt, int color1Int, float dottedLineWidth, boolean isImageCaptured, float dashPhase, boolean fromLeft, boolean fromBottom, float chevronThickness, float y, float x) {
        Stack<Matrix> matrixStack = new Stack<>();
        matrixStack.push(new Matrix());
        // Alias for the shared Paint; every shape below reconfigures it in place rather than
        // allocating a new one.
        Paint pad = ViewfinderCache.sharedPaint;

        // Opaque black, used for the two bar fills in place of whiteColorInt while isImageCaptured
        // is false.
        int blackColor = Color.argb(0xff, 0x00, 0x00, 0x00);
        float cu = x + 356.0f;
        // Chosen once per call and read only by the slot stroke. The later outline strokes use
        // hintsColorInt directly, so they keep that color even when isImageCaptured is false.
        int hintsColor = isImageCaptured ? hintsColorInt : color2Int;
        // Fill color for both Bottom_Bar and Bottom_Left.
        int whiteColor = isImageCaptured ? whiteColorInt : blackColor;
        float cv = y + 465.0f;

        RectF frameTopLeft = ViewfinderCache.frameTopLeft;
        // Each edge is floor(size * fraction + a) + b: the scaled offset is snapped to a whole
        // pixel and a fixed fractional offset is then added, so each edge keeps the same sub-pixel
        // position at any frame size. With targetFrame (0, 0, 1000, 500): left = floor(1.9 + 0.16)
        // + 0.34 = 2.34, top = floor(0.73 - 0.16) + 0.66 = 0.66, right = floor(236.21 + 0.5) =
        // 236, and bottom = floor(500.5) = 500. The result covers roughly the left quarter of the
        // frame at full height.
        frameTopLeft.set(targetFrame.left + (float)Math.floor(targetFrame.width() * 0.00190f + 0.16f) + 0.34f, targetFrame.top + (float)Math.floor(targetFrame.height() * 0.00146f - 0.16f) + 0.66f, targetFrame.left + (float)Math.floor(targetFrame.width() * 0.23621f + 0.5f), targetFrame.top + (float)Math.floor(targetFrame.height() + 0.5f));
        RectF frameBottomRight = ViewfinderCache.frameBottomRight;
        // Right-hand frame, built with the same snapping pattern. For targetFrame (0, 0, 1000,
        // 500) it comes out as (747.95, 1.45, 993.37, 497.18), which is 245.42 wide and 495.73
        // high. Slot, Bottom_Bar and Side_Chevron are laid out from these numbers.
        frameBottomRight.set(targetFrame.left + (float)Math.floor(targetFrame.width() * 0.74817f - 0.45f) + 0.95f, targetFrame.top + (float)Math.floor(targetFrame.height() * 0.00304f + 0.05f) + 0.45f, targetFrame.left + (float)Math.floor(targetFrame.width() * 0.99345f + 0.13f) + 0.37f, targetFrame.top + (float)Math.floor(targetFrame.height() * 0.99488f + 0.32f) + 0.18f);
        RectF insetLeftRect = ViewfinderCache.insetLeftRect;
        // Nested inside frameTopLeft rather than targetFrame, so it moves and scales with that
        // frame. It spans about 36% to 90% of that frame's width and a band of about 45% to 57% of
        // its height, and it is the box the Top_Chevron path is scaled into.
        insetLeftRect.set(frameTopLeft.left + (float)Math.floor(frameTopLeft.width() * 0.36012f - 0.16f) + 0.66f, frameTopLeft.top + (float)Math.floor(frameTopLeft.height() * 0.44673f + 0.31f) + 0.19f, frameTopLeft.left + (float)Math.floor(frameTopLeft.width() * 0.89771f - 0.21f) + 0.71f, frameTopLeft.top + (float)Math.floor(frameTopLeft.height() * 0.56915f + 0.31f) + 0.19f);
        RectF lowerRightRect = ViewfinderCache.lowerRightRect;
        // Box for the Chevron path, placed directly from targetFrame fractions, a little right of
        // center and around the middle of the frame's height.
        lowerRightRect.set(targetFrame.left + (float)Math.floor(targetFrame.width() * 0.54652f + 0.11f) + 0.39f, targetFrame.top + (float)Math.floor(targetFrame.height() * 0.43607f - 0.32f) + 0.82f, targetFrame.left + (float)Math.floor(targetFrame.width() * 0.68762f + 0.35f) + 0.15f, targetFrame.top + (float)Math.floor(targetFrame.height() * 0.54303f + 0.07f) + 0.43f);
        RectF midRightRect = ViewfinderCache.midRightRect;
        // Nested inside frameBottomRight; the Side_Chevron path is scaled into this box. In the
        // example frame it runs from x = 747.95 + floor(21.81 + 0.09) + 0.41 = 769.36 to x =
        // 747.95 + floor(157.45 + 0.24) + 0.26 = 905.21.
        midRightRect.set(frameBottomRight.left + (float)Math.floor(frameBottomRight.width() * 0.08885f + 0.09f) + 0.41f, frameBottomRight.top + (float)Math.floor(frameBottomRight.height() * 0.44443f + 0.31f) + 0.19f, frameBottomRight.left + (float)Math.floor(frameBottomRight.width() * 0.64157f + 0.24f) + 0.26f, frameBottomRight.top + (float)Math.floor(frameBottomRight.height() * 0.54272f + 0.46f) + 0.04f);
        RectF arrowBounds = ViewfinderCache.arrowBounds;
        // Box for the Arrow path, taken from targetFrame fractions. With a width of 1000, its
        // horizontal span is floor(296.42 - 0.07) + 0.57 = 296.57 to floor(438.78 + 0.29) + 0.21 =
        // 439.21.
        arrowBounds.set(targetFrame.left + (float)Math.floor(targetFrame.width() * 0.29642f - 0.07f) + 0.57f, targetFrame.top + (float)Math.floor(targetFrame.height() * 0.44538f + 0.11f) + 0.39f, targetFrame.left + (float)Math.floor(targetFrame.width() * 0.43878f + 0.29f) + 0.21f, targetFrame.top + (float)Math.floor(targetFrame.height() * 0.54710f + 0.45f) + 0.05f);
        RectF offscreenRect = ViewfinderCache.offscreenRect;
        offscreenRect.set(-524.29f, -10.73f, -398.12f, 911.97f);

        canvas.save();
        canvas.translate(targetFrame.left + targetFrame.width() * 0.74156f, targetFrame.top + targetFrame.height() * 0.11526f);
        canvas.restore();
        if (fromBottom) {
            canvas.save();
            canvas.translate(cu, cv);
            matrixStack.peek().postTranslate(cu, cv);
            canvas.scale(chevronThickness, chevronThickness);
            matrixStack.peek().postScale(chevronThickness, chevronThickness);
            canvas.restore();
        }
        //// Slot
        {
            // A negative width multiplier puts the slot's left edge well to the left of
            // frameBottomRight, so the rectangle reaches back across the middle of targetFrame. In
            // the 1000 x 500 example: left = 747.95 + floor(245.42 * -2.05012 + 0.02) + 0.48 =
            // 747.95 - 504 + 0.48 = 244.43; right = 747.95 + floor(6.15 + 0.16) + 0.34 = 754.29;
            // top = 1.45 + 3.55 = 5.0; bottom = 497.18 - 0.18 = 497.0.
            RectF slotRect = ViewfinderCache.slotRect;
            slotRect.set(frameBottomRight.left + (float)Math.floor(frameBottomRight.width() * -2.05012f + 0.02f) + 0.48f, frameBottomRight.top + 3.55f, frameBottomRight.left + (float)Math.floor(frameBottomRight.width() * 0.02504f + 0.16f) + 0.34f, frameBottomRight.bottom - 0.18f);
            // The rectangle is traced as a closed four-point path from the top-left corner along
            // the top edge, and the dash pattern follows the outline in that order.
            Path slotPath = ViewfinderCache.slotPath;
            slotPath.reset();
            slotPath.moveTo(slotRect.left, slotRect.top);
            slotPath.lineTo(slotRect.right, slotRect.top);
            slotPath.lineTo(slotRect.right, slotRect.bottom);
            slotPath.lineTo(slotRect.left, slotRect.bottom);
            slotPath.close();
            // The reset is needed here because the shared Paint still carries whatever the last
            // shape of the previous call set, such as a stroke style and a dash effect.
            pad.reset();
            pad.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Only the slot sets a stroke width. The outline strokes further down leave the width
            // at the reset default of zero, which Android draws as a one-pixel hairline.
            pad.setStrokeWidth(dottedLineWidth);
            pad.setStrokeMiter(10);
            // Receives the caller's dashPhase, which makes the slot the only dashed stroke whose
            // pattern the caller can shift; the arrow and side outlines pass fixed arguments
            // instead.
            pad.setPathEffect(ViewfinderCache.slotDashEffect.getDashPathEffect(39, 26, dashPhase));
            canvas.save();
            {
                pad.setStyle(Paint.Style.STROKE);
                pad.setColor(hintsColor);
                canvas.drawPath(slotPath, pad);
            }
            canvas.restore();
        }
        //// Bottom_Bar
        {
            RectF lowerBarRect = ViewfinderCache.lowerBarRect;
            // Bottom_Bar uses multipliers slightly above 1, so it reaches a little past
            // frameBottomRight's right and bottom edges. In the example: left = 747.95 +
            // floor(14.22 + 0.45) + 0.05 = 762.0, right = 747.95 + floor(251.98 + 0.45) + 0.05 =
            // 1000.0, top = 1.45 + floor(0.88 + 0.5) = 2.45, and bottom = 1.45 + floor(498.29 -
            // 0.05) + 0.55 = 500.0. The bar therefore ends flush with targetFrame's right and
            // bottom edges.
            lowerBarRect.set(frameBottomRight.left + (float)Math.floor(frameBottomRight.width() * 0.05794f + 0.45f) + 0.05f, frameBottomRight.top + (float)Math.floor(frameBottomRight.height() * 0.00177f + 0.50f), frameBottomRight.left + (float)Math.floor(frameBottomRight.width() * 1.02672f + 0.45f) + 0.05f, frameBottomRight.top + (float)Math.floor(frameBottomRight.height() * 1.00516f - 0.05f) + 0.55f);
            Path lowerBarPath = ViewfinderCache.lowerBarPath;
            lowerBarPath.reset();
            lowerBarPath.moveTo(lowerBarRect.left, lowerBarRect.top);
            lowerBarPath.lineTo(lowerBarRect.right, lowerBarRect.top);
            lowerBarPath.lineTo(lowerBarRect.right, lowerBarRect.bottom);
            lowerBarPath.lineTo(lowerBarRect.left, lowerBarRect.bottom);
            lowerBarPath.close();
            // Reset drops the slot's dash effect, stroke width and stroke style before this fill;
            // without it, the bar would still carry them.
            pad.reset();
            pad.setFlags(Paint.ANTI_ALIAS_FLAG);
            pad.setStyle(Paint.Style.FILL);
            pad.setColor(whiteColor);
            // Shapes are painted in code order, so any later fill covers earlier strokes wherever
            // the two overlap.
            canvas.drawPath(lowerBarPath, pad);
        }
        //// Bottom_Left
        {
            RectF bottomLeftRect = ViewfinderCache.bottomLeftRect;
            // In the example, frameTopLeft (2.34, 0.66, 236, 500) gives left = 2.34 + floor(-1.90
            // - 0.16) + 0.66 = 0.0, top = 0.66 + floor(1.60 - 0.14) + 0.64 = 2.30, right = 2.34 +
            // floor(235.07 - 0.16) + 0.66 = 237.0 and bottom = 0.66 + floor(499.34 + 0.16) + 0.34
            // = 500.0. The negative multiplier pulls the left edge back to the frame's own left
            // edge, mirroring Bottom_Bar on the right.
            bottomLeftRect.set(frameTopLeft.left + (float)Math.floor(frameTopLeft.width() * -0.00811f - 0.16f) + 0.66f, frameTopLeft.top + (float)Math.floor(frameTopLeft.height() * 0.00321f - 0.14f) + 0.64f, frameTopLeft.left + (float)Math.floor(frameTopLeft.width() * 1.00604f - 0.16f) + 0.66f, frameTopLeft.top + (float)Math.floor(frameTopLeft.height() * 1.00000f + 0.16f) + 0.34f);
            Path bottomLeftPath = ViewfinderCache.bottomLeftPath;
            bottomLeftPath.reset();
            bottomLeftPath.moveTo(bottomLeftRect.left, bottomLeftRect.top);
            bottomLeftPath.lineTo(bottomLeftRect.right, bottomLeftRect.top);
            bottomLeftPath.lineTo(bottomLeftRect.right, bottomLeftRect.bottom);
            bottomLeftPath.lineTo(bottomLeftRect.left, bottomLeftRect.bottom);
            bottomLeftPath.close();
            pad.reset();
            pad.setFlags(Paint.ANTI_ALIAS_FLAG);
            pad.setStyle(Paint.Style.FILL);
            pad.setColor(whiteColor);
            // Both bars are filled, not stroked, so dottedLineWidth and dashPhase have no effect
            // on them.
            canvas.drawPath(bottomLeftPath, pad);
        }
        // The arrow fill and its dashed outline are drawn only when fromLeft is true. The Chevron
        // block below tests the same flag in a separate if, so both shapes appear or neither does.
        if (fromLeft) {
            {
                //// Arrow
                {
                    RectF arrowRect = ViewfinderCache.arrowRect;
                    arrowRect.set(arrowBounds.left + 3.90f, arrowBounds.top + 10.74f, arrowBounds.left + 94.71f, arrowBounds.top + 107.69f);
                    // Every point is a fraction of arrowBounds' width and height, so the shape
                    // scales with that box and stretches if the box's aspect changes. The outline
                    // forms a left-pointing arrow with rounded corners from the cubic segments.
                    // Its shaft runs from about 0.94 of the width on the right to 0.44, between
                    // about 41% and 62% of the height. The head spans about 9% to 93% of the
                    // height, with its tip near 0.04 of the width at mid-height.
                    Path arrowPath = ViewfinderCache.arrowPath;
                    arrowPath.reset();
                    arrowPath.moveTo(arrowBounds.left + arrowBounds.width() * 0.92110f, arrowBounds.top + arrowBounds.height() * 0.42884f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.90781f, arrowBounds.top + arrowBounds.height() * 0.41539f, arrowBounds.left + arrowBounds.width() * 0.89055f, arrowBounds.top + arrowBounds.height() * 0.40867f, arrowBounds.left + arrowBounds.width() * 0.86930f, arrowBounds.top + arrowBounds.height() * 0.40867f);
                    arrowPath.lineTo(arrowBounds.left + arrowBounds.width() * 0.43778f, arrowBounds.top + arrowBounds.height() * 0.40867f);
                    arrowPath.lineTo(arrowBounds.left + arrowBounds.width() * 0.61737f, arrowBounds.top + arrowBounds.height() * 0.25103f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.63290f, arrowBounds.top + arrowBounds.height() * 0.23741f, arrowBounds.left + arrowBounds.width() * 0.64067f, arrowBounds.top + arrowBounds.height() * 0.22108f, arrowBounds.left + arrowBounds.width() * 0.64067f, arrowBounds.top + arrowBounds.height() * 0.20207f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.64067f, arrowBounds.top + arrowBounds.height() * 0.18307f, arrowBounds.left + arrowBounds.width() * 0.63291f, arrowBounds.top + arrowBounds.height() * 0.16674f, arrowBounds.left + arrowBounds.width() * 0.61737f, arrowBounds.top + arrowBounds.height() * 0.15311f);
                    arrowPath.lineTo(arrowBounds.left + arrowBounds.width() * 0.57140f, arrowBounds.top + arrowBounds.height() * 0.11330f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.55588f, arrowBounds.top + arrowBounds.height() * 0.09968f, arrowBounds.left + arrowBounds.width() * 0.53749f, arrowBounds.top + arrowBounds.height() * 0.09286f, arrowBounds.left + arrowBounds.width() * 0.51624f, arrowBounds.top + arrowBounds.height() * 0.09286f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.49458f, arrowBounds.top + arrowBounds.height() * 0.09286f, arrowBounds.left + arrowBounds.width() * 0.47598f, arrowBounds.top + arrowBounds.height() * 0.09967f, arrowBounds.left + arrowBounds.width() * 0.46046f, arrowBounds.top + arrowBounds.height() * 0.11330f);
                    arrowPath.lineTo(arrowBounds.left + arrowBounds.width() * 0.06141f, arrowBounds.top + arrowBounds.height() * 0.46301f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.04629f, arrowBounds.top + arrowBounds.height() * 0.47700f, arrowBounds.left + arrowBounds.width() * 0.03873f, arrowBounds.top + arrowBounds.height() * 0.49332f, arrowBounds.left + arrowBounds.width() * 0.03873f, arrowBounds.top + arrowBounds.height() * 0.51197f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.03873f, arrowBounds.top + arrowBounds.height() * 0.53098f, arrowBounds.left + arrowBounds.width() * 0.04629f, arrowBounds.top + arrowBounds.height() * 0.54712f, arrowBounds.left + arrowBounds.width() * 0.06141f, arrowBounds.top + arrowBounds.height() * 0.56039f);
                    arrowPath.lineTo(arrowBounds.left + arrowBounds.width() * 0.46046f, arrowBounds.top + arrowBounds.height() * 0.91117f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.47640f, arrowBounds.top + arrowBounds.height() * 0.92445f, arrowBounds.left + arrowBounds.width() * 0.49499f, arrowBounds.top + arrowBounds.height() * 0.93109f, arrowBounds.left + arrowBounds.width() * 0.51624f, arrowBounds.top + arrowBounds.height() * 0.93109f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.53789f, arrowBounds.top + arrowBounds.height() * 0.93109f, arrowBounds.left + arrowBounds.width() * 0.55628f, arrowBounds.top + arrowBounds.height() * 0.92445f, arrowBounds.left + arrowBounds.width() * 0.57140f, arrowBounds.top + arrowBounds.height() * 0.91117f);
                    arrowPath.lineTo(arrowBounds.left + arrowBounds.width() * 0.61737f, arrowBounds.top + arrowBounds.height() * 0.87029f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.63290f, arrowBounds.top + arrowBounds.height() * 0.85738f, arrowBounds.left + arrowBounds.width() * 0.64067f, arrowBounds.top + arrowBounds.height() * 0.84124f, arrowBounds.left + arrowBounds.width() * 0.64067f, arrowBounds.top + arrowBounds.height() * 0.82187f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.64067f, arrowBounds.top + arrowBounds.height() * 0.80250f, arrowBounds.left + arrowBounds.width() * 0.63291f, arrowBounds.top + arrowBounds.height() * 0.78635f, arrowBounds.left + arrowBounds.width() * 0.61737f, arrowBounds.top + arrowBounds.height() * 0.77344f);
                    arrowPath.lineTo(arrowBounds.left + arrowBounds.width() * 0.43778f, arrowBounds.top + arrowBounds.height() * 0.61527f);
                    arrowPath.lineTo(arrowBounds.left + arrowBounds.width() * 0.86930f, arrowBounds.top + arrowBounds.height() * 0.61527f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.89055f, arrowBounds.top + arrowBounds.height() * 0.61527f, arrowBounds.left + arrowBounds.width() * 0.90781f, arrowBounds.top + arrowBounds.height() * 0.60855f, arrowBounds.left + arrowBounds.width() * 0.92110f, arrowBounds.top + arrowBounds.height() * 0.59510f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.93438f, arrowBounds.top + arrowBounds.height() * 0.58164f, arrowBounds.left + arrowBounds.width() * 0.94101f, arrowBounds.top + arrowBounds.height() * 0.56542f, arrowBounds.left + arrowBounds.width() * 0.94101f, arrowBounds.top + arrowBounds.height() * 0.54641f);
                    arrowPath.lineTo(arrowBounds.left + arrowBounds.width() * 0.94101f, arrowBounds.top + arrowBounds.height() * 0.47754f);
                    arrowPath.cubicTo(arrowBounds.left + arrowBounds.width() * 0.94102f, arrowBounds.top + arrowBounds.height() * 0.45853f, arrowBounds.left + arrowBounds.width() * 0.93438f, arrowBounds.top + arrowBounds.height() * 0.44230f, arrowBounds.left + arrowBounds.width() * 0.92110f, arrowBounds.top + arrowBounds.height() * 0.42884f);
                    // Closing joins the last curve back to the start point, so the stroke drawn
                    // later is a continuous outline with no gap at the join.
                    arrowPath.close();
                    pad.reset();
                    pad.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pad.setStyle(Paint.Style.FILL);
                    pad.setColor(color1Int);
                    // Filled with color1Int whatever the value of isImageCaptured.
                    canvas.drawPath(arrowPath, pad);
                }

                //// Arrow outline (dashed)
                {
                    {
                        // The arrow outline redraws ViewfinderCache.arrowPath as built just above
                        // in this call, so this block must stay after the Arrow block and inside
                        // the same fromLeft check.
                        pad.reset();
                        pad.setFlags(Paint.ANTI_ALIAS_FLAG);
                        // Passes the fixed arguments 147, 147 and 6142 rather than dashPhase, so
                        // this outline's dashes do not follow the caller's phase. The stroke width
                        // stays at the reset default.
                        pad.setPathEffect(ViewfinderCache.arrowDashEffect.getDashPathEffect(147, 147, 6142));
                        canvas.save();
                        {
                            pad.setStyle(Paint.Style.STROKE);
                            pad.setColor(hintsColorInt);
                            // Drawn after the fill, so the outline sits on top of the fill's edge.
                            canvas.drawPath(ViewfinderCache.arrowPath, pad);
                        }
                        canvas.restore();
                    }
                }

            }

        }
        // Same condition as the Arrow block, but kept as a separate if, so changing one condition
        // does not affect the other.
        if (fromLeft) {
            {
                //// Chevron
                {
                    RectF chevronRect = ViewfinderCache.chevronRect;
                    chevronRect.set(lowerRightRect.left + 8.02f, lowerRightRect.top + 17.76f, lowerRightRect.left + 99.05f, lowerRightRect.top + 122.15f);
                    // Built in lowerRightRect's fraction space and pointing right. The tip sits
                    // near 0.99 of the width at about 57% of the height, and the shaft extends
                    // left to about 0.08 of the width.
                    Path chevronPath = ViewfinderCache.chevronPath;
                    chevronPath.reset();
                    chevronPath.moveTo(lowerRightRect.left + lowerRightRect.width() * 0.96994f, lowerRightRect.top + lowerRightRect.height() * 0.52565f);
                    chevronPath.lineTo(lowerRightRect.left + lowerRightRect.width() * 0.56644f, lowerRightRect.top + lowerRightRect.height() * 0.16694f);
                    chevronPath.cubicTo(lowerRightRect.left + lowerRightRect.width() * 0.55075f, lowerRightRect.top + lowerRightRect.height() * 0.15298f, lowerRightRect.left + lowerRightRect.width() * 0.53194f, lowerRightRect.top + lowerRightRect.height() * 0.14600f, lowerRightRect.left + lowerRightRect.width() * 0.51004f, lowerRightRect.top + lowerRightRect.height() * 0.14600f);
                    chevronPath.cubicTo(lowerRightRect.left + lowerRightRect.width() * 0.48855f, lowerRightRect.top + lowerRightRect.height() * 0.14600f, lowerRightRect.left + lowerRightRect.width() * 0.46995f, lowerRightRect.top + lowerRightRect.height() * 0.15298f, lowerRightRect.left + lowerRightRect.width() * 0.45425f, lowerRightRect.top + lowerRightRect.height() * 0.16694f);
                    chevronPath.lineTo(lowerRightRect.left + lowerRightRect.width() * 0.40777f, lowerRightRect.top + lowerRightRect.height() * 0.20826f);
                    chevronPath.cubicTo(lowerRightRect.left + lowerRightRect.width() * 0.39207f, lowerRightRect.top + lowerRightRect.height() * 0.22149f, lowerRightRect.left + lowerRightRect.width() * 0.38422f, lowerRightRect.top + lowerRightRect.height() * 0.23802f, lowerRightRect.left + lowerRightRect.width() * 0.38422f, lowerRightRect.top + lowerRightRect.height() * 0.25786f);
                    chevronPath.cubicTo(lowerRightRect.left + lowerRightRect.width() * 0.38422f, lowerRightRect.top + lowerRightRect.height() * 0.27769f, lowerRightRect.left + lowerRightRect.width() * 0.39207f, lowerRightRect.top + lowerRightRect.height() * 0.29422f, lowerRightRect.left + lowerRightRect.width() * 0.40777f, lowerRightRect.top + lowerRightRect.height() * 0.30745f);
                    chevronPath.lineTo(lowerRightRect.left + lowerRightRect.width() * 0.58938f, lowerRightRect.top + lowerRightRect.height() * 0.46945f);
                    chevronPath.lineTo(lowerRightRect.left + lowerRightRect.width() * 0.15302f, lowerRightRect.top + lowerRightRect.height() * 0.46945f);
                    chevronPath.cubicTo(lowerRightRect.left + lowerRightRect.width() * 0.13154f, lowerRightRect.top + lowerRightRect.height() * 0.46945f, lowerRightRect.left + lowerRightRect.width() * 0.11408f, lowerRightRect.top + lowerRightRect.height() * 0.47633f, lowerRightRect.left + lowerRightRect.width() * 0.10065f, lowerRightRect.top + lowerRightRect.height() * 0.49011f);
                    chevronPath.cubicTo(lowerRightRect.left + lowerRightRect.width() * 0.08722f, lowerRightRect.top + lowerRightRect.height() * 0.50388f, lowerRightRect.left + lowerRightRect.width() * 0.08041f, lowerRightRect.top + lowerRightRect.height() * 0.52051f, lowerRightRect.left + lowerRightRect.width() * 0.08041f, lowerRightRect.top + lowerRightRect.height() * 0.53997f);
                    chevronPath.lineTo(lowerRightRect.left + lowerRightRect.width() * 0.08041f, lowerRightRect.top + lowerRightRect.height() * 0.61050f);
                    chevronPath.cubicTo(lowerRightRect.left + lowerRightRect.width() * 0.08041f, lowerRightRect.top + lowerRightRect.height() * 0.62997f, lowerRightRect.left + lowerRightRect.width() * 0.08722f, lowerRightRect.top + lowerRightRect.height() * 0.64659f, lowerRightRect.left + lowerRightRect.width() * 0.10065f, lowerRightRect.top + lowerRightRect.height() * 0.66037f);
                    chevronPath.cubicTo(lowerRightRect.left + lowerRightRect.width() * 0.11408f, lowerRightRect.top + lowerRightRect.height() * 0.67414f, lowerRightRect.left + lowerRightRect.width() * 0.13154f, lowerRightRect.top + lowerRightRect.height() * 0.68103f, lowerRightRect.left + lowerRightRect.width() * 0.15302f, lowerRightRect.top + lowerRightRect.height() * 0.68103f);
                    chevronPath.lineTo(lowerRightRect.left + lowerRightRect.width() * 0.58937f, lowerRightRect.top + lowerRightRect.height() * 0.68103f);
                    chevronPath.lineTo(lowerRightRect.left + lowerRightRect.width() * 0.40776f, lowerRightRect.top + lowerRightRect.height() * 0.84248f);
                    chevronPath.cubicTo(lowerRightRect.left + lowerRightRect.width() * 0.39206f, lowerRightRect.top + lowerRightRect.height() * 0.85642f, lowerRightRect.left + lowerRightRect.width() * 0.38421f, lowerRightRect.top + lowerRightRect.height() * 0.87314f, lowerRightRect.left + lowerRightRect.width() * 0.38421f, lowerRightRect.top + lowerRightRect.height() * 0.89261f);
                    chevronPath.cubicTo(lowerRightRect.left + lowerRightRect.width() * 0.38421f, lowerRightRect.top + lowerRightRect.height() * 0.91208f, lowerRightRect.left + lowerRightRect.width() * 0.39206f, lowerRightRect.top + lowerRightRect.height() * 0.92880f, lowerRightRect.left + lowerRightRect.width() * 0.40776f, lowerRightRect.top + lowerRightRect.height() * 0.94275f);
                    chevronPath.lineTo(lowerRightRect.left + lowerRightRect.width() * 0.45425f, lowerRightRect.top + lowerRightRect.height() * 0.98408f);
                    // The middle points of these two curves come from targetFrame fractions rather
                    // than lowerRightRect. The bottom of the head therefore follows the outer
                    // frame directly: changing how lowerRightRect is derived moves the rest of the
                    // chevron but not these points.
                    chevronPath.cubicTo(lowerRightRect.left + lowerRightRect.width() * 0.47037f, lowerRightRect.top + lowerRightRect.height() * 0.99767f, targetFrame.left + targetFrame.width() * 0.61551f, targetFrame.top + targetFrame.height() * 0.54351f, targetFrame.left + targetFrame.width() * 0.61848f, targetFrame.top + targetFrame.height() * 0.54351f);
                    chevronPath.cubicTo(targetFrame.left + targetFrame.width() * 0.62152f, targetFrame.top + targetFrame.height() * 0.54351f, lowerRightRect.left + lowerRightRect.width() * 0.55033f, lowerRightRect.top + lowerRightRect.height() * 0.99767f, lowerRightRect.left + lowerRightRect.width() * 0.56643f, lowerRightRect.top + lowerRightRect.height() * 0.98408f);
                    chevronPath.lineTo(lowerRightRect.left + lowerRightRect.width() * 0.96994f, lowerRightRect.top + lowerRightRect.height() * 0.62537f);
                    chevronPath.cubicTo(lowerRightRect.left + lowerRightRect.width() * 0.98523f, lowerRightRect.top + lowerRightRect.height() * 0.61178f, lowerRightRect.left + lowerRightRect.width() * 0.99288f, lowerRightRect.top + lowerRightRect.height() * 0.59508f, lowerRightRect.left + lowerRightRect.width() * 0.99288f, lowerRightRect.top + lowerRightRect.height() * 0.57523f);
                    chevronPath.cubicTo(lowerRightRect.left + lowerRightRect.width() * 0.99288f, lowerRightRect.top + lowerRightRect.height() * 0.55503f, lowerRightRect.left + lowerRightRect.width() * 0.98523f, lowerRightRect.top + lowerRightRect.height() * 0.53850f, lowerRightRect.left + lowerRightRect.width() * 0.96994f, lowerRightRect.top + lowerRightRect.height() * 0.52565f);
                    // Closing makes the outline stroke meet the start point at the right-hand tip.
                    chevronPath.close();
                    pad.reset();
                    pad.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pad.setStyle(Paint.Style.FILL);
                    pad.setColor(color1Int);
                    canvas.drawPath(chevronPath, pad);
                }

                //// Chevron outline
                {
                    // No path effect is set after this reset, so unlike the arrow and side
                    // outlines this one is solid. It is drawn as a hairline in hintsColorInt over
                    // the fill.
                    pad.reset();
                    pad.setFlags(Paint.ANTI_ALIAS_FLAG);
                    canvas.save();
                    {
                        pad.setStyle(Paint.Style.STROKE);
                        pad.setColor(hintsColorInt);
                        // Reads chevronPath from the cache, which holds the path built by the
                        // Chevron block earlier in this same call.
                        canvas.drawPath(ViewfinderCache.chevronPath, pad);
                    }
                    canvas.restore();
                }

            }

        }
        // Top_Chevron and Side_Chevron appear only when fromBottom is true, each in its own if.
        if (fromBottom) {
            {
                //// Top_Chevron
                {
                    RectF topChevronRect = ViewfinderCache.topChevronRect;
                    topChevronRect.set(insetLeftRect.left + 1.83f, insetLeftRect.top + 9.12f, insetLeftRect.left + 88.16f, insetLeftRect.top + 110.08f);
                    // Scaled into insetLeftRect, which lies inside frameTopLeft, so this chevron
                    // tracks the left frame rather than targetFrame. It points right, with its tip
                    // near 0.99 of the box width at about 43% of the height, and its shaft runs
                    // left to about 0.02 of the width.
                    Path topChevronPath = ViewfinderCache.topChevronPath;
                    topChevronPath.reset();
                    topChevronPath.moveTo(insetLeftRect.left + insetLeftRect.width() * 0.97635f, insetLeftRect.top + insetLeftRect.height() * 0.38683f);
                    topChevronPath.lineTo(insetLeftRect.left + insetLeftRect.width() * 0.54275f, insetLeftRect.top + insetLeftRect.height() * 0.08332f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.52588f, insetLeftRect.top + insetLeftRect.height() * 0.07151f, insetLeftRect.left + insetLeftRect.width() * 0.50567f, insetLeftRect.top + insetLeftRect.height() * 0.06561f, insetLeftRect.left + insetLeftRect.width() * 0.48214f, insetLeftRect.top + insetLeftRect.height() * 0.06561f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.45904f, insetLeftRect.top + insetLeftRect.height() * 0.06561f, insetLeftRect.left + insetLeftRect.width() * 0.43906f, insetLeftRect.top + insetLeftRect.height() * 0.07151f, insetLeftRect.left + insetLeftRect.width() * 0.42219f, insetLeftRect.top + insetLeftRect.height() * 0.08332f);
                    topChevronPath.lineTo(insetLeftRect.left + insetLeftRect.width() * 0.37224f, insetLeftRect.top + insetLeftRect.height() * 0.11829f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.35536f, insetLeftRect.top + insetLeftRect.height() * 0.12948f, insetLeftRect.left + insetLeftRect.width() * 0.34693f, insetLeftRect.top + insetLeftRect.height() * 0.14346f, insetLeftRect.left + insetLeftRect.width() * 0.34693f, insetLeftRect.top + insetLeftRect.height() * 0.16025f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.34693f, insetLeftRect.top + insetLeftRect.height() * 0.17703f, insetLeftRect.left + insetLeftRect.width() * 0.35536f, insetLeftRect.top + insetLeftRect.height() * 0.19102f, insetLeftRect.left + insetLeftRect.width() * 0.37224f, insetLeftRect.top + insetLeftRect.height() * 0.20221f);
                    topChevronPath.lineTo(insetLeftRect.left + insetLeftRect.width() * 0.56739f, insetLeftRect.top + insetLeftRect.height() * 0.33927f);
                    topChevronPath.lineTo(insetLeftRect.left + insetLeftRect.width() * 0.09848f, insetLeftRect.top + insetLeftRect.height() * 0.33927f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.07540f, insetLeftRect.top + insetLeftRect.height() * 0.33927f, insetLeftRect.left + insetLeftRect.width() * 0.05663f, insetLeftRect.top + insetLeftRect.height() * 0.34510f, insetLeftRect.left + insetLeftRect.width() * 0.04220f, insetLeftRect.top + insetLeftRect.height() * 0.35676f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.02778f, insetLeftRect.top + insetLeftRect.height() * 0.36841f, insetLeftRect.left + insetLeftRect.width() * 0.02056f, insetLeftRect.top + insetLeftRect.height() * 0.38248f, insetLeftRect.left + insetLeftRect.width() * 0.02056f, insetLeftRect.top + insetLeftRect.height() * 0.39895f);
                    topChevronPath.lineTo(insetLeftRect.left + insetLeftRect.width() * 0.02056f, insetLeftRect.top + insetLeftRect.height() * 0.45862f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.02056f, insetLeftRect.top + insetLeftRect.height() * 0.47510f, insetLeftRect.left + insetLeftRect.width() * 0.02778f, insetLeftRect.top + insetLeftRect.height() * 0.48916f, insetLeftRect.left + insetLeftRect.width() * 0.04220f, insetLeftRect.top + insetLeftRect.height() * 0.50081f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.05663f, insetLeftRect.top + insetLeftRect.height() * 0.51247f, insetLeftRect.left + insetLeftRect.width() * 0.07540f, insetLeftRect.top + insetLeftRect.height() * 0.51830f, insetLeftRect.left + insetLeftRect.width() * 0.09848f, insetLeftRect.top + insetLeftRect.height() * 0.51830f);
                    topChevronPath.lineTo(insetLeftRect.left + insetLeftRect.width() * 0.56739f, insetLeftRect.top + insetLeftRect.height() * 0.51830f);
                    topChevronPath.lineTo(insetLeftRect.left + insetLeftRect.width() * 0.37223f, insetLeftRect.top + insetLeftRect.height() * 0.65490f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.35535f, insetLeftRect.top + insetLeftRect.height() * 0.66670f, insetLeftRect.left + insetLeftRect.width() * 0.34692f, insetLeftRect.top + insetLeftRect.height() * 0.68085f, insetLeftRect.left + insetLeftRect.width() * 0.34692f, insetLeftRect.top + insetLeftRect.height() * 0.69732f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.34692f, insetLeftRect.top + insetLeftRect.height() * 0.71380f, insetLeftRect.left + insetLeftRect.width() * 0.35535f, insetLeftRect.top + insetLeftRect.height() * 0.72794f, insetLeftRect.left + insetLeftRect.width() * 0.37223f, insetLeftRect.top + insetLeftRect.height() * 0.73975f);
                    topChevronPath.lineTo(insetLeftRect.left + insetLeftRect.width() * 0.42218f, insetLeftRect.top + insetLeftRect.height() * 0.77471f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.43950f, insetLeftRect.top + insetLeftRect.height() * 0.78621f, insetLeftRect.left + insetLeftRect.width() * 0.45948f, insetLeftRect.top + insetLeftRect.height() * 0.79196f, insetLeftRect.left + insetLeftRect.width() * 0.48213f, insetLeftRect.top + insetLeftRect.height() * 0.79196f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.50522f, insetLeftRect.top + insetLeftRect.height() * 0.79196f, insetLeftRect.left + insetLeftRect.width() * 0.52543f, insetLeftRect.top + insetLeftRect.height() * 0.78621f, insetLeftRect.left + insetLeftRect.width() * 0.54274f, insetLeftRect.top + insetLeftRect.height() * 0.77471f);
                    topChevronPath.lineTo(insetLeftRect.left + insetLeftRect.width() * 0.97634f, insetLeftRect.top + insetLeftRect.height() * 0.47121f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.99277f, insetLeftRect.top + insetLeftRect.height() * 0.45971f, insetLeftRect.left + insetLeftRect.width() * 0.98977f, insetLeftRect.top + insetLeftRect.height() * 0.44557f, insetLeftRect.left + insetLeftRect.width() * 0.98977f, insetLeftRect.top + insetLeftRect.height() * 0.42878f);
                    topChevronPath.cubicTo(insetLeftRect.left + insetLeftRect.width() * 0.98977f, insetLeftRect.top + insetLeftRect.height() * 0.41169f, insetLeftRect.left + insetLeftRect.width() * 0.99277f, insetLeftRect.top + insetLeftRect.height() * 0.39770f, insetLeftRect.left + insetLeftRect.width() * 0.97635f, insetLeftRect.top + insetLeftRect.height() * 0.38683f);
                    topChevronPath.close();
                    pad.reset();
                    pad.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pad.setStyle(Paint.Style.FILL);
                    pad.setColor(color1Int);
                    // Filled with color1Int, like the other three arrow shapes.
                    canvas.drawPath(topChevronPath, pad);
                }

                //// Top_Chevron outline
                {
                    // A solid hairline outline, like the Chevron outline, because no path effect
                    // is set after the reset.
                    pad.reset();
                    pad.setFlags(Paint.ANTI_ALIAS_FLAG);
                    canvas.save();
                    {
                        pad.setStyle(Paint.Style.STROKE);
                        pad.setColor(hintsColorInt);
                        // Redraws the path built by the Top_Chevron block above, so that block
                        // must run first in the same call.
                        canvas.drawPath(ViewfinderCache.topChevronPath, pad);
                    }
                    canvas.restore();
                }

            }

        }
        if (fromBottom) {
            {
                //// Side_Chevron
                {
                    RectF sideRect = ViewfinderCache.sideRect;
                    sideRect.set(midRightRect.left + 5.29f, midRightRect.top + 10.12f, midRightRect.left + 101.45f, midRightRect.top + 110.69f);
                    // Mostly in midRightRect's fraction space and pointing left, with its tip near
                    // 0.055 of that box's width at about 54% of its height. The right end of the
                    // shaft is closed with points taken from frameBottomRight fractions instead,
                    // so that end stays tied to the outer right frame.
                    Path sidePath = ViewfinderCache.sidePath;
                    sidePath.reset();
                    sidePath.moveTo(frameBottomRight.left + frameBottomRight.width() * 0.66166f, frameBottomRight.top + frameBottomRight.height() * 0.48914f);
                    sidePath.cubicTo(frameBottomRight.left + frameBottomRight.width() * 0.65351f, frameBottomRight.top + frameBottomRight.height() * 0.48771f, midRightRect.left + midRightRect.width() * 1.00448f, midRightRect.top + midRightRect.height() * 0.43315f, midRightRect.left + midRightRect.width() * 0.98080f, midRightRect.top + midRightRect.height() * 0.43315f);
                    sidePath.lineTo(midRightRect.left + midRightRect.width() * 0.49992f, midRightRect.top + midRightRect.height() * 0.43315f);
                    sidePath.lineTo(midRightRect.left + midRightRect.width() * 0.70006f, midRightRect.top + midRightRect.height() * 0.26251f);
                    sidePath.cubicTo(midRightRect.left + midRightRect.width() * 0.71737f, midRightRect.top + midRightRect.height() * 0.24776f, midRightRect.left + midRightRect.width() * 0.72602f, midRightRect.top + midRightRect.height() * 0.23009f, midRightRect.left + midRightRect.width() * 0.72602f, midRightRect.top + midRightRect.height() * 0.20951f);
                    sidePath.cubicTo(midRightRect.left + midRightRect.width() * 0.72602f, midRightRect.top + midRightRect.height() * 0.18894f, midRightRect.left + midRightRect.width() * 0.71738f, midRightRect.top + midRightRect.height() * 0.17127f, midRightRect.left + midRightRect.width() * 0.70006f, midRightRect.top + midRightRect.height() * 0.15651f);
                    sidePath.lineTo(midRightRect.left + midRightRect.width() * 0.64883f, midRightRect.top + midRightRect.height() * 0.11342f);
                    sidePath.cubicTo(midRightRect.left + midRightRect.width() * 0.63154f, midRightRect.top + midRightRect.height() * 0.09867f, midRightRect.left + midRightRect.width() * 0.61104f, midRightRect.top + midRightRect.height() * 0.09129f, midRightRect.left + midRightRect.width() * 0.58736f, midRightRect.top + midRightRect.height() * 0.09129f);
                    sidePath.cubicTo(midRightRect.left + midRightRect.width() * 0.56322f, midRightRect.top + midRightRect.height() * 0.09129f, midRightRect.left + midRightRect.width() * 0.54250f, midRightRect.top + midRightRect.height() * 0.09866f, midRightRect.left + midRightRect.width() * 0.52520f, midRightRect.top + midRightRect.height() * 0.11342f);
                    sidePath.lineTo(midRightRect.left + midRightRect.width() * 0.08051f, midRightRect.top + midRightRect.height() * 0.49198f);
                    sidePath.cubicTo(midRightRect.left + midRightRect.width() * 0.06366f, midRightRect.top + midRightRect.height() * 0.50712f, midRightRect.left + midRightRect.width() * 0.05523f, midRightRect.top + midRightRect.height() * 0.52479f, midRightRect.left + midRightRect.width() * 0.05523f, midRightRect.top + midRightRect.height() * 0.54498f);
                    sidePath.cubicTo(midRightRect.left + midRightRect.width() * 0.05523f, midRightRect.top + midRightRect.height() * 0.56556f, midRightRect.left + midRightRect.width() * 0.06366f, midRightRect.top + midRightRect.height() * 0.58303f, midRightRect.left + midRightRect.width() * 0.08051f, midRightRect.top + midRightRect.height() * 0.59739f);
                    sidePath.lineTo(midRightRect.left + midRightRect.width() * 0.52520f, midRightRect.top + midRightRect.height() * 0.97711f);
                    sidePath.cubicTo(midRightRect.left + midRightRect.width() * 0.54296f, midRightRect.top + midRightRect.height() * 0.99148f, midRightRect.left + midRightRect.width() * 0.56368f, midRightRect.top + midRightRect.height() * 0.99867f, midRightRect.left + midRightRect.width() * 0.58736f, midRightRect.top + midRightRect.height() * 0.99867f);
                    sidePath.cubicTo(midRightRect.left + midRightRect.width() * 0.61149f, midRightRect.top + midRightRect.height() * 0.99867f, midRightRect.left + midRightRect.width() * 0.63198f, midRightRect.top + midRightRect.height() * 0.99148f, midRightRect.left + midRightRect.width() * 0.64883f, midRightRect.top + midRightRect.height() * 0.97711f);
                    sidePath.lineTo(midRightRect.left + midRightRect.width() * 0.70006f, midRightRect.top + midRightRect.height() * 0.93286f);
                    sidePath.cubicTo(midRightRect.left + midRightRect.width() * 0.71737f, midRightRect.top + midRightRect.height() * 0.91888f, midRightRect.left + midRightRect.width() * 0.72602f, midRightRect.top + midRightRect.height() * 0.90141f, midRightRect.left + midRightRect.width() * 0.72602f, midRightRect.top + midRightRect.height() * 0.88045f);
                    sidePath.cubicTo(midRightRect.left + midRightRect.width() * 0.72602f, midRightRect.top + midRightRect.height() * 0.85947f, midRightRect.left + midRightRect.width() * 0.71738f, midRightRect.top + midRightRect.height() * 0.84200f, midRightRect.left + midRightRect.width() * 0.70006f, midRightRect.top + midRightRect.height() * 0.82802f);
                    sidePath.lineTo(midRightRect.left + midRightRect.width() * 0.49992f, midRightRect.top + midRightRect.height() * 0.65680f);
                    sidePath.lineTo(midRightRect.left + midRightRect.width() * 0.98080f, midRightRect.top + midRightRect.height() * 0.65680f);
                    // These closing points use frameBottomRight fractions of about 0.66 to 0.67.
                    // In the example they land at x = 747.95 + 162.38 = 910.33 to 747.95 + 165.38
                    // = 913.33, just right of midRightRect's right edge at 905.21.
                    sidePath.cubicTo(midRightRect.left + midRightRect.width() * 1.00448f, midRightRect.top + midRightRect.height() * 0.65680f, frameBottomRight.left + frameBottomRight.width() * 0.65351f, frameBottomRight.top + frameBottomRight.height() * 0.50813f, frameBottomRight.left + frameBottomRight.width() * 0.66166f, frameBottomRight.top + frameBottomRight.height() * 0.50671f);
                    sidePath.cubicTo(frameBottomRight.left + frameBottomRight.width() * 0.66981f, frameBottomRight.top + frameBottomRight.height() * 0.50528f, frameBottomRight.left + frameBottomRight.width() * 0.67388f, frameBottomRight.top + frameBottomRight.height() * 0.50357f, frameBottomRight.left + frameBottomRight.width() * 0.67388f, frameBottomRight.top + frameBottomRight.height() * 0.50156f);
                    sidePath.lineTo(frameBottomRight.left + frameBottomRight.width() * 0.67388f, frameBottomRight.top + frameBottomRight.height() * 0.49428f);
                    sidePath.cubicTo(frameBottomRight.left + frameBottomRight.width() * 0.67388f, frameBottomRight.top + frameBottomRight.height() * 0.49227f, frameBottomRight.left + frameBottomRight.width() * 0.66981f, frameBottomRight.top + frameBottomRight.height() * 0.49056f, frameBottomRight.left + frameBottomRight.width() * 0.66166f, frameBottomRight.top + frameBottomRight.height() * 0.48914f);
                    sidePath.close();
                    pad.reset();
                    pad.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pad.setStyle(Paint.Style.FILL);
                    pad.setColor(color1Int);
                    // The fill comes before the dashed outline, so the dashes are painted over the
                    // fill's edge.
                    canvas.drawPath(sidePath, pad);
                }

                //// Side_Chevron outline (dashed)
                {
                    pad.reset();
                    pad.setFlags(Paint.ANTI_ALIAS_FLAG);
                    // Same fixed arguments as the arrow outline, but held in its own cache
                    // instance.
                    pad.setPathEffect(ViewfinderCache.sideDashEffect.getDashPathEffect(147, 147, 6142));
                    canvas.save();
                    {
                        pad.setStyle(Paint.Style.STROKE);
                        pad.setColor(hintsColorInt);
                        // Redraws the Side_Chevron path built in the block above; it must stay
                        // after that block.
                        canvas.drawPath(ViewfinderCache.sidePath, pad);
                    }
                    canvas.restore();
                }

            }

        }
    }

    /**
     * Position computation method.
     * <p>
     * Computes a new rectangle out of `sourceRect` and `destinationRect` by applying the {@link ResizingBehavior} rules.
     * <p>
     * If `sourceRect` is equal to `destinationRect`, or `destinationRect` is null, `outRect` is set to `sourceRect`.
     *
     * @param resizingBehavior Given instance of {@link ResizingBehavior} which applies to given `sourceRect` and `destinationRect`.
     * @param sourceRect Source rectangle for resizing operation.
     * @param destinationRect Destination rectangle for resizing operation.
     * @param outRect The result rectangle, resized according to given rules.
     */
    public static void resizingBehaviorApply(ResizingBehavior resizingBehavior, RectF sourceRect, RectF destinationRect, RectF outRect) {
        // sourceRect is dereferenced first, so it must be non-null. RectF.equals compares the four
        // coordinates and returns false for a null argument, which lets the null test that follows
        // catch a missing destination.
        if (sourceRect.equals(destinationRect) || destinationRect == null) {
            outRect.set(sourceRect);
            return;
        }

        // Stretch ignores aspect and needs no ratio, so it returns before the divisions below.
        if (resizingBehavior == ResizingBehavior.Stretch) {
            outRect.set(destinationRect);
            return;
        }

        // Despite their names, sourceRatio is the horizontal scale factor from source to
        // destination and destinationRatio is the vertical one. A source with zero width or height
        // makes the float division produce infinity or NaN rather than throw. Math.abs keeps both
        // factors positive even for rectangles whose edges are inverted.
        float sourceRatio = Math.abs(destinationRect.width() / sourceRect.width());
        float destinationRatio = Math.abs(destinationRect.height() / sourceRect.height());
        float ratio = 0;

        // resizingBehavior must be non-null, because switching on a null enum throws
        // NullPointerException. Example: a 100 x 50 source and a destination of (0, 0, 300, 300)
        // give factors of 3 and 6, so AspectFit uses 3, AspectFill uses 6 and Center uses 1.
        switch (resizingBehavior) {
            case AspectFit:
                ratio = Math.min(sourceRatio, destinationRatio);
                break;
            case AspectFill:
                ratio = Math.max(sourceRatio, destinationRatio);
                break;
            case Center:
                ratio = 1;
                break;
            // No listed value reaches this branch, since Stretch has already returned and the
            // other three have cases. If it were reached, ratio would stay 0 and the result would
            // collapse to a point at the destination center.
            default:
                break;
        }

        // The same ratio scales both axes, so the source's aspect ratio is kept; abs again covers
        // a source with inverted edges.
        float newWidth = Math.abs(sourceRect.width() * ratio);
        float newHeight = Math.abs(sourceRect.height() * ratio);

        // The result is centered on the destination's center, (150, 150) in the example. AspectFit
        // gives 300 x 150 and outRect (0, 75, 300, 225). AspectFill gives 600 x 300 and (-150, 0,
        // 450, 300), extending past the destination on both sides. Center gives 100 x 50 and (100,
        // 125, 200, 175).
        outRect.set(destinationRect.centerX() - newWidth/2,
                destinationRect.centerY() - newHeight/2,
                destinationRect.centerX() + newWidth/2,
                destinationRect.centerY() + newHeight/2);
    }
}
