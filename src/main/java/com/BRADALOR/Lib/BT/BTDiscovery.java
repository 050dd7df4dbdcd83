/*
 * Runs a blocking Bluetooth device scan and collects what it finds. discover clears two shared
 * static vectors and registers a receiver that appends each found device and its address. It then
 * starts discovery on the app's adapter and blocks on a monitor until the receiver signals that
 * discovery finished or the adapter left the on state. The receiver is then unregistered and the
 * shared address vector itself is returned, so the next call clears what earlier callers hold.
 */
package com.BRADALOR.Lib.BT;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

public class BTDiscovery {
	
	private static final Object m_inquiryCompletedEvent = new Object();	
	public static final Vector<BluetoothDevice> DiscoveredDevices = new Vector<BluetoothDevice> ();
	public static final Vector<String> DiscoveredAddresses = new Vector<String>();

	private static BroadcastReceiver m_receiver;

	/**
	 * Progress messages always go out as process type 4 with success true; a null sink silences
	 * them.
	 */
	private static void sendFeedback(iFeedbackSink feedback, String msg) 
	{
		if (feedback != null)
			feedback.onFeedback(4, msg, true, null);
	}
	
	public static Vector<String> discover (final iFeedbackSink feedback) 
	{
		DiscoveredDevices.removeAllElements();
		DiscoveredAddresses.removeAllElements();
		
		BluetoothAdapter BTAdapter = TPMobileApp.m_adapter;
		
		// With no adapter the cleared, empty vector is returned and no receiver is registered.
		if(BTAdapter == null){
			return DiscoveredAddresses;
		}
		
		m_receiver = new BroadcastReceiver(){			
			  public void onReceive(Context ctx, Intent intent)  
			  { 				  			 
			    if(BluetoothDevice.ACTION_FOUND.equals(intent.getAction()))
			    { 
			    	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			    	
			    	Log.e(BTDiscovery.class.getName(), "On Receive discovered device");			    	
			    	if (device != null)
			    	{
			    		DiscoveredDevices.add(device);
			    		DiscoveredAddresses.add(device.getAddress());
			    	}
			    }
			    else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction()))
			    {
			      //wake up
			      synchronized(m_inquiryCompletedEvent) 
			      {
			        m_inquiryCompletedEvent.notifyAll();
			      }
			      
			      sendFeedback(feedback, "Device inquiry completed");			      
			    }
			    else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
			    		&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) != BluetoothAdapter.STATE_ON)
			    {
			      // A scan cut short by Bluetooth turning off also ends the wait below.
			      synchronized(m_inquiryCompletedEvent) 
			      {
			        m_inquiryCompletedEvent.notifyAll();
			      }
			    }
			  } 
			}; 
			
			// Register this receiver 
			IntentFilter intentfilter1 = new IntentFilter(); 
			intentfilter1.addAction(BluetoothDevice.ACTION_FOUND);
			intentfilter1.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			intentfilter1.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			TPMobileApp.getContext().registerReceiver(m_receiver, intentfilter1);
			
			// The lock is taken before discovery starts, so a finish broadcast cannot notify
			// before the wait begins; wait() releases the lock, letting the receiver's
			// synchronized blocks run.
			synchronized(m_inquiryCompletedEvent)
			{
		      int retry = 10;
		      try 
		      {
		        // The pre-decrement allows at most nine startDiscovery attempts 200 ms apart:
		        // retry goes 9, 8, ..., 1 and the loop stops when it would reach 0. If discovery
		        // is already running, no attempt is made and that scan is waited on.
		        while(!BTAdapter.isDiscovering()&& --retry > 0 ) 
		        {
		          BTAdapter.startDiscovery();
		          GenUtils.pause(200);
		        }
		        
		        // If discovery never started, the method returns without waiting and the vectors
		        // stay empty.
		        if(BTAdapter.isDiscovering()) {
		          sendFeedback(feedback, "Device inquiry started");
		          // Waits with no timeout until discovery finishes or the adapter leaves the on
		          // state.
		          m_inquiryCompletedEvent.wait();
		        }
		      }catch(Exception existingException) {
		    	  System.out.println("Discovery exception " + existingException.getMessage());
		      }
			}
			// Reached on both the normal and the caught-exception path, so the receiver is removed
			// before returning.
			TPMobileApp.getContext().unregisterReceiver(m_receiver);			
		return DiscoveredAddresses;
	}
	
}
