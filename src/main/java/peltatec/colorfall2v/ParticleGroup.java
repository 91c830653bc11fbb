/*
 * Owns one shared ColorPaint and two particle lists. mode picks the list that applyStyle, step,
 * draw and hitTest act on: 1 for balls, 0 for squares. spawnSquares and spawnCircles fill or reuse
 * a list and switch the mode to it. Each list starts null, so a mode's spawn must come before
 * step, draw or applyStyle in that mode; only hitTest checks for null.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * Group of particles, drawn either as balls or as squares.
 * - Spawn, step and draw functions
 */

class ParticleGroup {
    private ArrayList circles = null;
    private ArrayList squares = null;
    ColorPaint style;
    private int mode = 0;

    ParticleGroup() {
        style = new ColorPaint();
    }

    /**
     * Points every particle of the active list at the group's current style object.
     */
    void applyStyle() {
        int n;
        int a;
        if (mode == 1) {
            n = circles.size();

            for (a = 0; a < n; a++) {
                Ball obj = (Ball) (circles.get(a));
                obj.setStyle(style);
            }
        } else if (mode == 0) {
            n = squares.size();
            for (a = 0; a < n; a++) {
                SquareParticle2 obj = (SquareParticle2) (squares.get(a));
                obj.setStyle(style);
            }
        }
    }

    void step(float delta) {
        int n;
        int a;
        int b;
        if (mode == 1) {
            n = circles.size();
            for (a = 0; a < n; a++) {
                Ball obj = (Ball) (circles.get(a));
                obj.update(delta);
            }
            // Each unordered pair is tested once (b > a), so n particles give n(n-1)/2 tests.
            for (a = 0; a <= (n - 2); a++) {
                Ball objA = (Ball) (circles.get(a));
                for (b = a + 1; b < n; b++) {
                    Ball objB = (Ball) (circles.get(b));
                    if (objA.collidesWith(objB)) {
                        objA.bounce(objB);
                    }
                }
            }
        } else if (mode == 0) {
            n = squares.size();
            for (a = 0; a < n; a++) {
                SquareParticle2 obj = (SquareParticle2) (squares.get(a));
                obj.update(delta);
            }
            for (a = 0; a <= (n - 2); a++) {
                SquareParticle2 objA = (SquareParticle2) (squares.get(a));
                for (b = a + 1; b < n; b++) {
                    SquareParticle2 objB = (SquareParticle2) (squares.get(b));
                    if (objA.collides(objB)) {
                        objA.bounce(objB);
                    }
                }
            }
        }
    }

    /**
     * Clamped, so any value below 0 picks squares and any above 1 picks balls.
     */
    void setMode(int ptMode) {
        mode = MathUtil.clamp(0, ptMode, 1);
    }

    /**
     * Lays the n squares out on an m × m grid of cells, filled row by row, with horizontal speed
     * within ±spdMax and spin from mx/2 to mx.
     */
    void spawnSquares(int n, int w, int h, float spdMax, float ptGap,
                      float vy1, float vy2, float szMin, float szMax, float mx) {
        mode = 0;
        float vx1 = -spdMax;
        float vx2 = spdMax;
        float spn1 = 0.5f * mx;
        float spn2 = mx;
        int a;
        int ox;
        int oy;
        int i = 0;
        int j = 0;
        // m is the int part of MathUtil.sqrt(n) plus one. For n = 10 and w = 400, m = 4 and cells
        // are 100 wide, so particle 5 starts in column 1, row 1.
        int m = (int) MathUtil.sqrt(n) + 1;
        int cw = w / m;
        int ch = h / m;
        if (squares == null) {
            squares = new ArrayList(n);
        }
        for (a = 0; a < n; a++) {
            ox = i * cw;
            // ox is the cell's left edge and oy its vertical middle; both go to init together with
            // the cell size.
            oy = j * ch + (ch / 2);
            i++;
            if (i >= m) {
                i = 0;
                j++;
            }
            // Existing objects are reused by index; entries past n from a larger earlier spawn are
            // dropped after the loop.
            if (squares.size() > a) {
                SquareParticle2 obj2 = (SquareParticle2) squares.get(a);
                obj2.init(style, w, h, szMin, szMax, ptGap, ox, oy, cw, ch,
                        vx1, vx2, vy1, vy2, spn1, spn2);
            } else {
                SquareParticle2 obj2 =
                        new SquareParticle2(style, w, h, szMin, szMax, ptGap, ox, oy, cw, ch,
                                vx1, vx2, vy1, vy2, spn1, spn2);
                squares.add(obj2);
            }
        }
        while (squares.size() > n) squares.remove(n);
    }

    /**
     * Same layout as spawnSquares, but balls get double the size and spin ranges, and ptMode is
     * passed to every ball's setMode.
     */
    void spawnCircles(int n, int w, int h, float spdMax, float ptGap, float vy1,
                      float vy2, float szMin, float szMax, float mx, int ptMode) {
        mode = 1;
        float vx1 = -spdMax;
        float vx2 = spdMax;
        float spn1 = 0.5f * mx;
        float spn2 = mx;
        int a;
        int i = 0;
        int j = 0;
        int m = (int) MathUtil.sqrt(n) + 1;
        int cw = w / m;
        int ch = h / m;
        Ball obj;
        if (circles == null) {
            circles = new ArrayList(n);
        }
        for (a = 0; a < n; a++) {
            int ox = i * cw;
            int oy = j * ch + (ch / 2);
            i++;
            if (i >= m) {
                i = 0;
                j++;
            }
            if (circles.size() > a) {
                obj = (Ball) circles.get(a);
                obj.init(style, w, h, 2.0f * szMin, 2.0f * szMax, ptGap, ox, oy, cw, ch,
                        vx1, vx2, vy1, vy2, 2.0f * spn1, 2.0f * spn2);
            } else {
                obj = new Ball(style, w, h, 2.0f * szMin, 2.0f * szMax, ptGap, ox, oy,
                        cw, ch, vx1, vx2, vy1, vy2, 2.0f * spn1, 2.0f * spn2);
                circles.add(obj);
            }
            obj.setMode(ptMode);
        }
        while (circles.size() > n) circles.remove(n);
    }

    void draw(Canvas canvas) {
        int n;
        int i;

        if (mode == 1) {
            n = circles.size();

            for (i = 0; i < n; i++) {
                Ball obj = (Ball) (circles.get(i));
                obj.draw(canvas);
            }
        } else if (mode == 0) {
            n = squares.size();

            for (i = 0; i < n; i++) {
                SquareParticle2 obj = (SquareParticle2) (squares.get(i));
                obj.draw(canvas);
            }
        }
    }

    /**
     * Checks only whether the first particle of the active list was set up for a w × h box;
     * returns false when that list is missing or empty.
     */
    boolean hitTest(int w, int h) {
        boolean result = false;
        if (mode == 1) {
            if ((circles != null) && (circles.size() >= 1)) {
                result = ((Ball) circles.get(0)).matches(w, h);
            }
        } else if (mode == 0) {
            if ((squares != null) && (squares.size() >= 1)) {
                result = ((SquareParticle2) squares.get(0)).matches(w, h);
            }
        }
        return result;
    }
}
