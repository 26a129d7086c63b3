/*
 * Checks that a single recorded line is replayed onto a Path with the right bounds, and that its
 * shadow drawer places the edge along the same segment.
 */
package com.google.android.material.l;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.android.material.shadow.ShadowRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapePathTest {

    @Test
    public void newBuilderRecordsALineAndItsShadowRunsAlongIt() {
        ShapePath shape = new ShapePath();
        shape.reset(0, 0);
        shape.lineTo(0, 10);
        Path path = new Path();
        shape.applyToPath(new Matrix(), path);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // computeBounds with exact set to true gives a zero-wide box for a vertical segment from
        // (0,0) to (0,10).
        assertEquals(new RectF(0, 0, 0, 10), bounds);

        float[] shadowEnds = new float[4];
        // The renderer overrides only drawEdgeShadow and maps the two ends of the rect through the
        // edge matrix. A length-10 rect turned 90 degrees must land on (0,0) and (0,10).
        shape.createShadowCompatOperation().a(new Matrix(), new ShadowRenderer() {
            @Override
            public void drawEdgeShadow(Canvas canvas, Matrix transform, RectF rect, int elevation) {
                float[] ends = {rect.left, rect.top, rect.right, rect.top};
                transform.mapPoints(ends);
                System.arraycopy(ends, 0, shadowEnds, 0, 4);
            }
        }, 4, new Canvas());
        assertArrayEquals(new float[] {0, 0, 0, 10}, shadowEnds, 0.001f);
    }
}
