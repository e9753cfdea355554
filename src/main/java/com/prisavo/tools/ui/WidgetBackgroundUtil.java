/*
 * Builds solid-colour rounded-rectangle ShapeDrawables with padding, set either uniformly or per
 * side and per corner.
 */
package com.prisavo.tools.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

/**
 * UI背景设置
 */
public class WidgetBackgroundUtil {
	
	public static Drawable getRadiusBackground(int padding,float radius,int color){
		// RoundRectShape takes eight values, an x and a y radius for each of the four corners, so
		// the single radius is repeated eight times.
		float[] outerRadius = {radius, radius, radius, radius, radius, radius, radius, radius};
		Shape shape = new RoundRectShape(outerRadius, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(shape);			
		shapeDrawable.getPaint().setColor(color);	
		
		shapeDrawable.setPadding(new Rect(padding,padding,padding,padding));
		return shapeDrawable ;
	}
	
	public static Drawable getRadiusBackground(int[] padding,float[] radius,int color){
		// radius needs eight values as above. Padding is read as left, top, right, bottom, so it
		// needs at least four entries.
		Shape shape = new RoundRectShape(radius, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(shape);			
		shapeDrawable.getPaint().setColor(color);	
		
		shapeDrawable.setPadding(new Rect(padding[0],padding[1],padding[2],padding[3]));
		return shapeDrawable ;
	}
}
