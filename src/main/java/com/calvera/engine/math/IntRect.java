/*
 * Integer axis-aligned rectangle stored as four public edges, with width and height derived by
 * subtraction, plus tests for emptiness, strict point containment and edge-by-edge equality.
 */
package com.calvera.engine.math;

/**
 * no-rotated rectangle
 * */
public class IntRect {
	public int left;
	public int right;
	public int bottom;
	public int top;
	
	public IntRect() {
		set(0, 0, 0, 0);
	}
	
    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
    
    public void set(IntRect rect) {
    	set(rect.left, rect.top, rect.right, rect.bottom);
    }

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }
    /**
     * A zero width or height counts as empty; negative sizes, where left is greater than right, do
     * not.
     */
    public boolean isEmpty() {
        return width() == 0 || height() == 0;
    }
    
    public boolean contains(int x ,int y) {
        // Strict comparisons leave points on any edge outside, so a point at x equal to left is
        // not contained.
        return (x > left) && (x < right) && (y > top) && (y < bottom);
    }

    // here i use integer precision comparison
    public boolean sameAs(IntRect rect){
        return (left == rect.left) && (right == rect.right) 
               && (bottom == rect.bottom) && (top == rect.top);
    }
}
