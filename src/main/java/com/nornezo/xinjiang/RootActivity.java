/*
 * Base activity for panels. It registers itself with PanelManage before the framework's onCreate
 * and unregisters in onDestroy, and it sends a statistics report on create. Key presses go first
 * to the subclass's onPanelKeyDown, and an unclaimed back press pops the panel stack.
 */
package com.nornezo.xinjiang;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nornezo.xinjiang.panel.Panel;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.StatisticsTools;

public abstract class RootActivity extends Activity implements Panel {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
         //绑定Panel
    	PanelManage.getInstance().bindPanel(this);
         super.onCreate(savedInstanceState);
         StatisticsTools.sendPgy(this);
    }
    @Override
    protected void onResume() {
         super.onResume();
    }
    @Override
    protected void onPause() {
         super.onPause();
    }
    @Override
    protected void onDestroy() {
         //解除绑定
    	PanelManage.getInstance().RemovePanel(this);
         super.onDestroy();
    }
    @Override
    protected void finalize() throws Throwable {
     super.finalize();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

      // Starts as handled, so repeated key events and keys claimed by onPanelKeyDown are consumed
      // with no action. A first back press pops the current panel and is also consumed; only other
      // unclaimed keys get Activity's default result.
      boolean isIntercept = true;
      //非重复按键且未被Panel拦截时处理
      if(event.getRepeatCount() <= 0 && !onPanelKeyDown(keyCode,event))
      {
    	  //如果是退出键
    	  if(keyCode == KeyEvent.KEYCODE_BACK)
          {
    		  //出栈
              PanelManage.getInstance().PopView(null);
          }
          else {
              isIntercept = super.onKeyDown(keyCode, event);
          }
      }
      
      return isIntercept;
    }
    
    @Override
     public Activity getActivity() {
         return this;
    }
    
    /**
     * 获取此PanelID。
     *
     */
    @Override
    public abstract int getPanelID();

    /**
     * Panel按键处理，返回true表示已拦截
     *
     */
     protected abstract boolean onPanelKeyDown(int keyCode, KeyEvent event);

}
