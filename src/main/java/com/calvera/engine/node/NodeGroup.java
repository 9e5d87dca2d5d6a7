/*
 * Adds naming aliases, a reset to the origin and a switch that skips update for the group and
 * every node under it, since children are only reached through Node3D.update.
 */
package com.calvera.engine.node;

import com.calvera.engine.input.Updatable;

/**
 * A node that only groups others, such as the root of a Scene3D.
 */
public class NodeGroup extends Node3D {

	private boolean stopped;

	public void add(Node3D node) {
		addChild(node);
	}

	public void add(Updatable updatable) {
		addUpdatable(updatable);
	}

	public NodeGroup getNodes() {
		return this;
	}

	/**
	 * Moves the group back to the origin, carrying its children; they stay in the group.
	 */
	public void clear() {
		// Goes through translate, so each child shifts by the same offset.
		setPosition(0, 0, 0);
	}

	/** Stops updating the group and everything in it until startUpdate. */
	public void stopUpdate() {
		stopped = true;
	}

	public void startUpdate() {
		stopped = false;
	}

	@Override
	public void update() {
		if (!stopped) {
			super.update();
		}
	}
}
