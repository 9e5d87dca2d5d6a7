package com.calvera.engine.math;

/**
 * no-rotated rectangle
 * */
public class FloatRect {
	/**
	 * Float counterpart of IntRect; no ordering of the sides is enforced.
	 */
	public float left, right, top, bottom;
	
    /**
     * Create a new rectangle with the specified coordinates. Note: no range
     * checking is performed, so the caller must ensure that left <= right and
     * top <= bottom.
     * 
     * @param left
     *            The X coordinate of the left side of the rectangle
     * @param top
     *            The Y coordinate of the top of the rectangle
     * @param right
     *            The X coordinate of the right side of the rectangle
     * @param bottom
     *            The Y coordinate of the bottom of the rectangle
     */
    public FloatRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
	
	public FloatRect() {
		set(0.0f, 0.0f, 0.0f, 0.0f);
	}
	
	public void set(float left, float top, float right, float bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

    /**
     * Negative when right < left, e.g. left 5 and right 2 give -3.
     */
    public float width() {
        return right - left;
    }

    public float height() {
        return bottom - top;
    }
}
