/*
 * Chooses the handler for the ROM the app runs on: every handler in the shared static
 * deviceBaseList is asked isThatRom, and getDevice returns the first match in list order, or null
 * when none match. When several match, their manufacturer names are joined and passed to
 * LogUtils.e with debug information, and the first match is still returned.
 */
package com.fentalia.appkillermanager.managers;

import com.fentalia.appkillermanager.devices.Asus;
import com.fentalia.appkillermanager.devices.DeviceBase;
import com.fentalia.appkillermanager.devices.HTC;
import com.fentalia.appkillermanager.devices.Huawei;
import com.fentalia.appkillermanager.devices.Letv;
import com.fentalia.appkillermanager.devices.Meizu;
import com.fentalia.appkillermanager.devices.OnePlus;
import com.fentalia.appkillermanager.devices.Samsung;
import com.fentalia.appkillermanager.devices.Xiaomi;
import com.fentalia.appkillermanager.devices.ZTE;
import com.fentalia.appkillermanager.utils.LogUtils;
import com.fentalia.appkillermanager.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DevicesManager{
	
	public static List deviceBaseList= Arrays.asList(new Asus(),new Huawei(),new Letv(),new Meizu(),new OnePlus(),new HTC(),new Samsung(),new Xiaomi(),new ZTE());
	
	static{
		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to let callers
		// add or remove handlers.
		deviceBaseList=new ArrayList<DeviceBase>(deviceBaseList);
	}
	
	public static DeviceBase getDevice(){
		List<DeviceBase> deviceBases=new ArrayList<>();
		for (Object object:deviceBaseList){
			DeviceBase deviceBase=(DeviceBase)object;
			if(deviceBase.isThatRom()){
				deviceBases.add(deviceBase);
			}
		}
		if(deviceBases.size()>1){
			String message="";
			for(DeviceBase deviceBase:deviceBases){
				message+=deviceBase.getDeviceManufacturer();
			}
			LogUtils.e(DevicesManager.class.getName(),"MORE THAN ONE CORRESPONDING:"+message+"|"+SystemUtils.getDefaultDebugInformation());
		}
		return deviceBases.size()>0?deviceBases.get(0):null;
	}



}
