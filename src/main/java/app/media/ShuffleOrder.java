/*
 * Makes a random order of the indices 0 to count-1 and hands them out one at a time.
 */
package app.media;

import java.util.ArrayList;
import java.util.Random;

public final class ShuffleOrder {

	private ArrayList order;
	
	private Random random = new Random();
	
	public int index;
	
	public int count;

	public final boolean shuffle() {
		
		int generated = 0;
		
		if(this.count <= 0){
			return false;
		}
		
		int range = this.count;
		this.order = new ArrayList(range + 1);
		
		// A draw already present is rejected, so the loop ends with each index exactly once; for
		// count 3 it might yield 2, 0, 1.
		do {
			
			int draw = this.random.nextInt(range);
			
			if(!this.order.contains(draw)){
				this.order.add(generated, draw);
				generated++;
			}			
			
		}while(generated != range);

		return true;
	}

	public final void reset() {
		
		if(order != null && order.size() > 0){
			order.clear();
		}
	}

	@SuppressWarnings("unchecked")
	public final int next() {
		
		if(order == null || order.size() == 0){
			return -1;
		}
		
		int nextIndex = (Integer)this.order.get(0);
		this.order.remove(0);
		return nextIndex;
	}
}
