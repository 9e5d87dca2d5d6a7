/*
 * Holds one layer's draw units, drawn in insertion order and then cleared.
 */
package com.calvera.engine.render.batch;

import java.util.ArrayList;

public class BatchList {
	
	public ArrayList<DrawUnit> elements;

	public BatchList() {
		elements = new ArrayList<DrawUnit>();
	}
	
	public void clear(){
		elements.clear();
	}
	
}
