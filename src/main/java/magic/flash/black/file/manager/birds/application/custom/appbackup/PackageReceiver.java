/*
 * Keeps the app cache database in step with package broadcasts. When a package is added or
 * installed, its info, including permissions, is stored. When a package is removed, it is marked
 * as not installed. Any exception is printed and the broadcast is otherwise ignored.
 */
package magic.flash.black.file.manager.birds.application.custom.appbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The data URI has the form "package:name", so its scheme-specific part is the bare
		// package name.
		String pkg_name=intent.getData().getSchemeSpecificPart();
		
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_INSTALL.equals(intent.getAction())) {
			try{
			AppCacheDBHelper.getInstance(context.getApplicationContext()).addPackageInfo(context.getApplicationContext().getPackageManager().getPackageInfo(pkg_name,PackageManager.GET_PERMISSIONS));
			}catch(Exception e){
				System.out.println("<<<checking PackageReceiver.onReceive() "+e);
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			System.out.println("<<<checking PackageReceiver.onReceive() removed ");
			try{
			AppInfo pinfo=new AppInfo(pkg_name);
			pinfo.setApkInstalled(false);
			System.out.println("<<<checking PackageReceiver.onReceive() "+AppCacheDBHelper.getInstance(context).updateAppInstallStatus(pinfo, false));
			}catch(Exception e){
				System.out.println("<<<checking PackageReceiver.onReceive() "+e);
			}
		}
	}
}
