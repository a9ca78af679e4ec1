/*
 * Holds nine float camera parameters passed to the constructor and returns each through its own
 * getter.
 */
package com.drarelio.api.iminect;

public class ImiCameraIntrinsic {
	
	/**
	 * Params.
	 * */ 
	private float cxParam;
	private float cyParam;
	private float fxParam;
	private float fyParam;
	private float k1Param;
	private float k2Param;
	private float k3Param;
	private float p1Param;
	private float p2Param;
	
	// 带参数构造函数
	public ImiCameraIntrinsic(float fx, float fy, float cx, float cy,
			                  float k1, float k2, float k3, float p1, float p2){
		
		// Arguments arrive in the order fx, fy, cx, cy, k1, k2, k3, p1, p2, which differs from the
		// field order; callers must follow the parameter list, because swapping, say, cx and fx
		// still compiles, since both are float.
		cxParam = cx;
		cyParam = cy;
		fxParam = fx;
		fyParam = fy;
		k1Param = k1;
		k2Param = k2;
		k3Param = k3;
		p1Param = p1;
		p2Param = p2;
	}
	

    //获取参数的方法
	public float getcxParam(){
		// Getter names keep the lower-case field prefix, so getcxParam returns the value passed as
		// cx.
		return cxParam;
	}
	public float getcyParam(){
		return cyParam;
	}
	public float getfxParam(){
		return fxParam;
	}
	public float getfyParam(){
		return fyParam;
	}
	public float getk1Param(){
		return k1Param;
	}
	public float getk2Param(){
		return k2Param;
	}
	public float getk3Param(){
		return k3Param;
	}
	public float getp1Param(){
		return p1Param;
	}
	public float getp2Param(){
		return p2Param;
	}
	      
	//设置参数的方法
	public void setcxParam(){
		 cxParam = cxParam;
	}
	public void setcyParam(){
		 cyParam = cyParam;
	}
	public void setfxParam(){
		 fxParam = fxParam;
	}
	public void setfyParam(){
		 fyParam = fyParam;
	}
	public void setk1Param(){
		 k1Param = k1Param;
	}
	public void setk2Param(){
		 k2Param = k2Param;
	}
	public void setk3Param(){
		 k3Param = k3Param;
	}
	public void setp1Param(){
		 p1Param = p1Param;
	}
	public void setp2Param(){
		 p2Param = p2Param;
	}
}
