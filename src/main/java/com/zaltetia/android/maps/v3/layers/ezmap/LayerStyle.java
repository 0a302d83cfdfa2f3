/*
 * Pairs a feature symbol with a label text symbol as public fields; textSymbol may be null for a
 * feature class without labels.
 */
package com.zaltetia.android.maps.v3.layers.ezmap;

import com.zaltetia.android.maps.v3.symbol.Symbol;
import com.zaltetia.android.maps.v3.symbol.TextSymbol;

/**
 * The symbols of one feature class of a vector package: the feature's symbol and, if it is
 * labelled, the label's text symbol.
 */
public class LayerStyle {
	public Symbol symbol;
	public TextSymbol textSymbol;
}
