/*
 * Binds a label graphic to its feature graphic; the pair itself takes the feature's geometry and
 * the label's symbol.
 */
package com.zaltetia.android.maps.v3.graphics;

/**
 * A label and the feature it belongs to, carried together through a GraphicsFilter.
 */
public class GraphicPair extends Graphic {
	private static final long serialVersionUID = 1L;

	private Graphic label;
	private Graphic graphic;

	public GraphicPair(Graphic label, Graphic graphic) {
		// Both arguments must be non-null, because their geometry and symbol are read before they
		// are stored.
		super(graphic.getGeometry(), label.getSymbol());
		this.label = label;
		this.graphic = graphic;
	}

	public Graphic getLabel() {
		return label;
	}

	public Graphic getGraphic() {
		return graphic;
	}
}
