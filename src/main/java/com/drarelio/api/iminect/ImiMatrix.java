/*
 * Stores a four-by-four grid of floats named M11 to M44, filled by the sixteen-argument
 * constructor and read through one getter per entry.
 */
package com.drarelio.api.iminect;

public final class ImiMatrix {

	/**
	 * The fields are package-private and not final, so classes in this package can read and change
	 * entries directly without the getters.
	 */
	float M11;
	float M12;
	float M13;
	float M14;
	float M21;
	float M22;
	float M23;
	float M24;
	float M31;
	float M32;
	float M33;
	float M34;
	float M41;
	float M42;
	float M43;
	float M44;
	
	public ImiMatrix(float m11, float m12, float m13, float m14,
	                 float m21, float m22, float m23, float m24,
			         float m31, float m32, float m33, float m34,
			         float m41, float m42, float m43, float m44){
		// Arguments map one to one by name: the first four go to M11 through M14, the next four to
		// M21 through M24, and so on.
		M11 = m11;
		M12 = m12;
		M13 = m13;
		M14 = m14;
		M21 = m21; 
		M22 = m22;
		M23 = m23;
		M24 = m24;
		M31 = m31;
		M32 = m32;
		M33 = m33;
		M34 = m34;
		M41 = m41;
		M42 = m42;
		M43 = m43;
		M44 = m44;		
	}
	
	//获取参数的方法
	
	public float getM11(){
	  return M11;	
	}
	public float getM12(){
	  return M12;	
	}
	public float getM13(){
	  return M13;	
	}
	public float getM14(){
      return M14;	
	}
	public float getM21(){
      return M21;	
	}
	public float getM22(){
      return M22;	
	}
	public float getM23(){
      return M23;	
	}
	public float getM24(){	
      return M24;	
	}
	public float getM31(){
      return M31;	
	}
	public float getM32(){
      return M32;	
	}
	public float getM33(){
      return M33;	
	}
	public float getM34(){
      return M34;	
	}
	  
	public float getM41(){
      return M41;	
	}
	public float getM42(){
      return M42;	
	}
	public float getM43(){
      return M43;	
	}
	public float getM44(){
      return M44;	
	}	
}
