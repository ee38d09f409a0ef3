/*
 * A TranslateAnimation that also acts as an AnimationHolder, tying the move to a View and an
 * AnimatedShape. Its timing and transformation methods are inherited from Animation. Its own
 * matrix Transformation starts at the from offsets and is passed to the shape to set up before
 * anything is stored.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

public class ViewTranslateAnimation extends TranslateAnimation implements AnimationHolder {
	
	private View view;
	private AnimatedShape controller;
	/**
	 * This Transformation is kept apart from the one Animation fills in getTransformation;
	 * getTransform returns this one.
	 */
	private Transformation transformation = new Transformation();
	private boolean active; 
	private List listeners;
	 
	 
	 public ViewTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, AnimatedShape controller, View view) {
		 super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		 transformation.setTransformationType(Transformation.TYPE_MATRIX);
		 // Setting the matrix to the start offsets makes the held transform match the first frame
		 // before the animation runs.
		 transformation.getMatrix().setTranslate(fromXDelta, fromYDelta);
	    // The shape is called before the fields are set, so it can change the matrix first.
	    controller.initTransformation(transformation);
		 this.controller = controller;
		 this.view = view;
		 listeners = new ArrayList();
	 }
	 
	 @Override
	 public List getListeners(){
	 	return listeners;
	 }
		
	 @Override
	 public void addListener(Animation.AnimationListener listener){
	 	listeners.add(listener);
	 }
	
	@Override
	public Transformation getTransform() {
	    return transformation;
	 }
	
	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public AnimatedShape getHost() {
		return controller;
	}

	@Override
	public View getView() {
		return view;
	}
	 
}
