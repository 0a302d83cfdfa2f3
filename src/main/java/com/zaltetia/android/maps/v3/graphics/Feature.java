package com.zaltetia.android.maps.v3.graphics;

import com.zaltetia.android.maps.v3.geometry.Geometry;
import com.zaltetia.android.maps.v3.symbol.Symbol;

import java.util.Map;

/**
 * A feature is a geometry symbolized for rendering and linked to attributes.
 *
 */
public interface Feature {
	/**
	 * Get the value of the specified attribute.
	 * @param key the attribute key.
	 * @return the value of the attribute or null if there is no such attribute.
	 */
	public Object getAttributeValue(String key);
	
	/**
	 * Get the attributes as a Map.
	 * @return the attributes.
	 */
	public Map<String, Object> getAttributes();
	
	
	/**
	 * Get the Geometry.
	 * @return the geometry.
	 */
	public Geometry getGeometry();
	
	/**
	 * Get the feature id.
	 * @return the id or -1 if the feature has no id.
	 */
	public long getId();
	
	/**
	 * Get the feature's name.
	 * @return The name of the feature.
	 */
	public String getName();
	
	
	/**
	 * Get the feature's description.
	 * @return The description of the feature.
	 */
	public String getDescription();

	/**
	 * Get the symbol.
	 * @return the symbol.
	 */
	public Symbol getSymbol();

	/**
	 * Returns true when the feature is visible on the screen.
	 * @return true when visible
	 */
	public boolean isVisible();
}
