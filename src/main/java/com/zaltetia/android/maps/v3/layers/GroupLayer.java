package com.zaltetia.android.maps.v3.layers;

import com.zaltetia.android.maps.v3.MapRenderer;
import com.zaltetia.android.maps.v3.DrawContext;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The GroupLayer class is a kind of layer which includes a group of Layer, and 
 * it can manipulate the Layers inside the groups either.
 * 
 */
public class GroupLayer extends Layer {

	/**
	 * List order is draw order: index 0 is drawn first, so later layers paint over it.
	 */
	private List<Layer> layerList = new ArrayList<Layer>();
	
	protected GroupLayer(String url) {
		super(url);
	}
	
	/**
	 * Add a layer into the group and return the index of the layer in the group.
	 * @param layer the layer to be added
	 * @return index the index of the layer that is added, -1 if failed
	 */
	public int addLayer(Layer layer) {
		// indexOf returns the first occurrence, so a layer added twice reports its earlier index.
		return !this.addLayer(layer,layerList.size())? -1 : layerList.indexOf(layer);
	}
	
	/**
	 * Add layer into group and give it specified index
	 * @param layer
	 * 			the layer to add
	 * @param index
	 * 			the index of the layer within the group
	 * @return true if success
	 * 			false if fail
	 */
	public boolean addLayer(Layer layer, int index) {
		boolean added = false;
		try{
			// An out-of-range index makes add throw after the surface is set. The exception is
			// swallowed and false returned.
			layer.setMapSurface(this.getMapSurface());
			layerList.add(index,layer);
			SpatialReference mySR = this.getDefaultSpatialReference();
			// The first layer that yields a spatial reference fixes the group's reference and full
			// extent; later layers leave them unchanged.
			if(mySR == null){
				// This comes from the map surface just assigned, so it is null while the group
				// itself has no surface.
				SpatialReference sr = layer.getSpatialReference();
				if(sr != null) {
					mySR = SpatialReference.create(sr.getSRID());
					this.setDefaultSpatialReference(mySR);
					this.setFullExtent(layer.getFullExtent());
				}
			}
			added = true;
		
		}catch(Exception e){}
		return added;
	}
	
	/**
	 * Add a set of layers to the group
	 * @param layers
	 * 			An array of layers to add
	 */
	public void addLayers(Layer[] layers){
		// A null element makes addLayer throw internally and return -1; the loop continues.
		if(layers == null) return;
		
		for(int i = 0;i<layers.length;i++){
			this.addLayer(layers[i]);
		}
	}
	
	/**
	 * Get the count of the layer including in the group
	 * @return count
	 * 			the count of the layer
	 */
	public int count() {
		return layerList.size();
	}
	
	/**
	 * Draws each visible layer within the group
	 * @param dc
	 * 			the draw context to draw with
	 */
	@Override
	protected void draw(DrawContext dc) {
		// getLayers returns a copy, so adding or removing layers during the loop does not disturb
		// it.
		Layer[] layers = this.getLayers();
		
		if (layers != null) {
			for (int i = 0; i < layers.length; i++) {
				Layer layer = layers[i];
				
				if (layer.isVisible())
					layer.draw(dc);
			}
		}
	}

	@Override
	protected void update(DrawContext dc) {
		Layer[] layers = this.getLayers();
		
		if (layers != null) {
			for (int i = 0; i < layers.length; i++) {
				Layer layer = layers[i];
				
				if (layer.isVisible())
					layer.update(dc);
			}
		}
	}
	
	/**
	 * Get a layer at the speicified index
	 * @param index
	 * 			the index of a layer within the group
	 * @return the layer at the specified index if the index is valid, null if it's not
	 */
	public Layer getLayer(int index){
		Layer layer = null;
		try{
			// An out-of-range index returns null instead of throwing.
			layer = layerList.get(index);
		}catch(Exception e){}
		return layer;
	}
	
	/**
	 * Get all the layers within the group
	 * @return an array of layer in the group
	 */
	public Layer[] getLayers(){
		Layer[] layers = new Layer[layerList.size()];
		return layerList.toArray(layers);
	}
	
	/**
	 * Recycle the resource of the layer
	 */
	@Override
	public void recycle() {
		// Children are recycled but stay in the list.
		for (Layer l : layerList) {
			l.recycle();
		}
	}
	
	/**
	 * Remove all the layer added to the group
	 */
	public void removeAll(){
		layerList.clear();
	}
	
	/**
	 * Remove a layer at the specified index from the group
	 * @param index
	 * 			the index of a layer within the group
	 */
	public void removeLayer(int index){
		try{
			layerList.remove(index);
		}catch(Exception e){}
	}
	
	/**
	 * Set the implemented MapRenderer to the layer
	 * @param surface
	 * 			the MapRenderer to set
	 */
	@Override
	public void setMapSurface(MapRenderer surface){
		// Children always share the group's surface, including ones added later through addLayer.
		super.setMapSurface(surface);
		for(Layer l: layerList){
			l.setMapSurface(surface);
		}
	}

	@Override
	protected void initLayer() {
		this.setInitialized(true);
	}
}
