/*
 * Shows two uses of library parts: starting SoftUpdateService with extras that name the package to
 * check, and listing activities that handle browsable VIEW intents in a ResolveDialog.
 */
package sample;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.prisavo.app.SoftUpdateService;
import com.prisavo.player.chooser.ResolveDialog;

import java.util.List;

public class Sample {

	
	public void startSoftUpdate(Context mContext){
		/**软件升级后台服务*/
		Intent intent = new Intent(mContext, SoftUpdateService.class);
		mContext.getPackageName();
		//比如检测升级包名为com.prisavo.live.taiwan.apone的软件是否需要升级
		String packageName="com.prisavo.live.taiwan.apone";
		String downloadApkSaveDirectory=null;
		
		// These keys must match the names SoftUpdateService reads its extras by.
		intent.putExtra("PACKAGE_NAME",packageName);//你要升级的软件包名
		intent.putExtra("DOWNLOAD_APK_SAVE_DIRECTORY",downloadApkSaveDirectory);
		intent.putExtra("FORCED_OPEN_DIALOG",false);
		
		mContext.startService(intent);
	}

	
	public void showPrisavoPlayerList(final Context mContext){
	    PackageManager packageManager =mContext.getPackageManager();  
	    Intent commonIntent = new Intent("android.intent.action.VIEW");  
	    commonIntent.addCategory("android.intent.category.DEFAULT");  
	    commonIntent.addCategory("android.intent.category.BROWSABLE");  
	    // Flag 0 applies no extra match filters, so every activity matching the action and both
	    // categories is returned.
	    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(commonIntent, 0);
	    // The dialog gets an empty intent with no data, separate from the intent used for the
	    // query.
	    Intent intent = new Intent();  
	    intent.setData(null);  
	    ResolveDialog resolveDialog = new ResolveDialog(mContext,
	      resolveInfos, intent);  
	    resolveDialog.show();  
	}
	
	
}
