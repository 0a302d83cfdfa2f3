package com.zaltetia.android.maps.v3.symbol;

import java.io.Serializable;

/**
 * <p>
 * 符号的基类，所有几何要素的渲染符号类的基类。
 * <ul>
 * <li>点要素的渲染符号均继承于标注点符号类MarkerSymbol。</li>
 * <li>线要素的渲染符号均继承于线状符号类LineSymbol。</li>
 * <li>面要素的填充符号均继承于填充符号类FillSymbol。 </li>
 * </ul>
 * </p>
 * <p>
 * 具体的渲染符号可以参考PictureMarkerSymbol、SimpleLineSymbol和SimpleFillSymbol类。
 * </p>
 */
public abstract class Symbol implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * Copied into clones. Every subclass inherits it.
	 */
	protected boolean draggable;

	/**
	 * 符号是否可编辑
	 * 
	 * @return boolean 符号是否可编辑
	 */
	public boolean isDraggable() {
		return draggable;
	}

	/**
	 * 设置符号是否可编辑
	 * 
	 * @param draggable 符号是否可编辑
	 * 
	 * @return Symbol 符号类
	 */
	public Symbol setDraggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	/**
	 * Symbol implements Cloneable, so the catch branch is not expected to run. Subclasses still
	 * treat a null result as a failed clone.
	 */
	@Override
	public Object clone() {	
		try {
			Symbol s = (Symbol) super.clone();
			s.draggable = draggable;
			return s;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}		
	}

	/**
	 * 将符号对象转为string。
	 * 
	 * @return String 
	 */
	public abstract String toJson() throws Exception;
}
