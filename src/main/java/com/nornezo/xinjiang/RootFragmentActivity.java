/*
 * FragmentActivity base for panels. It binds itself to PanelManage when created and removes itself
 * when destroyed, and it sends a statistics report on create. Key presses are filtered through the
 * subclass's onPanelKeyDown before its own back handling.
 */
package com.nornezo.xinjiang;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.nornezo.xinjiang.panel.Panel;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.StatisticsTools;

public abstract class RootFragmentActivity extends FragmentActivity implements Panel {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
         PanelManage.getInstance().bindPanel(this);
         super.onCreate(savedInstanceState);
         StatisticsTools.sendPgy(this);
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

      // The result defaults to true, so a repeated event or one the subclass intercepts is
      // swallowed, and an unclaimed back press pops the panel stack. Other unclaimed keys return
      // whatever FragmentActivity's onKeyDown returns.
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
