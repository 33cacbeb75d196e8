/*
 * Holds one index column: its position, name and sort order, all set by the constructor. No
 * setters exist, so an instance keeps these values for its whole life.
 */
package com.evrodor;

public class IndexAttributeStruct {

	private int attributePosition = 0;
	private String attributeName = "";
	private String attributeOrder = "";	
	
	public IndexAttributeStruct(int p_AttributePosition, String p_AttributeName, String p_AttributeOrder){
		this.attributePosition = p_AttributePosition;
		this.attributeName = p_AttributeName;
		this.attributeOrder = p_AttributeOrder;
	}
	
	public int GetAttributePosition(){
		return this.attributePosition ;
	}
	
	public String GetAttributeName(){
		return this.attributeName ;
	}
	
	
	public String GetAttributeOrder(){
		return this.attributeOrder ;
	}
}
