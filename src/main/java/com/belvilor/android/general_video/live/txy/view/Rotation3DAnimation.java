/*
 * Animation that rotates the view about the X, Y and Z axes through a Camera, moving each angle
 * linearly from its start to its end value. The Animation framework calls initialize first, which
 * creates the camera and records the view's centre. applyTransformation reads both, so it cannot
 * run before initialize.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotation3DAnimation extends Animation{    
    
    private final float fromX;    
    private final float toX;    
    private final float fromY;    
    private final float toY;   
    
    private final float fromZ;    
    private final float toZ;   
    
    /**
     * This is null until initialize runs.
     */
    private Camera mCamera;    
    private int centerX=0;    
    private int centerY=0;    
    
    public Rotation3DAnimation(float fromX, float toX, float fromY, float toY,float fromZ, float toZ) {   
        this.fromX = fromX;    
        this.toX = toX;    
        this.fromY=fromY;    
        this.toY=toY;   
        
        this.fromZ=fromZ;    
        this.toZ=toZ;   
        
    }    
    
    @Override
    protected void applyTransformation(float it, Transformation t) {
        Matrix matrix = t.getMatrix();    
        mCamera.save();    
        // Each angle is start + (end − start) × interpolated time; for example, fromX 0 and toX 90
        // at time 0.5 gives 45 degrees.
        mCamera.rotateX(fromX + ((toX-fromX) * it));    
        mCamera.rotateY(fromY + ((toY-fromY) * it));    
        mCamera.rotateZ(fromZ + ((toZ - fromZ) * it));   
        mCamera.getMatrix(matrix);    
        mCamera.restore();    
        // The Camera rotates about the origin, the view's top-left corner. Shifting the centre to
        // the origin before and back after makes the view turn about its own centre.
        matrix.preTranslate(-centerX, -centerY);    
        matrix.postTranslate(centerX, centerY);    
    }    
    
    @Override
    public void initialize(int width, int height, int parentWidth,int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);    
        // This uses integer division, so a width of 101 gives a centre of 50.
        this.centerX = width/2;    
        this.centerY = height/2;    
        mCamera = new Camera();    
    }    

}
