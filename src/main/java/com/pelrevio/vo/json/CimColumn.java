/*
 * Plain bean for a news column; toString returns typeName, so a column shows its name wherever it
 * is rendered as text.
 */
package com.pelrevio.vo.json;

/**
 * 新闻栏目
 */
public class CimColumn {
	private int allowsAdd;
	private int type;
	private String typeId;
	private String typeName;

	public int getAllowsAdd() {
		return allowsAdd;
	}

	public void setAllowsAdd(int allowsAdd) {
		this.allowsAdd = allowsAdd;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@Override
	public String toString() {
		// Gives null if typeName was never set.
		return typeName;
	}
}
