package com.zaltetia.android.maps.v3.graphics;

import com.zaltetia.android.maps.v3.geometry.Geometry;
import com.zaltetia.android.maps.v3.symbol.Symbol;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;

/**
 * A geometry with a symbol, attributes, a name and a description.
 *
 */
public class Graphic implements Feature, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A single filter instance is shared by all graphics.
	 */
	private static final GraphicFilter DEFAULT_FILTER = new ChangeNotifyFilter();
	
	/**
	 * -1 means no id, matching Feature.getId.
	 */
	protected long id = -1;
	protected String name;
	protected String description;
	protected boolean visibility = true;

	protected Geometry geometry;
	protected Symbol symbol;
	/**
	 * A synchronized, insertion-ordered map. Iterating over it still requires synchronizing on the
	 * map itself.
	 */
	protected final Map<String, Object> attributes;
	
	/**
	 * Convenience constructor which creates a new graphic from a Geometry.
	 * @param geometry the Geometry , null is acceptable.
	 * @param symbol the symbol, null is acceptable.
	 */
	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
	}

	/**
	 * Convenience constructor which creates a new graphic  from a Geometry and attributes.
	 * @param geometry the Geometry , null is acceptable.
	 * @param symbol the symbol, null is acceptable.
	 * @param attributes The attributes associated with the Geometry.
	 */
	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
		this(geometry, symbol);
		// Entries are copied, so later changes to the passed map are not seen here.
		if (attributes != null) 
			this.attributes.putAll(attributes);
	}

	/**
	 * Execute the specified filter on this Graphic.
	 * @param filter the filter
	 */
	public void apply(GraphicFilter filter) {
		// A null filter throws NullPointerException.
		filter.filter(this);
	}
	
	/**
	 * Notifies that the graphic has changed by applying the default filter.
	 */
	public void graphicHasChanged() {
		apply(DEFAULT_FILTER);
	}

	/**
	 * Get the value of the specified attribute.
	 * @param key the attribute key.
	 * @return the value of the attribute.
	 */
	@Override
	public Object getAttributeValue(String key) {
		// A null key returns null without a lookup, even though setAttributeValue can store a
		// value under null.
		return (key == null) ? null : attributes.get(key);
	}

	@Override
	public Map<String, Object> getAttributes() {
		// Returns the live map, not a copy; changes to it alter this graphic.
		return attributes;
	}

	@Override
	public Geometry getGeometry() {
		return geometry;
	}
	
    @Override
    public long getId(){
		return id;
	}
   
	@Override
	public String getName(){
		return name;
	}
	
	@Override
	public String getDescription(){
		return description;
	}

	@Override
	public Symbol getSymbol() {
		return symbol;
	}
	
	@Override
	public boolean isVisible() {
		return visibility;
	}

	public static Graphic fromJson(JsonParser parser) {
		return null;
	}
	
	/**
	 * Sets the name of the feature.
	 * @param name the name of the feature.
	 * @see #getName()
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Set the description of the feature.
	 * @see #getDescription()
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Set whether this feature is visible when rendered or not.
	 * @param b true to be visible, false to be invisible.
	 * @see #isVisible()
	 */
	public void setVisible(boolean b) {
		visibility = b;
	}
	
	/**
	 * Set the value for the specified attribute.
    */
	public void setAttributeValue(String key, Object attributeValue) {
		try{
			attributes.put(key, attributeValue);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static String toJson(Graphic g) {
		return null;
	}
	
	/**
	 * Empty hook for subclasses.
	 */
	protected void graphicChangedAction(){
	}
}
