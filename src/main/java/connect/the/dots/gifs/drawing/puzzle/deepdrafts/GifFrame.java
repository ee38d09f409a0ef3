/*
 * Holds one decoded GIF frame: its pixels, size, display delay, an optional Bitmap, a next-frame
 * index and a list of FrameInfo blocks. GifHandler reads the delay to schedule the frame after
 * this one.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

class GifFrame {
	private int[] pixels; 
	private int width;
	private int height;
	private int delay;
	private Bitmap  bitmap;
	private int nextFrame;
	/**
	 * The list is raw; addBlock only admits FrameInfo, but getBlocks hands out the list itself, so
	 * callers can add or remove other entries.
	 */
	private List blocks;
	
	public GifFrame(){
		// The value -1 is the default until setNextFrame is called.
		nextFrame = -1;
		blocks = new ArrayList();
	}
	
	public void addBlock(FrameInfo block) {
		blocks.add(block);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public int getDelay(){
		return delay;
	}
	
	public int getNextFrame(){
		return nextFrame;
	}

	public int getHeight(){
		return height;
	}
	
	public int[] getPixels(){
		return pixels;
	}
	
	public List getBlocks(){
		return blocks;
	}
	
	public int getWidth(){
		return width;
	}
	
	public void removeBlock(int index){
		blocks.remove(index);
	}

	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
	public void setDelay(int delay){
		this.delay = delay;
	}
	
	public void setNextFrame(int nextFrame){
		this.nextFrame = nextFrame;
	}
	
	public void setHeight(int height){
		this.height = height;
	}
	
	public void setPixels(int[] pixels){
		this.pixels = pixels;
	}
	
	public void setWidth(int width){
		this.width = width;
	}
	 
}
