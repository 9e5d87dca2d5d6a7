package com.calvera.engine.opengl.drawable.polytex;

/**
 * Textured polygon element of the batch; nothing queues one yet.
 */
public class PolyTexDrawElement {
}
