// Stand-in for the com.amo.demo.wheelview wheel library: adapter over a list of strings.
package com.amo.demo.wheelview;

import java.util.ArrayList;

public class MyAdapter {
	private ArrayList<String> items;

	public MyAdapter(ArrayList<String> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	public String getItem(int index) {
		return items.get(index);
	}
}
