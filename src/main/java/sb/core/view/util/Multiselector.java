/*
 * Records which item ids are checked and the list position each was checked at, plus a flag saying
 * whether selection is enabled. setSelected adds or removes an id in both collections together,
 * and clearSelections empties both. Both collections are wrapped with Collections.synchronized.
 */
package sb.core.view.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Multiselector {

	private Map<Object, Integer> positionByIdMap = Collections.synchronizedMap(new HashMap<Object, Integer>());
	private Set<Serializable> checkedIds = Collections.synchronizedSet(new HashSet<Serializable>());
	private boolean selectable = false;
		
	
	public void setSelected(Serializable id, int position, boolean isChecked){
		if(isChecked){
			checkedIds.add(id);
			positionByIdMap.put(id, position);
		}else{
			checkedIds.remove(id);
			positionByIdMap.remove(id);
		}
	}

	
	public boolean isSelected(Object id){
		return checkedIds.contains(id);
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	public boolean isSelectable() {
		return selectable;
	}
	
	public void clearSelections(){
		positionByIdMap.clear();
		checkedIds.clear();
	}

	public Serializable[] getSelectedIds() {
		return checkedIds.toArray(new Serializable[checkedIds.size()]);
	}
	
	public int getPositionById(Object id){
		// Unboxing throws NullPointerException for an id that is not currently selected.
		return positionByIdMap.get(id);
	}

	public int size() {
		return checkedIds.size();
	}

}
