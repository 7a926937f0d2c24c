// Stand-in for the com.amo.demo.wheelview wheel library: listener for a changed wheel value.
package com.amo.demo.wheelview;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
