/*
 * Records a shape as an ordered list of path steps (straight lines and elliptical arcs) and, in
 * parallel, a list of shadow drawers, one per step. reset(float, float) sets the start and current
 * point and empties both lists. lineTo and addArc each append a step to both lists and move the
 * current point (endX, endY). applyToPath replays the steps onto an android Path under a given
 * matrix. createShadowCompatOperation bundles a snapshot of the drawers into one object that hands
 * each line or arc to a ShadowRenderer in recording order.
 */
package com.google.android.material.l;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper builder class to create series of path operations and their visual shape equivalents.
 */
public class ShapePath {
  /**
   * Path operations, replayed in order by applyToPath(Matrix, Path). Items are added together with
   * shadowCompatOperations and cleared together with it.
   */
  private List<e> operations = new ArrayList<>();
  /**
   * Shadow drawers, one for each entry in operations. Each is added right after its path operation.
   */
  private List<f_2> shadowCompatOperations = new ArrayList<>();

  /**
   * Current end point (endX, endY). Each new line's shadow starts from here.
   */
  public float endX;
  public float endY;

  /**
   * Start point (startX, startY), set only by reset(float, float).
   */
  public float startX;
  public float startY;

  /**
   * An operation on a path. It is also responsible creating the visual representation of the shape
   * created by this operation. Used by {@link ShapePath} to create a list of path operations,
   * for {@link ShapePath#applyToPath(Matrix, Path)} and
   * {@link ShapePath#createShadowCompatOperation()}.
   */
  public abstract static class e {
    /**
     * Apply the operation on a given path. Additionally, the operation can shape the matrix into a
     * useful coordinate system to apply the operation.
     */
    public abstract void a(Matrix matrix, Path path);

    /**
     * Scratch matrix owned by each operation. a(Matrix, Path) overwrites it with the inverse of
     * the given transform, so its contents between calls mean nothing.
     */
    protected final Matrix g = new Matrix();
  }

  /** An operation on a shape. Used to draw the path operation's visual representation */
  abstract static class f_2 {
    /**
     * Draws one piece of shadow through the given renderer. The matrix maps shape coordinates onto
     * the canvas, and the shown implementations pass shadowElevation to the renderer unchanged.
     */
    public abstract void a(
        Matrix matrix,
        com.google.android.material.shadow.ShadowRenderer shadowRenderer,
        int shadowElevation,
        Canvas canvas);
  }

  /** Implementation of the {@link e}} to create a line. */
  public static class d extends e {
    /**
     * End point (a, b) of the line in the shape's local coordinates, set by ShapePath.lineTo. The
     * start is not stored: it is whatever the path's current point is when the operation is
     * replayed.
     */
    private float a;
    private float b;

    @Override
    public void a(Matrix transform, Path path) {
      // Reuses this operation's own matrix instead of allocating a new one on every call.
      Matrix inverse = this.g;
      // The path is mapped back into the operation's local frame, so lineTo gets local
      // coordinates. It is then mapped forward again.
      transform.invert(inverse);
      path.transform(inverse);
      path.lineTo(a, b);
      path.transform(transform);
    }
  }

  /** Implementation of the {@link e}} to create a arc. */
  public static class c extends e {

    /**
     * One rectangle shared by every arc instance. Its contents only matter during a single
     * a(Matrix, Path) call.
     */
    private static final RectF h = new RectF();

    /**
     * Bounds of the ellipse the arc lies on: a is left, b top, c right and d bottom.
     */
    public float a;
    public float b;
    public float c;
    public float d;

    /**
     * e is the start angle and f the sweep, both in degrees as Path.arcTo takes them. With y
     * pointing down, positive angles turn clockwise from the positive x axis.
     */
    public float e;
    public float f;

    public c(float left, float top, float right, float bottom) {
      this.a = left;
      this.b = top;
      this.c = right;
      this.d = bottom;
    }

    @Override
    public void a(Matrix transform, Path path) {
      // Same map-back, draw, map-forward steps as the line. arcTo with forceMoveTo false joins the
      // arc to the path's current point with a straight segment if the two differ.
      Matrix inverse = this.g;
      transform.invert(inverse);
      path.transform(inverse);
      // The rectangle is filled right before use because it is shared, and any other arc may have
      // overwritten it since.
      h.set(a, b, c, d);
      path.arcTo(h, e, f, false);
      path.transform(transform);
    }
  }

  /** Implementation of {@link f_2} to draw {@link c}. */
  static class a_2 extends f_2 {
    /**
     * Holds a reference to the arc operation, so the shadow reads the arc's public fields at draw
     * time.
     */
    private final c a;

    public a_2(c operation) {
      this.a = operation;
    }

    @Override
    public void a(
        Matrix currentMatrix,
        com.google.android.material.shadow.ShadowRenderer shadowRenderer,
        int shadowElevation,
        Canvas canvas) {
      float startAngle = a.e;
      float sweepAngle = a.f;
      // Passes the arc's bounds and angles to the renderer with currentMatrix as given; unlike the
      // line shadow, no per-edge matrix is built.
      shadowRenderer.drawCornerShadow(
          canvas,
          currentMatrix,
          new RectF(a.a, a.b, a.c, a.d),
          shadowElevation,
          startAngle,
          sweepAngle);
    }
  }

  /** Implementation of {@link f_2} to draw {@link d}. */
  static class b extends f_2 {
    private final d a;
    /**
     * b and c hold the point the line started from, captured when lineTo ran, because the line
     * operation keeps only its end.
     */
    private final float b;
    private final float c;

    public b(d operation, float previousX, float previousY) {
      this.a = operation;
      this.b = previousX;
      this.c = previousY;
    }

    @Override
    public void a(
        Matrix currentMatrix,
        com.google.android.material.shadow.ShadowRenderer shadowRenderer,
        int shadowElevation,
        Canvas canvas) {
      // Zero-height rectangle as long as the line, turned from the previous point towards this
      // line's end point.
      RectF rect = new RectF(0, 0, (float) Math.hypot(a.a - b, a.b - c), 0);
      // Works on a copy so the translate and rotate below do not change the caller's matrix, which
      // the following drawers also use.
      Matrix edgeMatrix = new Matrix(currentMatrix);
      // Pre-concatenation means points are first rotated, then moved to the start point, then
      // mapped by currentMatrix. Example: from (0,0) to (0,10), the length is hypot(0,10) = 10 and
      // the angle is atan2(10,0) = 90 degrees, so the rect's far end (10,0) rotates to (0,10).
      edgeMatrix.preTranslate(b, c);
      edgeMatrix.preRotate((float) Math.toDegrees(Math.atan2(a.b - c, a.a - b)));
      shadowRenderer.drawEdgeShadow(
          canvas, edgeMatrix, rect, shadowElevation);
    }
  }

  /** Returns the {@link f_2} that draws all the path operations. */
  f_2 createShadowCompatOperation() {
    // Copy taken so that a later reset(float, float) does not clear the list the returned drawer
    // iterates.
    final List<f_2> shadowOperations = new ArrayList<>(shadowCompatOperations);
    // The returned drawer calls each drawer in the snapshot in recording order, with the same
    // matrix, renderer, elevation and canvas for each.
    return new f_2() {
      @Override
      public void a(
          Matrix matrix,
          com.google.android.material.shadow.ShadowRenderer shadowRenderer,
          int shadowElevation,
          Canvas canvas) {
        for (f_2 operation : shadowOperations) {
          operation.a(matrix, shadowRenderer, shadowElevation, canvas);
        }
      }
    };
  }

  /**
   * Starts a new shape. Start and current point both become (x, y), and all recorded operations
   * are dropped.
   */
  public void reset(float x, float y) {
    this.startX = x;
    this.startY = y;
    this.endX = x;
    this.endY = y;

    // Both lists are cleared together so that the same index in each still refers to the same
    // step.
    this.operations.clear();
    this.shadowCompatOperations.clear();
  }

  public void addArc(float left, float top, float right, float bottom, float startAngle,
      float sweepAngle) {
    c arcOperation = new c(left, top, right, bottom);
    arcOperation.e = startAngle;
    arcOperation.f = sweepAngle;
    operations.add(arcOperation);
    a_2 arcShapeOperation = new a_2(arcOperation);
    // End point of the arc on its ellipse. For example, bounds 0,0,10,10 with start 180 and sweep
    // 90 give end 270: x = 5 + 5*cos(270) = 5 and y = 5 + 5*sin(270) = 0.
    float endAngle = startAngle + sweepAngle;
    // The current point moves to the arc's end, so a following lineTo's shadow starts there.
    // Whether the arc's start meets the previous end point is not checked.
    this.endX = 0.5f * (left + right) + 0.5f * (right - left) * (float) Math.cos(Math.toRadians(endAngle));
    this.endY = 0.5f * (top + bottom) + 0.5f * (bottom - top) * (float) Math.sin(Math.toRadians(endAngle));

    shadowCompatOperations.add(arcShapeOperation);
  }

  public void applyToPath(Matrix transform, Path path) {
    // Every step gets the same transform and appends to the path in recording order. Nothing
    // empties the path first, so the steps add to whatever it already holds.
    for (int i = 0, size = operations.size(); i < size; i++) {
      operations.get(i).a(transform, path);
    }
  }

  public void lineTo(float x, float y) {
    // A fresh operation is created on every call, so each recorded line keeps its own end point.
    d operation = new d();
    operation.a = x;
    operation.b = y;

    operations.add(operation);

    // Captures the current point before it is moved to (x, y) below.
    b shapeOperation = new b(operation, this.endX, this.endY);
    shadowCompatOperations.add(shapeOperation);

    this.endX = x;
    this.endY = y;
  }
}
