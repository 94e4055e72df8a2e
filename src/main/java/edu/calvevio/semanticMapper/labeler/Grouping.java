package edu.calvevio.semanticMapper.labeler;

import java.util.ArrayList;
import java.util.List;

/**
 * A group describes a set of tuples with same datatype
 * across whole column.
 * 
 *              +-------+--------------+---------+
 * ex. Column = |Company| John Coke Inc| Coke Inc|
 *              +-------+--------------+---------+
 * ex. Group across row: <0,2>, 
 *             datatype: <company name> 
 *
 */
public class Grouping {
	
	protected String _dataType;
	/**
	 * Indexes of the tuples that share _dataType; duplicates are not checked.
	 */
	protected ArrayList<Integer> _groupedIndexes = new ArrayList<Integer>();
	
	
	public String getDataType() {
	
		return _dataType;
	}
	
	public List<Integer> getGroupedIndexes() {
		
		// Returns the internal list, so changes made by the caller alter the group.
		return  _groupedIndexes;
	}
	
	public int getNumGroupedIndexes() {
		return  _groupedIndexes.size();
	}
	
	public void addIndex(int index){
		_groupedIndexes.add(index);
	}
	
	public void setDataType(String dataType){
		// A null dataType throws NullPointerException here.
		_dataType = new String(dataType);
	}
	
}
