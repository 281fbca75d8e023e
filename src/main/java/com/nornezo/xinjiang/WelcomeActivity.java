/*
 * Shows a splash screen that may display a locally saved advertisement image, counts down on
 * screen and then opens TabActivity. onCreate starts a worker thread that reads the stored image
 * path and stay time, decodes the bitmap into btm, sets count and schedules messages. The
 * main-thread Handler built on this activity routes those messages to handleMessage. WelComeImage
 * shows the default drawable, and two seconds later WelComeLogo swaps in btm; CountDown ticks
 * count down once a second, and WelComeOver leaves. GetDataTask can post an XML request whose
 * reply arrives as GET_NEI_WANG and decides between a blocking dialog and opening TabActivity.
 */
package com.nornezo.xinjiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.StatisticsTools;
import com.nornezo.xinjiang.utils.StoragePreference;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.entity.StringEntity;

public class WelcomeActivity extends Activity implements Handler.Callback{
	
	/**
	 * Holds this activity; the dialog in handleMessage is built on it.
	 */
	private Context context;
    /**
     * Created in onCreate and set to null in onDestroy; CountDown recreates it if it is null when
     * a tick is handled.
     */
    private Handler handler = null;
    /**
     * Message codes for handleMessage; they must stay distinct because the switch dispatches on
     * them.
     */
    private final int WelComeOver = 1;
    private final int WelComeImage = 2;
    private final int WelComeLogo = 4;
    private final int CountDown = 3;
    private final int GET_NEI_WANG = 5;
    
    /**
     * Decoded on the worker thread, shown by WelComeLogo and recycled in onDestroy.
     */
    private Bitmap btm = null;
    private TextView tick = null;
    /**
     * Seconds still to show in tick; set by the worker thread or setDefauls, and decremented by
     * each CountDown.
     */
    private int count = 0;
    private ImageView advertise = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		StatisticsTools.sendPgy(this);
		context = this;
		advertise = (ImageView)findViewById(R.id.welcom_ad);
		tick = (TextView) this.findViewById(R.id.tick);
		// Handler(this) binds to the main looper here and dispatches to handleMessage, so the
		// worker thread can post UI work through it.
		handler = new Handler(this);	
		MyLog.Loge("------",""+Constants.screen_width);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both values come from preferences; a missing or empty img takes the setDefauls
				// path.
				String img = StoragePreference.ShareInstance().get("ad_img");
				String stay = StoragePreference.ShareInstance().get("ad_stay");
				if(img != null && !img.equals("")){
					FileInputStream localStream;
					try {
						localStream = new FileInputStream(img);
						// decodeStream returns null for data it cannot decode, and the next check
						// sends that case to setDefauls.
						btm = BitmapFactory.decodeStream(localStream);
						localStream.close();
						if(btm == null || btm.isRecycled()){
							setDefauls();
							return ;
						}				
						// WelComeImage first puts up the default picture and queues the swap to
						// btm after 2000 ms.
						handler.sendEmptyMessage(WelComeImage);
						if(stay != null && !stay.equals("")){
							// stay holds milliseconds: for "3000", count becomes 3 and WelComeOver
							// fires after 3000 ms.
							int during = Integer.parseInt(stay);
							MyLog.Loge("------","---"+during);
							count = during / 1000;
							handler.sendEmptyMessageDelayed(WelComeOver, during);
						}else{
							// Without a stored stay the screen leaves after 1500 ms, so the count
							// of 2 is shown only at the tick at 1000 ms.
							count = 2;
							handler.sendEmptyMessageDelayed(WelComeOver, 1500);
						}
						// The first tick runs one second after scheduling, and each tick schedules
						// the next.
						handler.sendEmptyMessageDelayed(CountDown, 1000);
						
					} catch (IOException e) {
						// A missing or unreadable file falls back to the default screen.
						setDefauls();
					}
				}else{
					setDefauls();
				}
			}
		}).start();
		
		// Runs on the main thread while the worker thread is still loading.
		initData();
	}
	
	/**
	 * On the first run, seeds the player brightness to "0" and marks ISFIRST_BRIGHTNESS so that
	 * later runs leave it alone.
	 */
	private void initData(){
		if (StoragePreference.ShareInstance().get("ISFIRST_BRIGHTNESS") == "") {
			StoragePreference.ShareInstance().put("PLAYER_BRIGHTNESS", "0");
			StoragePreference.ShareInstance().put("ISFIRST_BRIGHTNESS", "0");
		}
	}
	
	/**
	 * Default timing: the tick at 1000 ms shows 5, and WelComeOver at 1500 ms leaves before any
	 * further tick.
	 */
	private void setDefauls(){
			handler.sendEmptyMessage(WelComeImage);
			count = 5;
			handler.sendEmptyMessageDelayed(WelComeOver, 1500);
			handler.sendEmptyMessageDelayed(CountDown, 1000);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the view before recycling so the ImageView no longer draws the recycled bitmap.
		if(btm != null && !btm.isRecycled()){
			advertise.setImageBitmap(null);
			btm.recycle();
			btm = null;
		}
		if(handler != null){
			// Drops the pending leave and tick messages so a destroyed activity neither starts
			// TabActivity nor updates tick.
			handler.removeMessages(WelComeOver);
			handler.removeMessages(CountDown);
			handler = null;
		}
		super.onDestroy();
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
	protected void finalize() throws Throwable {	
		super.finalize();
	}
		

	/**
	 * Posts request as an XML body to the catalog service and ignores the String params passed to
	 * execute. A successful reply reaches the main thread as GET_NEI_WANG with the result in obj;
	 * a failure sends no message.
	 */
	class GetDataTask extends AsyncTask<String, Void, Void>{
	    private  String request;
	    public GetDataTask(String req){
	        request=req;
	    }
	    @Override
	    protected Void doInBackground(String... params) {
	        HttpUtils httpUtils=new HttpUtils();
	        RequestParams requestParams=new RequestParams();
	        requestParams.addHeader("Content-Type", "application/xml");
	        try {
	            // If the body cannot be encoded, the stack trace is printed and the request is
	            // sent without that body.
	            requestParams.setBodyEntity(new StringEntity(request));
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/wasu_catalog/catalog",
	                requestParams, new RequestCallBack<Object>() {
	                    @Override
	                    public void onSuccess(ResponseInfo<Object> responseInfo) {
	                    	 Message msg = new Message();
	                         msg.obj = responseInfo.result;
	                         msg.what = GET_NEI_WANG;
	                         handler.sendMessage(msg);
	                    }
	                    @Override
	                    public void onFailure(HttpException e, String s) {

	                    }
	                });
	        return null;
	    }

	}
	
	/**
	 * Walks every network interface and returns the first non-loopback IPv4 address after a fixed
	 * label, e.g. the label followed by 192.168.1.5. Returns an empty string when none is found or
	 * the interfaces cannot be read.
	 */
	public String getLocalHostIp()  
    {  
             String ipaddress = "";  
             try   
             {  
                     Enumeration<NetworkInterface> en = NetworkInterface  
                                       .getNetworkInterfaces();  
                       // 遍历所用的网络接口  
                       while (en.hasMoreElements())   
                     {  
                             // 得到每一个网络接口绑定的所有ip  
                             NetworkInterface nif = en.nextElement();  
                               Enumeration<InetAddress> inet = nif.getInetAddresses();  
                               // 遍历每一个接口绑定的所有ip  
                               while (inet.hasMoreElements())   
                              {                       
                                     InetAddress ip = inet.nextElement();  
                                     if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip  
                                                        .getHostAddress()))   
                                     {  
                                         ipaddress = "本机的ip是：" + ip.getHostAddress();   
                                             return ipaddress;  
                                    }   
                             }  
                     }  
             } catch (SocketException e)   
             {  
                     Log.i("NetInfo","获取本地ip地址失败");  
                     e.printStackTrace();  
            }  
       
           return ipaddress;  
    }  

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WelComeOver:
			// Opens TabActivity with a fade and finishes, so the splash is not left on the back
			// stack.
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, TabActivity.class);
			startActivity(intent);
			overridePendingTransition(this, R.anim.fade_in,R.anim.fade_out);
			finish();
			break;
		case WelComeImage:
			// Every path shows the default picture first; WelComeLogo replaces it with btm when a
			// bitmap was decoded.
			advertise.setImageResource(R.drawable.welcome_default);
			handler.sendEmptyMessageDelayed(WelComeLogo, 2000);
			break;
		case CountDown:	
			if(handler == null){
				handler = new Handler(this);
			}			
			// With count 2, the ticks show 2 and then 1 a second apart, and the third tick posts
			// WelComeOver unless a scheduled WelComeOver arrives first.
			if (count <= 0) {
				handler.sendEmptyMessage(WelComeOver);
			} else {
				tick.setText("" + count);
				count--;
				handler.sendEmptyMessageDelayed(CountDown, 1000);
			}
			break;
		case WelComeLogo:
			if(btm != null){
				advertise.setImageBitmap(btm);
			}
			break;
			
		case GET_NEI_WANG:
				// parserIP reads a code from the response text. Only "0" and "1" are acted on;
				// other values and null leave the screen as it is.
				String data=msg.obj.toString();
				 if(data!=null){
					String parserIP = RequestAndParserXml.parserIP(data);
					if(parserIP!=null){
						switch (parserIP) {
						// Code 0 shows a dialog that cannot be cancelled, and its only button ends
						// the process with System.exit(0).
						case "0":
							//不允许渠道类型登录
							AlertDialog.Builder quitDialog = new AlertDialog.Builder(context);
		
							quitDialog.setTitle("系统提示");
							quitDialog.setMessage(R.string.not_for_release_type);
							quitDialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									System.exit(0);
								}
							});
							quitDialog.setCancelable(false).show();
		
							break;
						case "1":		
							//允许渠道登录
							Intent newIntent = new Intent();
							newIntent.setClass(WelcomeActivity.this, TabActivity.class);
							startActivity(newIntent);
							overridePendingTransition(this, R.anim.fade_in,R.anim.fade_out);
							finish();
							break;
						}
					}
				
				 }
				break;
		default:
			break;
		}	
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
	
	/**
	 * Calls the public overridePendingTransition(int, int) on the runtime class by reflection. Any
	 * lookup or invocation failure is printed and the transition is skipped.
	 */
	private void overridePendingTransition(Activity activity,int inanimid, int outanimid){
		try {
			Class activityClass = activity.getClass(); 
			Method method = activityClass.getMethod("overridePendingTransition",int.class,int.class);
			method.invoke(activity, inanimid,outanimid);		
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the splash cannot be dismissed before its timers run out.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
