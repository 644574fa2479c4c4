/*
 * Returns the app's storage root as a path string: the external storage directory when its state
 * is MEDIA_MOUNTED, otherwise the internal files directory of the App singleton's application
 * context.
 */
package org.dalletra.sipphone.tang.set;

import android.content.Context;
import android.os.Environment;

import org.dalletra.sipphone.App;

public class FileDir {
	 /**获取数据存储目录.**/
    public static String getFileDir(){
    	Context context = App.getInstance().getApplicationContext();
    	String  filePath = null;    	
    	//判断SD卡是否已挂载
      
    	  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){    	 	
    	 	 // Appending "" turns the File into its path string.
    	 	 filePath = Environment.getExternalStorageDirectory()+"";    	     
      }else{//若SD卡不存在或无法使用，则使用内部存储    	   	         	 
    	   CustomLog.d("FileDir----"+"getFilesDir()" + context.getFilesDir());    	  
    	   filePath = context.getFilesDir()+"";    	     
      }
		return filePath;    	
    }
}
