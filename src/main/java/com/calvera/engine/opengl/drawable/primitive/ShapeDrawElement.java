package com.calvera.engine.opengl.drawable.primitive;

/**
 * Untextured shape element of the batch; nothing queues one yet.
 */
public class ShapeDrawElement {
}
